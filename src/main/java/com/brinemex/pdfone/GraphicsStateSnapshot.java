package com.brinemex.pdfone;

import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.geom.AffineTransform;

/**
 * Graphics state saved by the q operator and restored by Q.
 */
class GraphicsStateSnapshot {
	/**
	 * The text state (spacing, leading, rise, render mode, scale) is saved here too, so Q brings
	 * it back with the rest.
	 */
	AffineTransform matrix;
	PdfPen pen;
	PdfBrush brush;
	String fontResourceName;
	float fontSize;
	float caBrushValue;
	float CAPenValue;
	float charSpace;
	float wordSpace;
	float textLead;
	float textRise;
	int textRenderMode;
	float horizontalScale;
	ColorSpace2 fillColorSpace;
	ColorSpace2 strokeColorSpace;
	PatternCell patternCell;
}

package com.brinemex.pdfone;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A run of text on a page with the bounds of its glyphs.
 */
public class PdfPageTextElement extends PdfPageElement {

	String text;
	List glyphRects;
	/* the character bounds, widened by the character spacing where it is known */
	List charRects;
	Point2D location;
	double spaceWidth;
	private PdfTextState textState;
	private boolean rotated;
	private double lineY;

	PdfPageTextElement(int pageNum, String text, Rectangle2D bounds, ArrayList glyphRects,
			PdfTextState textState, boolean rotated) {
		super(pageNum, 1, bounds);
		this.text = text;
		this.glyphRects = glyphRects;
		// Both lists start as the same glyph list. setCharBoundingRectsWithCharSpaceList replaces
		// only charRects.
		this.charRects = glyphRects;
		this.location = new Point2D.Double(bounds.getX(), bounds.getY());
		this.textState = textState;
		this.rotated = rotated;
	}

	void setCharBoundingRectsWithCharSpaceList(ArrayList rects) {
		charRects = rects;
	}

	List getCharBoundingRects() {
		return charRects;
	}

	PdfTextState getTextState() {
		return textState;
	}

	Rectangle2D getBoundingRect() {
		return bounds;
	}

	double getFontSize() {
		return textState.getFontSize();
	}

	/* the font size as it shows on the page, after the scaling of the graphics state */
	double getScaledFontSize() {
		// Without a graphics state or matrix, the font size is returned unscaled.
		if (graphicsState == null || graphicsState.transformationMatrix == null)
			return getFontSize();
		// Only the vertical scale counts, and abs keeps a flipped matrix from giving a negative
		// size. For example, size 10 with scaleY -2 gives 20.
		return getFontSize() * Math.abs(graphicsState.transformationMatrix.getScaleY());
	}

	void setLineY(double lineY) {
		this.lineY = lineY;
	}

	double getLineY() {
		return lineY;
	}

	void setSpaceWidth(double spaceWidth) {
		this.spaceWidth = spaceWidth;
	}
}

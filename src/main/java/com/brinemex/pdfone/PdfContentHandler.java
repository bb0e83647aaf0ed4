/*
 * Receives a page's content stream one operator at a time, grouped into graphics state, colors,
 * paths, text and external objects or images. startProcessing and endOfPage frame a page, dispose
 * releases the handler and sendRenderError passes on failures.
 */
package com.brinemex.pdfone;

import java.io.IOException;

/**
 * Receives the operators of a page content stream, one call per operator, from the
 * ContentStreamWriter that reads the stream.
 */
interface PdfContentHandler {

	void startProcessing();

	void endOfPage();

	void dispose();

	void sendRenderError(Throwable e);

	// graphics state
	void saveGraphicsState();

	void restoreGraphicsState() throws IOException, PdfException;

	/**
	 * Takes the six operands a to f of the matrix that is combined with the current one.
	 */
	void updateCM(float a, float b, float c, float d, float e, float f);

	void updatePenWidth(double width);

	void updateLineCapStyle(int style);

	void updateLineJoinStyle(int style);

	void updateMiterLimit(double miterLimit);

	/**
	 * Takes the dash array and phase as their unparsed operand text.
	 */
	void updateDashPattern(String pattern, String phase);

	void updateFlatness(float flatness);

	void updateFromExtGraphicsStateDict(String name) throws IOException, PdfException;

	// colors
	void updateColorSpaceForStroke(String name) throws IOException, PdfException;

	void updateColorSpaceForFill(String name) throws IOException, PdfException;

	/**
	 * The operands stay as strings because their number depends on the current color space.
	 */
	void updateColorSpaceForStroke_SC(String[] values);

	void updateColorSpaceForFill_sc(String[] values);

	void updateStrokeColor_GRAY(float gray);

	void updateFillColor_gray(float gray);

	void updateStrokeColor_RGB(float red, float green, float blue);

	void updateFillColor_rgb(float red, float green, float blue);

	void updateStrokeColor_CMYK(float c, float m, float y, float k);

	void updateFillColor_cmyk(float c, float m, float y, float k);

	void updateShadingPattern(String name);

	void setGraphicsPattern(PdfDict resources, byte[] patternStream, PatternCell patternCell)
			throws IOException, PdfException;

	// paths
	void moveTo(float x, float y);

	void lineTo(float x, float y);

	void curveTo_c(float x1, float y1, float x2, float y2, float x3, float y3);

	/**
	 * In PDF, v takes the current point as the first control point, and y takes the end point as
	 * the second.
	 */
	void curveTo_v(float x2, float y2, float x3, float y3);

	void curveTo_y(float x1, float y1, float x3, float y3);

	void rectangleTo(double x, double y, double w, double h);

	void closePath();

	/**
	 * Taking the operator lets one method serve both stroke operators, the closing one and the
	 * plain one.
	 */
	void strokePath(String operator);

	void fillPath();

	void fillPathUsingEvenOddRule();

	void fillStrokePathUsingNonZeroWindingRule();

	void fillStrokePathUsingEvenOddRule();

	void closeFillStrokePathUsingNonZeroWindingRule();

	void closeFillStrokePathUsingEvenOddRule();

	void clipPathUsingNonZeroWindingRule();

	void clipPathUsingEvenOddRule();

	void clipPath();

	// text
	void beginText();

	void endText();

	void updateTextCharSpace(float charSpace);

	void updateTextWordSpace(float wordSpace);

	void updateTextHorizontalScale(float percent);

	void updateTextLead(float lead);

	void updateTextFont(String name, float size) throws IOException, PdfException;

	void updateTextRenderMode(int mode);

	void updateTextRise(float rise);

	void updateTextPosition(float x, float y);

	void updateTextPositionAndSetLeading(float x, float y);

	void updateTextMatrix(float a, float b, float c, float d, float e, float f);

	void moveToStartOfNextLine();

	/**
	 * The operator tells apart the text-showing operators that share this method.
	 */
	void showText(String text, String operator) throws PdfException, IOException;

	/**
	 * These match the width operators of a glyph description; the name setChachedevice_d1 is
	 * spelled as it stands.
	 */
	void setCharWidth_d0(float wx, float wy);

	void setChachedevice_d1(float wx, float wy, float llx, float lly, float urx, float ury);

	// external objects and images
	void drawXObject(String name) throws IOException, PdfException;

	void drawFormXObject(PdfStream form) throws IOException, PdfException;

	void drawImageXObject(PdfStream image, boolean inline) throws IOException, PdfException;

	void drawInlineImage(byte[] image) throws IOException, PdfException;
}

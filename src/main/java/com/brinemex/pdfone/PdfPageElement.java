package com.brinemex.pdfone;

import java.awt.geom.Rectangle2D;

/**
 * An element found on a page while its content is enumerated: a run of text,
 * an image, a path or a form. The element type is the flag that enables the
 * kind of element in the enumeration: 1 text, 2 image, 4 path, 8 inline
 * image, 16 form.
 */
public class PdfPageElement {

	int pageNum;
	int elementType;
	Rectangle2D bounds;
	/**
	 * Null until setGraphicsState is called. Readers of it, such as getScaledFontSize, fall back
	 * to unscaled values when it is null.
	 */
	PdfGraphicsState graphicsState;

	PdfPageElement(int pageNum, int elementType, Rectangle2D bounds) {
		this.pageNum = pageNum;
		this.elementType = elementType;
		this.bounds = bounds;
	}

	public int getElementType() {
		return elementType;
	}

	void setGraphicsState(PdfGraphicsState graphicsState) {
		this.graphicsState = graphicsState;
	}

	/**
	 * Returns its argument unchanged, as unscramble and decode do too.
	 */
	public static String decodeString(String s) {
		return s;
	}

	public static String unscramble(String s) {
		return s;
	}

	public static String decode(String s) {
		return s;
	}
}

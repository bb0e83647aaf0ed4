package com.brinemex.pdfone;

import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A form drawn on a page, with the elements found inside it.
 */
public class PdfPageCompositeElement extends PdfPageElement {

	List childElements;

	PdfPageCompositeElement(int pageNum, PdfGraphicsState graphicsState, Rectangle2D bounds) {
		super(pageNum, 16, bounds);
		// childElements stays null here; this constructor creates no list.
		setGraphicsState(graphicsState);
	}
}

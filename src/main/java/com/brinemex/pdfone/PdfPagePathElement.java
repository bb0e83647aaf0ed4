/*
 * A painted path recorded while a page's content is enumerated, with element type 4 and flags for
 * fill, stroke and even-odd filling.
 */
package com.brinemex.pdfone;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A path painted on a page.
 */
public class PdfPagePathElement extends PdfPageElement {

	Shape shape;
	boolean fill, stroke, evenOddFill;

	PdfPagePathElement(int pageNum, Shape shape, Rectangle2D bounds, boolean fill, boolean stroke,
			boolean evenOddFill) {
		super(pageNum, 4, bounds);
		this.shape = shape;
		this.fill = fill;
		this.stroke = stroke;
		this.evenOddFill = evenOddFill;
	}
}

package com.brinemex.pdfone;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * An image on a page; <code>chromaKey</code> is the colour masked out of it, if any.
 */
public class PdfPageImageElement extends PdfPageElement {

	PdfImageDecoder decoder;
	Color chromaKey;

	PdfPageImageElement(int pageNum, PdfImageDecoder decoder, Rectangle2D bounds, Color chromaKey) {
		// 2 is the element type flag for an image.
		super(pageNum, 2, bounds);
		this.decoder = decoder;
		this.chromaKey = chromaKey;
	}
}

package com.brinemex.pdfone;

import java.awt.Graphics;

/**
 * Told by a PdfViewer before and after it renders a page on the graphics, so that the handler
 * can draw beneath or over the page.
 */
public interface PdfViewerPageHandler {

	/**
	 * Whatever is painted here lies beneath the page.
	 */
	void beforeRenderingOnGraphics(Graphics graphics, int pageNo, PdfPage page, PdfDocument document);

	/**
	 * Painting here lands over the page.
	 */
	void afterRenderingOnGraphics(Graphics graphics, int pageNo, PdfPage page, PdfDocument document);
}

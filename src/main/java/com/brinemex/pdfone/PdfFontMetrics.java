package com.brinemex.pdfone;

/**
 * Font data a renderer collects while it reads a page and completes at the end of the page.
 */
interface PdfFontMetrics {

	void finish();
}

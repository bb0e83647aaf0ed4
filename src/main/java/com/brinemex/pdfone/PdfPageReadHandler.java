package com.brinemex.pdfone;

/**
 * Called when a page of a loaded document is read. Returns the header height, footer
 * height, left, top, right and bottom margins and the measurement unit of the page.
 */
public interface PdfPageReadHandler {

	/**
	 * The returned array holds the values in the order listed above.
	 */
	double[] onPageRead(PdfDocument document, int pageNo, double pageWidth, double pageHeight);
}

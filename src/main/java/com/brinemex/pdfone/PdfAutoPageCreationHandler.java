package com.brinemex.pdfone;

/**
 * Called when the document adds a page by itself. Returns the ten values of the new page
 * (page type or size, header, footer and margins, measurement unit), or null for a default page.
 */
public interface PdfAutoPageCreationHandler {

	/**
	 * Return null or an array of ten values.
	 */
	double[] onAutoPageCreation(PdfDocument document, int pageNo);
}

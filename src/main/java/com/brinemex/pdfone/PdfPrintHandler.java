package com.brinemex.pdfone;

/**
 * Told by a PdfPrinter before and after it prints a document.
 */
public interface PdfPrintHandler {

	/**
	 * Each call gets the printer that runs the job.
	 */
	void beforePrinting(PdfPrinter printer);

	void afterPrinting(PdfPrinter printer);
}

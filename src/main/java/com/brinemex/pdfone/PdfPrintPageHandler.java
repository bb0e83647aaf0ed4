package com.brinemex.pdfone;

import java.awt.Graphics2D;

/**
 * Told by a PdfPrinter about every page it prints; page numbers in cancelPrinting and
 * printingOnGraphics count the pages of the print job from 1, the others are the document's.
 */
public interface PdfPrintPageHandler {

	/** Returns true to cancel the print job before the page is printed. */
	boolean cancelPrinting(int jobPageNo, int jobPageCount);

	/**
	 * pageNo here is the document's page number, not the job's.
	 */
	void beforePrintingOnGraphics(Graphics2D graphics, int pageNo, PdfPage page);

	void printingOnGraphics(int jobPageNo, int jobPageCount);

	void afterPrintingOnGraphics(Graphics2D graphics, int pageNo, PdfPage page);
}

package com.brinemex.pdfone;

import java.io.IOException;

/**
 * Keeps a printer in step with its document: a document loaded anew gives its page count to the
 * print settings, and a document closed gives back the resources kept for rendering it.
 */
class DocumentChangeListener implements PdfDocumentChangeHandler {

	private PdfPrinter printer;

	public DocumentChangeListener(PdfPrinter printer) {
		this.printer = printer;
	}

	public void onLoad() throws PdfException, IOException {
		// Without a document nothing is done; the same holds on close.
		if (printer.document != null)
			printer.settings.setDocPageCount(printer.document.getPageCount());
	}

	public void onClose() throws PdfException, IOException {
		if (printer.document != null)
			printer.document.disposeRenderResources();
	}
}

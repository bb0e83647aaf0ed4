package com.brinemex.pdfone;

/**
 * Called when an error occurs while a page is rendered; the sender is the document, viewer or
 * printer that renders the page.
 */
public interface PdfRenderErrorHandler {

	/**
	 * In PdfViewer this also receives errors thrown while a document is closed.
	 */
	void onRenderError(Object sender, Throwable error);
}

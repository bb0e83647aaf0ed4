package com.brinemex.pdfone;

/**
 * Called for a placeholder in a text that the document does not resolve itself; returns its text.
 */
public interface PdfCustomPlaceholderHandler {

	/**
	 * pageNo is passed so the returned text can differ from page to page.
	 */
	String onCustomPlaceHolder(String placeholder, PdfDocument document, int pageNo);
}

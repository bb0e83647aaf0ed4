package com.brinemex.pdfone;

/**
 * Called for a form field while documents are merged; the handler may give it a new name and
 * sets <code>renamed[0]</code> when it does.
 */
public interface PdfFormFieldRenameHandler {

	/**
	 * The new name comes back through the buffer and the flag through the one-element array, since
	 * the method can return neither.
	 */
	void onRenameField(PdfDocument document, String fieldName, StringBuffer newFieldName, boolean[] renamed);
}

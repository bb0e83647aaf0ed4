package com.brinemex.pdfone;

/**
 * Called around the e-mail a document sends after it is saved.
 */
public interface PdfEmailHandler {

	void beforeEmail(PdfDocument document, PdfEmailSettings settings);

	void onEmailError(PdfDocument document, PdfEmailSettings settings, PdfEmailException error);

	/**
	 * sent tells whether the e-mail went out.
	 */
	void afterEmail(PdfDocument document, PdfEmailSettings settings, boolean sent);
}

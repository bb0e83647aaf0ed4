package com.brinemex.pdfone;

/**
 * Called when an encrypted document is loaded, to get the password that opens it.
 */
public interface PdfPasswordHandler {

	/**
	 * ownerPassword is an array, so the handler can write a value back through it.
	 */
	String onPassword(PdfDocument document, boolean[] ownerPassword);
}

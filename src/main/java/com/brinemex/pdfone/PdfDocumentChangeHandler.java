package com.brinemex.pdfone;

import java.io.IOException;

/**
 * Told when a document is loaded or closed.
 */
public interface PdfDocumentChangeHandler {

	/**
	 * Either method may pass PdfException or IOException to its caller.
	 */
	void onLoad() throws PdfException, IOException;

	void onClose() throws PdfException, IOException;
}

package com.brinemex.pdfone;

/**
 * Called when a document is saved and no output file name is known; the handler puts one in
 * the buffer.
 */
public interface PdfNeedFileNameHandler {

	/**
	 * The name is given by writing it into fileName.
	 */
	void onNeedFileName(PdfDocument document, StringBuffer fileName);
}

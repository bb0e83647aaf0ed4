package com.brinemex.pdfone;

/**
 * Called for every image file a document saves its pages as; the handler may change the file
 * name and the image type in the buffers.
 */
public interface PdfSaveAsImageHandler {

	/**
	 * Change the buffer contents in place, because a new buffer assigned to a parameter is never
	 * seen by the caller.
	 */
	void onSaveAsImage(PdfDocument document, int fileNo, StringBuffer fileName, StringBuffer imageType);
}

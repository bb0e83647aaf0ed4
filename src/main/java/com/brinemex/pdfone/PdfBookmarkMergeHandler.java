package com.brinemex.pdfone;

/**
 * Called when the bookmarks of a document are merged; the handler sets up the bookmark under
 * which the merged bookmarks are placed.
 */
public interface PdfBookmarkMergeHandler {

	/**
	 * The bookmark is passed in for the handler to set up.
	 */
	void onBookmarkMerge(PdfDocument document, PdfBookmark bookmark);
}

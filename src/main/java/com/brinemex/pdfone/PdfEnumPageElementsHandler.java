package com.brinemex.pdfone;

/**
 * Called for every element (text, path, image, form) found on a page while its elements are
 * enumerated; setting continueEnumeration[0] to false stops the enumeration.
 */
public interface PdfEnumPageElementsHandler {

	/**
	 * The flag is a one-element array so the handler can pass a value back.
	 */
	void onEnumPageElements(int pageNum, int elementType, PdfPageElement element, boolean[] continueEnumeration);
}

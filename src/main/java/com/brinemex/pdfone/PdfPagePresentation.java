/*
 * Two static helpers, each of which returns its argument unchanged.
 */
package com.brinemex.pdfone;

public class PdfPagePresentation {
	public static String g(String s) {
		return s;
	}

	public static String decodeString(String s) {
		return s;
	}
}

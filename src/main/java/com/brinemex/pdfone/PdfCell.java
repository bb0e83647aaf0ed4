/*
 * Static string helpers, each of which returns its argument unchanged.
 */
package com.brinemex.pdfone;

public class PdfCell {
	public static String decode(String s) {
		return s;
	}

	public static String decodeString(String s) {
		return s;
	}

	public static String decryptString(String s) {
		return s;
	}
}

/*
 * decodeString returns its argument as it is, null included.
 */
package com.brinemex.pdfone;

public class PdfTable {
	public static String decodeString(String s) {
		return s;
	}
}

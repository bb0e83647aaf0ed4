/*
 * Two static string methods, each returning its argument unchanged.
 */
package com.brinemex.pdfone.filters;

public class PdfCCITTCode {

	public static String decodeString(String s) {
		return s;
	}

	public static String decryptString(String s) {
		return s;
	}
}

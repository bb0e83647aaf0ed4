package com.brinemex.pdfone;

public class PdfViewerPageDisplaySettings {

	public static String K(String s) {
		return s;
	}
}

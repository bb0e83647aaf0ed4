package com.brinemex.pdfone;

import java.util.Map;

/**
 * The trailer dictionary of a PDF file.
 */
class PdfTrailer extends PdfDict {

	/**
	 * Holds the given entries as a PdfDict and adds none of its own.
	 */
	PdfTrailer(Map map) {
		super(map);
	}
}

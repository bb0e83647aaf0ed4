package com.brinemex.pdfone;

import java.io.IOException;

/**
 * The PDF null object.
 */
public class PdfNull extends PdfObject {

	/* shared placeholder value for tables that only need their keys */
	public static final PdfNull DUMMY = new PdfNull();

	public PdfNull() {
	}

	/**
	 * Tells whether the value is missing or the PDF null object.
	 */
	public static boolean isNull(Object o) {
		return o == null || o instanceof PdfNull;
	}

	protected int write(PdfWriter writer) throws IOException {
		writer.getDataOutputStream().writeBytes(" null");
		// 5 is the length of " null", leading space included.
		return 5;
	}

	/**
	 * All PdfNull objects are equal, matching the constant hashCode.
	 */
	public boolean equals(Object o) {
		return o instanceof PdfNull;
	}

	public int hashCode() {
		return 0;
	}
}

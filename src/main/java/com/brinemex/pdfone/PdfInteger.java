/*
 * Wraps an int as a PDF integer; equality and hash go by value, so equal numbers match as map
 * keys.
 */
package com.brinemex.pdfone;

import java.io.IOException;

/**
 * An integer PDF object.
 */
public class PdfInteger extends PdfObject implements PdfNumber {

	/* shared placeholder value for tables that only need their keys */
	public static final PdfInteger DUMMY = new PdfInteger(0);

	private int value;

	public PdfInteger(int value) {
		this.value = value;
	}

	public int getInt() {
		return value;
	}

	public float getFloat() {
		return value;
	}

	public double getVal() {
		return value;
	}

	protected int write(PdfWriter writer) throws IOException {
		// A leading space separates it from the prior token and is counted: -42 writes ' -42' and
		// returns 4.
		String str = " " + value;
		writer.getDataOutputStream().writeBytes(str);
		return str.length();
	}

	public int hashCode() {
		return value;
	}

	public boolean equals(Object o) {
		return (o instanceof PdfInteger) && ((PdfInteger) o).value == value;
	}
}

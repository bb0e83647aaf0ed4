/*
 * Holds a PDF integer as a long, written as a space and its digits, with equality and hash by
 * value.
 */
package com.brinemex.pdfone;

import java.io.IOException;

/**
 * An integer PDF object whose value does not fit into an int.
 */
public class PdfLong extends PdfObject implements PdfNumber {

	private long value;

	public PdfLong(long value) {
		this.value = value;
	}

	public long getLong() {
		return value;
	}

	public int getInt() {
		// Keeps only the low 32 bits: 4294967297 gives 1.
		return (int) value;
	}

	public float getFloat() {
		return value;
	}

	public double getVal() {
		return value;
	}

	protected int write(PdfWriter writer) throws IOException {
		String str = " " + value;
		writer.getDataOutputStream().writeBytes(str);
		return str.length();
	}

	public int hashCode() {
		// Folds the high 32 bits into the low ones, as Long.hashCode does.
		return (int) (value ^ (value >>> 32));
	}

	public boolean equals(Object o) {
		return (o instanceof PdfLong) && ((PdfLong) o).value == value;
	}
}

package com.brinemex.pdfone.graphics;

import java.awt.Color;

/**
 * The brush used to fill shapes and text.
 */
public class PdfBrush implements Cloneable {

	public Color fillColor = Color.BLACK;
	/* 7 is the plain (solid) fill; the drawing code writes a pattern for any other value */
	public int brushPattern = 7;

	public PdfBrush() {
	}

	/**
	 * The copy is shallow and shares fillColor, which as a java.awt.Color cannot be changed.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}

	public static String g(String s) {
		return s;
	}
}

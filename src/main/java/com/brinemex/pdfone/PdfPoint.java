package com.brinemex.pdfone;

import java.awt.geom.Point2D;

/**
 * A point on a page; x from the left edge, y from the top edge.
 */
public class PdfPoint {

	public double x, y;

	public PdfPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * The float coordinates are taken as they are, with no change of origin.
	 */
	public PdfPoint(Point2D.Float p) {
		this(p.x, p.y);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	/**
	 * Returns its argument unchanged, as decodeString and g do too.
	 */
	public static String decodeText(String s) {
		return s;
	}

	public static String decodeString(String s) {
		return s;
	}

	public static String g(String s) {
		return s;
	}
}

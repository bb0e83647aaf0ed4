package com.brinemex.pdfone.graphics;

import java.awt.Color;

/**
 * The pen used to stroke lines and outlines: colour, width, dash pattern,
 * line cap, line join and miter limit. Lengths are in PDF units.
 */
public class PdfPen implements Cloneable {

	public Color strokeColor = Color.BLACK;
	public double width = 1;
	/* dash pattern: either an explicit array or a dash length and gap */
	public float[] dashArray;
	public double dashLength;
	public double dashGap;
	public double dashPhase;
	/* PDF line cap (0 butt, 1 round, 2 square) and join (0 miter, 1 round, 2 bevel) styles */
	public int capStyle;
	public int joinStyle;
	public double miterLimit = 10;

	public PdfPen() {
	}

	public Object clone() {
		try {
			PdfPen p = (PdfPen) super.clone();
			// The dash array is copied so that changing one pen's dashes leaves the other pen
			// unchanged; the colour is shared, as a Color cannot be changed.
			if (dashArray != null)
				p.dashArray = (float[]) dashArray.clone();
			return p;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}

	public static String decodeString(String s) {
		return s;
	}
}

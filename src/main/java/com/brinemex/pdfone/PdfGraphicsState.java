/*
 * Holds one set of drawing parameters: a transform, fill and stroke colours, line width, cap, join
 * and miter limit, flatness, and dash settings. Package-private setters write values and public
 * getters read them back. Colours and dash arrays are copied on the way in, so later changes to
 * the caller's objects leave this state unchanged, but the getters return the stored objects
 * themselves. It also carries a static string decoder and an identity method g.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.awt.geom.AffineTransform;

public class PdfGraphicsState {

	/**
	 * The constructor keeps the caller's transform instance, while setTransformationMatrix stores
	 * a clone.
	 */
	AffineTransform transformationMatrix;
	Color fillColor, strokeColor;
	double lineWidth, miterLimit,  flatness, dashPhase;
	int lineCap, lineJoin;
	/**
	 * Stays null unless a non-null array is given.
	 */
	float[] dashArray;

	PdfGraphicsState() {

	}

	/**
	 * fillColor and strokeColor must be non-null because their components are read; a null
	 * dashArray is allowed.
	 */
	PdfGraphicsState(
		AffineTransform transformationMatrix,
		Color fillColor,
		Color strokeColor,
		double lineWidth,
		double miterLimit,
		int lineCap,
		int lineJoin,
		double flatness,
		double dashPhase,
		float[] dashArray
	) {
		this.transformationMatrix = transformationMatrix;
		// Copying through the RGBA components yields a new Color, separate from the caller's
		// object.
		this.fillColor = new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), fillColor.getAlpha());
		this.strokeColor = new Color(strokeColor.getRed(), strokeColor.getGreen(), strokeColor.getBlue(), strokeColor.getAlpha());
		this.lineWidth = lineWidth;
		this.miterLimit= miterLimit;
		this.lineCap = lineCap;
		this.lineJoin = lineJoin;
		this.flatness = flatness;
		this.dashPhase = dashPhase;
		if(dashArray != null)
			this.dashArray = (float[])dashArray.clone();
	}

	void setTransformationMatrix(AffineTransform m1) {
		transformationMatrix = (AffineTransform)m1.clone();
	}

	void setFillColor(Color c) {
		fillColor = new Color(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
	}

	void setStrokeColor(Color c) {
		strokeColor = new Color(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
	}


	/**
	 * The int setters widen to double, so fractional widths and limits can only come through the
	 * constructor.
	 */
	void setLineWidth(int lineWidth) {
		this.lineWidth = (double)lineWidth;
	}

	void setMiterLimit(int miterLimit) {
		this.miterLimit= (double)miterLimit;
	}
	void setLineCap(int lineCap) {
		this.lineCap = lineCap;
	}
	public int getLineCap() {
		return this.lineCap;
	}
   public int getLineJoin() {
		   return this.lineJoin;
	   }
   public double getMiterLimit() {
	   return this.miterLimit;
}
	void setLineJoin(int lineJoin) {
		this.lineJoin = lineJoin;
	}
	void setFlatness(int flatness) {
		this.flatness = (double)flatness;
	}
	void setDashPhase(int dashPhase) {
		this.dashPhase = (double)dashPhase;
	}
	void setDashArray(float[] dashArray) throws CloneNotSupportedException {
		// A null array throws NullPointerException from clone.
		this.dashArray = (float[])dashArray.clone();
	}

	/**
	 * Returns the stored instance, so changes made through it alter this state.
	 */
	public AffineTransform getTransformationMatrix() {
		return this.transformationMatrix;
	}

	public Color getFillColor() {
		return this.fillColor;
	}

	public Color getStrokeColor() {
		return this.strokeColor;
	}

	public double getLineWidth() {
		return this.lineWidth;
	}

	public double getFlatness() {
		return this.flatness;
	}

	public double getDashPhase() {
		return this.dashPhase;
	}
	public float[] getDashArray() {
			return this.dashArray;
		}

	/*
	 * Decodes a string by XOR-ing its characters, from the last one backwards,
	 * alternately with two keys.
	 */
	public static String decodeString(String str) {
		// The keys come from fixed constants; only key2a and key3a are applied below.
		int key1 = (byte)(2^5);
		int key1a = key1 << 4 ^ key1;
		int key2 = (byte)(2^5);
		int key2a = key2 << 3 ^ 1;
		int key3 = (byte)(2^5);
		int key3a = 1 << 3 ^ key3;

		final int letters = str.length();
		char[] np = new char[letters];
		// Walks backward from the last index: with length 4, indices 3 and 1 use key3a, and 2 and
		// 0 use key2a. An empty string returns an empty string.
		int i = letters - 1;

		while (i >= 0) {
			np[i] = (char)(str.charAt(i--) ^ key3a);
			if (i < 0)
				break;
			np[i] = (char)(str.charAt(i--) ^ key2a);
		}
		return new String(np);
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String g(String s) {
		return s;
	}
}

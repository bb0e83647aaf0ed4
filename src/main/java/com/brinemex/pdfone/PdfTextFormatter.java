package com.brinemex.pdfone;

/**
 * How a page lays out text in a rectangle: alignment (1 left, 2 right,
 * 4 centre), wrapping, the indent of the first line and a clockwise rotation
 * in degrees about a position of the rectangle (flags as PdfFormContext has
 * them; 34 is the centre of the rectangle).
 */
public class PdfTextFormatter implements Cloneable {

	/**
	 * By default text is left aligned and wrapped, with no indent and no rotation, and it turns
	 * about the centre of the rectangle.
	 */
	int alignment = 1;
	boolean wrap = true;
	double firstLinePosition;
	double rotation;
	int rotationPosition = 34;

	public PdfTextFormatter() {
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setWrap(boolean wrap) {
		this.wrap = wrap;
	}

	public void setFirstLinePosition(double firstLinePosition) {
		this.firstLinePosition = firstLinePosition;
	}

	public double getFirstLinePosition() {
		return firstLinePosition;
	}

	public void setRotation(double rotation) {
		this.rotation = rotation;
	}

	/* turns the text further by the given angle */
	public void applyRotation(double angle) {
		// Angles add up: 30 and then 60 give 90.
		rotation += angle;
	}

	public void setRotationPosition(int rotationPosition) {
		this.rotationPosition = rotationPosition;
	}

	public Object clone() {
		try {
			// A shallow copy is enough because every field is a primitive.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// This is never reached, since the class implements Cloneable.
			throw new InternalError(e.getMessage());
		}
	}

	public static String g(String s) {
		return s;
	}

	public static String decryptString(String s) {
		return s;
	}

	public static String decode(String s) {
		return s;
	}

	public static String decodeString(String s) {
		return s;
	}
}

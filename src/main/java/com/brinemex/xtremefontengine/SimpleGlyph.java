/*
 * Plain holder for one simple glyph's point data and the outline built from it; the setters store
 * the arrays they are given without copying, so the caller and this object share them.
 */
package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;

/*
 * Holds the contour data of a simple (non-composite) glyph as read from the 'glyf' table,
 * and the outline built from it.
 */
final class SimpleGlyph {

	/**
	 * Index of the last point of each contour, so the array length is the contour count; {3, 7}
	 * means two contours made of points 0 to 3 and 4 to 7.
	 */
	int[] endPtsOfContours;
	/**
	 * Stored apart from the instructions array, and nothing here keeps the two lengths equal.
	 */
	int instructionLength;
	int[] instructions;
	/**
	 * Flags, onCurve and the two coordinate arrays are per point and line up by index.
	 */
	int[] flags;
	boolean[] onCurve;
	float[] xCoordinates;
	float[] yCoordinates;
	GeneralPath path;

	public void setEndPtsOfContours(int[] endPtsOfContours) {
		this.endPtsOfContours = endPtsOfContours;
	}

	public int[] getEndPtsOfContours() {
		return endPtsOfContours;
	}

	public void setInstructionLength(int instructionLength) {
		this.instructionLength = instructionLength;
	}

	public int getInstructionLength() {
		return instructionLength;
	}

	public void setInstructions(int[] instructions) {
		this.instructions = instructions;
	}

	public int[] getInstructions() {
		return instructions;
	}

	public void setFlags(int[] flags) {
		this.flags = flags;
	}

	public int[] getFlags() {
		return flags;
	}

	public void setOnCurve(boolean[] onCurve) {
		this.onCurve = onCurve;
	}

	public boolean[] getOnCurve() {
		return onCurve;
	}

	public void setXCoordinates(float[] xCoordinates) {
		this.xCoordinates = xCoordinates;
	}

	public float[] getXCoordinates() {
		return xCoordinates;
	}

	public void setYCoordinates(float[] yCoordinates) {
		this.yCoordinates = yCoordinates;
	}

	public float[] getYCoordinates() {
		return yCoordinates;
	}

	public void setPath(GeneralPath path) {
		this.path = path;
	}
}

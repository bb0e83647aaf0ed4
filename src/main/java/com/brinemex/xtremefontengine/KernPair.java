/*
 * Holds one pair of int indices and a signed 16-bit value, with plain accessors and no validation.
 */
package com.brinemex.xtremefontengine;

final class KernPair {

	int leftGlyphIndex;
	int rightGlyphIndex;
	/**
	 * Stored as a short, so it ranges from -32768 to 32767.
	 */
	short kernValue;
	
	
	
	public int getLeftGlyphIndex() {
		return leftGlyphIndex;
	}
	
	public void setRightGlyphIndex(int rightGlyphIndex) {
		this.rightGlyphIndex = rightGlyphIndex;
	}
	public int getRightGlyphIndex() {
		return rightGlyphIndex;
	}
	public void setLeftGlyphIndex(int leftGlyphIndex) {
		this.leftGlyphIndex = leftGlyphIndex;
	}
	public void setKernValue(short kernValue) {
		this.kernValue = kernValue;
	}
	public short getKernValue() {
		return kernValue;
	}
}

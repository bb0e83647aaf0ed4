/*
 * Holds the fields of a post table: the format and italic angle as floats, the underline metrics,
 * minimum and maximum memory values for Type 42 and Type 1, and a glyph name index with the names
 * it refers to. Values are stored as set, and the class computes nothing from them.
 */
package com.brinemex.xtremefontengine;

final class PostTable {

	/**
	 * numOfGlyphs is an independent count, and no setter compares it with the lengths of
	 * glyphNameIndex or glyphNames.
	 */
	int numOfGlyphs;
	int[] glyphNameIndex;
	String[] glyphNames;

	/**
	 * The format and italic angle are already floats, so any fixed-point conversion happens before
	 * their setters are called.
	 */
	float format;
	float italicAngle;
	long fixedPitch;
	short underlinePosition;
	short underlineThickness;
	long minMemType42;
	long maxMemType42;
	long minMemType1;
	long maxMemType1;

	/**
	 * The package-private constructor means instances are made only within this package and are
	 * filled through the setters.
	 */
	PostTable() {
	}

	public long getFixedPitch() {
		return fixedPitch;
	}

	public float getFormat() {
		return format;
	}

	public String[] getGlyphNames() {
		return glyphNames;
	}

	public int[] getGlyphNameIndex() {
		return glyphNameIndex;
	}

	public float getItalicAngle() {
		return italicAngle;
	}

	public long getMaxMemType1() {
		return maxMemType1;
	}

	public long getMaxMemType42() {
		return maxMemType42;
	}

	public long getMinMemType1() {
		return minMemType1;
	}

	public long getMinMemType42() {
		return minMemType42;
	}

	public int getNumOfGlyphs() {
		return numOfGlyphs;
	}

	public short getUnderlinePosition() {
		return underlinePosition;
	}

	public short getUnderlineThickness() {
		return underlineThickness;
	}

	public void setFixedPitch(long fixedPitch) {
		this.fixedPitch = fixedPitch;
	}

	public void setFormat(float format) {
		this.format = format;
	}

	public void setGlyphNames(String[] glyphNames) {
		this.glyphNames = glyphNames;
	}

	public void setGlyphNameIndex(int[] glyphNameIndex) {
		this.glyphNameIndex = glyphNameIndex;
	}

	public void setItalicAngle(float italicAngle) {
		this.italicAngle = italicAngle;
	}

	public void setMaxMemType1(long maxMemType1) {
		this.maxMemType1 = maxMemType1;
	}

	public void setMaxMemType42(long maxMemType42) {
		this.maxMemType42 = maxMemType42;
	}

	public void setMinMemType1(long minMemType1) {
		this.minMemType1 = minMemType1;
	}

	public void setMinMemType42(long minMemType42) {
		this.minMemType42 = minMemType42;
	}

	public void setNumOfGlyphs(int numOfGlyphs) {
		this.numOfGlyphs = numOfGlyphs;
	}

	public void setUnderlinePosition(short underlinePosition) {
		this.underlinePosition = underlinePosition;
	}

	public void setUnderlineThickness(short underlineThickness) {
		this.underlineThickness = underlineThickness;
	}
}

/*
 * Plain mutable holder for the horizontal header values: each field is written through a setter
 * and, for most of them, read back through a getter, with no checks or derived values in between.
 */
package com.brinemex.xtremefontengine;

/*
 * Holds the horizontal header ('hhea') table: line metrics, caret slope and the
 * number of long entries in the horizontal metrics table.
 */
final class HheaTable {

	/**
	 * Table version as a float; the standard table carries 1.0 here.
	 */
	float version;
	/**
	 * Signed font-unit metrics; in the standard table the descender is usually negative, so a line
	 * pitch is ascender - descender + lineGap, for example 800 - (-200) + 90 = 1090 units.
	 */
	short ascender;
	short descender;
	short lineGap;
	short advanceWidthMax;
	short minLeftSideBearing;
	short minRightSideBearing;
	short xMaxExtent;
	/**
	 * Caret slope as rise over run; rise 1 with run 0 gives an upright caret, and a nonzero run
	 * leans it for italics.
	 */
	short caretSlopeRise;
	short caretSlopeRun;
	short reserved1;
	short reserved2;
	short reserved3;
	short reserved4;
	short reserved5;
	/**
	 * The standard table expects 0 here.
	 */
	short metricDataFormat;
	/**
	 * Held as int because the stored count is unsigned 16-bit and can go past the short range, up
	 * to 65535; in the standard it counts the leading glyphs that have their own advance width in
	 * the horizontal metrics table.
	 */
	int numberOfHMetrics;

	public void setVersion(float version) {
		this.version = version;
	}

	public void setAscender(short ascender) {
		this.ascender = ascender;
	}

	public short getAscender() {
		return ascender;
	}

	public void setDescender(short descender) {
		this.descender = descender;
	}

	public short getDescender() {
		return descender;
	}

	public void setLineGap(short lineGap) {
		this.lineGap = lineGap;
	}

	public short getLineGap() {
		return lineGap;
	}

	public void setAdvanceWidthMax(short advanceWidthMax) {
		this.advanceWidthMax = advanceWidthMax;
	}

	public short getAdvanceWidthMax() {
		return advanceWidthMax;
	}

	public void setMinLeftSideBearing(short minLeftSideBearing) {
		this.minLeftSideBearing = minLeftSideBearing;
	}

	public short getMinLeftSideBearing() {
		return minLeftSideBearing;
	}

	public void setMinRightSideBearing(short minRightSideBearing) {
		this.minRightSideBearing = minRightSideBearing;
	}

	public short getMinRightSideBearing() {
		return minRightSideBearing;
	}

	public void setxMaxExtent(short xMaxExtent) {
		this.xMaxExtent = xMaxExtent;
	}

	public short getxMaxExtent() {
		return xMaxExtent;
	}

	public void setCaretSlopeRise(short caretSlopeRise) {
		this.caretSlopeRise = caretSlopeRise;
	}

	public short getCaretSlopeRise() {
		return caretSlopeRise;
	}

	public void setCaretSlopeRun(short caretSlopeRun) {
		this.caretSlopeRun = caretSlopeRun;
	}

	public short getCaretSlopeRun() {
		return caretSlopeRun;
	}

	public void setReserved1(short reserved1) {
		this.reserved1 = reserved1;
	}

	public void setReserved2(short reserved2) {
		this.reserved2 = reserved2;
	}

	public void setReserved3(short reserved3) {
		this.reserved3 = reserved3;
	}

	public void setReserved4(short reserved4) {
		this.reserved4 = reserved4;
	}

	public void setReserved5(short reserved5) {
		this.reserved5 = reserved5;
	}

	public void setMetricDataFormat(short metricDataFormat) {
		this.metricDataFormat = metricDataFormat;
	}

	public void setNumberOfHMetrics(int numberOfHMetrics) {
		this.numberOfHMetrics = numberOfHMetrics;
	}

	public int getNumberOfHMetrics() {
		return numberOfHMetrics;
	}
}

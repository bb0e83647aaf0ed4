/*
 * Holds one kerning subtable's header and body. setCoverage unpacks the coverage word into four
 * boolean flags and the format byte, and the body is kept in subTableFormat0 or subTableFormat2.
 */
package com.brinemex.xtremefontengine;

final class KernSubtable {

	int version;
	int length;
	int coverage;
	byte format;
	KernSubtableHeader subTableFormat0;
	EmptyMarker subTableFormat2;

	boolean horizontal;

	boolean minimum;

	boolean crossStream;

	boolean override;

	public void setLength(int length) {
		this.length = length;
	}

	public int getLength() {
		return length;
	}

	/**
	 * Bits 0x1, 0x2, 0x4 and 0x8 switch on horizontal, minimum, crossStream and override, and the
	 * high byte becomes the format: 0x0201 gives horizontal true and format 2. This method only
	 * ever sets flags to true, so a flag set by an earlier call stays on. The byte cast turns high
	 * bytes of 0x80 and above negative.
	 */
	public void setCoverage(int coverage) {
		this.coverage = coverage;
		if ((coverage & 0x0001) != 0) {
			horizontal = true;
		}
		if ((coverage & 0x0002) != 0) {
			minimum = true;
		}
		if ((coverage & 0x0004) != 0) {
			crossStream = true;
		}
		if ((coverage & 0x0008) != 0) {
			override = true;
		}
		setFormat((byte) ((coverage & 0xFF00) >> 8));
	}

	public int getCoverage() {
		return coverage;
	}

	public void setFormat(byte format) {
		this.format = format;
	}

	public byte getFormat() {
		return format;
	}

	public void setSubTableFormat0(KernSubtableHeader subTableFormat0) {
		this.subTableFormat0 = subTableFormat0;
	}

	public KernSubtableHeader getSubTableFormat0() {
		return subTableFormat0;
	}

	public void setSubTableFormat2(EmptyMarker subTableFormat2) {
		this.subTableFormat2 = subTableFormat2;
	}

	public EmptyMarker getSubTableFormat2() {
		return subTableFormat2;
	}

	public void setVersion(int version) {
		this.version = version;

	}

	public int getVersion() {
		return version;
	}

	public void setCrossStream(boolean crossStream) {
		this.crossStream = crossStream;
	}

	public boolean isCrossStream() {
		return crossStream;
	}

	public void setMinimum(boolean minimum) {
		this.minimum = minimum;
	}

	public boolean isMinimum() {
		return minimum;
	}

	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public void setOverride(boolean override) {
		this.override = override;
	}

	public boolean isOverride() {
		return override;
	}
}

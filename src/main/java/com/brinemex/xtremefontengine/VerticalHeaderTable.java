/*
 * Plain mutable holder: a float version, fifteen signed 16-bit fields and one int count, each
 * stored by its setter without checks and returned unchanged by its getter.
 */
package com.brinemex.xtremefontengine;

final class VerticalHeaderTable { 
	
	public short getMetricDataFormat() { 
		return metricDataFormat; 
	} 
	public short getReserved2() { 
		return reserved2; 
	} 
	public short getAdvanceHeightMax() { 
		return advanceHeightMax; 
	} 
	public void setReserved2(short reserved2) { 
		this.reserved2 = reserved2; 
	} 
	public void setCaretOffset(short caretOffset) { 
		this.caretOffset = caretOffset; 
	} 
	public void setLineGap(short lineGap) { 
		this.lineGap = lineGap; 
	} 
	public float getVersion() { 
		return version; 
	} 
	public short getYMaxExtent() { 
		return yMaxExtent; 
	} 
	public void setMinTopSideBearing(short minTopSideBearing) { 
		this.minTopSideBearing = minTopSideBearing; 
	} 
	public int getNumOfLongVerMetrics() { 
		return numOfLongVerMetrics; 
	} 
	public short getMinBottomSideBearing() { 
		return minBottomSideBearing; 
	} 
	public void setVersion(float version) { 
		this.version = version; 
	} 
	public short getMinTopSideBearing() { 
		return minTopSideBearing; 
	} 
	public short getCaretSlopeRise() { 
		return caretSlopeRise; 
	} 
	public short getDescent() { 
		return descent; 
	} 
	public short getReserved3() { 
		return reserved3; 
	} 
	public void setAdvanceHeightMax(short advanceHeightMax) { 
		this.advanceHeightMax = advanceHeightMax; 
	} 
	public void setMetricDataFormat(short metricDataFormat) { 
		this.metricDataFormat = metricDataFormat; 
	} 
	public void setAscent(short ascent) { 
		this.ascent = ascent; 
	} 
	public void setReserved4(short reserved4) { 
		this.reserved4 = reserved4; 
	} 
	public void setNumOfLongVerMetrics(int numOfLongVerMetrics) { 
		this.numOfLongVerMetrics = numOfLongVerMetrics; 
	} 
	public void setDescent(short descent) { 
		this.descent = descent; 
	} 
	public short getCaretSlopeRun() { 
		return caretSlopeRun; 
	} 
	public short getLineGap() { 
		return lineGap; 
	} 
	public void setCaretSlopeRise(short caretSlopeRise) { 
		this.caretSlopeRise = caretSlopeRise; 
	} 
	public void setReserved1(short reserved1) { 
		this.reserved1 = reserved1; 
	} 
	public short getReserved4() { 
		return reserved4; 
	} 
	public void setYMaxExtent(short yMaxExtent) { 
		this.yMaxExtent = yMaxExtent; 
	} 
	public void setReserved3(short reserved3) { 
		this.reserved3 = reserved3; 
	} 
	public short getCaretOffset() { 
		return caretOffset; 
	} 
	public void setMinBottomSideBearing(short minBottomSideBearing) { 
		this.minBottomSideBearing = minBottomSideBearing; 
	} 
	public short getReserved1() { 
		return reserved1; 
	} 
	public short getAscent() { 
		return ascent; 
	} 
	public void setCaretSlopeRun(short caretSlopeRun) { 
		this.caretSlopeRun = caretSlopeRun; 
	} 
	float version; 
	short ascent; 
	short descent; 
	short lineGap; 
	/**
	 * advanceHeightMax is a short like the rest, so setting it needs a narrowing cast, and values
	 * above 32767 wrap negative.
	 */
	short advanceHeightMax; 
	short minTopSideBearing; 
	short minBottomSideBearing; 
	short yMaxExtent; 
	short caretSlopeRise; 
	short caretSlopeRun; 
	short caretOffset; 
	/**
	 * reserved1 to reserved4 are stored and returned like the other fields; nothing here requires
	 * them to be zero.
	 */
	short reserved1; 
	short reserved2; 
	short reserved3; 
	short reserved4; 
	short metricDataFormat; 
	/**
	 * The only int count among these fields, so it holds values up to Integer.MAX_VALUE without
	 * narrowing.
	 */
	int numOfLongVerMetrics; 
}

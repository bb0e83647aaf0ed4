/*
 * Holds one advance width and a signed 16-bit left side bearing, each set and read back unchanged
 * through its accessors.
 */
package com.brinemex.xtremefontengine;

final class HorizontalMetric { 
	public int getAdvanceWidth() { 
		return advanceWidth; 
	} 
	public short getLeftSideBearing() { 
		return leftSideBearing; 
	} 
	public void setAdvanceWidth(int advanceWidth) { 
		this.advanceWidth = advanceWidth; 
	} 
	public void setLeftSideBearing(short leftSideBearing) { 
		this.leftSideBearing = leftSideBearing; 
	} 
	int advanceWidth; 
	short leftSideBearing; 
}

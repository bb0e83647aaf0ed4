/*
 * Holds one glyph's advance height and its signed 16-bit top side bearing, with plain accessors.
 */
package com.brinemex.xtremefontengine;

final class VerticalMetric
{
	int advanceHeight;
	short topSideBearing;

	public short getTopSideBearing()
	{
		return topSideBearing;
	}

	public void setAdvanceHeight(int advanceHeight)
	{
		this.advanceHeight = advanceHeight;
	}

	public void setTopSideBearing(short topSideBearing)
	{
		this.topSideBearing = topSideBearing;
	}

	public int getAdvanceHeight()
	{
		return advanceHeight;
	}
}

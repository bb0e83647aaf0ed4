/*
 * Holds one bitmap strike's pixel size, its maximum width and a byte array of widths, exposed
 * through plain getters and setters that do no checking.
 */
package com.brinemex.xtremefontengine;

final class BitmapStrike
{
	int pixelSize;
	int maximumWidth;
	byte[] widths;

	public int getPixelSize()
	{
		return pixelSize;
	}

	public void setMaximumWidth(int maximumWidth)
	{
		this.maximumWidth = maximumWidth;
	}

	public byte[] getWidths()
	{
		return widths;
	}

	public void setPixelSize(int pixelSize)
	{
		this.pixelSize = pixelSize;
	}

	public void setWidths(byte[] widths)
	{
		this.widths = widths;
	}

	public int getMaximumWidth()
	{
		return maximumWidth;
	}
}

/*
 * Describes one entry of a font's table directory: a tag, a checksum, an offset and a length. The
 * numeric fields are longs, so unsigned 32-bit values fit.
 */
package com.brinemex.xtremefontengine;

final class TableRecord
{
	String tag;
	long checkSum;
	long offset;
	long length;

	public long getLength()
	{
		return length;
	}

	public void setLength(long length)
	{
		this.length = length;
	}

	public void setOffset(long offset)
	{
		this.offset = offset;
	}

	public long getOffset()
	{
		return offset;
	}

	public long getCheckSum()
	{
		return checkSum;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public void setCheckSum(long checkSum)
	{
		this.checkSum = checkSum;
	}

	public String getTag()
	{
		return tag;
	}
}

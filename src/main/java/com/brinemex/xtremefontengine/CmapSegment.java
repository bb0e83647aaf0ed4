/*
 * Holds the four values of one character-map segment: first code, entry count, range offset and a
 * signed 16-bit id delta, each read and written through a plain accessor with no checks.
 */
package com.brinemex.xtremefontengine;

final class CmapSegment
{
	int firstCode;
	int entryCount;
	int idRangeOffset;
	short idDelta;

	public int getFirstCode()
	{
		return firstCode;
	}

	public int getIdRangeOffset()
	{
		return idRangeOffset;
	}

	public void setEntryCount(int entryCount)
	{
		this.entryCount = entryCount;
	}

	public short getIdDelta()
	{
		return idDelta;
	}

	public void setFirstCode(int firstCode)
	{
		this.firstCode = firstCode;
	}

	public void setIdRangeOffset(int idRangeOffset)
	{
		this.idRangeOffset = idRangeOffset;
	}

	public int getEntryCount()
	{
		return entryCount;
	}

	public void setIdDelta(short idDelta)
	{
		this.idDelta = idDelta;
	}
}

package com.brinemex.xtremefontengine;

/*
	The cmap format 6 subtable and its corresponding fields
*/
final class CmapFormat6
{
	 //	Format number of the subtable.
	  int format ;

	//	This is the length in bytes of the subtable.
	  int length ;

	//	For requirements on use of the version field, seeCmap version and language.
	  int version ;

	//	First character code of subrange.
	  int firstCode ;

	//	Number of character codes in subrange.
	  int entryCount ;

	//	Array of glyph index values for character codes in the range.
	  int[] glyphIdArray;

	public void setGlyphIdArray(int[] glyphIdArray)
	{
		this.glyphIdArray = glyphIdArray;
	}

	public int getLength() { return this.length; }

	public int getFormat() { return this.format; }

	public int getFirstCode() { return this.firstCode; }

	public int getVersion() { return this.version; }

	public void setVersion(int version) { this.version = version; }

	public int[] getGlyphIdArray() { return this.glyphIdArray; }

	public void setEntryCount(int entryCount) { this.entryCount = entryCount; }

	public void setFormat(int format) { this.format = format; }

	public void setLength(int length) { this.length = length; }

	public void setFirstCode(int firstCode) { this.firstCode = firstCode; }

	public int getEntryCount() { return this.entryCount ; }

}

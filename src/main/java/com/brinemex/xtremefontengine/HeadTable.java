/*
 * Plain mutable holder for header values: each setter stores its argument without checks and each
 * getter returns it, and no method here derives one field from another.
 */
package com.brinemex.xtremefontengine;

final class HeadTable { 
	
	/**
	 * Kept as long, like checkSumAdjustment, so values above Integer.MAX_VALUE fit without turning
	 * negative.
	 */
	long magicNumber; 
	float version; 
	float fontRevision; 
	long checkSumAdjustment; 
	int flags; 
	int unitsPerEm; 
	/**
	 * The constructor allocates eight zeroed ints here and in modified; setCreated and setModified
	 * replace the array with one of any length, including null.
	 */
	int created[]; 
	int modified[]; 
	/**
	 * Signed 16-bit fields: callers narrow to short before setting, so values outside
	 * -32768..32767 wrap.
	 */
	short xMin; 
	short yMin; 
	short xMax; 
	short yMax; 
	int macStyle; 
	int lowestRecPPEM; 
	short fontDirectionHint; 
	short indexToLocFormat; 
	short glyphDataFormat; 
	
	public void setFlags(int flags) { 
		this.flags = flags; 
	} 
	public int getFlags() { 
		return flags; 
	} 
	public void setMagicNumber(long magicNumber) { 
		this.magicNumber = magicNumber; 
	} 
	public short getIndexToLocFormat() { 
		return indexToLocFormat; 
	} 
	/**
	 * Returns the stored array itself, so a caller's writes change this object's value.
	 */
	public int[] getModified() { 
		return modified; 
	} 
	public void setxMax(short xMax) { 
		this.xMax = xMax; 
	} 
	public void setModified(int[] modified) { 
		this.modified = modified; 
	} 
	public void setyMin(short yMin) { 
		this.yMin = yMin; 
	} 
	public int[] getCreated() { 
		return created; 
	} 
	public void setLowestRecPPEM(int lowestRecPPEM) { 
		this.lowestRecPPEM = lowestRecPPEM; 
	} 
	public int getLowestRecPPEM() { 
		return lowestRecPPEM; 
	} 
	public short getyMin() { 
		return yMin; 
	} 
	public float getVersion() { 
		return version; 
	} 
	public float getFontRevision() { 
		return fontRevision; 
	} 
	public void setIndexToLocFormat(short indexToLocFormat) { 
		this.indexToLocFormat = indexToLocFormat; 
	} 
	public void setUnitsPerEm(int unitsPerEm) { 
		this.unitsPerEm = unitsPerEm; 
	} 
	public int getUnitsPerEm() { 
		return unitsPerEm; 
	} 
	public long getCheckSumAdjustment() { 
		return checkSumAdjustment; 
	} 
	public int getMacStyle() { 
		return macStyle; 
	} 
	public short getyMax() { 
		return yMax; 
	} 
	public short getxMin() { 
		return xMin; 
	} 
	public short getGlyphDataFormat() { 
		return glyphDataFormat; 
	} 
	public void setMacStyle(int macStyle) { 
		this.macStyle = macStyle; 
	} 
	public void setFontRevision(float fontRevision) { 
		this.fontRevision = fontRevision; 
	} 
	public void setVersion(float version) { 
		this.version = version; 
	} 
	public long getMagicNumber() { 
		return magicNumber; 
	} 
	public short getFontDirectionHint() { 
		return fontDirectionHint; 
	} 
	public HeadTable() { 
		modified = new int[8]; 
		created = new int[8]; 
	} 
	public void setFontDirectionHint(short fontDirectionHint) { 
		this.fontDirectionHint = fontDirectionHint; 
	} 
	public short getxMax() { 
		return xMax; 
	} 
	public void setxMin(short xMin) { 
		this.xMin = xMin; 
	} 
	public void setyMax(short yMax) { 
		this.yMax = yMax; 
	} 
	public void setCreated(int[] created) { 
		this.created = created; 
	} 
	public void setGlyphDataFormat(short glyphDataFormat) { 
		this.glyphDataFormat = glyphDataFormat; 
	} 
	public void setCheckSumAdjustment(long checkSumAdjustment) { 
		this.checkSumAdjustment = checkSumAdjustment; 
	} 
}

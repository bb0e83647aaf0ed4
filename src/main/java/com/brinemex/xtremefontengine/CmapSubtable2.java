/*
 * Plain holder for a cmap format-2 subtable. It keeps three int fields and a byte array behind
 * getters and setters, and it parses nothing itself.
 */
package com.brinemex.xtremefontengine;

final class CmapSubtable2 {
	
	int format;
	int length;
	int version;
	byte[] glyphIdArray;
	
	
	
	public int getFormat() {
		return format;
	}
	public int getLength() {
		return length;
	}
	public byte[] getGlyphIdArray() {
		return glyphIdArray;
	}
	
	
	public void setVersion(int version) {
		this.version = version;
	}
	public int getVersion() {
		return version;
	}
	/**
	 * The array starts as 256 zeroed bytes, so the getter returns non-null until setGlyphIdArray
	 * replaces it. That setter keeps the caller's array itself rather than a copy.
	 */
	public CmapSubtable2() {
		glyphIdArray = new byte[256];
	}
	public void setLength(int length) {
		this.length = length;
	}
	public void setGlyphIdArray(byte[] glyphIdArray) {
		this.glyphIdArray = glyphIdArray;
	}
	public void setFormat(int format) {
		this.format = format;
	}
}

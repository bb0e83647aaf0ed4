/*
 * Holds one name record: platform, encoding and language IDs, a name ID, a length and an offset,
 * the text and its EncodingType. Every setter stores its argument as given with no checks, so
 * length and offset need not match data, and data and encoding stay null until set.
 */
package com.brinemex.xtremefontengine;

final class NameRecord 
{  	
	int platformID;
	int specificEncodingID;
	int languageID;
	int nameID;
	int length;
	int offset;
	String data;
	EncodingType encoding;
	public int getLanguageID() {
		return languageID;
	}
	public void setLanguageID(int languageID) {
		this.languageID = languageID;
	}
	public int getPlatformID() {
		return platformID;
	}
	public void setPlatformID(int platformID) {
		this.platformID = platformID;
	}
	public EncodingType getEncoding() {
		return encoding;
	}
	public void setEncoding(EncodingType encoding) {
		this.encoding = encoding;
	}
	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
	public int getNameID() {
		return nameID;
	}
	public void setNameID(int nameID) {
		this.nameID = nameID;
	}
	public int getOffset() {
		return offset;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
	public int getSpecificEncodingID() {
		return specificEncodingID;
	}
	public void setSpecificEncodingID(int specificEncodingID) {
		this.specificEncodingID = specificEncodingID;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}

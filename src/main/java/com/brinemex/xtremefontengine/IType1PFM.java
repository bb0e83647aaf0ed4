/*
 * Declares getters for the fields of a printer font metrics record: device and face names, scaling
 * and resolution, ascent, leading and underline geometry, kerning and width tables, and offsets
 * into the record.
 */
package com.brinemex.xtremefontengine;

import java.util.Hashtable;

public interface IType1PFM {

	short getVersion();

	String getCopyright();

	String getDeviceType();

	int getDevice();

	String getWindowsName();

	short getLowerCaseAscent();

	short getLowerCaseDescent();

	short getInternalLeading();

	short getExternalLeading();

	short getCapHeight();

	/**
	 * The table getters use wildcard Hashtable types, so callers must cast keys and values to
	 * whatever the implementation stores.
	 */
	Hashtable<?, ?> getKernTable();

	/**
	 * Byte results are signed in Java: a stored 200 comes back as -56, so mask with & 0xFF before
	 * using it as a character code.
	 */
	byte getFirstChar();

	short getLastChar();

	short getMinScale();

	short getMaxScale();

	Hashtable<?, ?> getCharWidthTable();

	String getPostscriptName();

	int getExtentTable();

	short getExtTextMetricsSize();

	int getReserved();

	short getSubScript();

	short getSubScriptSize();

	short getSuperScript();

	short getSuperScriptSize();

	short getXHeight();

	int getAscent();

	short getKernPairs();

	/**
	 * Unlike the other readers' getPropertyInfo, this one takes no property ID.
	 */
	FontPropertyInfo getPropertyInfo();

	int getPropertyCount();

	int getSize();

	short getVertRes();

	short getHorizRes();

	short getSlant();

	short getPixHeight();

	short getKernTracks();

	int getDriverInfo();

	int getExtMetricsOffset();

	byte getPitchAndFamily();

	byte getCharSet();

	short getOrientation();

	short getMaxWidth();

	short getMasterHeight();

	short getMinWidth();

	short getAvgWidth();

	short getStrikeOutOffset();

	short getUnderlineOffset();

	short getWidthBytes();

	byte getDefaultChar();

	int getBitsOffset();

	short getStrikeOutWidth();
	
	short getUnderlineWidth();

	short getType();

	short getPoint();

	short getPixWidth();

	byte getUnderline();

	byte getStrikeOut();

	short getWeight();

	byte getBreakChar();

	byte getItalic();

	short getSizeFields();

	short getPointSize();

	short getMasterUnits();

	int getBitsPointer();

	int getFace();

	short getDoubleUpperUnderlineOffset();

	short getDoubleUpperUnderlineWidth();

	short getDoubleLowerUnderlineOffset();

	short getDoubleLowerUnderlineWidth();

	int getKernPairTable();

	int getTrackKernTable();

	int getOriginTable();

}

/*
 * Declares the queries for Type 1 font metrics: font-wide values such as names, italic angle,
 * underline, heights and bounding box, plus per-glyph lookups keyed by a glyph identifier string.
 * Widths come in several forms, and kerning, track kerning and multiple-master blend data are
 * returned as lists.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;

public interface IType1AFM {
	String getFamilyName();

	String getFullName();

	String getVersion();

	String getNotice();

	String getEncodingScheme();

	Double getItalicAngle();

	boolean isFixedPitch();

	int getUnderlinePosition();

	int getUnderlineThickness();

	String getWeight();

	boolean isBaseFont();

	boolean isFixedV();

	float getCapHeight();

	float getXHeight();

	float getAscender();

	float getDescender();

	int getStdHW();

	int getStdVW();

	int[] getFontBBox();

	int getCharacters();

	int[] getCharWidth();

	String getCharacterSet();

	int getEscChar();

	String getFontName();

	int getMappingScheme();

	int[] getVVector();

	/**
	 * Kerning for a glyph pair comes back as a list of string lists, so callers parse any numbers
	 * themselves.
	 */
	LinkedList<LinkedList<String>> getKernPairValue(String glyphID1,
			String glyphID2);

	LinkedList<Double> getTrackKernData();

	int getDirection();

	int getCharIndex(String glyphID);

	int[] getCharWidth(String glyphID, int direction);

	String getCharName(String glyphID);

	int[] getCharBounding(String glyphID);

	String[] getCompositeData(String glyphID);

	/**
	 * Overloads the string-keyed getCharName with an int character code.
	 */
	String getCharName(int charcode);

	int[] getCharWidth_W(String glyphID);

	int getCharWidth_WX(String glyphID);

	int getCharWidth_WY(String glyphID);

	int[] getCharWidth_W0(String glyphID);

	int getCharWidth_W0X(String glyphID);

	int getCharWidth_W0Y(String glyphID);

	int[] getCharWidth_W1(String glyphID);

	int getCharWidth_W1X(String glyphID);

	int getCharWidth_W1Y(String glyphID);

	int[] getVVector(String glyphID);

	LinkedList<String> getBlendDesignMap();

	String[] getBlendAxisTypes();

	int[] getWeightVector();

	String[] getBlendDesignPositions();
}

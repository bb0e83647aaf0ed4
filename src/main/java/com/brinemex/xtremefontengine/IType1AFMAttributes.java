/*
 * Declares only font-wide metric getters; each has the same signature as a method in IType1AFM,
 * but neither interface extends the other, so an object of one type can't be used where the other
 * is expected unless its class implements both.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;

public interface IType1AFMAttributes {
	String getFamilyName();

	String getFullName();

	String getFontName();

	String getVersion();

	String getNotice();

	String getEncodingScheme();

	Double getItalicAngle();

	boolean isFixedPitch();

	int getUnderlinePosition();

	int getUnderlineThickness();

	String getWeight();

	boolean isBaseFont();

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

	int getDirection();

	int getMappingScheme();

	int[] getVVector();

	boolean isFixedV();

	int[] getWeightVector();

	String[] getBlendAxisTypes();

	String[] getBlendDesignPositions();

	LinkedList<String> getBlendDesignMap();
}

package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public interface IType1PFB {

	/**
	 * Many getters here return boxed Double, Integer or Boolean values and arrays, which can be
	 * null under the language rules; unboxing a null into a primitive throws NullPointerException.
	 */
	public Double[] getFontMatrix();

	public String getFontName();

	public String getFullName();

	public String getNotice();

	public String getFamilyName();

	public String getCopyright();

	public String getWeight();

	public Double getItalicAngle();

	public Boolean getFixedPitch();

	public Double getUnderlinePosition();

	public Double getUnderlineThickness();

	/**
	 * The three outline methods share the size, style and forced-encoding parameters and differ
	 * only in how the glyph is chosen.
	 */
	public GeneralPath getOutlineForCharcode(int charcode, float fontSize, int style, EncodingType forceCharEncoding)
			throws IOException, XFEException;

	public GeneralPath getOutlineForGlyphID(int glyphID, float fontSize, int style, EncodingType forceCharEncoding)
			throws IOException, XFEException;

	public GeneralPath getOutlineForGlyphName(String glyphName, float fontSize, int style,
			EncodingType forceCharEncoding) throws IOException, XFEException;

	public void close() throws IOException;

	public long getEmbedStreamLength1();

	public long getEmbedStreamLength2();

	public long getEmbedStreamLength3();

	/**
	 * Takes the requested glyphs as strings plus a boolean flag and returns the result as one byte
	 * array.
	 */
	public byte[] getStreamforEmbedding(boolean b, List<String> askedGlyphs) throws IOException, XFEException;

	public Integer getUniqueID();

	public Double[] getStdVW();

	public Double[] getStdHW();

	public Double[] getFamilyOtherBlues();

	public Double[] getFamilyBlues();

	public Integer getBlueFuzz();

	public Double getBlueShift();

	public Double getBlueScale();

	public Double[] getBlueValues();

	public Double[] getOtherBlues();

	public Double[] getStemSnapV();

	public Double[] getStemSnapH();

	public Boolean getForceBold();

	public Boolean getRndStemUp();

	public Double[] getMinFeature();

	public Integer getLenIV();

	public Integer getPassword();

	public Integer getLanguageGroup();

	public Integer getFontTypeForPFB();

	public Double getStrokeWidth();

	public Integer getPaintType();

	public int[] getBBox();

	public int getUnits_per_em();

	public int getNumberOfGlyphs();

	// For getting number of properties
	public int getPropertyCount() throws XFEException;

	// For getting a property based on its propertyID
	public FontPropertyInfo getPropertyInfo(int propertyID) throws XFEException;

	public int getAscent();

	public int getDescent();

	// For getting supported encodings
	public List<EncodingType> getSupportedEncodings();

	// For getting glyph ID given a glyphName
	public int getGlyphID(String glyphName) throws IOException;

	// For getting glyph name for ID
	public String getGlyphName(int glyphID) throws IOException, XFEException;

	// For getting glyph name for a character code
	public String getGlyphNameForCharcode(int charcode) throws IOException, XFEException;

	// For getting glyphID, glyphName pairs
	public TreeMap<Integer, String> getGlyphIDNameMap() throws IOException;

	public String getVersion();

	// For getting TwoArrLists for array font properties
	public int getTwoArrLists(ArrayList<Float> numbers, ArrayList<String> strings, String dictID) throws IOException, XFEException;
}

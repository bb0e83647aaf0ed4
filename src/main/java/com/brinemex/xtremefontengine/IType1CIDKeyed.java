package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public interface IType1CIDKeyed {

	public String getVersion();

	public String getNotice();

	public String getFullName();

	public String getFamilyName();

	public String getWeight();

	public String getCopyright();

	public Double getItalicAngle();

	public Boolean isFixedPitch();

	public Double getUnderlinePosition();

	public Double getUnderlineThickness();

	public Double getStrokeWidth();

	public int[] getBBox();

	public int getUnits_per_em();

	public Double getPaintType();

	public List<Double> getXUID();

	public Double getCharstringType();

	public List<Double> getFontMatrix();

	public int getNumberOfGlyphs();

	public Double getUniqueID();

	public GeneralPath getOutlineForGlyphID(int glyphID, float fontSize,
			int textRenderMode, EncodingType encoding)
			throws IOException, XFEException;

	public GeneralPath getOutlineForGlyphName(String glyphName, float fontSize,
			int textRenderMode, EncodingType encoding)
			throws IOException, XFEException;

	public GeneralPath getOutlineForCharcode(int index, float fontSize,
			int textRenderMode, EncodingType encoding)
			throws IOException, XFEException;

	public void close() throws IOException;

	public String getFontName();

	public int getAscent();

	public int getDescent();

	// For getting supported encodings
	public List<EncodingType> getSupportedEncodings();

	// For getting glyph ID given a glyphName
	public int getGlyphID(String glyphName) throws IOException;

	// For getting glyphID, glyphName pairs
	public TreeMap<Integer, String> getGlyphIDNameMap() throws IOException;

	// For getting a property based on its ID
	public FontPropertyInfo getPropertyInfo(int propertyID) throws XFEException;

	// For getting the number of properties
	public int getPropertyCount() throws XFEException;

	// For getting glyph name for ID
	public String getGlyphName(int glyphID) throws IOException;

	// GETTERS ADDED FOR ARRAY FONT PROPERTIES
	public int getTwoArrLists(ArrayList<Float> numbers, ArrayList<String> strings, String dictID) throws IOException, XFEException;

	// For reading the fonts of the CFF data
	public List<CffFont> readCIDData(FontDataReader reader) throws IOException;
}

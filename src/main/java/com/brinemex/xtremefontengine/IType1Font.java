package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public interface IType1Font extends IFont {

	public boolean isForceBold();

	/**
	 * Returns the path to the AFM(Adobe Font Metrics) file as a String
	 *
	 * @return the AFM file path
	 */
	public String getAFMFilePath();

	/**
	 * 
	 * Returns the full name of the font
	 * 
	 * @return the full name of the font
	 */
	public String getFullName();

	/**
	 * 
	 * Returns the font name
	 * 
	 * @return the font name
	 */
	public String getFontName();

	/**
	 * 
	 * Returns the Copyright details
	 * 
	 * @return the Copyright details
	 */
	public String getCopyright();

	/**
	 * 
	 * Returns the family name
	 * 
	 * @return the family name
	 */
	public String getFamilyName();

	/**
	 * 
	 * Returns the italic angle
	 * 
	 * @return the italic angle
	 */
	public Double getItalicAngle();

	/**
	 * 
	 * Returns whether the font file is fixed pitch or not <br/>
	 * returns <b>true</b> if the font file is fixed pitch otherwise, returns
	 * <b>false</b>
	 * 
	 * @return whether the font file is fixed pitch or not
	 */
	public Boolean getFixedPitch();

	public int getAscent();

	public int getDescent();

	public int getUnits_per_em();

	/**
	 * Returns an array of four integers which is the FontBBox of the font file
	 * which defines the rectangular shape which bounds the glyphs
	 * 
	 * @return an array of four integers which is the FontBBox of the font file
	 */
	public int[] getFontBBox();

	public int[] getBBox();

	public GeneralPath getOutlineForCharcode(int charcode, float fontSize, int style, EncodingType forceCharEncoding)
			throws IOException, XFEException;

	public GeneralPath getOutlineForGlyphID(int glyphID, float fontSize, int style, EncodingType forceCharEncoding)
			throws IOException, XFEException;

	public GeneralPath getOutlineForGlyphName(String glyphName, float fontSize, int style,
			EncodingType forceCharEncoding) throws IOException, XFEException;

	public String getGlyphNameForCharcode(int charcode) throws IOException, XFEException;

	public void close() throws IOException;

	public String getPFMFilePath();

	public String getPFBFilePath();

	public boolean isAFMFound();

	public boolean isPFMFound();

	public boolean isPFBFound();

	public IType1PFM getPFM();

	public FontPropertyInfo getAFMPropertyInfo(int propertyID);

	public int getAFMPropertyCount();

	public FontPropertyInfo getPFMPropertyInfo(int propertyID);

	public int getPFMPropertyCount();

	public FontPropertyInfo getPFBPropertyInfo(int propertyID);

	public int getPFBPropertyCount();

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
	public String getGlyphName(int glyphID) throws IOException, XFEException;

	// GETTERS ADDED FOR ARRAY FONT PROPERTIES
	public int getTwoArrLists(ArrayList<Float> numbers, ArrayList<String> strings, String dictID) throws IOException, XFEException;

	public long getEmbedStreamLength1();

	public long getEmbedStreamLength2();

	public long getEmbedStreamLength3();
}

package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.List;
import java.util.TreeMap;

/**
Represents functionality supported by TrueType fonts.
@see com.brinemex.xtremefontengine.ITrueTypeAttributes
*/
public interface ITrueTypeFont extends IFont,ITrueTypeAttributes
{

/**
Fetches the glyph index of a character in the given encoding.
@param Character the character code.
@param CharacterEnumerator the encoding type.
@return glyph index
@exception com.brinemex.xtremefontengine.XFEException

*/
	public int getGlyphID(int Character,EncodingType CharacterEnumerator) throws XFEException;

/**
Fetches the glyph index for a glyph name.
@param name glyph name
@return glyph index
*/
	public int getGlyphID(String name);

/**
Fetches a map of characters and their respective glyph indices
@return dictionary of characters and indices
*/
	public TreeMap<Integer,Integer> getGlyphIdDict(EncodingType CharacterEnumerator);


/**
Tells you how many glyphs are there in the font.
@return number of glyphs
*/
	public int getNumberOfGlyphs();

/**
Returns the glyph name for a corresponding glyph index.
@param GID glyph index
@return  glyph name
*/
	public String getGlyphName(int GID);

/**
Returns the glyph data for a glyph index.
@param GID glyph index
@return glyph data
*/
	public GlyphData getGlyphInfo(int GID);

/**
Returns the value of the kerning of the glyph pairs.
@param gid1 GID of the first glyph.
@param gid2 GID of the second glyph.
@return kerning value
*/
	public int getKern(int gid1,int gid2);

/**
Returns an array of tags for the available tables in the font.
@return the available tables in the font
*/
	public String[] getAvailableTables();

/**
Returns a path of the outline of a given glyphname from the font
@param name glyphName for which outline is required
@param FontSize fontSize in points.
@param flags specifies various parameters required for retrieving the outlines. This has to be a logical OR of all the values required. Valid values are declared as static constants in the class XtremeFontEngine.
@param enc_type encoding type whose encoding vector is to be used for rendering. Valid values are one of the values in the enum EncodingType.
@return a GeneralPath representing the outline of the glyphname
@exception java.io.IOException
@exception	com.brinemex.xtremefontengine.XFEException
@see com.brinemex.xtremefontengine.XtremeFontEngine
*/
	public GeneralPath getOutlineForGlyphName(String name,float FontSize,int flags, EncodingType enc_type)
		throws java.io.IOException,com.brinemex.xtremefontengine.XFEException;

/**
Returns a path of the outline of a given charcode from the font
@param charcode charcode for which outline is required
@param FontSize fontSize in points.
@param flags is a logical OR of all the values required.Valid values are declared as static constants in the class XtremeFontEngine.
@param enc_type encoding type whose encoding vector is to be used for rendering.Valid values are one of the values in the enum EncodingType.
@return a GeneralPath representing the outline of the charcode
@exception java.io.IOException
@exception com.brinemex.xtremefontengine.XFEException
@see com.brinemex.xtremefontengine.XtremeFontEngine
*/
	public GeneralPath getOutlineForCharcode(int charcode,float FontSize,int flags, EncodingType enc_type)
		throws java.io.IOException,com.brinemex.xtremefontengine.XFEException;

/**
Returns a path of the outline of a given glyphID from the font
@param GID GlyphID for which outline is required.
@param FontSize fontSize in points.
@param flags specifies various parameters required for retrieving the outlines. This has to be a logical OR of all the values required.
	Valid values are declared as static constants in the class XtremeFontEngine.
@param enc_type encoding type whose encoding vector is to be used for rendering. Valid values are one of the values in the enum EncodingType.
@return a GeneralPath representing the outline of the glyphID
@exception java.io.IOException
@exception com.brinemex.xtremefontengine.XFEException
@see com.brinemex.xtremefontengine.XtremeFontEngine
*/
	public GeneralPath getOutlineForGlyphID(int GID,float FontSize,int flags,EncodingType enc_type)
		throws java.io.IOException,com.brinemex.xtremefontengine.XFEException;

	/**
	Closes the font and performs clean up.
	@exception java.io.IOException
	*/
	public void close() throws java.io.IOException;

	/**
	Returns the list of encoding types supported by this font.
	@return a list of supported encodings
	*/
	public List<EncodingType> getSupportedEncodings();

	/**
	Returns the type of this font.
	@return the font type
	*/
	public FontType getFontType();

	/**
	Fetches the units_per_em value of the font.
	@return units_per_em value
	*/
	public int getUnits_per_em();

	/**
	Fetches the sub-family name of this font
	@return sub-family name in string format
	*/
	public String getFontSubFamilyName();

	/**
	Fetches the family name of this font.
	@return family name in string format
	*/
    public String getFontFamilyName();

	/**
	Fetches the the full name of this font.
	@return full name in string format
	*/
	public String getFullFontName();

	/**
	Fetches the PostScript name of this font.
	@return PostScript name in string format
	*/
	public String getPostscriptName();

	/**
	Fetches the copyright notice of the font.
	@return copyright notice in string format
	*/
	public String getCopyrightNotice();

	/**
	Fetches the version information for this font.
	@return version information in string format
	*/
	public String getVersion();

	/**
	Fetches the unique identifier for this font.
	@return unique identifier in string format
	*/
	public String getUniqueFontIdentifier();

	/**
	Fetches the glyph designer name from the font
	@return the glyph designer name in string format
	*/
	public String getDesigner();

	/**
	Fetches the glyph designer URL from the font.
	@return the glyph designer URL in string format
	*/
	public String getDesignerURL();

	/**
	Fetches the description of the font
	@return description of the font in string format
	*/
	public String getDescription();

	/**
	Fetches the vendor URL for this font
	@return vendor URL in string format
	*/
	public String getVendorURL();

	/**
	Fetches the license applicable to the font
	@return license applicable to the font in string format
	*/
	public String getLicenseDescription();

	/**
	Fetches the Trademark information for this font
	@return Trademark information for the font in string format
	*/
	public String getTrademark();

	/**
	Fetches the manufacturer name of the font
	@return manufacturer name of the font in string format
	*/
	public String getManufacturer();

	/**
	Fetches the license info URL for this font.
	@return license info URL for the font in string format
	*/
	public String getLicenseInfoURL();

	/**
	Fetches the preferred family name of this font.
	@return the preferred family name of this font in string format
	*/
	public String getPreferredFamily();

	/**
	Fetches the preferred sub-family name of this font.
	@return the preferred sub-family name of this font in string format
	*/
	public String getPreferredSubFamily() ;

	/**
	Fetches the compatible full name of this font.
	@return compatible full name of the font
	*/
	public String getCompatibleFullName();

	/**
	Fetches the sample text from the font.
	@return sample text from the font
	*/
	public String getSampleText();

	/**
	Gets the width of glyphs in the font.
	@param charcode character code of the glyph for which the advanced width is required.
	@param encoding_type encoding type whose cmap will be used for fetching the advanced width.
	@return The advanced width of glyphs in the font.
	*/
	public float getAdvanceWidthX(int charcode, int encoding_type);
	
	/**
	Gets the number of properties that are available for this font instance.
	@return the number of properties available for this font.
	*/
	public int getPropertyCount() throws XFEException;

	/**
	Gets details of the property.
	@param index  the index of the font property.
	@return details of a font property.
	*/
	public FontPropertyInfo getPropertyInfo(int index)
				throws XFEException;

	/**
	Gets the coordinates representing the minimum bounding box that can contain the entire set of glyphs defined in this font.
	The coordinates of the array represent the following :
	xMin in font design units
	yMin in font design units
	xMax in font design units
	yMax in font design units
	@return an array of integers of four coordinates defining the minimum bounding box.
	*/
	public int[] getBBox();

	/**
	Fetches the average character width of the font.
	@return the average character width of the font.
	*/
	public short getAvgCharWidth();

	/**
	Fetches the strikeout size of the font.
	@return size of the strikeout line
	*/
	public short getStrikeoutSize();

	/**
	Fetches the strikeout position of the font.
	@return the offset of the strike out line from the base line.
	*/
	public short getStrikeoutPosition();

	/**
	Fetches the vertical size of a subscripted glyph in the font in relation to the units_per_em value.
	@return the subscripted glyph size in the font.
	*/
	public short getSubscriptYSize();

/**
Fetches the the glyph offset relative to the origin of a subscripted glyph in the font in the vertical direction.
@return glyph offset
*/
	public short getSubscriptYOffset();

/**
Fetches the glyph offset relative to the origin of a subscripted glyph in the font in the horizontal direction. 
@return glyph offset
*/
	public short getSubscriptXOffset();

/**
Fetches the horizontal size of a subscripted glyph in the font in relation to the units_per_em value.
@return subscripted  size
*/
	public short getSubscriptXSize();

/**
Fetches the vertical offset from nominal glyph origin to the top of the superscript character in the font.
@return vertical offset
*/
	public short getSuperscriptYOffset();

/**
Fetches the vertical size of a superscripted glyph in the font in relation to the units_per_em value.
@return	Superscripted glyph size in the font.
*/
	public short getSuperscriptYSize() ;

/**
Fetches the horizontal offset from nominal glyph origin to the start of the superscript character in the font.
@return offset
*/
	public short getSuperscriptXOffset() ;

/**
Fetches the horizontal size of a superscripted glyph in the font in relation to the units_per_em value.
@return superscripted glyph size
*/	
	public short getSuperscriptXSize();

/**
Fetches the minimum Left Side Bearing value in the font.
@return minimum left side bearing value
*/
	public short getMinLeftSideBearing();

/**
Fetches the minimum Right Side Bearing value in the font.
@return minimum right side bearing value
*/	
	public short getMinRightSideBearing();

/**
Fetches the suggested distance of the top of underline from the baseline in the font.
@return suggested distance of underline from the baseline
*/
	public short getUnderlinePosition();

/**
Fetches the the suggested stroke thickness for the underline in the font.
@return suggested stroke thickness for the underline
*/
	public short getUnderlineThickness();

/**
Fetches the italic angle in degrees counter-clockwise from the vertical.
@return italic angle
*/
	public double getItalicAngle();

/**
Fetches the minimum Top Side Bearing value in the font.
@return minimum top side bearing value
*/
	public short getMinTopSideBearing();

/**
Fetches the minimum Bottom Side Bearing value in the font.
@return minimum bottom side bearing value
*/
	public short getMinBottomSideBearing();

/**
Fetches the maximum y extent of the font.
@return maximum y extent.
*/
	public short getYMaxExtent();

/**
Fetches the maximum advance width of the font.
@return the maximum advance width.
*/
	public short getAdvanceWidthMax();

/**
Fetches the suggested distance between lines of text in the font.
@return the distance between lines of text.
*/
	public short getHorizontalLineGap();

/**
Fetches a Rise value for horizontal caret position.
@return Rise value for horizontal caret position.
*/
	public short getHorizontalCaretSlopeRise();

/**
Fetches a Run value for horizontal caret position.
@return Run value for horizontal caret position.
*/
	public short getHorizontalCaretSlopeRun();

/**
Fetches a Run value for vertical caret position.
@return Run value for vertical caret position.
*/
	public short getVerticalCaretSlopeRun();

/**
Fetches a Rise value for vertical caret position.
@return Rise value for vertical caret position.
*/
	public short getVerticalCaretSlopeRise();

/**
Fetches the vertical caret offset of the font.
@return vertical caret offset.
*/
	public short getVerticalCaretOffset();

/**
Fetches  Maximum distance along the x axis that any point in any character of this font extends from the origin.
@return X-axis maximum extends value.
*/
	public short getXMaxExtent();

/**
Fetches the Maximum number of points in a non-composite glyph in the font.
@return The number of points in a non-composite glyph in the font.
*/
	public int getMaxPoints();

/**
Fetches the maximum number of contours in a non-composite glyph in the font.
@return number of contours in a non-composite glyph.
*/
	public int getMaxContours();

/**
Fetches the maximum number of points in a composite glyph in the font.
@return number of points in a composite glyph.
*/
	public int getMaxCompositePoints();

/**
Fetches the maximum number of contours in a composite glyph.
@return number of contours a maximum composite glyph can have
*/
	public int getMaxCompositeContours();

/**
Fetches the maximum number of zones used for glyphs in the font.
@return maximum number of zones used for glyphs.
*/
	public int getMaxZones();

/**
Fetches the maximum number of points used in zone 0 of the font.
@return maximum number of points.
*/
	public int getMaxTwilightPoints();

/**
Fetches the number of storage locations needed to execute all the glyph programs in the font.
@return number of storage locations available in the font.
*/
	public int getMaxStorage();

/**
Fetches the maximum number of FDEFs in the font.
@return maximum number of FDEFs
*/
	public int getMaxFunctionDefs();

/**
Fetches the maximum number of IDEFs in the font.
@return maximum number of IDEFs
*/
	public int getMaxInstructionDefs();

/**
Fetches  the maximum number of elements on the stack during execution of byte code.
@return the maximum number of elements on the stack.
*/
	public int getMaxStackElements();

/**
Fetches 	Maximum size of the font program (in bytes).
@return the maximum size of the font program
*/
	public int getMaxSizeOfInstructions();

/**
Fetches maximum number of glyphs referenced at the top level for any composite glyph in the font. 
@return glyphs referenced at the top level
*/
	public int getMaxComponentElements();

/**
Fetches 	Maximum number of levels of recursion down a tree-like composite glyph tree.
@return composite glyph tree depth
*/
	public int getMaxComponentDepth();

/**
Fetches the table Count of the font.
@return table Count of the font
*/
	public int getTableCount();

/**
Fetches the first character index of the font.
@return the first character index
*/
	public int getFirstCharIndex();

/**
Fetches the last character index of the font.
@return the last character index
*/
	public int getLastCharIndex();

/**
Fetches the maximum advance height of the font.
@return the maximum advance height.
*/
	public short getAdvanceHeightMax();

/**
Fetches the horizontal ascent of the font.
@return the horizontal ascent.
*/
	public short getHorizontalAscent();

/**
Fetches the horizontal descent of the font.
@return the horizontal descent.
*/
	public short getHorizontalDescent();

/**
Fetches the vertical line gap of the font.
@return vertical line gap
*/
	public short getVerticalLineGap();

/**
Fetches the vertical ascent of the font.
@return vertical ascent.
*/
	public short getVerticalAscent();

/**
Fetches the vertical descent of the font.
@return vertical descent.
*/
	public short getVerticalDescent() ;

/**
Fetches the glyph data of a glyph.
@param index the index of glyph in glyf table for which shape is required.
@param fontSize the font size in points
@param flags is a logical OR of all the values required.Valid values are declared as static constants in the class XtremeFontEngine.
@return the GlyphData instance of glyph.
*/
	public GlyphData getShapeForGlyphIndex(int index,float fontSize,int flags)
		throws java.io.IOException,com.brinemex.xtremefontengine.XFEException;

/**
Fetches the yMin value of the bounding box
@return yMin
*/
	public short getBBox_yMin();

/**
Fetches the yMax value of the bounding box
@return yMax
*/
	public short getBBox_yMax();

/**
Fetches the xMax value of the bounding box
@return xMax
*/
	public short getBBox_xMax();

/**
Fetches the xMin value of the bounding box
@return xMin
*/
	public short getBBox_xMin();

/**
Fetches lower nibble of font type 
0x00	Installable embedding<br>
0x02	Restricted License embedding<br>
0x04	Preview & Print embedding<br>
0x08	Editable embedding <br>
Upper nibble of font type is not used<br>
<br>
If more than one embedding type bits are set then the lowest value takes precedence<br>
<br>
@return font type
*/
	public short getType();

/**
Fetches the maxMemType42 value of the font
@return the maxMemType42 value
*/
	public long getMaxMemType42();

/**
Fetches the maxMemType1 value of the font
@return maxMemType1 value
*/
	public long getMaxMemType1();

/**
Fetches the minMemType1 value of the font
@return minMemType1 value
*/
	public long getMinMemType1();

/**
Fetches whether the glyphs in this font have a constant advance width.
@return fixed pitch value
*/
	public long getFixedPitch();

/**
Fetches the weight class of the font.
@return weight class of the font.
*/
	public int getWeightClass();

/**
Fetches the width class of the font.
@return width class of the font.
*/
	public int getWidthClass();


/**
Fetches the Windows ascent value of the font.
@return Windows ascent
*/
	public int getWinAscent();

/**
Fetches the Windows descent value of the font.
@return Windows descent
*/
	public int getWinDescent();

/**
Fetches the typographic descender value in the font
@return typographic descender value
*/
	public int getTypoDescender();

/**
Fetches the typographic ascender value in the font
@return typographic ascender value
*/
	public int getTypoAscender();

/**
Fetches the typographic line gap value for the font
@return typographic line gap value
*/
	public int getTypoLineGap();

}

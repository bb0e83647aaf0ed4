package com.brinemex.xtremefontengine;

import java.util.List;

/*
	Interface to read access to basic fields of a TrueType typeface, such as font name, version,
	and metrics.
*/
public interface ITrueTypeAttributes
{
//	Fetches the units per em of the font.
	public int getUnits_per_em();

//	Fetches the glyph designer information from the font.
	public String getDesigner();

//	Fetches URL of the glyph designer from the font.
	public String getDesignerURL();

//	Fetches description of the font from the font.
	public String getDescription();

//	Fetches vendor URL for this font.
	public String getVendorURL();

//	Fetches license applicable to the font.
	public String getLicenseDescription();

//	Fetches Trademark information for this font.
	public String getTrademark();

//	Fetches manufacturer name of the font.
	public String getManufacturer();

//	Fetches version information for this font.
	public String getVersion();

//	Fetches unique identifier for this font.
	public String getUniqueFontIdentifier();

//	Fetches the full name of this font.
	public String getFullFontName();

//	Fetches the sub-family name of this font.
	public String getFontSubFamilyName();

//	Fetches the Font family name of this font.
	public String getFontFamilyName();

//	Fetches PostScript name of this font.
	public String getPostscriptName();

//	Fetches copyright notice of the font.
	public String getCopyrightNotice();

//	Fetches license info URL for this font.
	public String getLicenseInfoURL();

//	Fetches the preferred family name of this font.
	public String getPreferredFamily();

//	Fetches the preferred sub-family name of this font.
	public String getPreferredSubFamily();

//	Fetches the compatible full name of this font.
	public String getCompatibleFullName();

//	Fetches the sample text from the font.
	public String getSampleText();

//	Gets the coordinates representing the minimum bounding box that can contain 
//	the entire set of glyphs defined in this font.
	public int[] getBBox();

//	Fetches the average character width of the font.
	public short getAvgCharWidth();

//	Fetches the strikeout stroke size of the font. 
	public short getStrikeoutSize();

//	Fetches the strikeout position of the font. 
	public short getStrikeoutPosition();

//	Fetches a numerical classification of the stroke weight of the font.
	public int getWeightClass();

//	Fetches a value defining the width class of font.
	public int getWidthClass();

//	Fetches the glyph offset relative to the origin of a subscripted glyph in the font in the vertical direction. 
	public short getSubscriptYOffset();

//	Fetches the vertical size of a subscripted glyph in the font in relation to the units_per_em value.
	public short getSubscriptYSize();

//	Fetches the glyph offset relative to the origin of a subscripted glyph in the font in the horizontal direction. 
	public short getSubscriptXOffset();

//	Fetches the horizontal size of a subscripted glyph in the font in relation to the units_per_em value. 
	public short getSubscriptXSize();

//	Fetches the vertical offset from nominal glyph origin to the top of the superscript character in the font.
	public short getSuperscriptYOffset();

//	Fetches the vertical size of a superscripted glyph in the font in relation to the units_per_em value. 
	public short getSuperscriptYSize();

//	Fetches the horizontal offset from nominal glyph origin to the start of the superscript character in the font.
	public short getSuperscriptXOffset();

//	Fetches the horizontal size of a superscripted glyph in the font in relation to the units_per_em value.
	public short getSuperscriptXSize();

//	Fetches whether the glyphs in this font have a constant advance width.
	public long getFixedPitch();

//	Fetches the suggested distance of the top of underline from the baseline in the font.
	public short getUnderlinePosition();

//	Fetches the the suggested stroke thickness for the underline in the font.
	public short getUnderlineThickness();

//	Fetches the italic angle in degrees counter-clockwise from the vertical.
	public double getItalicAngle();

//	Fetches the suggested distance between lines of text in the font.
	public short getHorizontalLineGap();

//	Fetches the minimum Left Side Bearing value in the font.
	public short getMinLeftSideBearing();

//	Fetches the minimum Right Side Bearing value in the font.
	public short getMinRightSideBearing();

//	Fetches the minimum Top Side Bearing value in the font.
	public short getMinTopSideBearing();

//	Fetches the minimum Bottom Side Bearing value in the font.
	public short getMinBottomSideBearing();

//	Fetches the maximum y extent of the font.
	public short getYMaxExtent();

//	Fetches Rise value for horizontal caret position. This value and the run value
//	specify the horizontal caret slope for the font.
	public short getHorizontalCaretSlopeRise();

//	Fetches Run value for vertical caret position.
	public short getVerticalCaretSlopeRun();

//	Fetches Rise value for vertical caret position.
	public short getVerticalCaretSlopeRise();

//	Fetches the vertical caret offset of the font.
	public short getVerticalCaretOffset();

//	Fetches Maximum distance along the x axis that any point in any character of this font extends from the origin.
	public short getXMaxExtent();

//	Fetches the Maximum number of points in a non-composite glyph in the font.
	public int getMaxPoints();

//	Fetches the maximum number of contours in a non-composite glyph in the font.
	public int getMaxContours();

//	Fetches the maximum number of points in a composite glyph in the font.
	public int getMaxCompositePoints();

//	Fetches the maximum number of contours in a composite glyph.
	public int getMaxCompositeContours();

//	Fetches the maximum number of zones used for glyphs in the font.
	public int getMaxZones();

//	Fetches the maximum number of points used in zone 0 of the font.
	public int getMaxTwilightPoints();

//	Fetches the number of storage locations needed to execute all the glyph programs in the font.
	public int getMaxStorage();

//	Fetches the maximum number of FDEFs in the font
	public int getMaxFunctionDefs();

//	Fetches the maximum number of IDEFs in the font.
	public int getMaxInstructionDefs();

//	Fetches the  maximum number of elements on the stack during execution of byte code.
	public int getMaxStackElements();

//	Fetches the 	Maximum size of the font program (in bytes).
	public int getMaxSizeOfInstructions();

//	Fetches maximum number of glyphs referenced at the top level for any composite glyph in the font. 
	public int getMaxComponentElements();

//	Fetches the 	Maximum number of levels of recursion down a tree-like composite glyph tree.
	public int getMaxComponentDepth();

//	Fetches the table Count of the font.
	public int getTableCount();

//	Fetches the number of glyphs in the font.
	public int getNumberOfGlyphs();

//	Fetches the first character index of the font.
	public int getFirstCharIndex();

//	Fetches the last character index of the font.
	public int getLastCharIndex();

//	Fetches the maximum advance width of the font.
	public short getAdvanceWidthMax();

//	Fetches the maximum advance height of the font.
	public short getAdvanceHeightMax();

//	Fetches the horizontal ascent of the font.
	public short getHorizontalAscent();

//	Fetches the horizontal descent of the font.
	public short getHorizontalDescent();

//	Fetches the vertical ascent of the font.
	public short getVerticalAscent();

//	Fetches the vertical descent of the font.
	public short getVerticalDescent();

//	Fetches the vertical line gap of the font.
	public short getVerticalLineGap();

//	Fetches the yMin value of the bounding box
	public short getBBox_yMin();

//	Fetches the yMax value of the bounding box
	public short getBBox_yMax();

//	Fetches the xMin value of the bounding box
	public short getBBox_xMin();

//	Fetches the xMax value of the bounding box
	public short getBBox_xMax();

//	Fetches lower nibble of font type 
//		0x00	Installable embedding
//		0x02	Restricted License embedding
//		0x04	Preview & Print embedding
//		0x08	Editable embedding Upper nibble of font type is not used
//	If more than one embedding type bits are set then the lowest value takes precedence
	public short getType();

//	Fetches the maxMemType42 value of the font
	public long getMaxMemType42();

//	Fetches the minMemType42 value of the font
	public long getMinMemType42();

//	Fetches the maxMemType1 value of the font
	public long getMaxMemType1();

//	Fetches the minMemType1 value of the font
	public long getMinMemType1();

//	Fetches the Windows ascent value of the font.
	public int getWinAscent();

//	Fetches the Windows descent value of the font.
	public int getWinDescent();

//	Fetches the typographic descender value in the font
	public int getTypoDescender();

//	Fetches the Typographic ascender value in the font
	public int getTypoAscender();

//	Fetches the typographic line gap value for the font
	public int getTypoLineGap();

//	return an array of table identifiers
	public String[] getAvailableTables();

//	returns the type of this font
	public FontType getFontType();

//	returns list of encoding types supported by this font
	public List<EncodingType> getSupportedEncodings();
}

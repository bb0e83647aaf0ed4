/*
 * Declares the read-only query surface of a loaded font on top of IFont. It covers metric getters
 * typed short, int, long or double, name and licence strings, table listings, and lookups that
 * turn a character code, glyph ID or glyph name into a GeneralPath outline. Calls that depend on a
 * character encoding take an EncodingType, and getSupportedEncodings lists the ones that can be
 * passed. Glyph ID lookup, property access and the three outline methods declare the checked
 * XFEException, and the outline methods and close() also declare IOException.
 */
package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.List;
import java.util.TreeMap;

public interface FontDescriptor extends IFont  {

    short getBBox_yMax();

    int getMaxCompositePoints();

    /**
     * Takes a pair of ints, first and second, so argument order matters to implementations.
     */
    int getKern(int first, int second);

    int getMaxComponentDepth();

    short getVerticalLineGap();

    int getFirstCharIndex();

    int getWinAscent();

    short getXMaxExtent();

    String getCopyrightNotice();

    List<EncodingType> getSupportedEncodings();

    String getVendorURL();

    String getUniqueFontIdentifier();

    short getHorizontalAscent();

    String getFullFontName();

    String getCompatibleFullName();

    int getMaxTwilightPoints();

    /**
     * The same character code can give different glyph IDs under different EncodingType values, so
     * callers must pass the encoding they mean.
     */
    int getGlyphID(int charCode, EncodingType encoding) throws XFEException;

    short getVerticalCaretSlopeRise();

    void close() throws IOException;

    long getMaxMemType1();

    short getSubscriptXSize();

    short getMinRightSideBearing();

    long getMaxMemType42();

    short getUnderlinePosition();

    short getSuperscriptYOffset();

    /**
     * The three outline methods share the size, flags and encoding parameters and differ only in
     * how the glyph is named: by glyph ID here, by character code in getOutlineForCharcode, or by
     * name in getOutlineForGlyphName.
     */
    GeneralPath getOutlineForGlyphID(int glyphId, float size, int flags, EncodingType encoding) throws XFEException, IOException;

    short getStrikeoutPosition();

    int getTableCount();

    short getBBox_xMin();

    short getVerticalCaretSlopeRun();

    String getPreferredSubFamily();

    short getMinLeftSideBearing();

    short getSuperscriptYSize();

    int getUnits_per_em();

    String getDesignerURL();

    String getManufacturer();

    String getVersion();

    /**
     * getAllFonts, getFontAtIndex, getSelectedFontIndex and getNumOfFontsInCollection return
     * ITrueTypeFont values, ints and a long, so a caller indexing by the long count must narrow it
     * to int.
     */
    List<ITrueTypeFont> getAllFonts();

    short getHorizontalDescent();

    FontType getFontType();

    short getHorizontalLineGap();

    int getWidthClass();

    int getTypoDescender();

    String getFontSubFamilyName();

    String getLicenseDescription();

    int getNumberOfGlyphs();

    int getWeightClass();

    short getAvgCharWidth();

    short getType();

    String getPreferredFamily();

    short getAdvanceWidthMax();

    long getMinMemType1();

    String[] getAvailableTables();

    String getSampleText();

    int getMaxComponentElements();

    short getVerticalAscent();

    int getLastCharIndex();

    short getVerticalDescent();

    int getSelectedFontIndex();

    short getYMaxExtent();

    short getSubscriptYSize();

    short getSuperscriptXOffset();

    ITrueTypeFont getFontAtIndex(int index);

    int getMaxStorage();

    int getTypoAscender();

    GeneralPath getOutlineForCharcode(int charCode, float size, int flags, EncodingType encoding) throws XFEException, IOException;

    int getWinDescent();

    int getMaxCompositeContours();

    short getStrikeoutSize();

    String getFontFamilyName();

    /**
     * Unlike the four short-typed BBox_ getters, this returns the box as an int array.
     */
    int[] getBBox();

    int getMaxSizeOfInstructions();

    short getMinBottomSideBearing();

    int getMaxInstructionDefs();

    int getTypoLineGap();

    String getLicenseInfoURL();

    short getSuperscriptXSize();

    String getGlyphName(int glyphId);

    short getBBox_yMin();

    String getDesigner();

    short getSubscriptYOffset();

    int getMaxStackElements();

    /**
     * The TreeMap result iterates in ascending key order, and the map depends on the EncodingType
     * passed.
     */
    TreeMap<Integer, Integer> getGlyphIdDict(EncodingType encoding);

    long getFixedPitch();

    short getVerticalCaretOffset();

    long getNumOfFontsInCollection();

    int getMaxContours();

    String getDescription();

    short getBBox_xMax();

    int getMaxFunctionDefs();

    /**
     * Property lookup by index and getPropertyCount both declare XFEException, so even reading the
     * count needs a handler.
     */
    FontPropertyInfo getPropertyInfo(int index) throws XFEException;

    short getUnderlineThickness();

    GlyphData getGlyphInfo(int glyphId);

    GeneralPath getOutlineForGlyphName(String glyphName, float size, int flags, EncodingType encoding) throws XFEException, IOException;

    int getPropertyCount() throws XFEException;

    short getSubscriptXOffset();

    String getPostscriptName();

    short getMinTopSideBearing();

    String getTrademark();

    short getAdvanceHeightMax();

    int getMaxZones();

    short getHorizontalCaretSlopeRise();

    int getMaxPoints();

    /**
     * The only getter here typed double.
     */
    double getItalicAngle();
}

/*
 * Declares the CFF font contract on top of IFont. It covers glyph lookups by name and ID, outline
 * paths for a glyph name, charcode or glyph ID at a given size, mode and encoding, the font's
 * dictionary values such as names, bounding box, blue zones and stem snaps, and indexed property
 * access. Several members repeat IFont signatures, so one implementation serves both types.
 */
package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public interface ICFFFont extends IFont {

    public List<EncodingType> getSupportedEncodings();

    public abstract int getGlyphID(String name) throws IOException;

    public abstract String getGlyphName(int GID) throws IOException;

    /**
     * Like the charcode and glyph ID variants, the outline is built for the given size in points
     * and uses the given encoding, as IFont describes for these arguments.
     */
    public abstract GeneralPath getOutlineForGlyphName(String name, float Fontsize,
            int mode, EncodingType encoding_type) throws IOException, XFEException;

    public abstract GeneralPath getOutlineForCharcode(int charcode, float Fontsize,
            int mode, EncodingType encoding_type) throws IOException, XFEException;

    int getAscent();

    int getDescent();

    /**
     * A TreeMap keeps its entries sorted by glyph ID, so iterating the result visits glyphs in
     * ascending ID order.
     */
    public abstract TreeMap<Integer, String> getGlyphIDNameMap()
            throws IOException;

    public void close() throws IOException;
    
    public String getFontName();

    public String getFullName();

    public String getFamilyName();

    public String getCopyright();

    public String getWeight();

    public String getNotice();

    public String getVersion();

    public int[] getBBox();

    public Boolean isFixedPitch();

    public Double getItalicAngle();

    public Double getUnderlinePosition();

    public Double getUnderlineThickness();

    public Double getUniqueID();

    public Double getStrokeWidth();

    public Double getPaintType();

    public Double getCharstringType();

    public List<Double> getFontMatrix();

    public Double getStdVW();

    public Double getStdHW();

    public List<Double> getBlueValues();

    public List<Double> getOtherBlues();

    public List<Double> getFamilyBlues();

    public List<Double> getFamilyOtherBlues();

    public Double getBlueScale();

    public Double getBlueShift();

    public Double getBlueFuzz();

    public List<Double> getStemSnapH();

    public List<Double> getStemSnapV();

    public Boolean getForceBold();

    public Double getDefaultWidthX();

    public Double getNominalWidthX();

    public Double getInitialRandomSeed();

    public Double getLanguageGroup();

    public Double getExpansionFactor();

    public List<Double> getXUID();

    int getUnits_per_em();

    /**
     * Used together with getPropertyInfo, which takes a property index and returns that property's
     * name, type, value and description.
     */
    public int getPropertyCount() throws XFEException;

    public int getTwoArrLists(ArrayList<Float> arrofOp, ArrayList<String> arrofNames, String operatorlist) throws IOException, XFEException;

    public FontPropertyInfo getPropertyInfo(int index) throws XFEException;

    public GeneralPath getOutlineForGlyphID(int GID, float fontSize, int mode, EncodingType encoding) throws IOException, XFEException;
}

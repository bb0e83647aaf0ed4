/*
 * Holds one encoding subtable: its format, platform and encoding IDs, an offset, an int array and
 * a TreeMap of integer pairs, and one slot for each of format0, format2, format4 and format6. Each
 * slot is null until set. The constructor creates the map empty, and setters store the given
 * references, so callers share the arrays and maps.
 */
package com.brinemex.xtremefontengine;

import java.util.TreeMap;

final class CmapSubtable {
    int format;  
    int platformID;
    int encodingID;
    int[] glyphIdToCharacterCode;
    /**
     * Never null unless setCharacterCodeToGlyphId passes null; TreeMap keeps keys ascending, so
     * iteration runs from the lowest code.
     */
    TreeMap<Integer, Integer> characterCodeToGlyphId;
    EncodingType encodingType;
    /**
     * format0 holds a CmapSubtable2, while the other slots use types named after their own format
     * number.
     */
    CmapSubtable2 format0 = null;
    CmapFormat2 format2 = null;
    CmapFormat4 format4 = null;
    long offset ;
    CmapFormat6 format6 = null;
    
    CmapSubtable() {
        characterCodeToGlyphId = new TreeMap<Integer, Integer>();
    }
    
    /***
     * @return the format
     */
    public int getFormat() {
        return format;
    }
    /***
     * @param format the format to set
     */
    public void setFormat(int format) {
        this.format = format;
    }
    /***
     * @return the platformID
     */
    public int getPlatformID() {
        return platformID;
    }
    /***
     * @param platformID the platformID to set
     */
    public void setPlatformID(int platformID) {
        this.platformID = platformID;
    }
    /***
     * @return the encodingID
     */
    public int getEncodingID() {
        return encodingID;
    }
    /***
     * @param encodingID the encodingID to set
     */
    public void setEncodingID(int encodingID) {
        this.encodingID = encodingID;
    }
    /***
     * @return the glyphIdToCharacterCode
     */
    public int[] getGlyphIdToCharacterCode() {
        return glyphIdToCharacterCode;
    }
    /***
     * @param glyphIdToCharacterCode the glyphIdToCharacterCode to set
     */
    public void setGlyphIdToCharacterCode(int[] glyphIdToCharacterCode) {
        // Stores the caller's array itself, so later changes to it show through
        // getGlyphIdToCharacterCode.
        this.glyphIdToCharacterCode  = glyphIdToCharacterCode;
        
    }

    /***
     * @return the characterCodeToGlyphId
     */
    public TreeMap<Integer, Integer> getCharacterCodeToGlyphId() {
        // Returns the live map, so changes made by the caller affect this subtable.
        return characterCodeToGlyphId;
    }
    /***
     * @param characterCodeToGlyphId the characterCodeToGlyphId to set
     */
    public void setCharacterCodeToGlyphId(
            TreeMap<Integer, Integer> characterCodeToGlyphId) {
        this.characterCodeToGlyphId = characterCodeToGlyphId;
    }
    /***
     * @return the encoding
     */
    public EncodingType getEncoding() {
        return encodingType;
    }
    /***
     * @param encoding the encoding to set
     */
    public void setEncoding(EncodingType encoding) {
        this.encodingType = encoding;
    }

    public CmapFormat2 getFormat2() {
        return format2;
    }

    public void setFormat2(CmapFormat2 format2) {
        this.format2 = format2;
    }

    public CmapSubtable2 getFormat0() {
        return format0;
    }

    public void setFormat0(CmapSubtable2 format0) {
        this.format0 = format0;
    }

    public CmapFormat4 getFormat4() {
        return format4;
    }

    public void setFormat4(CmapFormat4 format4) {
        this.format4 = format4;
    }
    
    public void setOffset(long offset) {
        this.offset = offset;
    }
    
    public long getOffset() {
        return offset;
    }
    public CmapFormat6 getFormat6() {
        return format6;
    }
    
    public void setFormat6(CmapFormat6 format6) {
        this.format6 = format6;
    }
    
    
}

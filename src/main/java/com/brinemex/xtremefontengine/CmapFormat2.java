/*
 * Holds the fields of a cmap subtable built from subheader keys and subheaders: format, length and
 * version ints, a key array, a list of CmapSegment subheaders and a glyph index array. All of
 * these are set and read through plain accessors. The getters hand back the stored objects
 * themselves.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

final class CmapFormat2 {

    int format;
    int length;
    int version;
    int[] glyphIndexArray;
    /**
     * Starts as 256 zero entries, one for each byte value 0-255; setSubHeaderKeys replaces the
     * whole array, so after that call the length is whatever the caller passed.
     */
    int[] subHeaderKeys = new int[256];
    List<CmapSegment> subHeaders;

    public int getFormat() {
        return format;
    }

    /**
     * subHeaders starts as an empty list so it is non-null before any setter runs, while
     * glyphIndexArray stays null until setGlyphIndexArray is called.
     */
    public CmapFormat2() {
        subHeaders = new LinkedList<>();
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setSubHeaderKeys(int[] subHeaderKeys) {
        this.subHeaderKeys = subHeaderKeys;
    }

    public void setSubHeaders(List<CmapSegment> subHeaders) {
        this.subHeaders = subHeaders;
    }

    public int getLength() {
        return length;
    }

    public int[] getGlyphIndexArray() {
        return glyphIndexArray;
    }

    public int[] getSubHeaderKeys() {
        return subHeaderKeys;
    }

    public List<CmapSegment> getSubHeaders() {
        return subHeaders;
    }

    public int getVersion() {
        return version;
    }

    public void setGlyphIndexArray(int[] glyphIndexArray) {
        this.glyphIndexArray = glyphIndexArray;
    }

    public void setLength(int length) {
        this.length = length;
    }
}

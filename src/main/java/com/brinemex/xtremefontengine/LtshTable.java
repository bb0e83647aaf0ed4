package com.brinemex.xtremefontengine;

/*
 * Holds a table version, a glyph count and one yPels value per glyph.
 */
final class LtshTable {

    int version;
    int numOfGlyphs;
    int[] yPels;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int[] getyPels() {
        return yPels;
    }

    public void setyPels(int[] yPels) {
        this.yPels = yPels;
    }

    public int getNumOfGlyphs() {
        return numOfGlyphs;
    }

    public void setNumOfGlyphs(int numOfGlyphs) {
        this.numOfGlyphs = numOfGlyphs;
    }
}

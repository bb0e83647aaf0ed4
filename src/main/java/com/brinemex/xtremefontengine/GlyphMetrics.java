/*
 * Holds one glyph's character metrics as public mutable fields: single-int and two-element-array
 * width and vector values, a character index, name and hex string, a four-element bounding box and
 * a ligature rule list. Int metrics start at Integer.MAX_VALUE, so readers must test for that
 * value rather than zero. Array setters and getters pass the same array objects in and out. A
 * change made through one reference is therefore seen through every other.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;

import net.sf.retrotranslator.runtime.java.lang._Integer;

class GlyphMetrics {

    public int W0X;
    public int W1X;
    public int WY;
    public int W0Y;
    public int W1Y;
    public int[] W;
    public int[] VV;
    public int[] W0;
    public int[] W1;
    /**
     * ValueOfCharMetrics and CharIndex default to 0, not the MAX_VALUE marker, so 0 here cannot be
     * told apart from never set.
     */
    public int ValueOfCharMetrics;
    public int CharIndex;
    public String CharName;
    public String CharInderHex;
    public Integer[] charbounding;
    /**
     * Stays null until setLigature runs, and getLigature returns null in that case.
     */
    LinkedList<LigatureRule> ligature;
    /**
     * Set here rather than in the constructor, but it gets the same MAX_VALUE marker as the other
     * width fields.
     */
    public int WX = Integer.MAX_VALUE;

    public void setLigature(LinkedList<LigatureRule> ligature) {
        this.ligature = ligature;
    }

    public int getWX() {
        return WX;
    }

    public void setW0X(int w0x) {
        W0X = w0x;
    }

    public int[] getW1() {
        return W1;
    }

    public void setWY(int wY) {
        WY = wY;
    }

    public int getWY() {
        return WY;
    }

    public int[] getW0() {
        return W0;
    }

    public int getCharIndex() {
        return CharIndex;
    }

    GlyphMetrics() {
        // Integer.MAX_VALUE marks a metric as not set
        W0X = Integer.MAX_VALUE;
        W1X = Integer.MAX_VALUE;
        WY = Integer.MAX_VALUE;
        W0Y = Integer.MAX_VALUE;
        W1Y = Integer.MAX_VALUE;
        // Each pair starts with both slots marked unset; setW and similar setters replace the
        // array, so a caller's array may have any length.
        W = (new int[]{
                Integer.MAX_VALUE, Integer.MAX_VALUE
        });
        W0 = (new int[]{
                Integer.MAX_VALUE, Integer.MAX_VALUE
        });
        W1 = (new int[]{
                Integer.MAX_VALUE, Integer.MAX_VALUE
        });
        VV = (new int[]{
                Integer.MAX_VALUE, Integer.MAX_VALUE
        });
        // The bounding box starts as four boxed zeros, not the MAX_VALUE marker, so an unset box
        // reads as 0,0,0,0.
        charbounding = (new Integer[]{
                _Integer.valueOf(0), _Integer.valueOf(0), _Integer.valueOf(0), _Integer.valueOf(0)
        });
    }

    public String getCharInderHex() {
        return CharInderHex;
    }

    public int getW1X() {
        return W1X;
    }

    public void setW1(int[] w1) {
        W1 = w1;
    }

    public void setCharInderHex(String charInderHex) {
        CharInderHex = charInderHex;
    }

    public int getW1Y() {
        return W1Y;
    }

    public int[] getW() {
        return W;
    }

    public void setVV(int[] vV) {
        VV = vV;
    }

    public String getCharName() {
        return CharName;
    }

    public int getW0Y() {
        return W0Y;
    }

    public void setW(int[] w) {
        W = w;
    }

    public LinkedList<LigatureRule> getLigature() {
        return ligature;
    }

    public void setWX(int wX) {
        WX = wX;
    }

    public void setW1Y(int w1y) {
        W1Y = w1y;
    }

    public void setCharIndex(int charIndex) {
        CharIndex = charIndex;
    }

    public int getW0X() {
        return W0X;
    }

    public int getValueOfCharMetrics() {
        return ValueOfCharMetrics;
    }

    /**
     * Returns the stored array itself; writing into it changes this object's bounding box.
     */
    public Integer[] getCharbounding() {
        return charbounding;
    }

    public void setCharName(String charName) {
        CharName = charName;
    }

    public void setCharbounding(Integer[] charbounding) {
        this.charbounding = charbounding;
    }

    public void setW0Y(int w0y) {
        W0Y = w0y;
    }

    public void setValueOfCharMetrics(int valueOfCharMetrics) {
        ValueOfCharMetrics = valueOfCharMetrics;
    }

    public int[] getVV() {
        return VV;
    }

    public void setW0(int[] w0) {
        W0 = w0;
    }

    public void setW1X(int w1x) {
        W1X = w1x;
    }
}

package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITT4DecodeFilter;
import com.brinemex.pdfone.readers.TtcReader;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Wrapper class to hold search element in a page.
 */

public class PdfSearchElement {
    String matchString;
    String line;
    //index of the match string in the line
    int indexOfMatchStringInLine;

    ArrayList matchRects;
    PdfSearchItem searchItem;
    ArrayList colors;
    ArrayList boundingRects;

    Rectangle2D boundingRect;

    double offset;
    int pageIndex;

    PdfSearchElement(PdfSearchItem searchItem, String matchString, String line, int indexOfMatchStringInLine) {
        this.searchItem = searchItem;
        this.matchString = matchString;
        this.line = line;
        this.indexOfMatchStringInLine = indexOfMatchStringInLine;
    }

    // returns the color at index, or the first non-null color after it
    Color findColor(int index) {
        if (colors.isEmpty()) {
            return null;
        }

        Color color = null;

        if (index > -1 && index < colors.size()) {
            color = (Color) colors.get(index);
            if (color == null) {
                for (int i = index++; i < colors.size(); color = (Color) colors.get(i++)) {
                    if (color != null) {
                        return color;
                    }
                }
            }
        }

        return color;
    }

    public String getMatchString() {
        return matchString;
    }

    public String getLineContainingMatchString() {
        return line;
    }

    public int getIndexOfMatchStringInLine() {
        return indexOfMatchStringInLine;
    }


    public ArrayList getCharBoundingRects() {
        if (boundingRects != null && boundingRects.size() > 0) {
            return ((PdfBoundingRect) boundingRects.get(0)).getCharBoundingRects();
        }
        return null;
    }

    public ArrayList getBoundingRects() {
        return boundingRects;
    }

    public Rectangle2D getBoundingRect() {
        if (boundingRects != null && boundingRects.size() > 0) {
            return ((PdfBoundingRect) boundingRects.get(0)).getBoundingRect();
        } else {
            return null;
        }
    }

    /**
     * gets the number of the page in which this search string is present.
     *
     * @return the page number of the page on which this search string is present
     *         or 0 if there are no bounding rectangles.
     */
    public int getPageNum() {
        if (boundingRects != null && boundingRects.size() > 0) {
            return ((PdfBoundingRect) boundingRects.get(0)).getPageNum();
        }
        return 0;
    }

    /**
     * PdfSearchItem object associated with this object
     *
     * @return the PdfSearchItem associated with this object
     */
    PdfSearchItem getSearchItem() {
        return searchItem;
    }

    public String toString() {
        StringBuffer result = new StringBuffer();

        result.append(TtcReader.decode("") + matchString);
        result.append(PdfCCITT4DecodeFilter.decode("") + line);
        result.append(TtcReader.decode("")
                + indexOfMatchStringInLine);
        result.append(PdfCCITT4DecodeFilter.decode(""));

        return result.toString();
    }

    /**
     * Decodes an encoded string; characters are XOR-ed with two alternating
     * keys, starting from the last character.
     */
    public static String decode(String s) {
        int length = s.length();
        char[] chars = new char[length];
        int i = length - 1;
        while (i >= 0) {
            chars[i] = (char) (s.charAt(i) ^ 50);
            i--;
            if (i < 0) {
                break;
            }
            chars[i] = (char) (s.charAt(i) ^ 45);
            i--;
        }
        return new String(chars);
    }

    public static String decodeString(String s) {
        return s;
    }
}

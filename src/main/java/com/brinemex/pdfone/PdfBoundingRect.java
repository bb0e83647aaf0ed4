/*
 * Holds where a run of text sits: its page number, overall rectangle, per-character rectangles and
 * baseline start y, all set once in the constructor and read back through getters. toString joins
 * these values into one string, and two static helpers transform strings.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITT4DecodeFilter;
import com.levigo.jbig2.decoder.arithmetic.ArithmeticIntegerDecoder;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class PdfBoundingRect {
    private int pageNum;
    private Rectangle2D boundingRect;
    private ArrayList charBoundingRects;
    private double baseLineStartY;

    public Rectangle2D getBoundingRect() {
        return boundingRect;
    }

    public int getPageNum() {
        return pageNum;
    }

    /**
     * The rectangle and list are stored as passed, so the getters return the same objects and
     * changes made to them show here.
     */
    public PdfBoundingRect(int pageNum, Rectangle2D boundingRect, ArrayList charBoundingRects, double baseLineStartY) {
        this.pageNum = pageNum;
        this.boundingRect = boundingRect;
        this.charBoundingRects = charBoundingRects;
        this.baseLineStartY = baseLineStartY;
    }
    
	/**
	 * Decodes an obfuscated string by XOR-ing its characters, from the
	 * last one backwards, with two alternating keys.
	 */
	public static String decodeString(String source) {
		final int HIGH_SHIFT_KEY = 3;
		final int LOW_SHIFT_KEY = 2;
		char[] buffer = new char[source.length()];
		int index = buffer.length - 1;
		int currentKey; 
		int xorKey;
		
		// Works from the last character back, XOR-ing it with the first key and the character
		// before it with the second, so the keys alternate from the end and an odd length ends on
		// the first key.
		while (index >= 0) {
			currentKey = ((HIGH_SHIFT_KEY << HIGH_SHIFT_KEY) ^ LOW_SHIFT_KEY);
			buffer[index] = (char) (source.charAt(index--) ^ currentKey);
			if (index < 0) {
				break;
			}
			
			xorKey = (LOW_SHIFT_KEY << HIGH_SHIFT_KEY) ^ HIGH_SHIFT_KEY;
			buffer[index] = (char) (source.charAt(index--) ^ xorKey);
		}
		return new String(buffer);
	}

    public String toString() {
        StringBuffer returnString = new StringBuffer();
        returnString.append(ArithmeticIntegerDecoder.g("") + boundingRect);
        returnString.append(PdfCCITT4DecodeFilter.decodeString("") + baseLineStartY);
        returnString.append(ArithmeticIntegerDecoder.g("") + pageNum);
        // charBoundingRects must be non-null here, since its size is read.
        returnString.append(PdfCCITT4DecodeFilter.decodeString("") + charBoundingRects.size());
        returnString.append(ArithmeticIntegerDecoder.g(""));
        return returnString.toString();
    }

    public double getBaseLineStartY() {
        return baseLineStartY;
    }

    public ArrayList getCharBoundingRects() {
        return charBoundingRects;
    }

    /**
     * Returns its argument unchanged.
     */
    public static String g(String s) {
        return s;
    }
}

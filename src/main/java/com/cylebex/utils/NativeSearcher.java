/*
 * Search strategy that reads a String's internal char array and offset field through reflection,
 * so the searcher can scan the text without copying it. Only strings longer than
 * StringSearch.vendorCode take this path, and shorter strings use the inherited FallbackSearcher
 * behaviour. An IllegalAccessException while reading the fields also uses the inherited behaviour,
 * and it replaces the shared StringSearch.searcher with a plain FallbackSearcher for later calls.
 */
package com.cylebex.utils;

import java.lang.reflect.Field;

public final class NativeSearcher extends FallbackSearcher {

    private Field textField;

    private Field shiftField;

    private NativeSearcher(Field fvalue, Field fshift, byte unused) {
        textField = fvalue;
        shiftField = fshift;
    }

    NativeSearcher(Field fvalue, Field fshift) {
        this(fvalue, fshift, (byte) 0);
    }

    @Override
    protected final int search(String text, int beginIndex, int lastIndex,
            String target, StringSearch searcher) {
        final int textLen = text.length();
        if (textLen > StringSearch.vendorCode) {
            try {
                // Indices move into backing-array positions and the match moves back. For example,
                // with shift 4 and beginIndex 0 the scan starts at array index 4, and a hit at 10
                // returns 6.
                int shift = shiftField.getInt(text);
                char[] sourceArr = (char[]) textField.get(text);
                int result = searcher.search(sourceArr, beginIndex + shift,
                        lastIndex + shift, toChars(target));
                return result - shift;
            } catch (IllegalAccessException e) {
            	synchronized (StringSearch.searcher) {
            		StringSearch.searcher = new FallbackSearcher();
            	}
            }
        }
        return super.search(text, beginIndex, lastIndex, target, searcher);
    }

    @Override
    protected final char[] toChars(String instance) {
        final int textLen = instance.length();
        if (textLen > StringSearch.vendorCode) {
            try {
                int shift = shiftField.getInt(instance);
                // A nonzero shift or a longer backing array means the array holds more than this
                // string, so a copy is made instead.
                if (shift != 0) {
                    return super.toChars(instance);
                }
                char[] sourceArr = (char[]) textField.get(instance);
                if (sourceArr.length == textLen) {
                    return sourceArr;
                }
                return super.toChars(instance);
            } catch (IllegalAccessException e) {
            	synchronized (StringSearch.searcher) {
            		StringSearch.searcher = new FallbackSearcher();
            	}
            }
        }
        return super.toChars(instance);
    }

}

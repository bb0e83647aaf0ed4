package com.cylebex.utils;

/**
 * Bit masks for the characters from min to min + size - 1; any other character reads the default
 * value and is not stored.
 */
final class CharTable {

    private final int[] masks;

    private final char min;

    private final int defaultValue;

    CharTable(int size, char min, int defaultValue) {
        // A size of zero or less gives an empty table, in which every char reads the default.
        this.masks = new int[size > 0 ? size : 0];
        this.min = min;
        this.defaultValue = defaultValue;
        java.util.Arrays.fill(this.masks, defaultValue);
    }

    final int getMask(char c) {
        // Chars below min give a negative index and read the default value.
        int i = c - min;
        return i >= 0 && i < masks.length ? masks[i] : defaultValue;
    }

    final void setMask(char c, int mask) {
        int i = c - min;
        // Chars out of range are ignored, so the default can't be changed for them.
        if (i >= 0 && i < masks.length) {
            masks[i] = mask;
        }
    }
}

/*
 * Builds per-character bit masks for a pattern and scans windows of text backwards with them,
 * returning the first match index or -1.
 */
package com.cylebex.utils;

/**
 * Bit-parallel search using a mask table over at most 32 pattern characters.
 *
 */
public final class PdfTokenSearcher extends StringSearch {

    @Override
	public final Object buildTable(char[] source) {
        int offset = 0;
        int length = source.length < 32 ? source.length : 32;
        CharTable result = buildAlphabet(source);
        int mask = 1;
        // Bits are assigned from the pattern's end: for "abc", c gets bit 1, b bit 2 and a bit 4,
        // so each character's mask marks every position it holds.
        for (int i = length - 1; i >= offset; i--, mask <<= 1) {
            char ch = source[i];
            result.setMask(ch, result.getMask(ch) | mask);
        }
        return result;
    }

    @Override
	public final int searchWithTable(char[] sourceArr, int beginIndex, int lastIndex,
            char[] target, Object table) {
        CharTable map = (CharTable) table;
        int offset = beginIndex;
        int step = 0;
        int count = 0;
        while (offset <= lastIndex - target.length) {
            step = target.length;
            int i = target.length - 1;
            // Reads the window from right to left, keeping in state the pattern positions that
            // still fit. When state empties, the window moves on to the last position where a
            // pattern prefix was seen, or by the full pattern length.
            for (int state = -1; state != 0; state = count << 1) {
                count = state & map.getMask(sourceArr[offset + i]);
                if (count != 0) {
                    if (i == 0) {
                        return offset;
                    }
                    step = i;
                }
                i--;
            }
            offset += step;
        }
        return -1;
    }

}

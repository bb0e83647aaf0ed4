/*
 * Encodes and decodes LZW data held in ByteBuffers, using tables of strings. encode walks the
 * input bytes and greedily extends the longest string already in encodeTable. It writes each code
 * as binary digits through writeCode and adjustCodeWidth, then packs every eight digits into one
 * output character. decode unpacks codes with a local bit accumulator and rebuilds strings in
 * decodeTable. The tables and the encoder's code width are static fields, so each call begins by
 * reinitialising the table it uses.
 */
package com.brinemex.pdfone.filters;

import com.brinemex.pdfone.PdfGraphicsState;
import com.brinemex.pdfone.PdfObject;
import com.brinemex.pdfone.PdfString;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class PdfLZWFilter {

    private static int clearCode;
    private static int endCode;
    /**
     * Width used by writeCode; encode resets it to 9, and decode works with its own local copy.
     */
    private static int codeWidth;
    /**
     * decode refills its bit accumulator to at least this many bits before extracting codes.
     */
    private static int fillThreshold;
    private static ArrayList encodeTable;
    private static ArrayList decodeTable;

    static {

        clearCode = 256;
        endCode = 257;
        codeWidth = 9;
        fillThreshold = 16;
    }

    /**
     * Widens codes as encodeTable reaches 512, 1024 and 2048 entries. At 4095 entries it appends a
     * fixed string to the pending bits, returns to 9-bit codes and rebuilds the table.
     */
    private static void adjustCodeWidth(StringBuffer pendingBits) {
        if (encodeTable.size() >= 512) {
            codeWidth = 10;
        }

        if (encodeTable.size() >= 1024) {
            codeWidth = 11;
        }

        if (encodeTable.size() >= 2048) {
            codeWidth = 12;
        }

        if (encodeTable.size() == 4095) {
            pendingBits.append(PdfGraphicsState.decodeString(""));
            codeWidth = 9;
            initEncodeTable();
        }

    }

    public static ByteBuffer decode(ByteBuffer buffer) {
        int[] masks = new int[]{511, 1023, 2047, 4095};
        // Copies capacity bytes, starting at position 0, into a local array that the loop walks
        // with arg.
        byte[] insrc = new byte[buffer.capacity()];
        int arg = 0;
        buffer.position(arg);
        buffer.get(insrc);
        arg = 0;
        int codeWidth = 9;
        int maskIndex = 0;
        // MAX_VALUE marks that there is no previous code. The first code's new entry is then just
        // its own character, filling index 257 so later entries start at 258: a first code of 65
        // outputs "A" and adds "A" at 257.
        int prevCode = Integer.MAX_VALUE;
        String entry = "";
        int lastChar = 65;
        int bitCount = 0;
        int bits = 0;
        StringBuffer out = new StringBuffer();
        initDecodeTable();

        int code;
        while (true) {
            while (arg < insrc.length) {
                // Tops up the accumulator, most significant byte first, while input bytes remain.
                while (bitCount < fillThreshold && arg < insrc.length) {
                    bits <<= 8;
                    bits |= insrc[arg++] & 255;
                    bitCount += 8;
                }

                while (bitCount >= codeWidth) {
                    code = bits >> bitCount - codeWidth & masks[maskIndex];
                    bitCount -= codeWidth;
                    if (code == clearCode) {
                        initDecodeTable();
                        codeWidth = 9;
                        maskIndex = 0;
                    } else {
                        if (code == endCode) {
                            // End of data: setting arg to the length also ends the outer loop
                            // after this break.
                            arg = insrc.length;
                            break;
                        }

                        // A code not yet in the table is the one about to be added: the previous
                        // string plus lastChar, the first character of the previous output.
                        if (code >= decodeTable.size()) {
                            entry = (String)decodeTable.get(prevCode);
                            entry = (new StringBuffer()).insert(0, entry).append((char)lastChar)
                                    .toString();
                            out.append(entry);
                        } else {
                            entry = (String)decodeTable.get(code);
                            out.append(entry);
                        }

                        // The new entry is the previous string plus the current string's first
                        // character.
                        lastChar = entry.charAt(0);
                        entry = String.valueOf((char)lastChar);
                        if (prevCode < decodeTable.size()) {
                            entry = (new StringBuffer()).append((String)decodeTable.get(prevCode))
                                    .append(entry).toString();
                        }

                        decodeTable.add(entry);
                        prevCode = code;
                        // Code width grows when the table size reaches 511, 1023 or 2047, one
                        // entry before the next power of two.
                        switch (decodeTable.size()) {
                        case 511:
                        case 1023:
                        case 2047:
                            ++codeWidth;
                            ++maskIndex;
                            break;
                        case 4095:
                            initDecodeTable();
                            maskIndex = 0;
                            break;
                        default:
                            break;
                        }
                    }
                }
            }

            byte[] dst = PdfString.toBytes(out.toString());
            ByteBuffer outbuffer = ByteBuffer.wrap(dst);
            outbuffer = (ByteBuffer)outbuffer.limit(dst.length);
            outbuffer = outbuffer.slice();
            return outbuffer;
        }
    }

    private static void initEncodeTable() {
        if (encodeTable == null) {
            encodeTable = new ArrayList();
        } else {
            encodeTable.clear();
        }

        // Entries 0 to 256 are single characters and entry 257 holds char 257. Input bytes are
        // masked to 0–255, so entries 256 and 257 never match; they only reserve codes, making 258
        // the first new one.
        for (char i = 0; i <= 256; ++i) {
            encodeTable.add(String.valueOf((char)i));
        }

        encodeTable.add(String.valueOf('\u0101'));
    }

    /**
     * Writes the code as exactly codeWidth binary digits, most significant first, then moves each
     * complete group of eight digits to out as one character. Example: code 258 at width 9 gives
     * "100000010"; "10000001" leaves as 0x81 and "0" stays pending.
     */
    private static void writeCode(int code, StringBuffer pendingBits, StringBuffer out) {
        String bits = "";

        int i;
        for (i = 0; i < codeWidth; ++i) {
            bits = (new StringBuffer()).insert(0, String.valueOf(code % 2)).append(bits).toString();
            code >>= 1;
        }

        pendingBits.append(bits);

        for (StringBuffer current = pendingBits; current.length() >= 8; current = pendingBits) {
            out.append((char) Integer.parseInt(pendingBits.substring(0, 8), 2));
            pendingBits.delete(0, 8);
        }

    }

    public static ByteBuffer encode(ByteBuffer buffer) {
        byte[] insrc = new byte[buffer.capacity()];
        int arg = 0;
        buffer.position(arg);
        buffer.get(insrc);
        StringBuffer out = new StringBuffer();
        String entry = "";
        arg = 0;
        codeWidth = 9;
        initEncodeTable();
        StringBuffer pendingBits;
        (pendingBits = new StringBuffer()).append(PdfObject.decodeString(""));

        while (arg < insrc.length) {
            int lastChar = (char)(insrc[arg] & 0xFF);
            // Extends the current string while the extended one is already in the table. Otherwise
            // it writes the current string's code, adds the extension and restarts the string from
            // this byte.
            if (encodeTable.contains((new StringBuffer()).insert(0, entry).append((char)lastChar)
                    .toString())) {
                entry = (new StringBuffer()).insert(0, entry).append((char)lastChar).toString();
            } else {
                int prevCode = encodeTable.indexOf(entry);
                writeCode(prevCode, pendingBits, out);
                encodeTable.add((new StringBuffer()).insert(0, entry).append((char)lastChar)
                        .toString());
                adjustCodeWidth(pendingBits);
                entry = String.valueOf((char)lastChar);
            }

            ++arg;
        }

        // Flushes the final string's code, then the end code 257.
        writeCode(encodeTable.indexOf(entry), pendingBits, out);
        writeCode(endCode, pendingBits, out);

        // Pads the pending digits to a multiple of eight, then converts them all as one binary
        // value.
        while (pendingBits.length() % 8 != 0) {
            pendingBits.append(PdfGraphicsState.decodeString(""));
        }

        if (pendingBits.length() > 0) {
            out.append((char) Integer.parseInt(pendingBits.toString(), 2));
        }

        byte[] dst = PdfString.toBytes(out.toString());
        ByteBuffer outbuffer = ByteBuffer.wrap(dst);
        outbuffer = (ByteBuffer)outbuffer.limit(dst.length);
        outbuffer = outbuffer.slice();
        return outbuffer;
    }

    private static void initDecodeTable() {
        if (decodeTable == null) {
            decodeTable = new ArrayList();
        } else {
            decodeTable.clear();
        }

        // Holds the 257 single-character strings 0 to 256; index 257 is filled by the first
        // decoded code.
        for (char i = 0; i <= 256; ++i) {
            decodeTable.add(String.valueOf((char)i));
        }

    }
}

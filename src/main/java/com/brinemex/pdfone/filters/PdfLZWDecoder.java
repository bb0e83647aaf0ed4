/*
 * Decodes an LZW-compressed PDF stream and replaces the stream's buffer with the result. The
 * constructor reads decode parameters and, when the predictor value is not 1, builds a
 * PredictorReader over this decoder. decompress then pulls bytes one at a time, either through
 * that reader or straight from readDecoded. readDecoded serves characters from outChars and calls
 * decodeNext whenever they run out. decodeNext takes variable-width codes from readCode, which
 * unpacks them from the input ByteBuffer, and extends the code table as it goes. All decoding
 * state lives in instance fields shared by these methods.
 */
package com.brinemex.pdfone.filters;

import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfNumber;
import com.brinemex.pdfone.PdfSearchElement;
import com.brinemex.pdfone.PdfStream;
import com.brinemex.pdfone.PdfTextState;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class PdfLZWDecoder {

    /**
     * Returned by readCode, readDecoded and readRawChar once input or codes run out; decompress
     * stops on it.
     */
    private static final int EOF = -1;
    private PdfStream stream;
    private ByteBuffer input;
    private PredictorReader predictor;
    /**
     * Code decoded just before the current one; it becomes the prefix of the next table entry.
     */
    int prevCode;
    /**
     * outPos and outLen are the read cursor and the length of the string currently held in
     * outChars.
     */
    int outPos;
    int outLen;
    /**
     * Holds input bits most significant first; bitCount says how many low bits are still unread.
     */
    int bitBuffer;
    int bitCount;
    int nextCode;
    /**
     * Width switches happen when nextCode plus this value hits 512, 1024 or 2048, so the default 1
     * widens codes one entry early.
     */
    int earlyChange = 1;
    /**
     * True right after a table reset, so the first code after it adds no entry.
     */
    boolean first;
    /**
     * First character of the last decoded string; it is the suffix of each new entry and completes
     * the code-equals-nextCode case.
     */
    int firstChar;
    /**
     * Buffer for the string being served; a string that does not fit its 4095 slots stops
     * decoding.
     */
    char[] outChars = new char[4095];
    int[] codeLimits = new int[]{511, 1023, 2047, 4095};
    int codeWidth;
    boolean done;
    /**
     * Indexed by code; slots 0 to 257 are never written, since entries start at nextCode 258.
     */
    LzwEntry[] table = new LzwEntry[4095];

    /**
     * 258 is the first free code after 256 (clear) and 257 (end of data), and codes start 9 bits
     * wide.
     */
    private void resetTable() {
        this.nextCode = 258;
        this.codeWidth = 9;
        this.outPos = this.outLen = 0;
        this.first = true;
    }

    /**
     * Fills every slot of the doubled array with a fresh entry, then copies the existing entries
     * into the lower half, so codes already assigned keep their strings.
     */
    private void growTable() {
        LzwEntry[] newTable = new LzwEntry[this.table.length * 2];
        int len;
        for (len = 0; len < newTable.length; ++len) {
            newTable[len] = new LzwEntry();
        }
        for (len = 0; len < this.table.length; ++len) {
            newTable[len] = this.table[len];
        }
        this.table = newTable;
    }

    /**
     * Decodes all remaining input and stores the bytes as the stream's new buffer.
     */
    public void decompress() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Clears the bit state and restarts the code table before decoding.
        this.reset();
        int b;
        if (this.predictor != null) {
            while ((b = this.readPredictor()) != -1) {
                baos.write(b);
            }
        } else {
            while ((b = this.readDecoded()) != -1) {
                baos.write(b);
            }
        }

        byte[] bufferBytes = baos.toByteArray();
        ByteBuffer buffer = ByteBuffer.wrap(bufferBytes);
        // Limit and slice give a buffer at position zero whose capacity is exactly the decoded
        // byte count.
        buffer = (ByteBuffer)buffer.limit(baos.size());
        buffer = buffer.slice();
        this.stream.setBuffer(buffer);
        this.stream.getDictionary().getMap().remove(new PdfName("LZWDecode"));
    }

    /**
     * Defaults are predictor 1, 8 bits per component, one color and one column; each is replaced
     * only when the decode parameter dictionary holds the key.
     */
    public PdfLZWDecoder(PdfStream stream) {
        this.stream = stream;
        this.input = stream.getBuffer();
        PdfDict parms = (PdfDict)stream.getDecodeParms();
        int predBits = 1;
        int bitsPerComponent = 8;
        int colors = 1;
        int columns = 1;
        if (parms != null) {
            if (parms.getValue(new PdfName(PdfTextState.decodeString(""))) != null) {
                this.earlyChange = ((PdfNumber)parms.getValue(new PdfName(PdfSearchElement
                        .decodeString("")))).getInt();
            }

            if (parms.getMap().containsKey(new PdfName("Predictor"))) {
                predBits = ((PdfNumber)parms.getValue(new PdfName("Predictor"))).getInt();
            }

            if (parms.getMap().containsKey(new PdfName("BitsPerComponent"))) {
                bitsPerComponent = ((PdfNumber)parms.getValue(new PdfName("BitsPerComponent")))
                        .getInt();
            }

            if (parms.getMap().containsKey(new PdfName(PdfTextState.decodeString("")))) {
                colors = ((PdfNumber)parms.getValue(new PdfName(PdfSearchElement
                        .decodeString("")))).getInt();
            }

            if (parms.getMap().containsKey(new PdfName("Columns"))) {
                columns = ((PdfNumber)parms.getValue(new PdfName("Columns"))).getInt();
            }
        }

        // Predictor 1 means no prediction, so only other values build a PredictorReader.
        if (predBits != 1) {
            this.predictor = new PredictorReader(this, predBits, colors, columns, bitsPerComponent);
        } else {
            this.predictor = null;
        }

        this.done = false;
        this.bitCount = 0;
        this.resetTable();

        // Entries must exist before decodeNext writes their fields; growTable fills new slots the
        // same way.
        for (int i = 0; i < this.table.length; ++i) {
            this.table[i] = new LzwEntry();
        }

    }

    private void reset() {
        this.done = false;
        this.bitCount = 0;
        this.resetTable();
    }

    /**
     * Decodes the next string into outChars and returns true. It returns false once input ends,
     * code 257 arrives or a code cannot be decoded, and sets done so later calls return at once.
     */
    private boolean decodeNext() {
        if (this.done) {
            return false;
        } else {
            boolean decodable = false;

            int code;
            while ((code = this.readCode()) != EOF && code != 257) {
                // a clear code only resets the table; the following code carries the data
                if (code == 256) {
                    this.resetTable();
                } else {
                    decodable = true;
                }

                if (decodable) {
                    if (this.nextCode >= 4097) {
                        System.out.println(PdfTextState.decodeString(""));
                    }

                    int prevLen = this.outLen;
                    int chained;
                    // Codes below 256 are single literal bytes.
                    if (code < 256) {
                        this.outChars[0] = (char)code;
                        this.outLen = 1;
                    } else if (code < this.nextCode) {
                        // The stored length would not fit outChars, so decoding stops here.
                        if (this.table[code].length > this.outChars.length) {
                            this.done = true;
                            return false;
                        }

                        this.outLen = this.table[code].length;

                        // walk the prefix chain backwards to rebuild the string
                        chained = code;
                        for (int pos = this.outLen - 1; pos > 0; --pos) {
                            this.outChars[pos] = this.table[chained].suffix;
                            chained = this.table[chained].prefix;
                        }

                        // After the walk, chained is the chain's root code, which is the string's
                        // first character.
                        this.outChars[0] = (char)chained;
                    } else {
                        // Only a code equal to nextCode is valid here. It names the entry about to
                        // be made, so its string is the previous string, still in outChars, plus
                        // that string's first character: previous "ab" gives "aba".
                        if (code != this.nextCode) {
                            System.out.println(PdfSearchElement.decodeString(""));
                            this.done = true;
                            return false;
                        }

                        if (this.outLen >= this.outChars.length) {
                            this.done = true;
                            return false;
                        }

                        this.outChars[this.outLen] = (char)this.firstChar;
                        ++this.outLen;
                    }

                    this.firstChar = this.outChars[0];
                    // After a reset the first code has no previous string to extend, so no entry
                    // is added.
                    if (this.first) {
                        this.first = false;
                    } else {
                        // Grows before nextCode reaches the last slot so the writes below stay in
                        // bounds.
                        if (this.nextCode >= this.table.length - 1) {
                            this.growTable();
                        }

                        // The entry is the previous string plus the current string's first
                        // character. For example, previous "ab" and a current string starting with
                        // 'c' make "abc" with length prevLen + 1 = 3.
                        this.table[this.nextCode].length = prevLen + 1;
                        this.table[this.nextCode].prefix = this.prevCode;
                        this.table[this.nextCode].suffix = (char)this.firstChar;
                        ++this.nextCode;
                        // With earlyChange 1, the entry that makes nextCode 511 switches to 10-bit
                        // codes; with 0 the switch waits for nextCode 512.
                        if (this.nextCode + this.earlyChange == 512) {
                            this.codeWidth = 10;
                        } else if (this.nextCode + this.earlyChange == 1024) {
                            this.codeWidth = 11;
                        } else if (this.nextCode + this.earlyChange == 2048) {
                            this.codeWidth = 12;
                        }
                    }

                    this.prevCode = code;
                    // Rewinds the cursor so readDecoded serves the new string from its start.
                    this.outPos = 0;
                    return true;
                }
            }

            this.done = true;
            return false;
        }
    }

    private int readDecoded() {
        if (this.done) {
            return EOF;
        } else {
            // Refills only when the current string is used up; a false from decodeNext means no
            // more data.
            if (this.outPos >= this.outLen && !this.decodeNext()) {
                return EOF;
            }

            char ch = this.outChars[this.outPos];
            ++this.outPos;
            return ch;
        }
    }

    private int readPredictor() {
        return this.predictor.readChar();
    }

    private int position() {
        int fallBack = 0;

        try {
            return this.input.position();
        } catch (Exception e) {
            return fallBack;
        }
    }

    /**
     * Same behaviour as readDecoded: the next decoded character, or EOF.
     */
    protected int readRawChar() {
        if (this.done) {
            return EOF;
        } else {
            if (this.outPos >= this.outLen && !this.decodeNext()) {
                return EOF;
            }

            return this.outChars[this.outPos++];
        }
    }

    // reads the next code of the current width from the input bit stream
    private int readCode() {
        try {
            // Appends whole bytes below the buffered bits until one full code is available.
            // Reaching the input limit first gives EOF and leaves any partial bits unused.
            while (this.bitCount < this.codeWidth) {
                if (this.position() >= this.input.limit()) {
                    return EOF;
                }

                int value = this.input.get() & 255;
                this.bitBuffer = this.bitBuffer << 8 | value;
                this.bitCount += 8;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Takes the top codeWidth unread bits and masks off older bits above them. Example: at
        // width 9, bytes 0x80 0x40 give bitBuffer 0x8040 and bitCount 16; shifting right by 7 and
        // masking with 511 yields 256, the clear code, leaving 7 bits.
        int code = this.bitBuffer >> this.bitCount - this.codeWidth & (1 << this.codeWidth) - 1;
        this.bitCount -= this.codeWidth;
        return code;
    }
}

/*
 * Converts binary data to and from hexadecimal text and records that encoding on PDF streams.
 * encode(ByteBuffer) writes two lowercase hex digits per byte followed by '>', and encode(String)
 * and encode(PdfStream) both pass their data through it. decode(ByteBuffer) first checks what
 * trails the '>' marker, then turns digit pairs back into bytes until it meets '>'. Input buffers
 * are read across their full capacity from index 0, so their position and limit are ignored.
 */
package com.brinemex.pdfone.filters;

import com.brinemex.pdfone.PdfArray;
import com.brinemex.pdfone.PdfBadFileException;
import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfMessages;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfObject;
import com.brinemex.pdfone.PdfSearchItem;
import com.brinemex.pdfone.PdfStream;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.ArrayList;

public final class PdfAsciiHexFilter {
    private static PdfAsciiHexFilter instance;
    private static final char EOD_CHAR = '>';
    private static final PdfName FILTER_KEY = new PdfName("");
    private static final PdfName ASCII_HEX_DECODE = new PdfName("");

    private PdfAsciiHexFilter() {
    }

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls cannot
     * create two.
     */
    static synchronized PdfAsciiHexFilter getInstance() {
        if (instance == null) {
            instance = new PdfAsciiHexFilter();
        }
        return instance;
    }

    public static ByteBuffer encode(ByteBuffer data) {
        if (data == null) {
            return null;
        }
        // The capacity is exactly two digits per input byte plus the marker; for example, 3 bytes
        // need 7.
        ByteBuffer encodedData = ByteBuffer.allocate(data.capacity() * 2 + 1);
        String firstPart;
        String secondPart;
        int byteValue;
        for (int i = 0; i < data.capacity(); i++) {
            // The byte stays signed, but both nibbles are masked to 0..15, so 0xFF (-1) still
            // yields 'f','f'; Integer.toString gives lowercase digits.
            byteValue = data.get(i);
            firstPart = Integer.toString((byteValue >> 4) & 0x0F, 16);
            secondPart = Integer.toString((byteValue & 0x0F), 16);
            encodedData.put((byte) firstPart.charAt(0))
                    .put((byte) secondPart.charAt(0));
        }
        // The buffer is returned without a flip, so its position sits at the end. Its content
        // fills the whole capacity, which is how decode reads it.
        encodedData.put((byte) EOD_CHAR);

        return encodedData;
    }

    public static ByteBuffer encode(String s) {
        if (s != null && !s.equals("")) {
            // Each char becomes two big-endian bytes, so "A" is encoded as "0041>"; null or empty
            // input returns null.
            ByteBuffer data = ByteBuffer.allocate(s.length() * 2);
            for (int i = 0; i < s.length(); i++) {
                data.putChar(s.charAt(i));
            }
            return encode(data);
        } else {
            return null;
        }
    }

    /**
     * The buffer is replaced before the filter entry is examined, so when the exception is thrown
     * the stream already holds hex text. The new name goes ahead of any existing filters.
     */
    public static void encode(PdfStream s) throws PdfException {
        s.setBuffer(encode(s.getBuffer()));

        PdfDict dict = s.getDictionary();
        PdfObject filter = dict.getValue(FILTER_KEY);

        if (filter == null) {
            dict.getMap().put(FILTER_KEY, ASCII_HEX_DECODE);
        } else {
            if (filter instanceof PdfArray) {
                PdfArray array = (PdfArray) filter;
                array.getList().add(0, ASCII_HEX_DECODE);
            } else if (filter instanceof PdfName) {

                ArrayList filters = new ArrayList();
                filters.add(ASCII_HEX_DECODE);
                filters.add(filter);
                dict.getMap().put(FILTER_KEY, new PdfArray(filters));

            } else {
                throw new PdfBadFileException(PdfMessages.getString(PdfSearchItem.decodeString("")));
            }
        }

    }

    public static ByteBuffer decode(ByteBuffer data) throws PdfBadFileException {

        if (data == null) {
            return null;
        }
        CharBuffer buffer = CharBuffer.allocate(data.capacity());
        try {
            // Bytes are cast straight to char, so values 0x80 and above become chars that match no
            // hex digit and end in an exception below.
            for (int i = 0; i < data.capacity(); buffer.put((char) data.get(i++))) {
            }
        } catch (Exception e) {
            throw new PdfBadFileException(PdfMessages.getString(PdfSearchItem.decodeString("")));
        }
        buffer.position(0);
        int i;
        // Getting the index of the EOD marker '>'
        for (i = buffer.capacity(); i > 0 && buffer.charAt(i - 1) != '>'; i--) {
            if (buffer.charAt(i - 1) != ' ' && buffer.charAt(i - 1) != '\n' && buffer.charAt(i - 1) != '\r') {
                throw new PdfBadFileException(PdfMessages.getString(PdfSearchItem.decodeString("")));
            }
        }

        boolean done = false;
        int chr = 0;
        byte b1 = 0;
        int b2 = 0;
        // Each output byte consumes at least two input chars, so half the input length is enough
        // room.
        ByteBuffer os = ByteBuffer.allocate(buffer.capacity() / 2);
        while (true) {
            // The relative get advances from position 0; tab, LF, FF, CR and space are skipped
            // between digits.
            if ((chr = buffer.get()) == 9 || chr == 10 || chr == 12 || chr == 13
                    || chr == 32) {
                continue;
            }

            switch (chr) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                case 'A':
                case 'B':
                case 'C':
                case 'D':
                case 'E':
                case 'F':
                case 'a':
                case 'b':
                case 'c':
                case 'd':
                case 'e':
                case 'f':
                    // skip white space before the second digit
                    while ((b2 = buffer.get()) == 10 || b2 == 13
                            || b2 == 9 || b2 == 32 || b2 == 12) {
                    }
                    switch (b2) {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                        case 'A':
                        case 'B':
                        case 'C':
                        case 'D':
                        case 'E':
                        case 'F':
                        case 'a':
                        case 'b':
                        case 'c':
                        case 'd':
                        case 'e':
                        case 'f':
                            // The first digit supplies the high nibble and the second the low one;
                            // for example, "4F" becomes 0x4F.
                            b1 = (byte) (Character.digit((char) chr, 0x10) << 4);
                            os.put((byte) (b1 | (byte) Character.digit((char) b2, 0x10)));
                            break;
                        case '>':
                            done = true;
                            break;
                        default:
                            throw new PdfBadFileException(PdfMessages.getString(PdfSearchItem.decodeString("")));
                    }
                    break;
                // A '>' in place of a first digit ends decoding with no pending nibble.
                case '>':
                    done = true;
                    break;
                default:
                    throw new PdfBadFileException(PdfMessages.getString(PdfSearchItem.decodeString("")));
            }
            if (done) {
                // an odd final digit is completed with '0'
                if (b2 == '>') {
                    b2 = '0';
                    b1 = (byte) (Character.digit((char) chr, 0x10) << 4);
                    os.put((byte) (b1 | (byte) Character.digit((char) b2, 0x10)));
                }

                // flip sets the limit to the bytes written, and the slice starts at 0.
                return ((ByteBuffer) os.flip()).slice();
            }
        }
    }

}

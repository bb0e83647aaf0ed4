/*
 * Converts binary data to and from ASCII base-85 text and records that encoding on PDF streams.
 * encode(ByteBuffer) packs each group of four bytes into five characters from '!' to 'u', writes
 * 'z' for a full zero group, and ends the text with "~>". encode(String) and encode(PdfStream)
 * both pass their data through it. decode(ByteBuffer) reverses the process: it reads up to the end
 * marker and rebuilds four bytes from each five digits. Both directions read the input by absolute
 * index across its whole capacity, so the buffer's position and limit are ignored.
 */
package com.brinemex.pdfone.filters;

import com.brinemex.pdfone.PdfArray;
import com.brinemex.pdfone.PdfBadFileException;
import com.brinemex.pdfone.PdfByteOutputStream;
import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfMessages;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfObject;
import com.brinemex.pdfone.PdfStream;
import com.brinemex.pdfone.PdfTextFontInfo;
import com.levigo.jbig2.decoder.arithmetic.CX;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.ArrayList;

public final class PdfAscii85Filter {
    private static PdfAscii85Filter instance;
    /**
     * Both names are built once and shared; encode(PdfStream) uses them as the dictionary key it
     * inspects and the value it adds.
     */
    private static final PdfName FILTER_KEY = new PdfName("");
    private static final PdfName ASCII85_DECODE = new PdfName("");

    private PdfAscii85Filter() {
    }

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls cannot
     * create two.
     */
    static synchronized PdfAscii85Filter getInstance() {
        if (instance == null) {
            instance = new PdfAscii85Filter();
        }
        return instance;
    }

    public static ByteBuffer encode(ByteBuffer bb) {
        if (bb == null) {
            return null;
        }
        // N is the capacity, not the limit, so the whole backing area is encoded whatever the
        // buffer's position.
        int N = bb.capacity();
        int count = 0;
        long result = 0;
        byte tuple[] = new byte[5];
        PdfByteOutputStream out = new PdfByteOutputStream();

        // Each pass reads up to four bytes big-endian into result. i is advanced past each byte
        // read inside the nested checks and once more at the end of the pass, so the next pass
        // starts at the following group.
        for (int i = 0; i < N;) {
            count = 0;
            result = 0;
            result += (bb.get(i) & 0xFF) * Math.pow(256, 3);
            count++;

            i++;
            if (i < N) {
                result += (bb.get(i) & 0xFF) * 256 * 256;
                count++;

                i++;
                if (i < N) {
                    result += (bb.get(i) & 0xFF) * 256;
                    count++;

                    i++;
                    if (i < N) {
                        result += (bb.get(i) & 0xFF);
                        count++;
                    }
                }
            }
            // Only a full group of four zero bytes becomes 'z'; a short final group of zeros is
            // written as digits.
            if (result == 0 && count == 4) {
                out.write('z');
            } else {
                for (int j = 0; j < tuple.length; j++) {
                    tuple[j] = '!';
                }
                // A short group of count bytes is written as only count+1 digits, so the low
                // 4-count digits are dropped first. Example: the single byte 0x41 gives
                // 1090519040; three divisions by 85 leave 1775, which is written as '5' (20) and
                // 'l' (75).
                if (count != 4) {
                    for (int j = 1; j <= (4 - count); j++) {
                        result /= 85;
                    }
                }
                // Digits are filled from the lowest position upward, and each is added to the '!'
                // base of 33, so every digit falls in '!'..'u'.
                for (int j = count; j >= 0; j--) {
                    tuple[j] += (byte) (result % 85);
                    result /= 85;
                }
                for (int j = 0; j <= count; out.write(tuple[j++])) {
                }
            }
            i++;
        }
        // Only the closing marker is written; no opening marker precedes the data.
        out.write('~');
        out.write('>');
        // The slice covers exactly the bytes written, so it has position 0 and a limit equal to
        // the encoded length.
        return ((ByteBuffer) (ByteBuffer.wrap(out.getBuffer()).limit(out.size()))).slice();

    }

    /**
     * Each char is stored as two big-endian bytes, so the text is encoded as UTF-16 code units;
     * null or empty input returns null.
     */
    public static ByteBuffer encode(String s) {
        if (s != null && !s.equals("")) {
            ByteBuffer bb = ByteBuffer.allocate(s.length() * 2);

            for (int i = 0; i < s.length(); bb.putChar(s.charAt(i++))) {
            }

            return encode(bb);
        } else {
            return null;
        }

    }

    /**
     * The buffer is replaced before the dictionary is examined, so when the exception below is
     * thrown the stream already holds encoded data.
     */
    public static void encode(PdfStream s) throws PdfException {
        s.setBuffer(encode(s.getBuffer()));

        PdfDict dict = s.getDictionary();
        PdfObject filter = dict.getValue(FILTER_KEY);

        // The new name is placed first because a filter list is decoded in order, and this
        // encoding is the outermost one.
        if (filter == null) {
            dict.getMap().put(FILTER_KEY, ASCII85_DECODE);
            return;
        }

        if (filter instanceof PdfArray) {
            PdfArray array = (PdfArray) filter;
            array.getList().add(0, ASCII85_DECODE);
        } else if (filter instanceof PdfName) {

            // A single existing name becomes a two-element array, with this filter first.
            ArrayList filters = new ArrayList();
            filters.add(ASCII85_DECODE);
            filters.add(filter);
            dict.getMap().put(FILTER_KEY, new PdfArray(filters));

        } else {
            throw new PdfBadFileException(
                    PdfMessages.getString(CX.g("")));
        }
    }

    public static ByteBuffer decode(ByteBuffer bb)
            throws PdfBadFileException {
        if (bb == null) {
            return null;
        }
        // Each byte is widened to a char in 0..255, so the ASCII comparisons below see the raw
        // values.
        CharBuffer cb = CharBuffer.allocate(bb.capacity());
        try {
            for (int i = 0; i < bb.capacity(); cb.put((char) (bb.get(i++) & 0xFF))) {
            }
        } catch (Exception e) {
            throw new PdfBadFileException(PdfMessages.getString(PdfTextFontInfo
                    .unscramble("")));
        }
        cb.position(0);

        //Getting the index of the end marker
        int i = 0;
        int N = cb.capacity();
        // The scan moves back from the end. It stops where the last char is '>', where the char
        // before it is '~', or where only two chars remain; the check after the loop throws when
        // neither marker char holds.
        for (i = N; i > 2 && cb.charAt(i - 1) != '>' && (cb.charAt(i - 2) != '~'); i--) {
        }
        if (cb.charAt(i - 1) != '>' && (cb.charAt(i - 2) != '~')) {
            throw new PdfBadFileException(PdfMessages.getString(CX
                    .g("")));
        }
        long res = 0;
        int chr = 0;
        // N2 equals i-2, the index where the marker starts, so the loop below reads only the
        // characters before it.
        i = i - 2;
        int count = 0;
        int N2 = (N - (N - i));

        PdfByteOutputStream os = new PdfByteOutputStream();
        byte tuple[] = new byte[4];
        // powers[k] is the weight of the k-th digit in a group, most significant first.
        long powers[] = new long[5];
        powers[0] = (long) Math.pow(85, 4);
        powers[1] = (long) Math.pow(85, 3);
        powers[2] = (long) Math.pow(85, 2);
        powers[3] = (long) Math.pow(85, 1);
        powers[4] = (long) Math.pow(85, 0);

        while (cb.position() + 1 <= N2) {
            // Tab, line feed, form feed, carriage return and space are skipped anywhere in the
            // data.
            switch (chr = cb.get()) {
            case 9:
            case 10:
            case 12:
            case 13:
            case 32:
                continue;
            default:
                // 'z' stands for four zero bytes and is accepted only between groups; inside a
                // partial group it throws.
                if (chr == 'z') {
                    if (count != 0) {
                        throw new PdfBadFileException(
                                PdfMessages.getString(PdfTextFontInfo.unscramble("")));
                    } else {
                        for (int j = 0; j < tuple.length; j++, os.write(0)) {
                        }

                    }
                } else if (chr >= '!' && chr <= 'u') {
                    // chr-33 is the digit value 0..84. Digits missing at the end of a group keep
                    // weight zero, which the tail handling relies on.
                    res += (byte) (chr - 33) * powers[count++];

                    if (count == 5) {
                        long x = res;
                        int index = 3;
                        tuple[3] = 0;
                        tuple[2] = 0;
                        tuple[1] = 0;
                        tuple[0] = 0;
                        // Splits the group value into four big-endian bytes, filling from tuple[3]
                        // downward; leading zero bytes keep their preset value.
                        while (x != (long) 0) {
                            tuple[index--] += (byte) (x % (long) 256);
                            x /= 256;
                        }
                        for (int len = 0; len < tuple.length; os.write(tuple[len++])) {
                        }
                        count = 0;
                        res = 0;
                    }
                } else {
                    throw new PdfBadFileException(
                            PdfMessages.getString(CX.g("")));
                }
            }

        }

        // A single leftover digit cannot encode a byte and is rejected; two to four digits yield
        // one to three bytes.
        if (count == 1) {
            throw new PdfBadFileException(PdfMessages.getString(PdfTextFontInfo
                    .unscramble("")));
        } else if (count > 1) {
            long x = res;
            int index = 3;
            tuple[3] = 0;
            tuple[2] = 0;
            tuple[1] = 0;
            tuple[0] = 0;

            while (x != (long) 0) {
                tuple[index--] += (byte) (x % (long) 256);
                x /= 256;
            }
            // Missing digits were counted as zero, which can leave the value just below the
            // encoded bytes. If any byte past the kept ones is nonzero, the last kept byte is
            // raised by one. Example: "5l" gives 1090071875, whose top byte is 0x40 with nonzero
            // bytes after it, so 0x41 is written.
            for (int j = count - 1; j <= 3; j++) {
                if (tuple[j] != 0) {
                    tuple[count - 2] += 1;
                    break;
                }
            }
            for (int j = 0; j < count - 1; os.write(tuple[j++])) {
            }

        }
        return ((ByteBuffer) (ByteBuffer.wrap(os.getBuffer()).limit(os.size()))).slice();
    }

}

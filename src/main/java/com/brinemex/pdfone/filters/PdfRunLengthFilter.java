/*
 * Applies PDF run-length coding to byte buffers and streams. encode(ByteBuffer) asks countRun for
 * the length of the run starting at the buffer's position. It writes that run as literal blocks
 * (header = count − 1) or repeat blocks (header = 257 − count) and ends with the end-of-data byte
 * 128; decode reverses this format. encode(PdfStream) runs the buffer encoder and records
 * RunLengthDecode in the stream's Filter entry. encode(String) feeds the buffer encoder the
 * string's characters as two-byte values.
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
import com.brinemex.pdfone.PdfTextFormatter;
import com.levigo.jbig2.Bitmap;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class PdfRunLengthFilter {
    /**
     * Created lazily by getInstance; the encoding and decoding work is done by static methods.
     */
    private static PdfRunLengthFilter instance = null;
    private static final PdfName filterKey = new PdfName("Filter");
    private static final PdfName runLengthName = new PdfName("RunLengthDecode");

    public static ByteBuffer encode(ByteBuffer ibuf) {
        if (ibuf == null) {
            return null;
        } else {
            long cpos = 0L;
            boolean dup = false;
            PdfByteOutputStream ostr = new PdfByteOutputStream();

            // Each pass starts at cpos; the branches move the buffer position past the bytes they
            // consume, and that position becomes the next cpos until capacity is reached.
            for (ibuf.position(0); cpos != (long) ibuf.capacity(); cpos = (long) ibuf.position()) {
                long runCount = countRun(cpos, ibuf, dup);
                if (!dup) {
                    long remains = runCount;

                    byte[] input;
                    int i;
                    // A literal header covers at most 128 bytes, so longer runs go out in 128-byte
                    // blocks with header 127. Example: 130 bytes give header 127 plus 128 bytes,
                    // then header 1 plus 2 bytes.
                    for (; remains > 128L; remains -= 128L) {
                        input = new byte[128];
                        ibuf.get(input, 0, 128);
                        ostr.write(127);

                        for (i = 0; i < input.length; ++i) {
                            ostr.write(input[i]);
                        }
                    }

                    if (remains != 0L) {
                        // The header is the byte count minus one, 0 to 127.
                        ostr.write((int) ((remains - 1L) & 255L));
                        input = new byte[(int) remains];
                        ibuf.get(input, 0, (int) (remains & 255L));

                        for (i = 0; i < (int) (remains & 255L); ++i) {
                            ostr.write(input[i]);
                        }
                    }
                } else {
                    long remains = runCount;
                    byte[] input = new byte[1];
                    ibuf.get(input, 0, 1);

                    // A repeat header covers at most 128 copies; header 129 stands for 128.
                    while (remains >= 128L) {
                        ostr.write(129);
                        ostr.write(input[0]);
                        remains -= 128L;
                    }

                    if (remains != 0L) {
                        // Example: 5 copies give header 252 followed by the byte.
                        ostr.write((int) ((257L - remains) & 255L));
                        ostr.write(input[0]);
                    }

                    // One byte was already read, so this skips the remaining runCount − 1 copies.
                    ibuf.position(ibuf.position() + (int) runCount - 1);
                }
            }

            // 128 marks end of data.
            ostr.write(128);
            ByteBuffer filteredBuffer =
                    ByteBuffer.wrap(ostr.getBuffer());
            filteredBuffer = (ByteBuffer) filteredBuffer.limit(ostr.size());
            filteredBuffer = filteredBuffer.slice();
            return filteredBuffer;
        }
    }

    // counts the bytes of the run starting at start; the buffer position is restored
    private static long countRun(long start, ByteBuffer input, boolean same) {
        long count;
        if (start == (long) input.capacity()) {
            count = 0L;
        } else {
            count = 0L;
            input.position((int) start);
            same = false;
            byte[] run = new byte[1];
            byte[] next = new byte[1];

            boolean scanning = true;
            while (scanning && input.position() != input.capacity()) {
                // The first byte starts the run; the second decides whether it is a repeat run or
                // a literal run.
                if (count == 0L) {
                    input.get(run, 0, 1);
                    ++count;
                } else if (count == 1L) {
                    input.get(next, 0, 1);
                    ++count;
                    same = next[0] == run[0];
                } else if (same) {
                    run[0] = next[0];
                    input.get(next, 0, 1);
                    if (next[0] == run[0]) {
                        ++count;
                    } else {
                        scanning = false;
                    }
                } else {
                    run[0] = next[0];
                    input.get(next, 0, 1);
                    if (next[0] != run[0]) {
                        ++count;
                    } else {
                        --count;
                        scanning = false;
                    }
                }
            }

            input.position((int) start);
        }

        return count;
    }

    /**
     * Lazily creates the single instance; synchronized so the null check and the creation happen
     * under one lock.
     */
    static synchronized PdfRunLengthFilter getInstance() {
        if (instance == null) {
            instance = new PdfRunLengthFilter();
        }

        return instance;
    }

    /**
     * Encodes the stream's data in place and records the filter. PDF readers apply a Filter array
     * in order when decoding, so RunLengthDecode goes first because it was applied last.
     */
    public static void encode(PdfStream stream) throws PdfException {
        ByteBuffer toFilter = stream.getBuffer();
        toFilter = encode(toFilter);
        stream.setBuffer(toFilter);
        PdfDict dict = stream.getDictionary();
        PdfObject filters = dict.getValue(filterKey);
        if (filters == null) {
            dict.getMap().put(filterKey, runLengthName);
        } else if (filters instanceof PdfArray) {
            PdfArray filterArray = (PdfArray) filters;
            filterArray.getList().add(0, runLengthName);
        } else if (filters instanceof PdfName) {
            ArrayList<PdfObject> array = new ArrayList<PdfObject>();
            array.add(runLengthName);
            array.add(filters);
            dict.getMap().put(filterKey, new PdfArray(array));
        } else {
            // Any Filter value other than a name or an array is rejected.
            throw new PdfBadFileException(PdfMessages.getString(Bitmap.g("")));
        }

    }

    public static ByteBuffer decode(ByteBuffer ibuf) throws PdfBadFileException {
        if (ibuf == null) {
            return null;
        } else {
            // locate the end-of-data marker (128) from the end of the buffer
            int pos = 1;
            // -128 is byte 128 read as a signed value. pos counts back from the limit, and finding
            // no marker before the start raises PdfBadFileException.
            while (ibuf.get(ibuf.limit() - pos) != -128) {
                ++pos;
                if (pos >= ibuf.limit()) {
                    throw new PdfBadFileException(PdfMessages.getString(PdfTextFormatter
                            .decodeString("")));
                }
            }

            long cursor = (long) ibuf.capacity();
            byte[] buffer = new byte[1];
            PdfByteOutputStream ostr = new PdfByteOutputStream();

            ibuf.position(0);
            // Decodes everything before the marker, stopping at capacity minus pos.
            while (ibuf.position() != cursor - (long) pos) {
                byte[] temp = new byte[1];
                ibuf.get(temp, 0, 1);
                // Headers 129–255 repeat the next byte 257 − header times, so 254 gives three
                // copies.
                if ((temp[0] & 255) > 128) {
                    ibuf.get(buffer, 0, 1);

                    for (int i = 0; i < 257 - (temp[0] & 255); ++i) {
                        ostr.write(buffer[0]);
                    }
                } else if ((temp[0] & 255) < 128) {
                    byte[] temp2 = new byte[(temp[0] & 255) + 1];
                    ibuf.get(temp2, 0, (temp[0] & 255) + 1);

                    for (int i = 0; i < (temp[0] & 255) + 1; ++i) {
                        ostr.write(temp2[i]);
                    }
                } else {
                    // A 128 header before the marker is reported as a bad file.
                    throw new PdfBadFileException(PdfMessages.getString(Bitmap.g("")));
                }
            }

            ByteBuffer outbuffer = ByteBuffer.wrap(ostr.getBuffer());
            outbuffer = (ByteBuffer) outbuffer.limit(ostr.size());
            outbuffer = outbuffer.slice();
            return outbuffer;
        }
    }

    private PdfRunLengthFilter() {
    }

    /**
     * Null or empty strings give null. Otherwise each char goes in as two bytes, in the buffer's
     * default big-endian order, and the encoder reads the buffer from position 0 to capacity.
     */
    public static ByteBuffer encode(String str) {
        if (str != null && !str.equals("")) {
            ByteBuffer buffer = ByteBuffer.allocate(2 * str.length());

            int i;
            for (i = 0; i < str.length(); ++i) {
                buffer.putChar(str.charAt(i));
            }

            buffer = encode(buffer);
            return buffer;
        } else {
            return null;
        }
    }
}

/*
 * Turns the text lines gathered by PageTextExtractor into output, in one of three forms: written
 * to a Writer, returned as a list of per-line strings, or returned as a list of lines expanded by
 * each TextChunk. Each form walks textElementsByY in its iteration order and skips chunks with a
 * negative pageHeight. writeEntries and collectKeys also pass along the previous kept line's y and
 * maxHeight so each chunk can place itself relative to it. When asked, each form ends its output
 * with a terminator character parsed from a decoded hex string.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITT4DecodeFilter;
import com.levigo.jbig2.Bitmap;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CMapWriter extends PageTextExtractor {
    CMapWriter(int pageNumber, PdfDocument document, PdfRenderErrorHandler errorHandler, Object options) throws PdfException, IOException {
        super(pageNumber, document, errorHandler, options);
    }

    void writeTo(Writer writer, boolean appendTerminator, boolean formatted) throws IOException {
        this.writeEntries(writer, appendTerminator, formatted);
    }

    /**
     * Both previousY and previousHeight start at 0 for the first kept line. Only kept lines update
     * them, so skipped chunks never affect spacing.
     */
    void writeEntries(Writer writer, boolean appendTerminator, boolean formatted) throws IOException {
        Iterator keys = this.textElementsByY.keySet().iterator();
        double previousY = 0.0D;
        double previousHeight = 0.0D;

        while(keys.hasNext()) {
            Double y = (Double)keys.next();
            TextChunk line = (TextChunk)this.textElementsByY.get(y);
            if (line.pageHeight >= 0.0D) {
                line.writeLines(writer, previousY, previousHeight, formatted);
                previousY = y;
                previousHeight = line.maxHeight;
            }
        }

        if (appendTerminator) {
            // Parsed as base 16 and cast to a single char.
            char terminator = (char)Integer.parseInt(PdfCCITT4DecodeFilter.decryptString(""), 16);
            // The emptiness test counts skipped chunks as well, so the extra string is written
            // whenever any chunk exists.
            if (!this.textElementsByY.isEmpty()) {
                writer.write(Bitmap.g(""));
            }

            writer.write(terminator);
        }

    }

    List listValues(boolean appendTerminator) throws PdfException, IOException {
        return this.collectValues(appendTerminator);
    }

    /**
     * Returns one buildText result per kept line, and no spacing information is passed. When
     * requested, the list ends with the terminator as a one-character string.
     */
    List collectValues(boolean appendTerminator) throws PdfException, IOException {
        ArrayList values = new ArrayList();
        Iterator lines = this.textElementsByY.values().iterator();

        while(true) {
            TextChunk line;
            do {
                if (!lines.hasNext()) {
                    if (appendTerminator) {
                        values.add(String.valueOf((char)Integer.parseInt(Bitmap.g(""), 16)));
                    }

                    return values;
                }

                line = (TextChunk)lines.next();
            } while(line.pageHeight < 0.0D);

            String text = line.buildText();
            values.add(text);
        }
    }

    /**
     * Works like writeEntries, but TextChunk.addLines appends to a list instead of writing. The
     * optional separator and terminator are added as their own list elements.
     */
    List collectKeys(boolean appendTerminator) throws IOException {
        ArrayList lines = new ArrayList();
        Iterator keys = this.textElementsByY.keySet().iterator();
        double previousY = 0.0D;
        double previousHeight = 0.0D;

        while(keys.hasNext()) {
            Double y = (Double)keys.next();
            TextChunk line = (TextChunk)this.textElementsByY.get(y);
            if (line.pageHeight >= 0.0D) {
                line.addLines(lines, previousY, previousHeight);
                previousY = y;
                previousHeight = line.maxHeight;
            }
        }

        if (appendTerminator) {
            char terminator = (char)Integer.parseInt(Bitmap.g(""), 16);
            if (!this.textElementsByY.isEmpty()) {
                lines.add(PdfCCITT4DecodeFilter.decryptString(""));
            }

            lines.add(String.valueOf(terminator));
        }

        return lines;
    }
}

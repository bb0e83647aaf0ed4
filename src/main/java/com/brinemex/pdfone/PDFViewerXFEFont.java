/*
 * Wraps a font-engine font as a renderer font strategy. createFont parses the font bytes, stores
 * the horizontal resolution and maps an integer code to an encoding. Each outline method then
 * passes a size and those stored values to the engine to get a glyph Shape. createFont must run
 * first, because the outline, ascent, descent, units-per-em and dispose methods all dereference
 * the font it loads. Most metric getters return a fixed zero, false or null instead of reading the
 * font.
 */
package com.brinemex.pdfone;

import com.brinemex.xtremefontengine.EncodingType;
import com.brinemex.xtremefontengine.FontFactory;
import com.brinemex.xtremefontengine.IFont;
import com.brinemex.xtremefontengine.XFEException;
import com.levigo.jbig2.util.cache.CacheFactory;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.IOException;

public class PDFViewerXFEFont implements FontProcessorStrategy {
    /**
     * Engine font set by createFont; it stays null until that call succeeds.
     */
    IFont xfeFont;
    EncodingType encodingType;
    String fontBaseName;
    int xRes;
    float fontSize;

    public void createFont(String fontBaseName, byte[] fontBuffer,
            double fontSize, long xfeResolution, long yResolution, int encoding)
            throws PdfBaseException {
        try {
            this.fontBaseName = fontBaseName;
            xfeFont = FontFactory.load(fontBuffer);
            // Only the horizontal resolution is kept, narrowed to int, and every engine call uses
            // it; yResolution is not stored.
            this.xRes = (int) xfeResolution;
            this.fontSize = (float) fontSize;
            // Codes map as 1 to BMP-only Unicode, 0 to none, 2 to Macintosh Roman and 3 to Symbol.
            // Any other code leaves the field at its previous value, which is null on a fresh
            // instance.
            if (encoding == 1) {
                encodingType = EncodingType.Microsoft_Unicode_BMPonly;
            } else if (encoding == 0) {
                encodingType = EncodingType.None;
            } else if (encoding == 0) {
                encodingType = EncodingType.None;
            } else if (encoding == 2) {
                encodingType = EncodingType.Macintosh_Roman;
            } else if (encoding == 3) {
                encodingType = EncodingType.Microsoft_Symbol;
            }
            // The support check is skipped for None, so unencoded fonts load whatever encoding
            // tables they carry.
            if (encodingType != EncodingType.None
                    && !xfeFont.getSupportedEncodings().contains(encodingType)) {
                throw new RenderState(
                        PdfObject.decodeString(""));
            }
        } catch (Exception e) {
            // This catch also receives the RenderState thrown just above, so that message is
            // rethrown inside a new RenderState.
            throw new RenderState(e.getMessage());
        }
    }

    public void dispose() throws IOException {
        xfeFont.close();

    }

    public Shape getShapeForGlyphIndex(double glyphSize, long glyphIndex,
            boolean isVerticallyMetricsUsed) throws PdfBaseException {
        try {
            return xfeFont.getOutlineForGlyphID((int) glyphIndex,
                    (float) glyphSize, xRes, encodingType);
        } catch (Exception e) {
            throw new RenderState(e.getMessage());
        }
    }

    public Shape getShapeForStringArray(double glyphSize, String[] glyphNames,
            boolean isVerticallyMetricsUsed, boolean isWidthVector)
            throws PdfBaseException {
        // Overwrites the stored size, so the lookup below and later reads of the field use this
        // value.
        fontSize = (float) glyphSize;
        if (glyphNames.length > 0) {
            try {
                // Only the first entry is used. A prefixed name longer than one character is
                // looked up by glyph name without its first character. Otherwise the first
                // character is the char code, so "A" gives code 65. An empty first string makes
                // charAt throw, which is rethrown as RenderState.
                if (glyphNames[0].length() > 1
                        && glyphNames[0].startsWith(CacheFactory.K("")))
                    return xfeFont.getOutlineForGlyphName(glyphNames[0]
                            .substring(1), fontSize, xRes, encodingType);
                else
                    return xfeFont.getOutlineForCharcode(glyphNames[0]
                            .charAt(0), fontSize, xRes, encodingType);
            } catch (Exception e) {
                throw new RenderState(e.getMessage());
            }
        }
        // An empty array yields null rather than an exception.
        return null;
    }

    public float getCap_height() {
        return 0;
    }

    public int getEncoding() {
        return 0;
    }

    public String getFamily_name() {
        return null;
    }

    public double getFontSize() {
        return 0;
    }

    public boolean isFontAttributesLoaded() {
        return false;
    }

    public boolean isVertical_direction() {
        return false;
    }

    public int getBbox_y_max() {
        return 0;
    }

    public short getDescent() {
        // The engine's descent is narrowed to short; getAscent does the same.
        return (short) xfeFont.getDescent();
    }

    public int getBbox_x_max() {
        return 0;
    }

    public String getStyle_name() {
        return null;
    }

    public int getBbox_x_min() {
        return 0;
    }

    public short getUnderscore_position() {
        return 0;
    }

    public float getStem_v() {
        return 0;
    }

    public int getUnits_per_em() {
        return xfeFont.getUnits_per_em();
    }

    public short getLeading() {
        return 0;
    }

    public long getYRes() {
        return 0;
    }

    public String getPostscript_name() {
        return null;
    }

    public int getErrorCode() {
        return 0;
    }

    public int getBbox_y_min() {
        return 0;
    }

    public float getX_height() {
        return 0;
    }

    public short getUnderscore_size() {
        return 0;
    }

    public long getXRes() {
        return 0;
    }

    public String getName() {
        return null;
    }

    public short getAscent() {
        return (short) xfeFont.getAscent();
    }

    public Shape getShapeForGlyphName(double glyphSize, String glyphName,
            boolean isVerticallyMetricsUsed) throws PdfBaseException {
        try {
            return xfeFont.getOutlineForGlyphName(glyphName,
                    (float) glyphSize, xRes, encodingType);
        } catch (Exception e) {
            throw new RenderState(e.getMessage());
        }
    }

    public Shape getShapeForChar(double glyphSize, char charCode,
            boolean isVerticallyMetricsUsed) throws PdfBaseException {
        try {
            return xfeFont.getOutlineForCharcode(charCode,
                    (float) glyphSize, xRes, encodingType);
        } catch (Exception e) {
            throw new RenderState(e.getMessage());
        }
    }

    /**
     * Sets only the field; most outline methods take their size as a parameter instead.
     */
    public void setFontSize(double fontSize) throws PdfBaseException {
        this.fontSize = (float) fontSize;
    }

    /**
     * Synchronized on this instance, so concurrent counts on the same font run one at a time.
     */
    public synchronized int getContoursCountForChar(double fontSize, char unicode,
            boolean verticalCharMetrics, boolean isWidthVector) {
        // Starts from an empty path, so an IOException leaves nothing to iterate and the count is
        // 0.
        GeneralPath path = new GeneralPath();
        PathIterator it = null;
        try {
            path = xfeFont.getOutlineForCharcode(unicode, (float) fontSize,
                    xRes, encodingType);
        } catch (IOException e) {
            // keep the empty path
        } catch (XFEException e) {
            return 0;
        }
        // Counts every iterator segment, including moves and closes; a square drawn as one move,
        // three lines and a close gives 5.
        it = path.getPathIterator(null);
        int counter = 0;
        while (!it.isDone()) {
            counter += 1;
            it.next();
        }
        return counter;
    }

    /**
     * Returns null for any input.
     */
    public Shape getShapeForIdentityH_Text(double fontSize, String string,
            boolean verticalCharMetrics, boolean isWidthVector,
            float defaultCharWidth) throws PdfBaseException {
        return null;
    }

    /**
     * Returns null for any input.
     */
    public Shape getShapeForText(double fontSize, String string,
            boolean verticalCharMetrics, boolean isWidthVector)
            throws PdfBaseException {
        return null;
    }

}

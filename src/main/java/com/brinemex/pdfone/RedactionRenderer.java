/*
 * Rewrites a page's content stream so that text glyphs lying in any of the given redaction
 * rectangles are removed from text-showing operations, while the glyphs that remain keep their
 * positions through inserted numeric offsets. A ContentStreamEditor parses the page and calls back
 * into this renderer for each operator. Each text run is measured glyph by glyph with a small
 * offscreen Graphics2D whose transform follows the text matrix, and each glyph's device-space
 * bounds are tested against the RedactRegion list. When any glyph matches, the editor is asked to
 * replace the current operation's bytes with a rebuilt string. Form XObjects are run through
 * nested editors kept on resourceStack, and a form whose content changed gets its buffer and
 * object number replaced and is added to the document's modifiedStreams list; path, clip, image
 * and pattern callbacks have empty bodies.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import com.levigo.jbig2.decoder.arithmetic.ArithmeticIntegerDecoder;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.TreeMap;

/**
 * Reads the text state inherited from PdfContentStreamRenderer (matrix, FTRmMatrix, TJWidthArray,
 * fontSize, TcCharSpace, wordSpace, TzHorizontalScale, the current pdfViewerFont) and advances it
 * as glyphs are measured, so the next text operation starts where the previous one ended.
 */
class RedactionRenderer extends PdfContentStreamRenderer
{
    /**
     * redactRegions is stored as given and read on every glyph test, where each element is cast to
     * RedactRegion, so any other element type fails with a ClassCastException at that point. The
     * editor is built over this.page, which the super constructor must already have set, and the
     * font map and editor stack start empty.
     */
    RedactionRenderer(final int pageNo, final ArrayList redactRegions, final PdfDocument pdfDocument, final PdfRenderErrorHandler renderErrorHandler, final Object renderTarget) throws PdfException, IOException {
        super(pageNo, pdfDocument);
        this.redactRegions = redactRegions;
        this.renderErrorHandler = renderErrorHandler;
        this.renderTarget = renderTarget;
        this.contentParser = new ContentStreamEditor(this, this.page);
        this.pendingFontMap = new TreeMap();
        this.resourceStack = new Stack();
    }
    
    /**
     * The error is passed on together with renderTarget as its context; when no handler was
     * supplied, the error is dropped and processing is not interrupted by this method.
     */
    public void sendRenderError(final Throwable renderError) {
        if (this.renderErrorHandler != null) {
            this.renderErrorHandler.onRenderError(this.renderTarget, renderError);
        }
    }
    
    /**
     * Valid only after startProcessing has created the surface; before that, or on a second call,
     * graphics is null and this throws a NullPointerException.
     */
    public void dispose() {
        this.graphics.dispose();
        this.offscreenImage.flush();
        this.graphics = null;
        this.offscreenImage = null;
    }
    
    /**
     * Calls finish on each PdfFontMetrics value in the key order of the TreeMap; any value of
     * another type fails the cast. The map is not cleared, so a second call finishes the same
     * entries again.
     */
    public void endOfPage() {
        if (!this.pendingFontMap.isEmpty()) {
            final Iterator iterator = this.pendingFontMap.values().iterator();
            PdfFontMetrics pdfFontMetrics = null;
            while (iterator.hasNext()) {
                pdfFontMetrics = (PdfFontMetrics)iterator.next();
                pdfFontMetrics.finish();
            }
        }
    }
    
    /**
     * Order matters: render state is reset first, then the measuring surface is created, and only
     * then does process drive the operator callbacks, because showText and the redaction tests use
     * graphics and would fail on a null surface.
     */
    public void startProcessing() {
        this.initRenderState();
        // Small offscreen surface used only for text measurement
        this.offscreenImage = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        this.graphics = this.offscreenImage.createGraphics();
        this.contentParser.process();
    }
    
    /**
     * Works on a copy of the matrix: the saved matrix is restored at the end, while the text
     * rendering matrix left after the glyph advances is stored in FTRmMatrix so the next text
     * operator continues from the end of this run.
     */
    public void showText(String text, final String operator) throws PdfException, IOException {
        // For the operator matched here, the text position first moves to the next line using the
        // leading, before any glyph is measured.
        if (operator.equals("")) {
            this.processTransformation_SingleQuote();
        }
        final AffineTransform savedMatrix = (AffineTransform)this.matrix.clone();
        this.matrix = (AffineTransform)this.FTRmMatrix.clone();
        this.graphics.setTransform(this.matrix);
        HashMap cidMap = null;
        // For a CID font of fontType 4, a map is filled while the operand is decoded; renderText
        // later uses it to write each kept glyph back with its original code rather than its
        // decoded character.
        if (this.pdfViewerFont.isCIDFont && this.pdfViewerFont.fontType == 4) {
            cidMap = new HashMap();
            text = this.getActualtext(text, cidMap);
        }
        else {
            text = this.getActualtext(text, null);
        }
        // fontType 3 glyphs are measured in glyph space through the font matrix; every other font
        // type goes through renderText, which works in thousandths of text space.
        if (this.pdfViewerFont.fontType == 3) {
            boolean applySpacing = false;
            // applySpacing stays false only when the operator does not match and both Tc and Tw
            // are zero; the inner test can only assign false again. Example: Tc 0 and Tw 0.5 make
            // the outer test false, so spacing and TJ adjustments are applied.
            if (!operator.equals("") && this.TcCharSpace == 0.0f && this.wordSpace == 0.0f) {
                if (operator.equals("") || operator.equals("")) {
                    applySpacing = false;
                }
            }
            else {
                applySpacing = true;
            }
            // the glyphs' own cm must not stay in the text state
            final AffineTransform tmBase = this.transformForTm, cmAfterBT = this.lastCM_GState_After_BT;
            final boolean cmInText = this.is_cm_after_BT;
            this.renderType3Text(text, operator, applySpacing);
            this.transformForTm = tmBase;
            this.lastCM_GState_After_BT = cmAfterBT;
            this.is_cm_after_BT = cmInText;
            // textWidth is summed in glyph-space units, so it is scaled by the font matrix and the
            // font size to get a text-space distance. Example: textWidth 1500, font matrix entry
            // 0.001, fontSize 12 give a move of 18 units.
            this.matrix.translate(this.textWidth * ((Type3ViewerFont)this.pdfViewerFont).getFontMatrix()[0] * this.fontSize, 0.0);
        }
        else {
            this.renderText(text, operator, cidMap);
        }
        // FTRmMatrix now holds the position after the last glyph; matrix goes back to the clone
        // saved on entry, and the surface transform follows it.
        this.FTRmMatrix = (AffineTransform)this.matrix.clone();
        this.matrix = (AffineTransform)savedMatrix.clone();
        this.graphics.setTransform(this.matrix);
    }
    
    /**
     * Moves to the next line by concatenating a translation of (0, textLead). It starts from
     * lastTd_GState when one is known, otherwise from the current matrix, and the result becomes
     * both the new line start and the text rendering matrix. Example: textLead 14 shifts y by 14
     * in text space.
     */
    protected void processTransformation_SingleQuote() {
        final AffineTransform getTranslateInstance = AffineTransform.getTranslateInstance(0.0f, this.textLead);
        if (this.lastTd_GState != null) {
            this.matrix = (AffineTransform)this.lastTd_GState.clone();
        }
        this.matrix.concatenate(getTranslateInstance);
        this.lastTd_GState = (AffineTransform)this.matrix.clone();
        this.FTRmMatrix = (AffineTransform)this.matrix.clone();
    }
    
    /**
     * formBBox is not read. The result is never null: it always holds at least the two bytes
     * written below, so the caller's null check always passes and this prefix is always processed.
     */
    protected byte[] getBytesToRenderBeforeFormXObject(final PdfObject formMatrix, final PdfObject formBBox) {
        String string = "";
        byte[] array = null;
        // The instanceof test already rejects null. The array needs at least six entries with
        // PdfNumber values at positions 4 and 5, otherwise get or the cast throws.
        if (formMatrix != null && formMatrix instanceof PdfArray) {
            final List list = ((PdfArray)formMatrix).getList();
            final float float1 = ((PdfNumber)list.get(4)).getFloat();
            final float float2 = ((PdfNumber)list.get(5)).getFloat();
            // list.set changes the list held by the form's matrix object, so the form dictionary
            // keeps PdfFloat values for its translation entries afterwards.
            list.set(4, new PdfFloat(float1));
            list.set(5, new PdfFloat(float2));
            if (list.size() > 0) {
                final Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    // Each element's toString is appended in order; this loop adds no separator of
                    // its own between them.
                    string = new StringBuffer().insert(0, string).append(iterator.next()).toString();
                }
                string = new StringBuffer().insert(0, string).append(PdfCCITTDecodeFilter.decodeString("")).toString();
            }
            // The text is trimmed and converted with the platform default charset.
            array = string.trim().getBytes();
        }
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // "q " followed by the form matrix operands, if any
        byteArrayOutputStream.write(113);
        byteArrayOutputStream.write(32);
        if (array != null) {
            byteArrayOutputStream.write(array, 0, array.length);
            byteArrayOutputStream.write(32);
        }
        return byteArrayOutputStream.toByteArray();
    }
    
    /**
     * For each character the advance is computed in glyph space from the width table, TJ
     * adjustment, Tc and Tw, scaled by Tz, and a glyph box is built from the glyph and font
     * heights. The box is mapped to device space and tested against the regions. Covered glyphs
     * are then cut from the operation through the page-level editor, and their widths are written
     * as offsets.
     */
    protected void renderType3Text(final String text, final String operator, final boolean applySpacing) throws PdfException, IOException {
        // An empty run returns before textWidth is reset and before isTd_used is set, so both keep
        // their previous values.
        if (text.equals("")) {
            return;
        }
        final int firstChar = this.pdfViewerFont.firstChar;
        final Type3ViewerFont type3ViewerFont = (Type3ViewerFont)this.pdfViewerFont;
        final double[] fontMatrix = type3ViewerFont.getFontMatrix();
        float wordSpacing = 0.0f;
        float charSpacing = 0.0f;
        if (applySpacing) {
            wordSpacing = this.wordSpace;
            charSpacing = this.TcCharSpace;
        }
        this.textWidth = 0.0f;
        // Paired with restoreGraphicsState after the loop; the updateCM calls in between (flip,
        // font matrix, size, each glyph step) only affect the saved-and-restored state.
        this.saveGraphicsState();
        // Rotated text is flipped by -1 on both axes before the font matrix is applied; the
        // advances and glyph boxes below are mirrored to match.
        if (this.isRotatedText) {
            this.updateCM(-1.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f);
        }
        // Font matrix then font size map glyph space to text space. Example: font matrix 0.001
        // with fontSize 10 turns 1000 glyph units into 10 text units.
        this.updateCM((float)fontMatrix[0], (float)fontMatrix[1], (float)fontMatrix[2], (float)fontMatrix[3], (float)fontMatrix[4], (float)fontMatrix[5]);
        final double[] array = { this.fontSize, 0.0, 0.0, this.fontSize, 0.0, 0.0 };
        this.updateCM((float)array[0], (float)array[1], (float)array[2], (float)array[3], (float)array[4], (float)array[5]);
        this.graphics.setTransform(this.matrix);
        // Captured once, after scaling but before any glyph step. Glyph boxes carry the running
        // textWidth in their x value, so every box is placed relative to this fixed base even
        // though graphics is translated per glyph.
        final AffineTransform transform = this.graphics.getTransform();
        float maxGlyphHeight = 0.0f;
        // list holds one value per character: the removed width for a redacted glyph, or the TJ
        // adjustment for a kept one. list2 holds the indexes of redacted characters.
        final ArrayList<Float> list = new ArrayList<Float>();
        final ArrayList<Integer> list2 = new ArrayList<Integer>();
        float redactedWidth = 0.0f;
        for (int i = 0; i < text.length(); ++i) {
            final char char1 = text.charAt(i);
            final float glyphHeight = type3ViewerFont.getGlyphHeight(char1);
            if (glyphHeight > maxGlyphHeight) {
                maxGlyphHeight = glyphHeight;
            }
            float adjustment = 0.0f;
            // TJWidthArray[i + 1] is the adjustment written after character i; index 0 is the
            // offset before the first character. The adjustment is read only when the array is
            // longer than the text.
            if (applySpacing && text.length() < this.TJWidthArray.length) {
                adjustment = this.TJWidthArray[i + 1];
            }
            // A character below firstChar gets Integer.MAX_VALUE, which fails the length test and
            // falls back to missingWidth. Example: firstChar 32 and 'A' (65) give index 33.
            final int widthIndex = (char1 >= firstChar) ? (char1 - firstChar) : Integer.MAX_VALUE;
            float glyphWidth;
            if (this.pdfViewerFont.widths != null && widthIndex < this.pdfViewerFont.widths.length) {
                glyphWidth = this.pdfViewerFont.widths[widthIndex];
            }
            else {
                glyphWidth = this.pdfViewerFont.missingWidth;
            }
            float advance;
            // The adjustment is divided by the glyph-space scale and Tc is multiplied by 1000 and
            // divided by the same scale, so every term is in glyph-space units. Rotated text
            // negates only the width-minus-adjustment term. Example: width 500, no adjustment, Tc
            // 0 give an advance of 500.
            if (this.isRotatedText) {
                advance = (glyphWidth - adjustment / type3ViewerFont.getGlyphSpaceScale()) * -1.0f + charSpacing * 1000.0f / type3ViewerFont.getGlyphSpaceScale();
            }
            else {
                advance = (glyphWidth - adjustment / type3ViewerFont.getGlyphSpaceScale()) * 1.0f + charSpacing * 1000.0f / type3ViewerFont.getGlyphSpaceScale();
            }
            if (text.charAt(i) == ' ') {
                advance += wordSpacing * 1000.0f / type3ViewerFont.getGlyphSpaceScale();
            }
            final float scaledAdvance = advance * this.TzHorizontalScale;
            this.textWidth += scaledAdvance;
            final float[] step = { 1.0f, 0.0f, 0.0f, 1.0f, scaledAdvance, 0.0f };
            // The current matrix moves past the glyph here, and graphics is translated by the same
            // amount at the end of the loop body.
            this.updateCM(step[0], step[1], step[2], step[3], step[4], step[5]);
            final AffineTransform getTranslateInstance = AffineTransform.getTranslateInstance(scaledAdvance, 0.0);
            Rectangle2D.Double glyphBox;
            // Unrotated: the box starts at the left edge of this glyph (textWidth minus its
            // advance), its top at minus the glyph height, with the font height as its height.
            // Example: advances 500 then 600 put the second box at x 500 with width 600. The
            // rotated case starts one further advance back and shifts y by the font height minus
            // the glyph height.
            if (this.isRotatedText) {
                glyphBox = new Rectangle2D.Double(this.textWidth - scaledAdvance - scaledAdvance, 0.0 - (type3ViewerFont.fontHeight - glyphHeight), scaledAdvance, type3ViewerFont.fontHeight);
            }
            else {
                glyphBox = new Rectangle2D.Double(this.textWidth - scaledAdvance, 0.0f - glyphHeight, scaledAdvance, type3ViewerFont.fontHeight);
            }
            // The glyph counts as redacted when its device-space bounds meet the rectangle test
            // against any region.
            if (this.isInsideRedactRegions(transform.createTransformedShape(glyphBox).getBounds2D())) {
                list2.add(new Integer(i));
                // The value written in place of a removed glyph: the width multiplied by the
                // glyph-space scale, minus its TJ adjustment, plus Tc (and Tw for a space) in the
                // same converted units as the advance.
                float removedWidth = glyphWidth * type3ViewerFont.getGlyphSpaceScale() - adjustment + charSpacing * 1000.0f / type3ViewerFont.getGlyphSpaceScale();
                if (text.charAt(i) == ' ') {
                    removedWidth += wordSpacing * 1000.0f / type3ViewerFont.getGlyphSpaceScale();
                }
                redactedWidth += removedWidth;
                list.add(new Float(removedWidth));
            }
            else {
                list.add(new Float(adjustment));
            }
            this.graphics.transform(getTranslateInstance);
        }
        this.restoreGraphicsState();
        // This method always writes through contentParser, the page-level editor, not through the
        // top of resourceStack.
        final ContentStreamEditor handler = (ContentStreamEditor)this.contentParser;
        if (list2.size() > 0) {
            // When every character is redacted, the operation becomes a single negated total.
            // Example: removed widths 500 and 600 write the number -1100.0 between the prefix and
            // suffix.
            if (list2.size() == text.length()) {
                // Every glyph is redacted: replace the text by a single positioning offset
                if (!operator.equals("") && !operator.equals("")) {
                    handler.replaceCurrentTextWithRedactedBytes(new StringBuffer().insert(0, ArithmeticIntegerDecoder.g("")).append(String.valueOf(-redactedWidth)).append(PdfCCITTDecodeFilter.decodeString("")).toString().getBytes());
                }
                else {
                    handler.replaceCurrentTextWithRedactedBytes(new StringBuffer().insert(0, ArithmeticIntegerDecoder.g("")).append(String.valueOf(-redactedWidth)).append(PdfCCITTDecodeFilter.decodeString("")).toString().getBytes());
                }
            }
            else {
                // Some glyphs remain: the text is rebuilt with kept characters and the widths of
                // removed runs inserted as positioning numbers.
                final StringBuffer sb = new StringBuffer();
                if (!operator.equals("") && !operator.equals("")) {
                    sb.append(PdfCCITTDecodeFilter.decodeString(""));
                }
                else {
                    sb.append(ArithmeticIntegerDecoder.g(""));
                }
                // pendingOffset adds up the widths of consecutive removed glyphs; it is written
                // once, negated, before the next kept glyph or at the very end.
                float pendingOffset = 0.0f;
                float floatValue = 0.0f;
                for (int k = 0; k < text.length(); ++k) {
                    floatValue = list.get(k);
                    if (list2.contains(new Integer(k))) {
                        pendingOffset += floatValue;
                        floatValue = 0.0f;
                    }
                    else {
                        // Example: in A B C with B removed at width 600, after A the pending 600
                        // is flushed as -600.0 before C is written.
                        if (pendingOffset != 0.0f) {
                            sb.append(ArithmeticIntegerDecoder.g(""));
                            sb.append(String.valueOf(pendingOffset * -1.0f));
                            pendingOffset = 0.0f;
                            sb.append(PdfCCITTDecodeFilter.decodeString(""));
                        }
                        float offset;
                        final char ch = text.charAt(k);
                        // Characters that need escaping inside a literal string get replacement
                        // text. The default case appends the character and then falls through into
                        // the placeholder case, which only takes the offset. The placeholder
                        // itself therefore writes no character, only its number.
                        switch (ch) {
                            case '\b': {
                                sb.append(PdfCCITTDecodeFilter.decodeString(""));
                                offset = floatValue;
                                break;
                            }
                            case '\n': {
                                sb.append(ArithmeticIntegerDecoder.g(""));
                                offset = floatValue;
                                break;
                            }
                            case '\r': {
                                sb.append(PdfCCITTDecodeFilter.decodeString(""));
                                offset = floatValue;
                                break;
                            }
                            case '(': {
                                sb.append(PdfCCITTDecodeFilter.decodeString(""));
                                offset = floatValue;
                                break;
                            }
                            case ')': {
                                sb.append(ArithmeticIntegerDecoder.g(""));
                                offset = floatValue;
                                break;
                            }
                            case '\\': {
                                sb.append(ArithmeticIntegerDecoder.g(""));
                                offset = floatValue;
                                break;
                            }
                            default: {
                                sb.append(ch);
                            }
                            case '\uffff': {
                                offset = floatValue;
                                break;
                            }
                        }
                        // A kept glyph's nonzero TJ adjustment is written after it; the separator
                        // after that number is left out for the last character.
                        if (offset != 0.0f) {
                            sb.append(ArithmeticIntegerDecoder.g(""));
                            sb.append(String.valueOf(floatValue));
                            if (k + 1 != text.length()) {
                                sb.append(PdfCCITTDecodeFilter.decodeString(""));
                            }
                        }
                    }
                }
                // floatValue here is the value of the last character, set to zero when that
                // character was redacted. Together with the last character already written, it
                // decides whether one more piece is appended before any trailing pending offset.
                if ((sb.toString().charAt(sb.length() - 1) != ')' || sb.toString().endsWith(ArithmeticIntegerDecoder.g(""))) && floatValue == 0.0f) {
                    sb.append(PdfCCITTDecodeFilter.decodeString(""));
                }
                // Widths of redacted glyphs at the end of the run are written as one negated
                // number after the last kept glyph.
                if (pendingOffset != 0.0f) {
                    sb.append(String.valueOf(pendingOffset * -1.0f));
                }
                sb.append(ArithmeticIntegerDecoder.g(""));
                // Encoding failure is turned into a PdfException, so callers only deal with
                // PdfException and IOException.
                try {
                    handler.replaceCurrentTextWithRedactedBytes(sb.toString().getBytes(PdfCCITTDecodeFilter.decodeString("")));
                }
                catch (UnsupportedEncodingException ex) {
                    throw new PdfException(ArithmeticIntegerDecoder.g(""));
                }
            }
        }
        // Set after every non-empty Type 3 run, whether or not anything was redacted.
        this.isTd_used = true;
    }
    
    /**
     * Runs the bytes through a new editor. While it is on resourceStack, renderText sends
     * replacements to it through peek, and it is popped once processing returns. The editor's
     * output bytes are returned when it wrote any; null means nothing was written.
     */
    private byte[] renderContentBytes(final byte[] content) throws IOException, PdfException {
        final ContentStreamWriter parser = new ContentStreamEditor(this, content);
        this.resourceStack.push(parser);
        parser.process();
        this.resourceStack.pop();
        final ByteArrayOutputStream output;
        if (parser instanceof ContentStreamEditor && (output = ((ContentStreamEditor)parser).outputBuffer) != null && output.size() > 0) {
            return output.toByteArray();
        }
        return null;
    }
    
    /**
     * The first character selects the parser: '[' for a TJ array, '(' for a literal string, '<'
     * for a hex string; any other start returns an empty string. An empty operand throws at
     * charAt(0). Each parser also sizes TJWidthArray for the run.
     */
    protected String getActualtext(final String textOperand, final HashMap cidMap) throws PdfException {
        String actualText = "";
        if (textOperand.charAt(0) == '[') {
            int i = 0;
            while (i < textOperand.length() && textOperand.charAt(i) != '(' && textOperand.charAt(i) != '<') {
                ++i;
            }
            return this.getTextFromSqrCurly(textOperand, cidMap);
        }
        if (textOperand.charAt(0) == '(') {
            return this.getTextFromCurly(textOperand, true, cidMap);
        }
        if (textOperand.charAt(0) == '<') {
            actualText = this.getTextFromAngle(textOperand, true, cidMap);
        }
        return actualText;
    }
    
    /**
     * Draws nothing: the glyph is wrapped in a PdfTextRun for the Java font path and tested
     * against the regions. For rotated text the matrix is flipped only for the test and restored
     * before returning.
     */
    protected boolean drawBaseLine(String text, final float advance) throws PdfException {
        final float baseOffset = 0.0f;
        AffineTransform affineTransform = null;
        if (this.isRotatedText) {
            affineTransform = (AffineTransform)this.matrix.clone();
            this.matrix.scale(-1.0, -1.0);
            this.graphics.setTransform(this.matrix);
        }
        final float rise = baseOffset + this.textRise;
        if (this.dashPattern != null) {
            this.setDashPattern(this.dashPattern, this.dashPhase);
        }
        // Brush and pen are cloned so the run holds its own copies rather than the live renderer
        // state.
        final PdfBrush pdfBrush = (PdfBrush)this.pdfBrush.clone();
        final PdfPen pdfPen = (PdfPen)this.pdfPen.clone();
        final String encodedTextForNonEmbFont = this.pdfViewerFont.getEncodedTextForNonEmbFont(text);
        text = new String(encodedTextForNonEmbFont);
        if (this.pdfViewerFont.javaFontFamilyName.startsWith(PdfCCITTDecodeFilter.decodeString(""))) {
            // Shift characters into the private use area used by symbol fonts
            final StringBuffer sb = new StringBuffer();
            for (int i = 0; i < text.length(); ++i) {
                char c;
                // Example: 'A' (0x41) becomes U+F041; any character above U+00FF is first replaced
                // by U+0097 and so ends as U+F097.
                if ((c = text.charAt(i)) > '\u00ff') {
                    c = '\u0097';
                }
                sb.append((char)(c | 0xf000));
            }
            text = sb.toString();
        }
        // The run is offset vertically by the negated text rise and carries the current render
        // mode.
        final PdfTextRun pdfTextRun = new PdfTextRun(text, this.pdfViewerFont.baseFontName, this.pdfViewerFont.fontType, this.pdfViewerFont.fontFlags, this.fontSize, pdfBrush, pdfPen, new Point2D.Float(0.0f, -rise), this.textRenderMode);
        pdfTextRun.fontAscent = this.pdfViewerFont.ascent;
        // Tested with the surface transform in effect at this point, before the rotation flip is
        // undone below.
        final boolean insideRedactRegions = this.isInsideRedactRegions(pdfTextRun, advance);
        if (this.isRotatedText) {
            this.matrix = (AffineTransform)affineTransform.clone();
            this.graphics.setTransform(this.matrix);
        }
        return insideRedactRegions;
    }
    
    /**
     * Builds the glyph outline from the font processor font at size 50 or larger, applies Tz,
     * scales it down to fontSize when smaller, and tests it. When the outline helper reports that
     * a Java font must be used, a substitute font run is tested too, and that result replaces the
     * outline result.
     */
    protected boolean drawBaseLineUsingFontProcessorFont(final String text, final float advance) throws PdfException, IOException {
        boolean insideRedactRegions = false;
        final float baseOffset = 0.0f;
        AffineTransform affineTransform = null;
        if (this.isRotatedText) {
            affineTransform = (AffineTransform)this.matrix.clone();
            this.matrix.scale(-1.0, -1.0);
            this.graphics.setTransform(this.matrix);
        }
        final float rise = baseOffset + this.textRise;
        if (this.dashPattern != null) {
            this.setDashPattern(this.dashPattern, this.dashPhase);
        }
        // Outlines are built at a minimum size of 50 and scaled down afterwards
        double outlineSize = 50.0;
        if (this.fontSize > 50.0f) {
            outlineSize = this.fontSize;
        }
        final double ascent = this.pdfViewerFont.fontProcessorFont.getAscent();
        final double descent = this.pdfViewerFont.fontProcessorFont.getDescent();
        final double units_per_em = this.pdfViewerFont.fontProcessorFont.getUnits_per_em();
        // One-element array used as an out-parameter: the outline helper sets it to request the
        // Java font fallback.
        final boolean[] array = new boolean[1];
        Shape outlineUsingFontProcessorFont = this.getOutlineUsingFontProcessorFont(text, outlineSize, units_per_em, array);
        final boolean useJavaFont = array[0];
        if (outlineUsingFontProcessorFont != null) {
            if (this.TzHorizontalScale != 1.0f) {
                // Tz stretches the outline horizontally only; the outline is assumed to be a
                // GeneralPath for this cast.
                outlineUsingFontProcessorFont = ((GeneralPath)outlineUsingFontProcessorFont).createTransformedShape(AffineTransform.getScaleInstance(this.TzHorizontalScale, 1.0));
            }
            Shape shape2 = outlineUsingFontProcessorFont;
            // Example: fontSize 10 scales the 50-unit outline by 0.2. Above 50 the outline was
            // already built at fontSize, so it is not scaled.
            if (this.fontSize < 50.0f) {
                shape2 = ((GeneralPath)outlineUsingFontProcessorFont).createTransformedShape(AffineTransform.getScaleInstance(this.fontSize / 50.0, this.fontSize / 50.0));
            }
            insideRedactRegions = this.isInsideRedactRegions(new PdfTextRun(text, shape2, this.pdfViewerFont.baseFontName, this.pdfViewerFont.fontType, this.pdfViewerFont.fontFlags, this.fontSize, ascent, descent, units_per_em, (PdfBrush)this.pdfBrush.clone(), (PdfPen)this.pdfPen.clone(), new Point2D.Float(0.0f, -rise), this.textRenderMode), advance);
        }
        if (useJavaFont) {
            String similarFont = this.getSimilarFont(this.fontName);
            // A null or blank substitute name falls back to a fixed family name.
            if (similarFont == null || similarFont.trim().equals("")) {
                similarFont = PdfCCITTDecodeFilter.decodeString("");
            }
            // The point size is truncated to an int, so 10.8 becomes 10.
            final Font font = new Font(similarFont, this.fontStyle, (int)this.fontSize);
            String s = new String(text);
            // For a matching family, a few characters are remapped before the same 0xF000 shift
            // used in drawBaseLine. Example: '4' becomes 'P' and ends as U+F050.
            if (font.getFamily().startsWith(ArithmeticIntegerDecoder.g(""))) {
                final StringBuffer sb = new StringBuffer();
                for (int i = 0; i < s.length(); ++i) {
                    char c;
                    switch (c = s.charAt(i)) {
                        case '4': {
                            c = 'P';
                            break;
                        }
                        case '8': {
                            c = 'O';
                            break;
                        }
                        case 'H': {
                            c = '\u00ea';
                            break;
                        }
                        case 'l': {
                            c = '\u0097';
                            break;
                        }
                        case 'n': {
                            c = '\u00a2';
                            break;
                        }
                        case 'u': {
                            c = '\u00ae';
                            break;
                        }
                        case 'v': {
                            c = '\u00e4';
                            break;
                        }
                        case '\u0095': {
                            c = '\u0097';
                            break;
                        }
                    }
                    if (c > '\u00ff') {
                        c = '\u0097';
                    }
                    sb.append((char)(c | 0xf000));
                }
                s = sb.toString();
            }
            final PdfTextRun pdfTextRun = new PdfTextRun(s, this.pdfViewerFont.baseFontName, this.pdfViewerFont.fontType, this.pdfViewerFont.fontFlags, this.fontSize, (PdfBrush)this.pdfBrush.clone(), (PdfPen)this.pdfPen.clone(), new Point2D.Float(0.0f, -rise), this.textRenderMode);
            pdfTextRun.fontAscent = this.pdfViewerFont.ascent;
            insideRedactRegions = this.isInsideRedactRegions(pdfTextRun, advance);
        }
        if (this.isRotatedText) {
            this.matrix = (AffineTransform)affineTransform.clone();
            this.graphics.setTransform(this.matrix);
        }
        return insideRedactRegions;
    }
    
    // The box is already in device space (transformed by the caller)
    protected boolean isInsideRedactRegions(Rectangle2D rectangle2D) {
        // inside is never changed, so the result is true only through the early returns: a region
        // whose bounds equal or contain the box, or intersect it with redact-on-intersect set. An
        // empty region list gives false. The first matching region ends the scan.
        final boolean inside = false;
        for (int i = 0; i < this.redactRegions.size(); ++i) {
            final RedactRegion region = (RedactRegion)this.redactRegions.get(i);
            if (region.getBounds().equals(rectangle2D) || region.getBounds().contains(rectangle2D)) {
                return true;
            }
            if (region.getBounds().intersects(rectangle2D) && region.isRedactOnIntersect()) {
                return true;
            }
        }
        return inside;
    }
    
    /**
     * The outline comes from the run itself for FreeType text, otherwise from a TextLayout in the
     * surface's current font. It is mapped to device space with the current surface transform and
     * tested against each region. Besides containment and redact-on-intersect, a partial overlap
     * also counts when most of the glyph's height is covered.
     */
    protected boolean isInsideRedactRegions(final PdfTextRun pdfTextRun, final float advance) {
        final FontRenderContext fontRenderContext = this.graphics.getFontRenderContext();
        Shape textOutline;
        if (pdfTextRun.isFreeTypeFontText()) {
            textOutline = pdfTextRun.getTextOutline();
            // An empty FreeType outline becomes a box as wide as the advance and as tall as the
            // ascent scaled to the font size. Example: ascent 750 at size 12 gives height 9.
            if (textOutline.getBounds2D().getWidth() == 0.0 && textOutline.getBounds2D().getHeight() == 0.0) {
                textOutline = new GeneralPath(new Rectangle2D.Double(textOutline.getBounds2D().getX(), textOutline.getBounds2D().getY(), advance, pdfTextRun.fontAscent / 1000.0 * pdfTextRun.getFontSize()));
            }
        }
        else {
            // An empty string is never redacted and skips outline building.
            if (pdfTextRun.getText().length() == 0) {
                return false;
            }
            // Uses the font currently set on the surface, which renderText sets to jFont for
            // non-embedded fonts, not a font named by the run.
            final Shape createTextOutline = this.createTextOutline(this.graphics, this.graphics.getFont(), fontRenderContext, pdfTextRun);
            // The outline is moved by the run's text position, which carries the negated rise.
            textOutline = ((GeneralPath)createTextOutline).createTransformedShape(AffineTransform.getTranslateInstance(pdfTextRun.textPosition.getX(), pdfTextRun.textPosition.getY()));
            if (textOutline.getBounds2D().getWidth() == 0.0 && textOutline.getBounds2D().getHeight() == 0.0) {
                // Empty outline (e.g. a space): fall back to the string bounds with the advance as width
                final Rectangle2D stringBounds = this.graphics.getFont().getStringBounds(pdfTextRun.getText(), fontRenderContext);
                textOutline = new GeneralPath(new Rectangle2D.Double(stringBounds.getX(), stringBounds.getY(), advance, stringBounds.getHeight()));
            }
        }
        // The surface transform includes every glyph advance made so far, and renderText calls
        // this before translating past the glyph, so the outline sits at the glyph's own start.
        final AffineTransform transform = this.graphics.getTransform();
        final Shape shape = transform.createTransformedShape(textOutline);
        final Rectangle2D bounds2D = shape.getBounds2D();
        final boolean inside = false;
        for (int i = 0; i < this.redactRegions.size(); ++i) {
            final RedactRegion region = (RedactRegion)this.redactRegions.get(i);
            if (region.getBounds().equals(bounds2D) || region.getBounds().contains(bounds2D)) {
                return true;
            }
            if (region.getBounds().intersects(bounds2D) && region.isRedactOnIntersect()) {
                return true;
            }
            // Otherwise the glyph counts when at least three quarters of its height is covered
            final Rectangle2D createIntersection;
            // The height test is strict. Example: a glyph 12 high with 9 covered leaves 3, which
            // is not under 12/4, so it is kept; with 9.5 covered, 2.5 is under 3 and the glyph is
            // redacted.
            if (region.getBounds().intersects(bounds2D) && !region.isRedactOnIntersect() && ((createIntersection = region.getBounds().createIntersection(bounds2D)).getHeight() >= bounds2D.getHeight() || bounds2D.getHeight() - createIntersection.getHeight() < bounds2D.getHeight() / 4.0)) {
                return true;
            }
        }
        return inside;
    }
    
    private Shape createTextOutline(final Graphics2D graphics2D, final Font font, final FontRenderContext fontRenderContext, final PdfTextRun pdfTextRun) {
        // The size comes from the run, not from the font passed in; the font is only re-derived at
        // that size. graphics2D is not read. Example: size 10 is laid out at 20 and the outline is
        // scaled by 0.5.
        final double fontSize = pdfTextRun.getFontSize();
        if (fontSize < 20.0) {
            // Small sizes are laid out at 20 and scaled down for a more accurate outline
            final Font deriveFont = font.deriveFont(20.0f);
            final TextLayout textLayout = new TextLayout(pdfTextRun.getText(), deriveFont, fontRenderContext);
            return textLayout.getOutline(AffineTransform.getScaleInstance(fontSize / 20.0, fontSize / 20.0));
        }
        final TextLayout textLayout = new TextLayout(pdfTextRun.getText(), font.deriveFont((float)fontSize), fontRenderContext);
        // the caller translates the outline to the text position
        return textLayout.getOutline(new AffineTransform());
    }
    
    /**
     * Pushes the form's resources when present, decodes the stream and processes a prefix built
     * from the form matrix. It then runs the form content through a nested editor and, when that
     * editor wrote output, stores it back into the stream as a new object. A closing fragment is
     * processed last, and the resources are popped.
     */
    public void drawFormXObject(final PdfStream formXObjectStream) throws IOException, PdfException {
        final PdfDict dictionary = formXObjectStream.getDictionary();
        // The value is pushed on the misc resource stack only when it resolves to a PdfDict;
        // resourcesPushed records whether a matching pop is needed at the end.
        final PdfObject object = this.getObject(dictionary.getValue(new PdfName("")));
        boolean resourcesPushed = false;
        if (object != null && object instanceof PdfDict) {
            resourcesPushed = true;
            this.pushToMiscResourceStack(object);
        }
        // Decompression must come before getBuffer so that the bytes handed to the nested editor
        // are decoded content.
        this.decompressStream(formXObjectStream);
        final ByteBuffer streamBuffer = formXObjectStream.getBuffer();
        final PdfObject object2 = this.getObject(dictionary.getValue(new PdfName("")));
        final PdfObject object3 = this.getObject(dictionary.getValue(new PdfName("")));
        final byte[] bytesToRenderBeforeFormXObject;
        // Passed as the form matrix and bounding box. The prefix is run through its own editor,
        // and whatever that editor outputs is discarded.
        if ((bytesToRenderBeforeFormXObject = this.getBytesToRenderBeforeFormXObject(object2, object3)) != null) {
            this.renderContentBytes(bytesToRenderBeforeFormXObject);
        }
        // Copies from the buffer's current position up to its limit, which assumes the position is
        // 0; the read moves the position to the limit.
        final byte[] array = new byte[streamBuffer.limit()];
        streamBuffer.get(array, 0, streamBuffer.limit());
        byte[] renderedBytes;
        // A null result means the nested editor wrote nothing, and the stream object is left as it
        // was.
        if (array != null && (renderedBytes = this.renderContentBytes(array)) != null) {
            // Store the redacted content as a new object in the document
            formXObjectStream.streamDict.entries.remove(new PdfName(""));
            formXObjectStream.streamBuffer = ByteBuffer.wrap(renderedBytes);
            // The document supplies the new object number from the original one; modifiedStreams
            // is created on first use.
            formXObjectStream.objNumber = this.document.getNewObjNo(this.document, formXObjectStream.originalObjNo);
            if (this.document.modifiedStreams == null) {
                this.document.modifiedStreams = new ArrayList();
            }
            this.document.modifiedStreams.add(formXObjectStream);
        }
        // The closing fragment is processed like the prefix, and its output is discarded.
        renderedBytes = ArithmeticIntegerDecoder.g("").getBytes();
        this.renderContentBytes(renderedBytes);
        // Popped only when pushed above, so the misc resource stack stays balanced across nested
        // forms.
        if (resourcesPushed) {
            this.popFromMiscResourceStack();
        }
    }
    
    /**
     * Handles all non-Type 3 text. It first applies any pending shift from a cm inside the text
     * object and the leading TJ offset. It then computes each glyph's advance from its width, TJ
     * adjustment, Tc, Tw and Tz, tests it with whichever font path is available, and moves the
     * matrix and surface past it. The editor on top of resourceStack, or the page editor, receives
     * the rebuilt bytes.
     */
    protected void renderText(final String text, final String operator, final HashMap cidMap) throws PdfException, IOException {
        final int firstChar = this.pdfViewerFont.firstChar;
        final float wordSpacing = this.wordSpace;
        final float charSpacing = this.TcCharSpace;
        // After a cm inside the text object, the previous run's textWidth is applied first,
        // vertically when encodingType is 5 and horizontally otherwise; the flag is cleared so
        // this happens only once.
        if (this.is_cm_after_BT && !operator.equals("")) {
            if (this.pdfViewerFont.encodingType == 5) {
                final AffineTransform getTranslateInstance = AffineTransform.getTranslateInstance(0.0, this.textWidth);
                this.matrix.concatenate(getTranslateInstance);
                this.graphics.transform(getTranslateInstance);
            }
            else {
                final AffineTransform getTranslateInstance2 = AffineTransform.getTranslateInstance(this.textWidth, 0.0);
                this.matrix.concatenate(getTranslateInstance2);
                this.graphics.transform(getTranslateInstance2);
            }
            this.is_cm_after_BT = false;
        }
        this.textWidth = 0.0f;
        // TJWidthArray[0] is the adjustment before the first glyph, in thousandths of the font
        // size and subtracted. Example: -250 at size 12 gives an offset of +3. The parsers always
        // allocate at least one slot.
        final float initialAdjustment = this.TJWidthArray[0];
        float initialOffset;
        if (this.isRotatedText) {
            initialOffset = -initialAdjustment / 1000.0f * -this.fontSize;
        }
        else {
            initialOffset = -initialAdjustment / 1000.0f * this.fontSize;
        }
        // This initial offset is concatenated to matrix only; the surface transform is not
        // translated here.
        if (this.pdfViewerFont.encodingType == 5) {
            final AffineTransform getTranslateInstance3 = AffineTransform.getTranslateInstance(0.0, initialOffset);
            this.matrix.concatenate(getTranslateInstance3);
        }
        else {
            final AffineTransform getTranslateInstance4 = AffineTransform.getTranslateInstance(initialOffset, 0.0);
            this.matrix.concatenate(getTranslateInstance4);
        }
        // An empty run returns after the initial offset has been applied, leaving textWidth at 0.
        if (text.equals("")) {
            return;
        }
        final ArrayList<Float> list = new ArrayList<Float>();
        final ArrayList<Integer> list2 = new ArrayList<Integer>();
        boolean redacted = false;
        float redactedWidth = 0.0f;
        // For non-embedded fonts, jFont is put on the surface so that createTextOutline measures
        // glyphs with it.
        if (!this.pdfViewerFont.isEmbedded()) {
            this.graphics.setFont(this.jFont);
        }
        for (int i = 0; i < text.length(); ++i) {
            final String glyph = String.valueOf(text.charAt(i));
            final String glyphCode = String.valueOf(text.charAt(i));
            float adjustment = 0.0f;
            if (text.charAt(i) == '\uffff') {
                // Placeholder for an empty string in a TJ array: only apply the positioning
                if (text.length() < this.TJWidthArray.length) {
                    adjustment = this.TJWidthArray[i + 1];
                }
                float offset;
                if (this.isRotatedText) {
                    // Example: adjustment 500 at size 10 moves by -5; Tz is applied unless it is
                    // zero.
                    offset = (0.0f - adjustment) / 1000.0f * -this.fontSize;
                }
                else {
                    offset = (0.0f - adjustment) / 1000.0f * this.fontSize;
                }
                if (this.TzHorizontalScale != 0.0f) {
                    offset *= this.TzHorizontalScale;
                }
                AffineTransform getTranslateInstance5;
                if (this.pdfViewerFont.encodingType == 5) {
                    getTranslateInstance5 = AffineTransform.getTranslateInstance(0.0, offset);
                    this.matrix.concatenate(getTranslateInstance5);
                }
                else {
                    getTranslateInstance5 = AffineTransform.getTranslateInstance(offset, 0.0);
                    this.matrix.concatenate(getTranslateInstance5);
                }
                this.graphics.transform(getTranslateInstance5);
                this.textWidth += offset;
                // The adjustment is recorded, and the index is never added to list2, so the
                // rewrite writes this number again.
                list.add(new Float(adjustment));
            }
            else {
                if (text.length() < this.TJWidthArray.length) {
                    adjustment = this.TJWidthArray[i + 1];
                }
                int charCode;
                // The resolved code is used only for the width lookup; the character itself is
                // still what gets measured and written.
                if (this.pdfViewerFont.differences != null) {
                    charCode = this.pdfViewerFont.getResolvedCharCode(glyphCode.charAt(0));
                }
                else {
                    charCode = glyphCode.charAt(0);
                }
                float glyphWidth;
                // fontType 4 widths are indexed directly by the character value. An index outside
                // the table, or the Integer.MIN_VALUE marker, falls back to defaultWidth.
                if (this.pdfViewerFont.fontType == 4) {
                    final char cid = text.charAt(i);
                    if (this.pdfViewerFont.widths == null || cid < '\0' || cid >= this.pdfViewerFont.widths.length) {
                        glyphWidth = this.pdfViewerFont.defaultWidth;
                    }
                    else if ((glyphWidth = this.pdfViewerFont.widths[cid]) == -2.1474836E09F) {
                        glyphWidth = this.pdfViewerFont.defaultWidth;
                    }
                }
                else if (this.pdfViewerFont.fontType == 1 && !this.pdfViewerFont.isEmbedded() && !this.pdfViewerFont.encodingName.equalsIgnoreCase(PdfCCITTDecodeFilter.decodeString("")) && !this.pdfViewerFont.encodingName.equalsIgnoreCase("") && this.pdfViewerFont.firstChar == 32 && this.pdfViewerFont.widths.length == 315) {
                    final int widthForForNonEmbChar;
                    if ((widthForForNonEmbChar = ((NonEmbeddedFontMetrics)this.pdfViewerFont).getWidthForForNonEmbChar(text.charAt(i))) != -1) {
                        glyphWidth = widthForForNonEmbChar;
                    }
                    else {
                        if (charCode < 0) {
                            // Example: a code of -1 maps to 255 and -127 maps to 129.
                            charCode = 129 - Math.abs(charCode) + 127;
                        }
                        final int widthIndex = (charCode >= firstChar) ? (charCode - firstChar) : Integer.MAX_VALUE;
                        if (this.pdfViewerFont.widths != null && widthIndex < this.pdfViewerFont.widths.length) {
                            glyphWidth = this.pdfViewerFont.widths[widthIndex];
                        }
                        else {
                            glyphWidth = this.pdfViewerFont.missingWidth;
                        }
                    }
                }
                else {
                    if (charCode < 0) {
                        charCode = 129 - Math.abs(charCode) + 127;
                    }
                    final int widthIndex = (charCode >= firstChar) ? (charCode - firstChar) : Integer.MAX_VALUE;
                    if (this.pdfViewerFont.widths != null && widthIndex < this.pdfViewerFont.widths.length) {
                        glyphWidth = this.pdfViewerFont.widths[widthIndex];
                    }
                    else {
                        glyphWidth = this.pdfViewerFont.missingWidth;
                    }
                }
                float advance;
                if (this.isRotatedText) {
                    // Example: width 500, no adjustment, size 12 and Tc 0.5 give 6.5; with Tz 0.8
                    // the advance becomes 5.2.
                    advance = (glyphWidth - adjustment) / 1000.0f * -this.fontSize + charSpacing;
                }
                else {
                    advance = (glyphWidth - adjustment) / 1000.0f * this.fontSize + charSpacing;
                }
                // Tw is added only when the glyph matches this comparison string.
                if (glyph.equals(ArithmeticIntegerDecoder.g(""))) {
                    advance += wordSpacing;
                }
                if (this.TzHorizontalScale != 0.0f) {
                    advance *= this.TzHorizontalScale;
                }
                // jFont is preferred; the font processor outline is tried only when there is no
                // Java font.
                if (this.jFont != null) {
                    redacted = this.drawBaseLine(glyph, advance);
                }
                else if (this.fontProcessorFont != null) {
                    redacted = this.drawBaseLineUsingFontProcessorFont(glyph, advance);
                }
                // The translation comes after the test, so the test saw the glyph at its starting
                // position; encodingType 5 advances along y.
                if (this.pdfViewerFont.encodingType == 5) {
                    final AffineTransform getTranslateInstance7 = AffineTransform.getTranslateInstance(0.0, advance);
                    this.matrix.concatenate(getTranslateInstance7);
                    this.graphics.transform(getTranslateInstance7);
                }
                else {
                    final AffineTransform getTranslateInstance8 = AffineTransform.getTranslateInstance(advance, 0.0);
                    this.matrix.concatenate(getTranslateInstance8);
                    this.graphics.transform(getTranslateInstance8);
                }
                this.textWidth = this.textWidth + advance;
                if (redacted) {
                    list2.add(new Integer(i));
                    // Kept in thousandths of text space, the same unit as TJ numbers. Example:
                    // width 500 with no adjustment and Tc 0 contributes 500, which is later
                    // written as -500.0.
                    float removedWidth = glyphWidth - adjustment + charSpacing;
                    if (text.charAt(i) == ' ') {
                        removedWidth += wordSpacing;
                    }
                    redactedWidth += removedWidth;
                    list.add(new Float(removedWidth));
                }
                else {
                    list.add(new Float(adjustment));
                }
            }
        }
        ContentStreamEditor handler;
        // Inside form content the nested editor on top of resourceStack gets the replacement;
        // otherwise the page-level editor does.
        if (this.resourceStack.isEmpty()) {
            handler = (ContentStreamEditor)this.contentParser;
        }
        else {
            handler = (ContentStreamEditor)this.resourceStack.peek();
        }
        if (list2.size() > 0) {
            // Every character is redacted: the whole operation becomes one negated total width,
            // and the method returns.
            if (list2.size() == text.length()) {
                // Every glyph is redacted: replace the text by a single positioning offset
                if (!operator.equals("") && !operator.equals("")) {
                    handler.replaceCurrentTextWithRedactedBytes(new StringBuffer().insert(0, PdfCCITTDecodeFilter.decodeString("")).append(String.valueOf(-redactedWidth)).append(ArithmeticIntegerDecoder.g("")).toString().getBytes());
                    return;
                }
                handler.replaceCurrentTextWithRedactedBytes(new StringBuffer().insert(0, PdfCCITTDecodeFilter.decodeString("")).append(String.valueOf(-redactedWidth)).append(ArithmeticIntegerDecoder.g("")).toString().getBytes());
                return;
            }
            // For CID text each kept character is written back with its original code taken from
            // cidMap; a character with no entry, or an empty one, writes nothing.
            if (cidMap != null) {
                final StringBuffer sb = new StringBuffer();
                if (!operator.equals("") && !operator.equals("")) {
                    sb.append(ArithmeticIntegerDecoder.g(""));
                }
                else {
                    sb.append(PdfCCITTDecodeFilter.decodeString(""));
                }
                float pendingOffset = 0.0f;
                float floatValue = 0.0f;
                for (int j = 0; j < text.length(); ++j) {
                    floatValue = list.get(j);
                    if (list2.contains(new Integer(j))) {
                        pendingOffset += floatValue;
                        floatValue = 0.0f;
                    }
                    else {
                        if (pendingOffset != 0.0f) {
                            sb.append(PdfCCITTDecodeFilter.decodeString(""));
                            sb.append(String.valueOf(pendingOffset * -1.0f));
                            pendingOffset = 0.0f;
                            sb.append(ArithmeticIntegerDecoder.g(""));
                        }
                        final String originalCode;
                        if ((originalCode = (String)cidMap.get(String.valueOf(text.charAt(j)))) != null && !originalCode.equals("")) {
                            sb.append(originalCode);
                        }
                        if (floatValue != 0.0f) {
                            sb.append(PdfCCITTDecodeFilter.decodeString(""));
                            sb.append(String.valueOf(floatValue));
                            if (j + 1 != text.length()) {
                                sb.append(ArithmeticIntegerDecoder.g(""));
                            }
                        }
                    }
                }
                // The closing piece is added only when the last character written is not '>' and
                // the last character's value is zero.
                if (sb.toString().charAt(sb.length() - 1) != '>' && floatValue == 0.0f) {
                    sb.append(PdfCCITTDecodeFilter.decodeString(""));
                }
                if (pendingOffset != 0.0f) {
                    sb.append(String.valueOf(pendingOffset * -1.0f));
                }
                sb.append(ArithmeticIntegerDecoder.g(""));
                try {
                    handler.replaceCurrentTextWithRedactedBytes(sb.toString().getBytes(PdfCCITTDecodeFilter.decodeString("")));
                    return;
                }
                catch (UnsupportedEncodingException ex) {
                    throw new PdfException(ArithmeticIntegerDecoder.g(""));
                }
            }
            // Single-byte text: rebuilt the same way as the Type 3 rewrite, with escaping for
            // special characters.
            final StringBuffer sb2 = new StringBuffer();
            if (!operator.equals("") && !operator.equals("")) {
                sb2.append(ArithmeticIntegerDecoder.g(""));
            }
            else {
                sb2.append(PdfCCITTDecodeFilter.decodeString(""));
            }
            float pendingOffset2 = 0.0f;
            float floatValue2 = 0.0f;
            // Example: in A B C D with B and C removed at widths 500 and 600, a single -1100.0 is
            // written between A and D.
            for (int k = 0; k < text.length(); ++k) {
                floatValue2 = list.get(k);
                if (list2.contains(new Integer(k))) {
                    pendingOffset2 += floatValue2;
                    floatValue2 = 0.0f;
                }
                else {
                    if (pendingOffset2 != 0.0f) {
                        sb2.append(PdfCCITTDecodeFilter.decodeString(""));
                        sb2.append(String.valueOf(pendingOffset2 * -1.0f));
                        pendingOffset2 = 0.0f;
                        sb2.append(ArithmeticIntegerDecoder.g(""));
                    }
                    float offset;
                    final char ch = text.charAt(k);
                    switch (ch) {
                        case '\b': {
                            sb2.append(ArithmeticIntegerDecoder.g(""));
                            offset = floatValue2;
                            break;
                        }
                        case '\n': {
                            sb2.append(PdfCCITTDecodeFilter.decodeString(""));
                            offset = floatValue2;
                            break;
                        }
                        case '\r': {
                            sb2.append(ArithmeticIntegerDecoder.g(""));
                            offset = floatValue2;
                            break;
                        }
                        case '(': {
                            sb2.append(ArithmeticIntegerDecoder.g(""));
                            offset = floatValue2;
                            break;
                        }
                        case ')': {
                            sb2.append(PdfCCITTDecodeFilter.decodeString(""));
                            offset = floatValue2;
                            break;
                        }
                        case '\\': {
                            sb2.append(PdfCCITTDecodeFilter.decodeString(""));
                            offset = floatValue2;
                            break;
                        }
                        default: {
                            sb2.append(ch);
                        }
                        case '\uffff': {
                            offset = floatValue2;
                            break;
                        }
                    }
                    if (offset != 0.0f) {
                        sb2.append(PdfCCITTDecodeFilter.decodeString(""));
                        sb2.append(String.valueOf(floatValue2));
                        if (k + 1 != text.length()) {
                            sb2.append(ArithmeticIntegerDecoder.g(""));
                        }
                    }
                }
            }
            // floatValue2 is the last character's value, zero when that character was redacted;
            // with the last character written, it decides whether a closing piece is added before
            // any trailing offset.
            if ((sb2.toString().charAt(sb2.length() - 1) != ')' || sb2.toString().endsWith(PdfCCITTDecodeFilter.decodeString(""))) && floatValue2 == 0.0f) {
                sb2.append(ArithmeticIntegerDecoder.g(""));
            }
            if (pendingOffset2 != 0.0f) {
                sb2.append(String.valueOf(pendingOffset2 * -1.0f));
            }
            sb2.append(PdfCCITTDecodeFilter.decodeString(""));
            try {
                handler.replaceCurrentTextWithRedactedBytes(sb2.toString().getBytes(ArithmeticIntegerDecoder.g("")));
            }
            catch (UnsupportedEncodingException ex2) {
                throw new PdfException(PdfCCITTDecodeFilter.decodeString(""));
            }
        }
    }
    
    /**
     * Spaces, tabs and newlines are removed first. CID fonts of fontType 4 are decoded by
     * CIDViewerFont; otherwise pairs of hex digits become one character each. TJWidthArray is
     * sized to the result length plus one only when setWidthArray is true, as for a standalone
     * string.
     */
    protected String getTextFromAngle(final String hexString, final boolean setWidthArray, final HashMap cidMap) throws PdfException {
        String pending = "";
        final int end = hexString.length() - 1;
        String decoded = "";
        int pos = 1;
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < hexString.length(); ++i) {
            final char char1;
            if ((char1 = hexString.charAt(i)) != ' ' && char1 != '\t' && char1 != '\n') {
                sb.append(char1);
            }
        }
        final String stripped = sb.toString();
        String cidTextForEmbFont;
        if (this.pdfViewerFont.isCIDFont && this.pdfViewerFont.fontType == 4) {
            if (this.pdfViewerFont.isEmbedded()) {
                cidTextForEmbFont = ((CIDViewerFont)this.pdfViewerFont).getCIDTextForEmbFont(stripped, true, cidMap);
            }
            else {
                cidTextForEmbFont = ((CIDViewerFont)this.pdfViewerFont).getCIDTextForNonEmbFont(stripped, true, cidMap);
            }
            decoded = cidTextForEmbFont;
        }
        else {
            // Two hex digits per character; a missing last digit counts as '0'
            while (pos < end && stripped.charAt(pos) != '>') {
                final String first = new StringBuffer().insert(0, pending).append(stripped.charAt(pos)).toString();
                ++pos;
                String pair;
                if (stripped.charAt(pos) != '>') {
                    pair = new StringBuffer().insert(0, first).append(stripped.charAt(pos)).toString();
                }
                else {
                    pair = new StringBuffer().insert(0, first).append('0').toString();
                }
                final int code = Integer.parseInt(pair, 16);
                ++pos;
                decoded = new StringBuffer().insert(0, decoded).append((char)code).toString();
                pending = "";
            }
            cidTextForEmbFont = decoded;
        }
        // For CID fonts decoded was set to the CID text above, so the width array size and the
        // returned string always have the same length.
        final int length = cidTextForEmbFont.length();
        if (setWidthArray) {
            this.TJWidthArray = new float[length + 1];
        }
        return decoded;
    }
    
    /**
     * Concatenates the decoded strings of a TJ array and builds one adjustment slot per character
     * plus a leading slot, so that TJWidthArray[i + 1] is the number after character i. Example:
     * assuming the literals decode to AB and C, [(AB) -120 (C)] returns "ABC" with TJWidthArray
     * [0, 0, -120, 0, 0], so the -120 is read after B.
     */
    protected String getTextFromSqrCurly(final String textArray, final HashMap cidMap) throws PdfException {
        String pending = "";
        String text = "";
        String current = "";
        int depth = 0;
        boolean inString = false;
        final ArrayList<Float> list = new ArrayList<Float>();
        list.add(new Float(0.0f));
        int count = 0;
        final int end = textArray.length() - 1;
        // Skip the opening '['
        int pos = 1;
        // end is the index of the closing ']', which is never read as content.
        while (pos < end) {
            if (textArray.charAt(pos) == '(') {
                inString = true;
                // A '(' inside an open string is kept as a literal character and raises the depth,
                // so balanced inner parentheses stay in the string.
                if (++depth > 1) {
                    current = new StringBuffer().insert(0, current).append(textArray.charAt(pos)).toString();
                    ++count;
                }
                ++pos;
                continue;
            }
            // Escapes are resolved here, so the string later given to getTextFromCurly already
            // holds the real characters.
            if (textArray.charAt(pos) == '\\') {
                ++pos;
                if (textArray.charAt(pos) == 'f') {
                    current = new StringBuffer().insert(0, current).append('\f').toString();
                }
                else if (textArray.charAt(pos) == 'b') {
                    current = new StringBuffer().insert(0, current).append('\b').toString();
                }
                else if (textArray.charAt(pos) == 'r') {
                    current = new StringBuffer().insert(0, current).append('\r').toString();
                }
                else if (textArray.charAt(pos) == 'n') {
                    current = new StringBuffer().insert(0, current).append('\n').toString();
                }
                else if (textArray.charAt(pos) >= '0' && textArray.charAt(pos) <= '7') {
                    // Octal escape of up to three digits
                    int digitEnd = pos + 1;
                    while (digitEnd < textArray.length() && digitEnd - pos < 3 && textArray.charAt(digitEnd) >= '0' && textArray.charAt(digitEnd) <= '7') {
                        ++digitEnd;
                    }
                    // Example: \101 is parsed as octal 65, which is 'A'; pos is set to the last
                    // digit so that the increment below steps past it.
                    final String octalChar = String.valueOf((char)Integer.parseInt(textArray.substring(pos, digitEnd), 8));
                    pos = digitEnd - 1;
                    current = new StringBuffer().insert(0, current).append(octalChar).toString();
                }
                else {
                    current = new StringBuffer().insert(0, current).append(textArray.charAt(pos)).toString();
                }
                ++pos;
                pending = "";
                ++count;
                continue;
            }
            if (textArray.charAt(pos) == ')') {
                --depth;
                ++pos;
                if (depth == 0) {
                    String textFromCurly;
                    if ((textFromCurly = this.getTextFromCurly(new StringBuffer().insert(0, ArithmeticIntegerDecoder.g("")).append(current).append(PdfCCITTDecodeFilter.decodeString("")).toString(), false, cidMap)).equals("")) {
                        textFromCurly = String.valueOf('\uffff');
                    }
                    count = textFromCurly.length();
                    text = new StringBuffer().insert(0, text).append(textFromCurly).toString();
                    pending = "";
                    current = "";
                    inString = false;
                    // When more follows, one zero slot is added per decoded character, and a
                    // following number replaces the last slot, the one for this string's final
                    // character.
                    if (textArray.charAt(pos) != ']') {
                        for (int k = 0; k < count; ++k) {
                            list.add(new Float(0.0f));
                        }
                        // Positioning number following the string
                        String number = "";
                        while (textArray.charAt(pos) != '(' && textArray.charAt(pos) != '<' && pos < end) {
                            number = new StringBuffer().insert(0, number).append(textArray.charAt(pos)).toString();
                            ++pos;
                        }
                        // A number equal to the comparison string is handled like an empty one.
                        if (!number.trim().equals("") && !number.trim().equals(ArithmeticIntegerDecoder.g(""))) {
                            list.remove(list.size() - 1);
                            list.add(new Float(Float.parseFloat(number)));
                        }
                        else {
                            list.add(list.size() - 1, new Float(0.0f));
                        }
                        count = 0;
                    }
                    continue;
                }
                current = new StringBuffer().insert(0, current).append(textArray.charAt(pos - 1)).toString();
                ++count;
                continue;
            }
            // Hex strings are taken only outside a literal string, so '<' inside parentheses stays
            // an ordinary character.
            if (textArray.charAt(pos) == '<' && !inString) {
                final StringBuffer hex = new StringBuffer();
                hex.append(textArray.charAt(pos++));
                while (textArray.charAt(pos) != '>') {
                    hex.append(textArray.charAt(pos++));
                }
                hex.append(textArray.charAt(pos));
                final String textFromAngle = this.getTextFromAngle(hex.toString(), false, cidMap);
                count = textFromAngle.length();
                text = new StringBuffer().insert(0, text).append(textFromAngle).toString();
                pending = "";
                if (textArray.charAt(pos) != ']') {
                    ++pos;
                    for (int k = 0; k < count; ++k) {
                        list.add(new Float(0.0f));
                    }
                    String number = "";
                    while (textArray.charAt(pos) != '(' && textArray.charAt(pos) != '<' && textArray.charAt(pos) != ']') {
                        number = new StringBuffer().insert(0, number).append(textArray.charAt(pos)).toString();
                        ++pos;
                    }
                    if (!number.trim().equals("")) {
                        list.remove(list.size() - 1);
                        list.add(new Float(Float.parseFloat(number)));
                    }
                    else {
                        list.add(list.size() - 1, new Float(0.0f));
                    }
                    count = 0;
                }
                continue;
            }
            if (inString) {
                final String chars = new StringBuffer().insert(0, pending).append(textArray.charAt(pos)).toString();
                current = new StringBuffer().insert(0, current).append(chars).toString();
                ++count;
                pending = "";
            }
            ++pos;
        }
        // Characters from a final string with no number after it still get zero slots.
        if (count > 0) {
            for (int k = 0; k < count; ++k) {
                list.add(new Float(0.0f));
            }
        }
        if (list != null) {
            final int size = list.size();
            // One extra trailing slot is allocated, so reading TJWidthArray[i + 1] for the last
            // character stays within bounds.
            this.TJWidthArray = new float[size + 1];
            for (int k = 0; k < size; ++k) {
                this.TJWidthArray[k] = list.get(k);
            }
        }
        else {
            this.TJWidthArray = new float[text.length()];
        }
        return text;
    }
    
    /**
     * The first and last characters are dropped as delimiters; an operand shorter than two
     * characters makes substring throw, and "()" yields an empty string. CID fonts of fontType 4
     * then convert the content through CIDViewerFont and fill cidMap.
     */
    protected String getTextFromCurly(final String literal, final boolean setWidthArray, final HashMap cidMap) throws PdfException {
        final int end = literal.length() - 1;
        final String content = literal.substring(1, end);
        String cidTextForEmbFont;
        if (this.pdfViewerFont.isCIDFont && this.pdfViewerFont.fontType == 4) {
            if (this.pdfViewerFont.isEmbedded()) {
                cidTextForEmbFont = ((CIDViewerFont)this.pdfViewerFont).getCIDTextForEmbFont(content, false, cidMap);
            }
            else {
                cidTextForEmbFont = ((CIDViewerFont)this.pdfViewerFont).getCIDTextForNonEmbFont(content, false, cidMap);
            }
        }
        else {
            cidTextForEmbFont = content;
        }
        // Only standalone strings size the width array here; inside a TJ array the caller builds
        // it from the parsed numbers.
        if (setWidthArray) {
            this.TJWidthArray = new float[cidTextForEmbFont.length() + 1];
        }
        return cidTextForEmbFont;
    }
    
    /**
     * Path painting and clipping have empty bodies in this renderer: only text positions are
     * measured, and no shape is tracked or tested.
     */
    public void closeFillStrokePathUsingNonZeroWindingRule() {
    }
    
    public void closeFillStrokePathUsingEvenOddRule() {
    }
    
    public void clipPath() {
    }
    
    public void clipPathUsingNonZeroWindingRule() {
    }
    
    public void clipPathUsingEvenOddRule() {
    }
    
    public void fillStrokePathUsingNonZeroWindingRule() {
    }
    
    public void fillStrokePathUsingEvenOddRule() {
    }
    
    /**
     * Inline and XObject images and patterns are not examined, so image content is never redacted
     * by this class.
     */
    public void drawInlineImage(final byte[] inlineImageBytes) throws IOException, PdfException {
    }
    
    public void moveTo(final float x, final float y) {
    }
    
    public void lineTo(final float x, final float y) {
    }
    
    public void rectangleTo(final double x, final double y, final double w, final double h) {
    }
    
    public void strokePath(final String operator) {
    }
    
    public void closePath() {
    }
    
    public void fillPath() {
    }
    
    public void fillPathUsingEvenOddRule() {
    }
    
    public void curveTo_c(final float x1, final float y1, final float x2, final float y2, final float x3, final float y3) {
    }
    
    public void curveTo_y(final float x1, final float y1, final float x3, final float y3) {
    }
    
    public void curveTo_v(final float x2, final float y2, final float x3, final float y3) {
    }
    
    /**
     * Empty body: image XObjects are not measured or tested against the regions.
     */
    public void drawImageXObject(final PdfStream imageStream, final boolean isInline) throws IOException, PdfException {
    }
    
    public void setGraphicsPattern(final PdfDict resources, final byte[] patternStream, final PatternCell patternCell) throws IOException, PdfException {
    }
    
    /**
     * Page-level editor built in the constructor; it drives all callbacks and receives rewrites
     * when no form is being processed.
     */
    ContentStreamWriter contentParser;
    /**
     * Nested editors for form content and prefixes, pushed by renderContentBytes; the top one
     * receives renderText replacements.
     */
    Stack resourceStack;
    /**
     * Measurement surface, created in startProcessing and released and set to null in dispose.
     */
    private BufferedImage offscreenImage;
    /**
     * Its transform follows the text matrix plus glyph advances, and its font is used for
     * Java-font outlines.
     */
    private Graphics2D graphics;
    /**
     * RedactRegion elements whose bounds are compared in the device space of the measuring
     * surface.
     */
    private ArrayList redactRegions;
    /**
     * Passed back with every error so that the handler can tell which render produced it.
     */
    Object renderTarget;
    PdfRenderErrorHandler renderErrorHandler;
    /**
     * PdfFontMetrics values finished in key order by endOfPage.
     */
    TreeMap pendingFontMap;
}

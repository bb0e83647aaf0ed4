/*
 * Builds the PDF objects for a composite font backed by a TrueType font: a Type0 font dictionary,
 * a CIDFontType2 descendant holding widths and a font descriptor, an optional embedded font stream
 * and a ToUnicode CMap. updateGlyphList(String) turns text into hex glyph codes and records each
 * glyph's code, width and character in glyphMap. updateGlyphList(PdfStream, PdfDict) instead hands
 * over an existing ToUnicode stream and width array, which getData parses and merges into the same
 * map. getData must run after all text is added, because getDescendantDict snapshots and sorts
 * glyphMap into glyphs, and both the widths array and the ToUnicode CMap are built from that
 * snapshot. The CMap parser reads range and single-code entries into a code-to-target map and can
 * pull in named CMap resources from the class path.
 */
package com.brinemex.pdfone.fonts;

import com.brinemex.pdfone.PdfArray;
import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfInteger;
import com.brinemex.pdfone.PdfMessages;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfNull;
import com.brinemex.pdfone.PdfStream;
import com.brinemex.pdfone.PdfString;
import com.brinemex.pdfone.graphics.PdfBrush;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * updateGlyphList, getDescendantDict and getToUnicodeCMAP are synchronized on the instance, while
 * getData, prepareWidths and createStream are not.
 */
final class Type0CidFont extends TtfFont {
    /**
     * Set by updateGlyphList(PdfStream, PdfDict); getData reads its width array only when
     * toUnicodeStream is also set.
     */
    private PdfDict cmapDict;

    /**
     * Loaded lazily by loadCMapResource and shared by every instance; its class loader is the one
     * used to find CMap resources.
     */
    static Class pdfDocumentClass;
    /**
     * ToUnicode data handed in from outside; getData parses it to find the character for each code
     * in cmapDict's width array. The local of the same name at the end of getData is the newly
     * generated CMap, not this field.
     */
    private PdfStream toUnicodeStream;

    /**
     * Keyed by a PdfInteger code; each value is an int[] of {code, width, character}. Both writers
     * check for an existing key first, so the first entry recorded for a code is kept.
     */
    private Hashtable glyphMap;

    /**
     * Sorted snapshot of glyphMap's values, rebuilt on each buildFontDescriptor call;
     * prepareWidths and getToUnicodeCMAP read it and need it filled beforehand.
     */
    private Object[] glyphs;

    Type0CidFont(final String resourceName, final int index, final int style)
            throws IOException, PdfException {
        super(resourceName, index, style);

        // Every constructor sets type to 4 after the superclass constructor and starts with an
        // empty glyph map.
        this.type = 4;
        this.glyphMap = new Hashtable();
    }

    Type0CidFont(final String resourceName, final int index, final int style,
            final long buildSubsetFonts) throws IOException, PdfException {
        super(resourceName, index, style, buildSubsetFonts);

        this.type = 4;
        this.glyphMap = new Hashtable();
    }

    Type0CidFont(final String fontCode, final int encoding, final int index,
            final int style) throws IOException, PdfException {
        super(fontCode, encoding, index, style);

        this.type = 4;
        this.glyphMap = new Hashtable();
    }

    Type0CidFont(final String fontCode, final int encoding, final int index,
            final int style, final byte embedMode) throws IOException,
            PdfException {
        super(fontCode, encoding, index, style, embedMode);

        this.type = 4;
        this.glyphMap = new Hashtable();
    }

    Type0CidFont(final String fontCode, final int encoding, final int index,
            final int style, final long buildSubsetFonts) throws IOException,
            PdfException {
        super(fontCode, encoding, index, style, buildSubsetFonts);

        this.type = 4;
        this.glyphMap = new Hashtable();
    }

    Type0CidFont(final String resourceName, final int index, final int style,
            final byte embedMode) throws IOException, PdfException {
        super(resourceName, index, style, embedMode);
        this.type = 4;
        this.glyphMap = new Hashtable();
    }

    Type0CidFont(final String resourceName, final int index, final int style,
            final byte embedMode, final long buildSubsetFonts)
            throws IOException, PdfException {
        super(resourceName, index, style, embedMode, buildSubsetFonts);
        this.type = 4;
        this.glyphMap = new Hashtable();
    }

    Type0CidFont(final String resourceName, final int encoding,
            final int index, final int style, final byte embedMode,
            final long buildSubsetFonts) throws IOException, PdfException {
        super(resourceName, encoding, index, style, embedMode,
                buildSubsetFonts);
        this.type = 4;
        this.glyphMap = new Hashtable();
    }

    /**
     * Fills the caller's map with the Type0 font entries, attaches the descendant font and the
     * generated ToUnicode stream, and first merges any externally supplied width array into
     * glyphMap so those codes appear in the widths and the CMap.
     */
    public void getData(final HashMap fontDict) throws IOException,
            PdfException {
        fontDict.put(new PdfName("Subtype"), new PdfName("Type0"));
        fontDict.put(new PdfName("BaseFont"), new PdfName(
                getBaseFontName()));
        fontDict.put(new PdfName("Encoding"), new PdfName(PdfException.g("")));

        // Both objects must be present; with only one of them nothing is merged.
        if ((this.toUnicodeStream != null) && (this.cmapDict != null)) {
            final HashMap pdfCIDMap = new HashMap();
            parseCMapBuffer(pdfCIDMap, this.toUnicodeStream.getBuffer());

            // The array must alternate a start code (PdfInteger) and a PdfArray of PdfInteger
            // widths, and the counter is advanced inside the loop to consume each pair in one
            // step.
            final PdfArray cidArray = (PdfArray) this.cmapDict.getMap().get(
                    new PdfName(""));
            if (cidArray != null) {
                for (int i = 0; i < cidArray.getList().size(); i++) {
                    int startCode = ((PdfInteger) cidArray.getList().get(i))
                            .getInt();
                    final PdfArray tempArray = (PdfArray) cidArray.getList()
                            .get(++i);
                    final int[] widths = new int[tempArray.getList().size()];
                    for (int j = 0; j < widths.length; j++) {
                        widths[j] = ((PdfInteger) tempArray.getList().get(j))
                                .getInt();
                        final PdfInteger key = new PdfInteger(startCode);
                        if ((int[]) this.glyphMap.get(key) == null) {
                            // a multi-code target keeps its first code, an unmapped code 0
                            final Object target = pdfCIDMap.get(new Integer(startCode));
                            final int ctg = target instanceof int[] ? ((int[]) target)[0]
                                    : target != null ? ((Integer) target).intValue() : 0;
                            this.glyphMap.put(key, new int[] { startCode,
                                    widths[j], ctg });
                        }
                        // Codes run on from the start code, so a pair 10, [500 600] records code
                        // 10 with width 500 and code 11 with width 600.
                        startCode++;
                    }
                }
            }
        }

        // Order matters: this call rebuilds glyphs from glyphMap, including the codes merged
        // above, and getToUnicodeCMAP below reads the same snapshot.
        final PdfDict descendantDict = getDescendantDict();

        if (descendantDict != null) {
            fontDict.put(new PdfName("DescendantFonts"), descendantDict);

            // Embed mode 0 makes createStream return null, in which case only the descriptor is
            // attached.
            final PdfStream cimgstream = createStream(getEmbedType());
            if (cimgstream != null) {
                final PdfDict fontDescDict = getFontDescriptor();

                fontDescDict.getMap().put(
                        new PdfName("FontName"),
                        new PdfName(getBaseFontName()));

                descendantDict.getMap().put(
                        new PdfName("Rubicon_Embedded"), cimgstream);
                descendantDict.getMap().put(
                        new PdfName("FontDescriptor"), fontDescDict);
            } else {
                final PdfDict fontDescDict = getFontDescriptor();
                fontDescDict.getMap().put(
                        new PdfName("FontName"),
                        new PdfName(getBaseFontName()));
                descendantDict.getMap().put(
                        new PdfName("FontDescriptor"), fontDescDict);
            }
        }

        // Null when glyphs is empty, and then no ToUnicode entry is written.
        final PdfStream toUnicodeStream = getToUnicodeCMAP();
        if (toUnicodeStream != null) {
            fontDict.put(
                    new PdfName("ToUnicode"),
                    toUnicodeStream);
        }

    }

    /**
     * Only stores the two objects; nothing is parsed until getData runs, and a later call replaces
     * both.
     */
    public synchronized void updateGlyphList(
            final PdfStream toUnicodeStream, final PdfDict cmapDict) {
        this.toUnicodeStream = toUnicodeStream;
        this.cmapDict = cmapDict;

    }

    /**
     * Builds a width list of alternating start codes and arrays of consecutive widths from the
     * sorted glyphs. For codes 3 (500), 4 (600), 7 (1000) and 9 (250) it returns 3, [500 600], 9,
     * [250]. Code 4 extends the run because it equals old + 1, code 7 is skipped, and code 9
     * closes the first run and opens a new one.
     */
    public ArrayList prepareWidths() {
        final ArrayList cidList = new ArrayList();
        ArrayList widthList = new ArrayList();

        int[] entry = null;
        int old = -2;
        for (int k = 0; k < this.glyphs.length; k++) {
            if (!PdfNull.isNull(this.glyphs[k])) {
                entry = (int[]) this.glyphs[k];
                // Widths of 1000 match the integer written alongside the width array in
                // getDescendantDict and are left out. Because old is not updated for them, the
                // glyph after one always starts a new run.
                if (entry[1] != 1000) {
                    final int cid = entry[0];
                    if (cid == (old + 1)) {
                        widthList
                                .add(new PdfInteger(entry[1]));
                        old = cid;
                        continue;
                    } else if (widthList.size() != 0) {
                        final PdfArray tempArray = new PdfArray(widthList);
                        cidList.add(tempArray);
                        widthList = new ArrayList();
                    }

                    cidList.add(new PdfInteger(cid));
                    widthList.add(new PdfInteger(entry[1]));
                    old = cid;
                }
            }
        }

        // The loop never closes the final run itself, so it is added here.
        if (widthList.size() != 0) {
            final PdfArray lastTempArray = new PdfArray(widthList);
            cidList.add(lastTempArray);
        }

        return cidList;
    }

    /**
     * Converts text to hex glyph codes in UTF-8 bytes and records each new glyph for later width,
     * CMap and embedding output. For each character the reader's metrics give the glyph id at
     * index 0 and the width at index 1.
     */
    public synchronized byte[] updateGlyphList(final String text)
            throws IOException, PdfException {
        final int length = text.length();
        char[] gids = new char[length];
        int[] metrics = null;
        byte[] theBytes = null;

        StringBuffer pdfString = new StringBuffer();
        int gidIndex = 0, ch = 0, gid = 0;

        try {
            for (int i = 0; i < length; i++) {

                ch = text.charAt(i);
                // Characters for which the reader returns no metrics are dropped from the output.
                metrics = ttfReader.getMacOrWinCharMetrics(ch);

                if (!PdfNull.isNull(metrics)) {
                    gid = metrics[0];
                    final PdfInteger key = new PdfInteger(gid);
                    // Only the first character seen for a glyph id is recorded, so if two
                    // characters share a glyph the ToUnicode CMap reports the earlier one.
                    if (!this.glyphMap.containsKey(key)) {
                        this.glyphMap.put(key,
                                new int[] { gid, metrics[1], ch });
                    }
                    gids[gidIndex++] = (char) gid;
                    // The output is hex text padded by toPaddedHex, not raw glyph bytes.
                    pdfString.append(toPaddedHex(gid));
                }
            }
            final String pString = pdfString.toString();
            theBytes = pString.getBytes("UTF-8");

        } catch (final UnsupportedEncodingException e) {
            // it cannot come here because we are using UTF-8 encoding
            // itself
            throw new PdfException(
                    PdfMessages
                            .getString(PdfException.g("")));
        }
        return theBytes;
    }

    /**
     * Rebuilds the sorted glyph snapshot, then builds the descendant CIDFontType2 dictionary from
     * it. Callers that read glyphs afterwards, such as getToUnicodeCMAP in getData, depend on this
     * call having run first.
     */
    public synchronized PdfDict getDescendantDict() {
        buildFontDescriptor();
        final HashMap descendantDictMap = new HashMap();
        descendantDictMap.put(
                new PdfName("Type"),
                new PdfName("Font"));

        descendantDictMap.put(new PdfName("Subtype"), new PdfName(
                "CIDFontType2"));

        descendantDictMap.put(new PdfName("BaseFont"), new PdfName(
                getBaseFontName()));

        descendantDictMap.put(new PdfName(""), new PdfName(
                PdfException.g("")));

        final HashMap sysInfoMap = new HashMap();
        sysInfoMap.put(new PdfName(PdfBrush.g("")),
                PdfInteger.DUMMY);
        sysInfoMap.put(
                new PdfName(PdfException.g("")),
                new PdfString(
                        PdfBrush.g("")));
        sysInfoMap.put(new PdfName(PdfException.g("")),
                new PdfString(PdfBrush.g("")));

        descendantDictMap.put(new PdfName("CIDSystemInfo"),
                new PdfDict(sysInfoMap));
        // prepareWidths leaves out every glyph whose width equals this 1000.
        descendantDictMap.put(new PdfName(""),
                new PdfInteger(1000));

        final ArrayList ctgArr = prepareWidths();
        // An empty list means every glyph has width 1000, and then no width array is written.
        if (ctgArr.size() != 0) {
            final PdfArray widthArray = new PdfArray(ctgArr);
            descendantDictMap.put(new PdfName(""),
                    widthArray);
        }
        return new PdfDict(descendantDictMap);
    }

    /**
     * Writes a CMap mapping each recorded code to its character from glyphs, as built by the last
     * buildFontDescriptor call.
     */
    public synchronized PdfStream getToUnicodeCMAP() {
        if (this.glyphs.length == 0) {
            return null;
        }

        // glyphs is sorted ascending, so its first and last entries give the lowest and highest
        // codes for the header range.
        final StringBuffer cmapStringBuffer = new StringBuffer(PdfBrush.g("")
                + toHex4(((int[]) this.glyphs[0])[0])
                + toHex4(((int[]) this.glyphs[this.glyphs.length - 1])[0])
                + PdfException.g("") + PdfBrush.g(""));

        int count = 0;
        int charNo = 0;
        while (charNo < this.glyphs.length) {
            if (count == 0) {
                if (charNo != 0) {
                    cmapStringBuffer.append(PdfException.g(""));
                }

                // entries are written in blocks of at most 100
                count = Math.min(100, this.glyphs.length - charNo);
                // With 250 glyphs the block counts written are 100, 100 and 50, and each block
                // after the first is preceded by a closing string for the previous one.
                cmapStringBuffer.append(count + PdfBrush.g(""));
            }

            count--;

            final int[] entry = (int[]) this.glyphs[charNo];

            // Start and end are the same code, so each line maps exactly one code to the character
            // in entry[2].
            final String hex1 = toHex4(entry[0]);
            final String hex2 = toHex4(entry[0]);
            final String hex3 = toHex4(entry[2]);

            cmapStringBuffer.append(hex1).append(hex2).append(hex3)
                    .append(PdfException.g(""));

            charNo++;
        }

        cmapStringBuffer.append(PdfBrush.g(""));

        // Encoded with the platform default charset.
        final byte[] chars = cmapStringBuffer.toString().getBytes();
        return new PdfStream(new PdfDict(new HashMap()), (ByteBuffer
                .wrap(chars)));
    }

    /**
     * Lower-case hex with a prefix cut from a string constant so that shorter numbers keep more of
     * it. For 0x1a (two digits) the first three characters are kept. Values must have at most five
     * hex digits, or the substring length turns negative and throws.
     */
    private static String toHex4(final int dec) {
        final String hex = Integer.toHexString(dec);
        return PdfException.g("").substring(0, 5 - hex.length()) + hex
                + PdfBrush.g("");
    }

    /**
     * Hex of one, two or three digits gets a prefix from a string constant chosen by its length.
     * Four or more digits are returned unchanged.
     */
    private String toPaddedHex(final int gid) {
        String hex = Integer.toHexString(gid);
        switch (hex.length()) {
        case 1:
            return PdfBrush.g("") + hex;
        case 2:
            return PdfException.g("") + hex;
        case 3:
            return PdfBrush.g("") + hex;
        default:
            return hex;
        }
    }

    /**
     * Reads a CMap line by line into gidCid, mapping each source code to an Integer or, for
     * multi-code targets, an int[]. Lines matching the first marker group open a block of range
     * entries and lines matching the second open a block of single-code entries.
     */
    private void parseCMap(final InputStream stream, final HashMap gidCid)
            throws PdfException {
        if (stream == null) {
            return;
        }

        final BufferedReader reader = new BufferedReader(
                new InputStreamReader(stream));

        try {

            int charCount = 0, count = 0;

            String line = reader.readLine();
            StringTokenizer tokenizer;

            while (line != null) {
                // A line starting with this marker and also containing both further markers names
                // another CMap to load.
                if (line.startsWith(PdfException.g(""))) {
                    if ((line.indexOf(PdfException.g("")) != -1)
                            && (line.indexOf(PdfBrush.g("")) != -1)) {
                        tokenizer = new StringTokenizer(line);
                        if (tokenizer.countTokens() == 3) {
                            // the name is the third token
                            tokenizer.nextToken();
                            tokenizer.nextToken();

                            // A token starting with this marker is taken as delimited, so its
                            // first and last characters are dropped.
                            String registryString = tokenizer.nextToken();
                            if (registryString.startsWith(PdfException.g(""))) {
                                registryString = registryString.substring(
                                        1, registryString
                                                .length()
                                                - 1);
                            }
                            // The named CMap is parsed into the same map, and later puts overwrite
                            // earlier ones for the same code.
                            loadCMapResource(registryString, gidCid);

                        }
                    }

                } else if ((line.indexOf(PdfBrush.g("")) != -1)
                        || (line.indexOf(PdfException.g("")) != -1)
                        || (line.indexOf(PdfBrush.g("")) != -1)) {
                    tokenizer = new StringTokenizer(line);
                    // The first token is the number of entry lines that follow.
                    charCount = (Integer.parseInt(tokenizer.nextToken()));

                    count = 0;
                    while (count < charCount) {
                        line = reader.readLine();
                        if (line != null) {
                            if (!line.startsWith(PdfBrush.g(""))) {
                                final int commentIndex = line
                                        .indexOf(PdfException.g(""));
                                if (commentIndex != -1) {
                                    line = line.substring(0, commentIndex);
                                }
                                // Range entries need three tokens, and normalizeTokens separates
                                // tokens that are written back to back.
                                line = normalizeTokens(line, 3);
                                parseBfRange(line, gidCid);
                            } else {
                                // such lines are not counted
                                charCount++;
                            }
                        } else {
                            // The stream ended before the announced number of entries.
                            throw new PdfException(PdfMessages.getString(
                                    PdfException.g("")));
                        }
                        count++;
                    }
                } else if ((line.indexOf(PdfBrush.g("")) != -1)
                        || (line.indexOf(PdfException.g("")) != -1)
                        || (line.indexOf(PdfBrush.g("")) != -1)) {
                    tokenizer = new StringTokenizer(line);

                    charCount = (Integer.parseInt(tokenizer.nextToken()));

                    count = 0;
                    while (count < charCount) {
                        line = reader.readLine();
                        if (line != null) {
                            if (!line.startsWith(PdfBrush.g(""))) {
                                final int commentIndex = line
                                        .indexOf(PdfException.g(""));
                                if (commentIndex != -1) {
                                    line = line.substring(0, commentIndex);
                                }
                                // Single-code entries need two tokens.
                                line = normalizeTokens(line, 2);
                                parseBfChar(line, gidCid);
                            } else {
                                // such lines are not counted
                                charCount++;
                            }
                        } else {
                            throw new PdfException(PdfMessages.getString(
                                    PdfException.g("")));
                        }

                        count++;
                    }
                }
                line = reader.readLine();
            }
        } catch (final Exception e) {
            // Any failure, including one in a nested CMap, empties the whole map so no partial
            // table is left behind.
            gidCid.clear();
            throw new PdfException(PdfMessages
                    .getString(PdfBrush.g("")));
        }

    }

    /**
     * Both paths read the buffer's whole capacity from index 0, regardless of its position and
     * limit. The backing array is used directly only when it is accessible and writable, and
     * otherwise the bytes are copied with absolute gets.
     */
    private void parseCMapBuffer(final HashMap cidGID, final ByteBuffer buffer)
            throws PdfException {
        byte[] data = null;
        if (buffer.hasArray() && !buffer.isReadOnly()) {
            data = buffer.array();
        } else {
            data = new byte[buffer.capacity()];
            for (int i = 0; i < buffer.capacity(); i++) {
                data[i] = buffer.get(i);
            }
        }
        final ByteArrayInputStream cmapInputStream = new ByteArrayInputStream(
                data);
        parseCMap(cmapInputStream, cidGID);
    }

    private void loadCMapResource(final String cmapName, final HashMap gidCid)
            throws PdfException {
        InputStream stream = null;
        try {
            // The resource path is a string constant followed by the CMap name, resolved through
            // PdfDocument's class loader.
            final String resourceName = PdfBrush.g("") + cmapName;
            if (pdfDocumentClass == null) {
                pdfDocumentClass = loadClass("com.brinemex.pdfone.PdfDocument");
            }
            final ClassLoader currentClassLoader = pdfDocumentClass.getClassLoader();

            stream = currentClassLoader.getResourceAsStream(resourceName);
            if (stream == null) {
                throw new PdfException(
                        PdfMessages
                                .getString(PdfException.g(""))
                                + PdfBrush.g("") + cmapName);
            }
            parseCMap(stream, gidCid);
        } catch (final PdfException be) {
            throw be;
        } catch (final Exception e) {
            throw new PdfException(
                    PdfMessages
                            .getString(PdfException.g("")));
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (final IOException e) {
                    // close failures are ignored
                }
            }
        }
    }

    /**
     * Parses one range line of begin code, end code and target into gidCid. Codes are hex when
     * they start with the marker and decimal otherwise.
     */
    private void parseBfRange(final String val, final HashMap gidCid)
            throws PdfException {
        try {
            final StringTokenizer bfrTokenizer = new StringTokenizer(val);
            int mi = 0, mx = 0;
            int destCode = 0;
            String beginStr = bfrTokenizer.nextToken();
            if (beginStr.startsWith(PdfBrush.g(""))) {
                beginStr = beginStr.substring(1, beginStr.length() - 1);
                mi = Integer.parseInt(beginStr, 16);
            } else {
                mi = Integer.parseInt(beginStr);
            }

            String endStr = bfrTokenizer.nextToken();
            if (endStr.startsWith(PdfException.g(""))) {
                endStr = endStr.substring(1, endStr.length() - 1);
                mx = Integer.parseInt(endStr, 16);
            } else {
                mx = Integer.parseInt(endStr);
            }

            final String dollarString = bfrTokenizer.nextToken();

            ArrayList codes = null;
            if (dollarString.startsWith("")) {
                String nextString = bfrTokenizer.nextToken();
                codes = new ArrayList();
                while (!nextString.startsWith("")) {
                    // Targets longer than four hex digits are split into 4-digit groups and stored
                    // as an int[]; shorter ones become one Integer.
                    if (nextString.startsWith(PdfBrush.g(""))) {
                        nextString = nextString.substring(1,
                                nextString.length() - 1);
                        if (nextString.length() > 4) {
                            final ArrayList list = splitHex4(nextString);
                            final int[] result = new int[list.size()];
                            int i = 0;
                            for (int j = 0; j < list.size(); i++, j++) {
                                final String number = (String) list.get(j);
                                result[i] = Integer.parseInt(number, 16);
                            }
                            codes.add(result);
                        } else {
                            codes.add(new Integer(Integer.parseInt(nextString,
                                    16)));
                        }

                    } else {
                        codes.add(new Integer(
                                Integer.parseInt(nextString)));
                    }
                    nextString = bfrTokenizer.nextToken();
                }
            } else if (dollarString.startsWith(PdfException.g(""))) {
                destCode = Integer.parseInt(
                        dollarString.substring(1, dollarString.length() - 1),
                        16);
            } else {
                destCode = Integer.parseInt(dollarString);
            }

            if (codes == null) {
                // The span is computed in long so values near the int limits cannot overflow. A
                // span above 0xFFFF throws and surfaces as a PdfException from the catch below.
                if ((long) mx - (long) mi > 0xFFFF) {
                    throw new IllegalArgumentException();
                }
                int currCode = mi;
                if (currCode == mx) {
                    gidCid.put(new Integer(currCode), new Integer(destCode));
                } else {
                    // Consecutive codes get consecutive targets, so begin 0x10, end 0x12 and
                    // target 0x41 map 16, 17 and 18 to 0x41, 0x42 and 0x43. The break before the
                    // increment stops currCode wrapping when mx is Integer.MAX_VALUE. If begin
                    // exceeds end, nothing is stored.
                    while (currCode <= mx) {
                        gidCid.put(new Integer(currCode), new Integer(destCode));

                        if (currCode == mx) {
                            break;
                        }
                        currCode++;
                        destCode++;
                    }
                }
            } else {
                // In the array form, code mi takes the first collected target, mi + 1 the second
                // and so on, and the end code is not consulted.
                final int index = codes.size();

                int sc = mi;
                for (int count = 0; count < index;) {
                    final Object tempObj = codes.get(count++);
                    gidCid.put(new Integer(sc), tempObj);
                    sc++;
                }
            }
        } catch (final Exception e) {
            throw new PdfException(
                    PdfMessages.getString(
                            PdfBrush.g("")));
        }
    }

    /**
     * Parses one single-code line into gidCid. A target of eight hex digits such as 00410042
     * becomes the int[] {0x41, 0x42}, and four or fewer digits become one Integer.
     */
    private void parseBfChar(final String val, final HashMap gidCid)
            throws PdfException {
        try {
            final StringTokenizer bfrTokenizer = new StringTokenizer(val);
            String token = bfrTokenizer.nextToken();
            int code = 0;
            if (token.startsWith(PdfException.g(""))) {
                token = token.substring(1, token.length() - 1);
                code = Integer.parseInt(token, 16);
            } else {
                code = Integer.parseInt(token);
            }
            token = bfrTokenizer.nextToken();
            if (token.startsWith(PdfBrush.g(""))) {
                token = token.substring(1, token.length() - 1);
                if (token.length() > 4) {
                    final ArrayList list = splitHex4(token);
                    final int[] result = new int[list.size()];
                    int count = 0;
                    for (int i = 0; i < list.size(); i++, count++) {
                        final String number = (String) list.get(i);
                        result[count] = Integer.parseInt(number, 16);
                    }
                    gidCid.put(new Integer(code), result);
                } else {
                    final int gid = Integer.parseInt(token, 16);
                    gidCid.put(new Integer(code), new Integer(gid));
                }
            } else {
                final int gid = Integer.parseInt(token);
                gidCid.put(new Integer(code), new Integer(gid));
            }
        } catch (final Exception e) {
            throw new PdfException(
                    PdfMessages.getString(PdfException.g("")));
        }
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError with the original exception as its
     * cause.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (final ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Replaces glyphs with a fresh array of glyphMap's values sorted by code, so entries added
     * after this call appear only after the next call.
     */
    private void buildFontDescriptor() {
        this.glyphs = this.glyphMap.values().toArray();

        Arrays.sort(this.glyphs, new Comparator() {
            public int compare(Object a, Object b) {
                int a1 = ((int[]) a)[0];
                int b1 = ((int[]) b)[0];
                // Compares instead of subtracting, so large or negative codes cannot overflow the
                // result.
                if (a1 < b1)
                    return -1;
                else if (a1 == b1)
                    return 0;
                else
                    return 1;
            }
        });

    }

    /**
     * Mode 0 means no embedding and returns null; otherwise the reader builds the stream from the
     * whole glyph map.
     */
    public PdfStream createStream(byte mode) throws IOException, PdfException {
        PdfStream stream = null;

        if (mode == 0)
            return stream;

        stream = ttfReader.createStream(mode, this.glyphMap);
        return stream;
    }

    /**
     * Releases nothing of its own; glyphMap and glyphs are left as they are.
     */
    public void dispose() throws IOException {
        super.dispose();

    }

    /**
     * Cuts a hex string into 4-character groups. For a 9-character value it yields two full
     * groups, and the trailing single character is then padded on the right with a string constant
     * three times. The input must have at least four characters, and callers pass only longer
     * ones.
     */
    private static ArrayList splitHex4(final String value) {
        ArrayList retArray = new ArrayList();
        String temp = "";
        int start = 0, end = 4;
        do {
            temp = value.substring(start, end);
            start += 4;
            retArray.add(temp);
            end += 4;
        } while (start < value.length() && end <= value.length());

        // A leftover shorter than four characters is padded up to a full group.
        if (start < value.length()) {
            temp = value.substring(start);
            if (temp.length() < 4) {
                final int diff = 4 - temp.length();
                String tempZeroes = temp;
                for (int i = 0; i < diff; i++) {
                    tempZeroes = tempZeroes + PdfException.g("");
                }
                temp = tempZeroes;
            }
            retArray.add(temp);
        }
        return retArray;
    }

    /**
     * When the line does not already split into requiredTokens tokens, a separator from a string
     * constant is inserted before every '<' not at the start, then after every '>' not at the end.
     * For <a><b> the first pass gives <a>, the separator, then <b>.
     */
    private static String normalizeTokens(String value, int requiredTokens) {
        StringTokenizer tokenizer = new StringTokenizer(value);
        if ((tokenizer.countTokens()) != requiredTokens) {
            StringBuffer normalizedBuffer = new StringBuffer();

            int start = 0, end = 0;
            char startToken = '<';
            char endToken = '>';

            start = value.indexOf(startToken);
            while (start != -1) {
                if (start != 0) {
                    normalizedBuffer.append(value.substring(end, start));
                    normalizedBuffer.append(PdfBrush.g(""));
                    end = start;
                }
                start = value.indexOf(startToken, start + 1);
            }

            normalizedBuffer.append(value.substring(end));
            value = normalizedBuffer.toString();
            // An end past the length clears the whole buffer, so it can be reused for the second
            // pass.
            normalizedBuffer.delete(0, normalizedBuffer.capacity());

            start = value.indexOf(endToken);
            end = 0;

            while (true) {
                if (start != -1) {
                    if (start != (value.length() - 1)) {
                        normalizedBuffer.append(value.substring(end, start + 1));
                        normalizedBuffer.append(PdfException.g(""));
                        end = start + 1;
                    } else {
                        normalizedBuffer.append(value.substring(end));
                        end = start + 1;
                        break;
                    }
                    start = value.indexOf(endToken, start + 1);
                } else {
                    break;
                }
            }

            // Text after the last '>' is kept as is.
            if (end < value.length()) {
                normalizedBuffer.append(value.substring(end));
            }
            value = normalizedBuffer.toString();
        }
        return value;
    }

    /**
     * The Hashtable copy is shallow, so the int[] entries are shared, but glyphs added to one font
     * do not enter the other's map. glyphs, cmapDict and toUnicodeStream are shared until the next
     * buildFontDescriptor or updateGlyphList call replaces them.
     */
    public Object clone() {
        Type0CidFont newInstance = (Type0CidFont) super.clone();
        newInstance.glyphMap = (Hashtable) this.glyphMap.clone();
        return newInstance;
    }

}

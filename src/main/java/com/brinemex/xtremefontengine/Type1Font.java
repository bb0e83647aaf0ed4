/*
 * Parses a Type 1 font, either plain or with a 6-byte binary segment header, into maps of font
 * information, private hinting values, decrypted subroutines and decrypted glyph programs, and can
 * rebuild a reduced font stream holding only requested glyphs. verifyPfb must run first, because
 * it stores the reader that getStreamforEmbedding later rereads from the start. readPFBData fills
 * the maps and keeps the still-encrypted subroutine bytes that the rebuilt stream writes back out.
 * The accessors read back from those maps. Glyph name and code lookups go through the parsed
 * encoding vector or a bundled properties resource. The outline methods hand decrypted glyph data
 * to GlyphOutlineBuilder and return a Java2D path, which is scaled, sheared for italics, or
 * replaced by placeholder text in evaluation mode.
 */
package com.brinemex.xtremefontengine;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

import net.sf.retrotranslator.runtime.java.lang._String;
import net.sf.retrotranslator.runtime.java.util.FormatterClosedException_;

/**
 * Holds all parsed state of one font; every map and list is filled in place by readPFBData and
 * emptied by close, so an instance describes one font at a time.
 */
class Type1Font extends Type1Handler implements IType1PFB {
    /**
     * Entries from the clear-text font information part, such as version, notice, weight,
     * fixed-pitch flag, italic angle and underline metrics. Values are String, Double, Integer or
     * Boolean depending on which branch of readPFBData stored them.
     */
    HashMap<String, Object> fontInfo = new HashMap();
    /**
     * Cached result of getUnits_per_em; only meaningful once unitsPerEmCached is true.
     */
    private int unitsPerEm;
    /**
     * Set after the first getUnits_per_em call, so the font matrix is read only once; later
     * changes to the matrix are not picked up.
     */
    private boolean unitsPerEmCached;
    private FontType fontType;
    private Method[] methodCache;
    /**
     * Reader over the whole font file, assigned by verifyPfb and reread from position 0 by
     * getStreamforEmbedding; close closes it.
     */
    private FontDataReader source;
    /**
     * Six matrix numbers filled in place by readPFBData; fontDict keeps a reference to this same
     * array, not a copy.
     */
    Double[] fontMatrixArray;
    /**
     * Four bounding-box numbers, filled in place like fontMatrixArray and stored by reference in
     * fontDict.
     */
    Double[] fontBBox;
    /**
     * Entries from the top-level font dictionary: encoding (either the glyphNames array or a
     * String), matrix, bounding box, unique id and stroke width.
     */
    HashMap<String, Object> fontDict;
    /**
     * Entries parsed from the decrypted private part: blue zones, stem widths, flags and integers,
     * plus generic name to value-string pairs.
     */
    HashMap<String, Object> privateDict;
    /**
     * Glyph name to its program bytes after the per-glyph decryption; a name that appears twice
     * keeps the last one read.
     */
    Map<String, byte[]> charStrings;
    /**
     * Glyph-code mapping loaded lazily from a bundled resource by the lookup methods; each lookup
     * loads the resource again into this same object.
     */
    Properties properties;
    /**
     * Snapshot of charStrings keys in HashMap iteration order, built only in evaluation mode to
     * pick the restricted half.
     */
    List<String> keyList;
    /**
     * Glyph names whose outlines are replaced by placeholder text while
     * XtremeFontEngine.isEnabled() is true.
     */
    ArrayList<String> specialGlyphNames;
    /**
     * Decrypted subroutines, indexed by their number in the font; GlyphOutlineBuilder receives
     * this list.
     */
    ArrayList<byte[]> subrs;
    /**
     * The same subroutines before the per-subroutine decryption, kept so getStreamforEmbedding can
     * write them back unchanged; index i matches subrs index i.
     */
    ArrayList<byte[]> subrsEncrypted;
    /**
     * Encoding vector of 256 slots, character code to glyph name; slots the font never assigns
     * stay null.
     */
    String[] glyphNames;
    /**
     * Second whitespace-separated token of the header line matched in readPFBData.
     */
    String fontNameToken;
    int reservedIndex;
    /**
     * Length of the clear-text part of the last rebuilt stream, including the newline written
     * after it.
     */
    long embedStreamLength1;
    /**
     * Length of the encrypted part of the last rebuilt stream, with the 6 header bytes subtracted
     * when the source had them.
     */
    long embedStreamLength2;
    long embedStreamOffset;


    /**
     * Collections start empty; glyphNames is sized for the 256 single-byte codes, the matrix for 6
     * numbers and the box for 4.
     */
    Type1Font() {
        this.fontDict = new HashMap();
        this.privateDict = new HashMap();
        this.charStrings = new HashMap();
        this.keyList = new ArrayList();
        this.specialGlyphNames = new ArrayList();
        this.subrs = new ArrayList();
        this.subrsEncrypted = new ArrayList();
        this.glyphNames = new String[256];
        this.fontMatrixArray = new Double[6];
        this.fontBBox = new Double[4];
    }


    /**
     * Reads one line from a byte stream, accepting LF, CR or CR LF as the end; each byte becomes
     * one char without charset decoding, so bytes above 127 map straight to chars 128 to 255.
     */
    public static String gtReadLine(DataInputStream in) throws IOException {
        boolean done = false;
        int c = -1;
        StringBuffer buf = new StringBuffer();
        while (!done) {
            c = in.read();
            switch (c) {
                case 13:
                    done = true;
                    // Peeks one byte after CR; this needs a stream that supports mark, such as the
                    // DataInputStream over a ByteArrayInputStream used here.
                    in.mark(1); // Eat "\r\n"
                    if (in.read() == 10)
                        break;
                    // The byte after CR was not LF, so it is put back for the next read; a lone CR
                    // at end of input works the same way.
                    in.reset();
                    break;

                case 10:
                case -1:
                    done = true;
                    break;

                default:
                    buf.append((char) c);
                    break;
            }
        }
        // Null is returned only at end of input with nothing read; an empty line before more data
        // returns an empty string.
        if (c == -1 && buf.length() == 0)
            return null;

        return buf.toString();
    }



    /**
     * Rebuilds the font so that it keeps all subroutines but only the glyphs named in
     * listOfGlyphNames, in that order. The file is split into clear text, encrypted body and
     * trailer; the body is decrypted, rewritten, and encrypted again. Requires verifyPfb to have
     * set source and readPFBData to have filled subrsEncrypted. Returns null when the file is
     * neither a segmented binary file nor starts with a recognised first line. Also sets
     * embedStreamLength1 and embedStreamLength2.
     */
    public byte[] getStreamforEmbedding(boolean embeddedType, List<String> listOfGlyphNames) throws XFEException, IOException {

        boolean check = false;
        source.seek(0);
        int i1 = source.read();
        int i2 = source.read();

        // A file beginning with bytes 0x80 0x01 carries a 6-byte segment header before its clear
        // text.
        if (i1 == 0x80 && i2 == 0x01 ) {
            check=true;
        }
        source.seek(0);
        String line = source.readLine();
        // Otherwise the first text line must contain one of two marker strings for the file to be
        // processed.
        if (line.indexOf(_String.g(""))!= -1 || line.indexOf(FormatterClosedException_.g(""))!= -1 ) {
            check=true;
        }
        if (check) {
            int segmentCount = 0;

            source.seek(0);
            i1 = source.read();
            i2 = source.read();
            // segmentCount is both the number of header bytes to copy and the number of leading
            // body bytes left out of decryption and re-encryption.
            if (i1 == 0x80 && i2 == 0x01 ) {
                segmentCount = 6;
            }

            source.seek(0);
            byte[] header = new byte[6];
            if (segmentCount > 0) {
                for (int k = 0; k < header.length; k++) {
                    header[k] = source.readByte();
                }
                // Moves past the header so the line reads below start at the clear text.
                source.seek(6);
            }

            String asciiPartString = source.readLine();
            String str = asciiPartString;

            // Joins clear-text lines, with a separator between them, until the accumulated text
            // ends with the marker that closes the clear part.
            while(!asciiPartString.endsWith(_String.g(""))) {
                str = str + FormatterClosedException_.g("");
                str = str + source.readLine();
                asciiPartString = str;
            }

            byte[] ascii = asciiPartString.getBytes();
            
            // append ascii part
            byte[] b1 = new byte[segmentCount + ascii.length];

            for (int m = 0; m < header.length; m++) {
                b1[m] = header[m];
            }
            for (int m = segmentCount; m < ascii.length+segmentCount; m++) {
                b1[m] = ascii[m-segmentCount];
            }

            // The +1 counts the single newline written after the clear text in the output file.
            embedStreamLength1 = ascii.length+1;
            // Cipher state: plain = cipher XOR (key >> 8), then key = ((cipher + key) * c1 + c2)
            // kept to 16 bits; key starts at 55665 for the whole body.
            int key = 55665;
            int c1 = 52845;
            int c2 = 22719;
            int r = 4330;
            boolean isPresent = true;
            // pos1 is where the encrypted body begins, right after the clear text.
            long pos1 = source.getFilePointer();
            try {
                // Scans forward for a line starting with the end marker; readLine returns null at
                // end of file, and the resulting NullPointerException is how a missing marker is
                // detected.
                while (!asciiPartString.startsWith(_String.g(""))) {
                    asciiPartString = source.readLine();
                }
            } catch (NullPointerException npe) {
                String npeMessage = npe.getMessage();
                isPresent = false;
            }
            long pos2 = 0;
            if (isPresent) {
                // With the marker found, pos2 steps back over that line plus a further fixed 519
                // bytes; without it, the body runs to end of file.
                pos2 = source.getFilePointer() - ((asciiPartString.length() + 1) + 519);
            } else {
                pos2 = source.getFilePointer();
            }

            // trailing part after the encrypted portion, copied unchanged
            byte[] trailer = new byte[(int) (source.length() - pos2) + 1];
            source.seek(pos2 - 1);
            for (int t = 0; t < trailer.length; t++) {
                trailer[t] = source.readByte();
            }

            // Body bytes between pos1 and pos2.
            byte[] origarray = new byte[(int)(pos2-pos1)];

            source.seek(pos1);
            source.read(origarray);

            int[] arr2Int = new int[origarray.length];
            byte[] arr2Bytes = new byte[origarray.length];
            source.seek(pos1);
            byte[] segment = new byte[6];

            for (int k = 0; k < segmentCount; k++) {
                segment[k] = source.readByte();
            }
            source.seek(pos1);

            // Bytes are read as ints 0 to 255, so the XOR and key arithmetic below never see a
            // sign-extended value.
            for (int a = 0; a < (int)(pos2 - pos1); a++) {
                arr2Int[a] = source.read();
            }
            // decrypt the encrypted portion
            key = 55665;
            // Bytes before segmentCount stay zero in arr2Bytes and do not advance the key; the key
            // is driven by cipher bytes, so decryption works left to right in one pass.
            for (int u = segmentCount; u < arr2Int.length; u++) {
                arr2Bytes[u] = (byte) (0x00FF & (arr2Int[u] ^ (key >> 8)));
                key = (((arr2Int[u] + key) * c1 + c2) & ((1 << 16) - 1));

            }

            // The decrypted body is wrapped in an in-memory reader so it can be scanned by line
            // and by byte.
            FontDataReader eexec_decoded = new FontByteReader(arr2Bytes);
            eexec_decoded.seek(0);

            byte[] decodedfiller = new byte[segmentCount];
            if(segmentCount > 0) {
                for (int l = 0; l < decodedfiller.length; l++) {
                    decodedfiller[l] = eexec_decoded.readByte();
                }
                // With a segment header, decoding effectively starts 6 bytes in, matching the
                // bytes that were not decrypted.
                eexec_decoded.seek(6);
            }

            line = eexec_decoded.readLine();
            long lineLength = 0;
            String subrLine = null;
            ByteArrayOutputStream byteResult = new ByteArrayOutputStream();
            // Joins decrypted lines up to the first one containing either marker; this leading
            // text, line1, is copied verbatim to the output.
            while (!line.contains(FormatterClosedException_.g("")) && !line.contains(_String.g(""))) {
                line =  line + FormatterClosedException_.g("");
                lineLength = eexec_decoded.getFilePointer();
                line = line+eexec_decoded.readLine();
            }

            String line1 = line;
            // The line after line1 is read and not copied.
            eexec_decoded.readLine();

            ByteArrayOutputStream subroutinesStream = new ByteArrayOutputStream();

            // rebuild the subroutine entries from the stored encrypted data
            if (line.contains(_String.g(""))) {

                subrLine = line;

                for (int i = 0;  i < subrsEncrypted.size(); i++) {

                    subroutinesStream.write('d');
                    subroutinesStream.write('u');
                    subroutinesStream.write('p');
                    subroutinesStream.write(' ');
                    subroutinesStream.write(String.valueOf(i).getBytes());
                    subroutinesStream.write(' ');
                    // The length is the byte count of the stored subroutine, so it always matches
                    // the bytes written after RD.
                    subroutinesStream.write(String.valueOf(subrsEncrypted.get(i).length).getBytes());
                    subroutinesStream.write(' ');

                    subroutinesStream.write('R');
                    subroutinesStream.write('D');
                    subroutinesStream.write(' ');

                    int a1 = 0;
                    while (a1 < subrsEncrypted.get(i).length)
                    {
                        subroutinesStream.write(subrsEncrypted.get(i)[a1++]);
                    }

                    subroutinesStream.write(' ');
                    subroutinesStream.write('N');
                    subroutinesStream.write('P');
                    subroutinesStream.write('\n');

                }

                subroutinesStream.write('N');
                subroutinesStream.write('D');

            }

            byte[] skippedLines = new byte[6];
            line = "";
            // Skips decrypted lines until one contains the marker that opens the glyph section;
            // that line, clrToLine, is copied and its skipped predecessors are dropped.
            while (!line.contains(FormatterClosedException_.g(""))) {
                line = eexec_decoded.readLine();
            }
            String clrToLine = line;

            Map<String, int[]> charDataMap = new HashMap<>();
            Map<String, int[]> exeCharData = new HashMap<>();
            long offset = 0;

            // Walks the glyph section. offset marks where each step started, so a failed test can
            // seek back; a step that finds neither "end" nor '/' has used one byte, so the scan
            // advances one byte per step.
            while (true) {

                offset = eexec_decoded.getFilePointer();

                // Reaching the text "end" at the current position means every glyph entry has been
                // collected and the output can be built.
                if ((eexec_decoded.read() == 'e') && (eexec_decoded.read() == 'n') && (eexec_decoded.read() == 'd')) {
                    // keep only the requested glyphs
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    // Glyphs are written in request order; names not present in the font are
                    // skipped, and a name requested twice is written twice.
                    for (int kl = 0; kl < listOfGlyphNames.size(); kl++) {
                        String glyph = listOfGlyphNames.get(kl);

                        if(charDataMap.containsKey(glyph)){
                            exeCharData.put(glyph, charDataMap.get(glyph));
                            byteStream.write('/');
                            byteStream.write(glyph.getBytes());
                            byteStream.write(' ');
                            // Each entry is rewritten as "/<name> <length> RD <bytes> ND" with the
                            // original, still glyph-encrypted bytes.
                            byteStream.write(Integer.toString(charDataMap.get(glyph).length).getBytes());
                            byteStream.write(' ');

                            byteStream.write('R');
                            byteStream.write('D');
                            byteStream.write(' ');
                            int a1 = 0;
                            while (a1 < charDataMap.get(glyph).length) {
                                byteStream.write(charDataMap.get(glyph)[a1++]);
                            }
                            byteStream.write(' ');
                            byteStream.write('N');
                            byteStream.write('D');
                            byteStream.write('\n');

                        }

                    }
                    byteStream.close();

                    // Everything from the "end" text to the end of the decrypted body is kept as
                    // is.
                    eexec_decoded.seek(offset);
                    byte[] rest = new byte[(int) eexec_decoded.length() - (int) offset];
                    eexec_decoded.read(rest);

                    // clrToLine gets a marker appended before it is written.
                    clrToLine = (new StringBuilder(String.valueOf(clrToLine))).append(_String.g("")).toString();
                    // The rebuilt decrypted body is first assembled in a temporary file, because
                    // its length is needed and it is reread byte by byte for re-encryption.
                    File asciiFile = File.createTempFile(FormatterClosedException_.g(""), _String.g(""));
                    RandomAccessFile raf = new RandomAccessFile(asciiFile, FormatterClosedException_.g(""));

                    raf.write(line1.getBytes());
                    raf.write(new byte[]{'\n'});
                    raf.write(subroutinesStream.toByteArray());
                    raf.write(new byte[]{'\n'});

                    raf.write(clrToLine.getBytes());

                    raf.write(byteStream.toByteArray());
                    raf.write(rest);
                    // Length of the rebuilt body before encryption; encryption does not change its
                    // size, except that the 6 header bytes are excluded.
                    this.embedStreamLength2 = raf.length();
                    if(segmentCount>=6)
                        embedStreamLength2 = embedStreamLength2-6;

                    int[] array = new int[(int) raf.length()];

                    File file = File.createTempFile(_String.g(""), FormatterClosedException_.g(""));
                    RandomAccessFile asciiFile3 = new RandomAccessFile(file, _String.g(""));

                    raf.seek(0);
                    // The second file receives the clear text, a newline, the re-encrypted body
                    // and then the trailer, which becomes the returned byte array.
                    asciiFile3.write(ascii);
                    asciiFile3.write('\n');

                    // re-encrypt the rebuilt portion
                    key = 55665;
                    // Re-encryption restarts the key at 55665 and feeds each new cipher byte into
                    // the key, mirroring the decryption above; the & 255 undoes the sign extension
                    // from the byte cast.
                    for (int x = segmentCount; x < raf.length(); x++) {
                        int cipher = (byte) raf.read();
                        array[x] = (cipher ^ (key >> 8)) & 255;
                        key = (((array[x] + key) * c1) + c2) & ((1 << 16) - 1);

                        asciiFile3.write(array[x]);

                    }

                    asciiFile3.write(trailer);

                    asciiFile3.close();

                    RandomAccessFile asciiFilePfb = new RandomAccessFile(file, FormatterClosedException_.g(""));
                    asciiFilePfb.seek(0);

                    byte[] asciiPfb = new byte[(int) asciiFilePfb.length()];

                    asciiFilePfb.read(asciiPfb, 0, (int) asciiFilePfb.length());
                    asciiFilePfb.close();
                    // Both temporary files are closed and deleted before returning, so only the
                    // in-memory copy remains.
                    raf.close();
                    asciiFile.delete();
                    file.delete();
                    return asciiPfb;
                }

                eexec_decoded.seek(offset);

                StringBuffer distillerBuffer = new StringBuffer();
                // A glyph entry starts with '/'; its name and length are read up to the next
                // spaces.
                if ((eexec_decoded.read()) == '/') {

                    int a = eexec_decoded.read();
                    while (a != ' ') {
                        distillerBuffer.append((char) a);
                        a = eexec_decoded.read();
                    }
                    a = eexec_decoded.read();

                    String abz = distillerBuffer.toString();
                    distillerBuffer.delete(0, distillerBuffer.length());

                    while (a != ' ') {
                        distillerBuffer.append((char) a);
                        a = eexec_decoded.read();
                    }
                    int charlength = Integer.parseInt(distillerBuffer.toString().trim());

                    // Skips the three bytes after the length so the read lands on the first data
                    // byte.
                    eexec_decoded.seek(eexec_decoded.getFilePointer() + 3);

                    // Rejects lengths that are negative or run past the body, so a malformed entry
                    // raises IOException instead of reading past the end.
                    if (charlength < 0 || charlength > eexec_decoded.length() - eexec_decoded.getFilePointer()) {
                        throw new IOException("Invalid glyph length: " + charlength);
                    }
                    int[] intdata = new int[charlength];

                    for (int index = 0; index < charlength; index++) {
                        intdata[index] = eexec_decoded.read();
                    }
                    // Glyph bytes are stored without decrypting them; a later entry with the same
                    // name replaces an earlier one.
                    charDataMap.put(abz, intdata);
                }
            }
        }
        return null;
    }

    /**
     * Writes the rebuilt font to f; a null file is rejected with XFEException before any work is
     * done.
     */
    public void getStreamforEmbedding(boolean embeddedType, List<String> listOfGlyphNames, File f) throws XFEException,
            IOException {
        if (f == null) {
            throw new XFEException();
        }
        byte[] data = getStreamforEmbedding(embeddedType, listOfGlyphNames);
        new FileOutputStream(f).write(data);
    }

    /**
     * Stores sourceFile as the reader used by getStreamforEmbedding and close, then applies the
     * same format test: a 0x80 0x01 start, or a first line containing either marker.
     */
    boolean verifyPfb(FontDataReader sourceFile, boolean doStrictCheck, boolean shouldBeClosed, boolean shouldBeBinary, String fontID, String embedRef, String iD) throws IOException {
        // check is assigned but not read in this method.
        boolean check = doStrictCheck ? true : false;
        this.source = sourceFile;
        source.seek(0);
        int i1 = source.read();
        int i2 = source.read();

        if (i1 == 0x80 && i2 == 0x01 ) {
            return true;
        }

        source.seek(0);
        String line = source.readLine();
        if (line.indexOf(_String.g(""))!= -1 || line.indexOf(FormatterClosedException_.g(""))!= -1 ) {
            return true;
        }
        return false;
    }


    /**
     * Fills fontInfo, fontDict, privateDict, glyphNames, subrs, subrsEncrypted and charStrings by
     * reading the clear part line by line and then decrypting and parsing the private part. Each
     * header branch matches a prefix marker, joins continuation lines until the closing marker,
     * cuts a fixed-length prefix and then one of two trailing suffixes (13 or 4 characters).
     * Reaching end of input ends parsing silently, keeping whatever was parsed up to that point.
     */
    public void readPFBData(FontDataReader source) throws IOException {
        int segmentcount = 0;
        source.seek(0);
        int i1 = source.read();
        int i2 = source.read();
        // Only sets how many leading decrypted bytes are skipped; the clear-text reading below
        // starts at position 0 either way.
        if (i1 == 0x80 && i2 == 0x01 ) {
            segmentcount = 6;
        }
        source.seek(0);
        String str = source.readLine();
        try {
            // Runs until a line starts with the end-of-clear-part marker, or until readLine
            // returns null and the NullPointerException at the bottom ends the method.
            while (!str.startsWith(FormatterClosedException_.g(""))) {
                if (str.contains(_String.g("")) || str.contains(FormatterClosedException_.g(""))) {
                    // On the matching line, the token after the first one is kept as
                    // fontNameToken.
                    StringTokenizer st1 = new StringTokenizer(str);
                    st1.nextToken();
                    this.fontNameToken = st1.nextToken();

                } else if (str.startsWith(_String.g("")) && str.endsWith(FormatterClosedException_.g(""))) {
                    while(!str.endsWith(_String.g(""))) {
                        str = str + FormatterClosedException_.g("");
                        str = str + source.readLine();
                    }
                    // The header text is cut off by its fixed length, so the value starts right
                    // after it; a value with extra spaces keeps them.
                    String ss = str.substring(9);
                    if(ss.endsWith(_String.g("")))
                        ss = ss.substring(0, ss.length()-13);
                    if(ss.endsWith(FormatterClosedException_.g("")))
                        ss = ss.substring(0, ss.length()-4);
                    fontInfo.put(_String.g(""), ss);

                } else if(str.startsWith(FormatterClosedException_.g("")))
                {
                    while(!str.endsWith(_String.g(""))) {
                        str = str + FormatterClosedException_.g("");
                        str = str + source.readLine();
                    }
                    String ss = str.substring(8);
                    if(ss.endsWith(_String.g("")))
                        ss = ss.substring(0, ss.length()-13);
                    if(ss.endsWith(FormatterClosedException_.g("")))
                        ss = ss.substring(0, ss.length()-4);
                    fontInfo.put(_String.g(""), ss);

                } else if(str.startsWith(FormatterClosedException_.g("")))
                {
                    while(!str.endsWith(_String.g(""))) {
                        str = str + FormatterClosedException_.g("");
                        str = str + source.readLine();
                    }
                    String ss = str.substring(11);
                    if(ss.endsWith(_String.g("")))
                        ss = ss.substring(0, ss.length()-13);
                    if(ss.endsWith(FormatterClosedException_.g("")))
                        ss = ss.substring(0, ss.length()-4);
                    new StringTokenizer(_String.g(""));
                    fontInfo.put(FormatterClosedException_.g(""), ss);

                } else if(str.startsWith(_String.g("")))
                {
                    while(!str.endsWith(FormatterClosedException_.g(""))) {
                        str = str + _String.g("");
                        str = str + source.readLine();
                    }
                    String ss = str.substring(10);
                    if(ss.endsWith(FormatterClosedException_.g("")))
                        ss = ss.substring(0, ss.length()-13);
                    if(ss.endsWith(_String.g("")))
                        ss = ss.substring(0, ss.length()-4);
                    fontInfo.put(FormatterClosedException_.g(""), ss);

                } else if(str.startsWith(_String.g("")))
                {
                    while(!str.endsWith(FormatterClosedException_.g(""))) {
                        str = str + _String.g("");
                        str = str + source.readLine();
                    }
                    String ss = str.substring(12);
                    if(ss.endsWith(FormatterClosedException_.g("")))
                        ss = ss.substring(0, ss.length()-13);
                    if(ss.endsWith(_String.g("")))
                        ss = ss.substring(0, ss.length()-4);
                    fontInfo.put(FormatterClosedException_.g(""), ss);

                } else if(str.startsWith(_String.g("")))
                {
                    while(!str.endsWith(FormatterClosedException_.g(""))) {
                        str = str + _String.g("");
                        str = str + source.readLine();
                    }
                    String ss = str.substring(8);
                    if(ss.endsWith(FormatterClosedException_.g("")))
                        ss = ss.substring(0, ss.length()-13);
                    if(ss.endsWith(_String.g("")))
                        ss = ss.substring(0, ss.length()-4);
                    fontInfo.put(FormatterClosedException_.g(""), ss);

                } else if(str.startsWith(_String.g("")))
                {
                    while(!str.endsWith(FormatterClosedException_.g(""))) {
                        str = str + _String.g("");
                        str = str + source.readLine();
                    }
                    String ss = str.substring(14);
                    if(ss.endsWith(FormatterClosedException_.g("")))
                        ss = ss.substring(0, ss.length()-13);
                    if(ss.endsWith(_String.g("")))
                        ss = ss.substring(0, ss.length()-4);

                    // Boolean.parseBoolean yields true only for "true" in any case; any other text
                    // stores false.
                    Boolean isFixedPitch = Boolean.parseBoolean(ss);
                    fontInfo.put(FormatterClosedException_.g(""), isFixedPitch);

                } else if(str.startsWith(_String.g("")))
                {
                    while(!str.endsWith(FormatterClosedException_.g(""))) {
                        str = str + _String.g("");
                        str = str + source.readLine();
                    }
                    String ss = str.substring(13);
                    if(ss.endsWith(FormatterClosedException_.g("")))
                        ss = ss.substring(0, ss.length()-13);
                    if(ss.endsWith(_String.g("")))
                        ss = ss.substring(0, ss.length()-4);
                    // Double.parseDouble throws NumberFormatException on text that is not a
                    // number; that exception is not caught here.
                    Double italicAngle = Double.parseDouble(ss);
                    fontInfo.put("", italicAngle);

                } else if(str.startsWith(FormatterClosedException_.g("")))
                {
                    while(!str.endsWith(_String.g(""))) {
                        str = str + FormatterClosedException_.g("");
                        str = str + source.readLine();
                    }
                    String ss = str.substring(19);
                    if(ss.endsWith(_String.g("")))
                        ss = ss.substring(0, ss.length()-13);
                    if(ss.endsWith(FormatterClosedException_.g("")))
                        ss = ss.substring(0, ss.length()-4);
                    Double underLinePosition = Double.parseDouble(ss);
                    fontInfo.put(_String.g(""), underLinePosition);

                } else if(str.startsWith(FormatterClosedException_.g("")))
                {
                    while(!str.endsWith(_String.g(""))) {
                        str = str + FormatterClosedException_.g("");
                        str = str + source.readLine();
                    }
                    String ss = str.substring(20);
                    if(ss.endsWith(_String.g("")))
                        ss = ss.substring(0, ss.length()-13);
                    if(ss.endsWith(FormatterClosedException_.g("")))
                        ss = ss.substring(0, ss.length()-4);
                    Double underlineThickness = Double.parseDouble(ss);
                    fontInfo.put(_String.g(""), underlineThickness);

                } else if(str.startsWith(FormatterClosedException_.g("")))
                {
                    // Ends are compared after trimming, and the value is trimmed and cut at index
                    // 1 on the second suffix, dropping its first character.
                    while(!str.trim().endsWith(_String.g(""))) {
                        str = str + FormatterClosedException_.g("");
                        str = str + source.readLine();
                    }
                    String ss = str.substring(10).trim();
                    if(ss.endsWith(_String.g("")))
                        ss = ss.substring(0, ss.length()-13);
                    if(ss.endsWith(FormatterClosedException_.g("")))
                        ss = ss.substring(1, ss.length()-4);
                    fontInfo.put("", ss);

                } else if(str.startsWith(_String.g("")))
                {
                    // When the encoding line contains the array marker, the following lines are
                    // read as entries until one ends with the closing marker; otherwise the
                    // encoding is a single name stored as a String.
                    if(str.contains(FormatterClosedException_.g("")))
                    {
                        // explicit encoding vector: one "dup <code> <name> put" entry per line
                        while(!str.endsWith(_String.g(""))) {
                            StringTokenizer st;
                            if (str.startsWith(FormatterClosedException_.g("")) && str.endsWith(_String.g(""))
                                    && (st = new StringTokenizer(str, FormatterClosedException_.g(""))).countTokens() >= 3)
                            {
                                st.nextToken();
                                String t = st.nextToken();
                                int hash = t.indexOf('#');
                                int glyphID;
                                if(hash == -1)
                                    glyphID = Integer.parseInt(t.trim());
                                else
                                {
                                    // radix#value notation
                                    String hashvalue =t.substring(0,hash);
                                    // Example: "8#101" is parsed in radix 8, so code 65 gets the
                                    // name; a plain "65" is parsed in decimal.
                                    glyphID =Integer.parseInt(t.substring(hash+1, t.length()).trim(),Integer.parseInt(hashvalue.trim()));
                                }

                                String glyphName = st.nextToken();
                                // Codes outside 0 to 255 are ignored, so a bad entry cannot write
                                // past the array.
                                if (glyphID >= 0 && glyphID < glyphNames.length)
                                    glyphNames[glyphID] = glyphName;

                            }
                            str = source.readLine();
                        }

                        // The glyphNames array itself is stored, so later lookups see this exact
                        // array.
                        fontDict.put("", glyphNames);

                    }else
                    {
                        while(!str.endsWith(_String.g(""))) {
                            str = str + FormatterClosedException_.g("");
                            str = str + source.readLine();
                        }
                        String ss = str.substring(10);
                        if(ss.endsWith(_String.g("")))
                            ss = ss.substring(0, ss.length()-13);
                        if(ss.endsWith(FormatterClosedException_.g("")))
                            ss = ss.substring(0, ss.length()-4);
                        fontDict.put("", ss);
                    }

                } else if(str.startsWith(_String.g("")))
                {
                    while(!str.endsWith(FormatterClosedException_.g(""))) {
                        str = str + _String.g("");
                        str = str + source.readLine();
                    }
                    String ss = str.substring(11);
                    if(ss.endsWith(FormatterClosedException_.g("")))
                        ss = ss.substring(0, ss.length()-13);
                    if(ss.endsWith(_String.g("")))
                        ss = ss.substring(0, ss.length()-4);
                    Integer value = Integer.parseInt(ss.trim());
                    fontInfo.put("", value);

                } else if(str.startsWith(FormatterClosedException_.g("")))
                {
                    while(!str.endsWith(_String.g(""))) {
                        str = str + FormatterClosedException_.g("");
                        str = str + source.readLine();
                    }
                    String ss = str.substring(10);
                    if(ss.endsWith(_String.g("")))
                        ss = ss.substring(0, ss.length()-13);
                    if(ss.endsWith(FormatterClosedException_.g("")))
                        ss = ss.substring(0, ss.length()-4);
                    Integer value = Integer.parseInt(ss.trim());
                    fontInfo.put(_String.g(""), value);

                } else if(str.startsWith(FormatterClosedException_.g("")))
                {
                    String ss = "";
                    int start;

                    // Numbers are taken from between [ and ] or, failing that, { and }; with
                    // neither, the text is empty and the first nextToken throws.
                    if((start = str.indexOf('[')) != -1)
                    {
                        int end = str.indexOf(']');
                        ss = str.substring(start+1, end);
                    }
                    else if((start = str.indexOf('{')) != -1)
                    {
                        int end = str.indexOf('}');
                        ss = str.substring(start+1, end);
                    }
                    StringTokenizer st = new StringTokenizer(ss);
                    int i =0;
                    // Exactly six numbers are read, for example [0.001 0 0 0.001 0 0]; extra
                    // numbers are ignored, fewer throw NoSuchElementException, which is not
                    // caught.
                    while(i < 6) {
                        fontMatrixArray[i++] = Double.parseDouble(st.nextToken());
                    }
                    fontDict.put(_String.g(""), fontMatrixArray);

                } else if(str.startsWith(FormatterClosedException_.g("")))
                {
                    String ss = "";
                    int start;
                    if((start = str.indexOf('[')) != -1)
                    {
                        int end = str.indexOf(']');
                        ss = str.substring(start+1, end);
                    }
                    else if((start = str.indexOf('{')) != -1)
                    {
                        int end = str.indexOf('}');
                        ss = str.substring(start+1, end);
                    }

                    StringTokenizer st = new StringTokenizer(ss);
                    int i =0;

                    // Exactly four numbers are read into fontBBox; a missing one throws as above.
                    while(i < 4) {

                        fontBBox[i++] = Double.parseDouble(st.nextToken());

                    }
                    fontDict.put("", fontBBox);

                } else if(str.startsWith(_String.g("")))
                {
                    // Only one continuation line is joined here, not a loop.
                    if(!str.endsWith(FormatterClosedException_.g("")))
                    {
                        str = str + _String.g("");
                        str = str + source.readLine();
                    }
                    String ss = str.substring(10);
                    if(ss.endsWith(FormatterClosedException_.g(""))) {
                        // The number is what remains after the 13-character suffix is cut; if
                        // neither suffix matches, nothing is stored.
                        Integer uniqueId = Integer.parseInt(ss.substring(0, ss.length()-13).trim());
                        fontDict.put(_String.g(""), uniqueId);
                    } else if(ss.endsWith(FormatterClosedException_.g(""))) {
                        Integer uniqueId = Integer.parseInt(ss.substring(0, ss.length()-4).trim());
                        fontDict.put(_String.g(""), uniqueId);
                    }

                } else if(str.startsWith(FormatterClosedException_.g("")))
                {
                    // If the closing marker is missing, the next line replaces this one instead of
                    // being appended, so the prefix cut applies to that line.
                    if(!str.endsWith(_String.g("")))
                    {
                        str = source.readLine();
                    }
                    String ss = str.substring(12);
                    if(ss.endsWith(FormatterClosedException_.g("")))
                        ss = ss.substring(0, ss.length()-13);
                    if(ss.endsWith(_String.g("")))
                        ss = ss.substring(0, ss.length()-4);
                    Double strokeWidth = Double.parseDouble(ss);
                    fontDict.put(FormatterClosedException_.g(""), strokeWidth);

                } else if(str.endsWith(_String.g("")))
                {
                    int key = 55665;
                    int c1 = 52845;
                    int c2 = 22719;
                    int r = 4330;
                    int markerFound = 1;

                    long pos1 = source.getFilePointer();
                    try {
                        // At end of file readLine returns null, and the NullPointerException is
                        // caught to record that no end marker exists.
                        while (!str.startsWith(FormatterClosedException_.g(""))) {
                            str = source.readLine();
                        }
                    } catch (NullPointerException npe) {
                        String npeMessage = npe.getMessage();
                        markerFound = 0;
                    }
                    long  pos2 = 0;
                    if (markerFound != 0)
                        pos2 = source.getFilePointer() - ((str.length() + 1) + 519);
                    // The decoded range ends at the position reached by the scan.
                    pos2 = source.getFilePointer();

                    byte[] encodedBytes = new byte[(int)(pos2-pos1)];

                    source.seek(pos1);
                    source.read(encodedBytes);

                    int[] encodedInts = new int[encodedBytes.length];
                    byte[] decodedBytes = new byte[encodedBytes.length];
                    source.seek(pos1);

                    for (int a = 0; a < (int)(pos2 - pos1); a++) {
                        encodedInts[a] = source.read();
                    }
                    // decrypt the encrypted portion
                    key = 55665;
                    // Same running-key decryption as in getStreamforEmbedding; the first
                    // segmentcount bytes stay zero and do not advance the key.
                    for (int g1 = segmentcount; g1 < encodedInts.length; g1++) {
                        decodedBytes[g1] = (byte) (encodedInts[g1] ^ (key >> 8));
                        key = (((encodedInts[g1] + key) * c1 + c2) & 0xFFFF);
                    }

                    // reencoded is computed but not read later in this method.
                    int[] reencoded = new int[encodedBytes.length];
                    key = 55665;
                    for (int g1 = 0; g1 < decodedBytes.length; g1++) {
                        reencoded[g1] = (decodedBytes[g1] ^ (key >> 8)) & 0xFF;
                        key = (((reencoded[g1] + key) * c1 + c2) & 0xFFFF);
                    }

                    // The decrypted body is parsed from memory; mark and reset below work because
                    // ByteArrayInputStream ignores the mark read-ahead limit.
                    DataInputStream ds = new DataInputStream(new ByteArrayInputStream(decodedBytes));
                    String str1 = gtReadLine(ds);

                    // Reads decrypted lines until one ends with the closing marker; each branch
                    // handles one private-dictionary key.
                    while (!str1.endsWith(_String.g(""))) {
                        if (str1.startsWith(FormatterClosedException_.g(""))) {
                            while (!str1.endsWith(_String.g(""))) {
                                str1 = str1 + FormatterClosedException_.g("");
                                str1 = str1 + source.readLine();
                            }
                            String ss = str1.substring(10);
                            if(ss.endsWith(_String.g("")))
                                ss = ss.substring(0, ss.length()-13);
                            if(ss.endsWith(FormatterClosedException_.g("")))
                                ss = ss.substring(0, ss.length()-4);
                            Integer value = Integer.parseInt(ss.trim());
                            privateDict.put(_String.g(""), value);

                        } else if (str1.startsWith(FormatterClosedException_.g(""))) {
                            String ss = "";
                            int start;
                            // Array values keep every number between the brackets, unlike the
                            // fixed-size matrix and box; an empty bracket stores a zero-length
                            // array.
                            if ((start = str1.indexOf('[')) != -1) {
                                ss = str1.substring(start + 1, str1.indexOf(']'));
                            } else if ((start = str1.indexOf('{')) != -1) {
                                ss = str1.substring(start + 1, str1.indexOf('}'));
                            }
                            StringTokenizer st = new StringTokenizer(ss);
                            Double[] values = new Double[st.countTokens()];
                            for (int i = 0; i < values.length; i++) {
                                values[i] = Double.parseDouble(st.nextToken());
                            }
                            privateDict.put(_String.g(""), values);

                        } else if (str1.startsWith(FormatterClosedException_.g(""))) {
                            String ss = "";
                            int start;
                            if ((start = str1.indexOf('[')) != -1) {
                                ss = str1.substring(start + 1, str1.indexOf(']'));
                            } else if ((start = str1.indexOf('{')) != -1) {
                                ss = str1.substring(start + 1, str1.indexOf('}'));
                            }
                            StringTokenizer st = new StringTokenizer(ss);
                            Double[] values = new Double[st.countTokens()];
                            for (int i = 0; i < values.length; i++) {
                                values[i] = Double.parseDouble(st.nextToken());
                            }
                            privateDict.put(_String.g(""), values);

                        } else if (str1.startsWith(FormatterClosedException_.g(""))) {
                            String ss = "";
                            int start;
                            if ((start = str1.indexOf('[')) != -1) {
                                ss = str1.substring(start + 1, str1.indexOf(']'));
                            } else if ((start = str1.indexOf('{')) != -1) {
                                ss = str1.substring(start + 1, str1.indexOf('}'));
                            }
                            StringTokenizer st = new StringTokenizer(ss);
                            Double[] values = new Double[st.countTokens()];
                            for (int i = 0; i < values.length; i++) {
                                values[i] = Double.parseDouble(st.nextToken());
                            }
                            privateDict.put(_String.g(""), values);

                        } else if (str1.startsWith(FormatterClosedException_.g(""))) {
                            String ss = "";
                            int start;
                            if ((start = str1.indexOf('[')) != -1) {
                                ss = str1.substring(start + 1, str1.indexOf(']'));
                            } else if ((start = str1.indexOf('{')) != -1) {
                                ss = str1.substring(start + 1, str1.indexOf('}'));
                            }
                            StringTokenizer st = new StringTokenizer(ss);
                            Double[] values = new Double[st.countTokens()];
                            for (int i = 0; i < values.length; i++) {
                                values[i] = Double.parseDouble(st.nextToken());
                            }
                            privateDict.put(_String.g(""), values);

                        } else if (str1.startsWith(FormatterClosedException_.g(""))) {
                            while (!str1.endsWith(_String.g(""))) {
                                str1 = str1 + FormatterClosedException_.g("");
                                str1 = str1 + source.readLine();
                            }
                            String ss = str1.substring(11);
                            if(ss.endsWith(_String.g("")))
                                ss = ss.substring(0, ss.length()-13);
                            if(ss.endsWith(FormatterClosedException_.g("")))
                                ss = ss.substring(0, ss.length()-4);
                            Double value = Double.parseDouble(ss);
                            privateDict.put(_String.g(""), value);

                        } else if (str1.startsWith(FormatterClosedException_.g(""))) {
                            while (!str1.endsWith(_String.g(""))) {
                                str1 = str1 + FormatterClosedException_.g("");
                                str1 = str1 + source.readLine();
                            }
                            String ss = str1.substring(11);
                            if(ss.endsWith(_String.g("")))
                                ss = ss.substring(0, ss.length()-13);
                            if(ss.endsWith(FormatterClosedException_.g("")))
                                ss = ss.substring(0, ss.length()-4);
                            Double value = Double.parseDouble(ss);
                            privateDict.put(_String.g(""), value);

                        } else if (str1.startsWith(FormatterClosedException_.g(""))) {
                            while (!str1.endsWith(_String.g(""))) {
                                str1 = str1 + FormatterClosedException_.g("");
                                str1 = str1 + source.readLine();
                            }
                            String ss = str1.substring(10);
                            if(ss.endsWith(_String.g("")))
                                ss = ss.substring(0, ss.length()-13);
                            if(ss.endsWith(FormatterClosedException_.g("")))
                                ss = ss.substring(0, ss.length()-4);
                            Integer value = Integer.parseInt(ss.trim());
                            privateDict.put(_String.g(""), value);

                        } else if (str1.startsWith(FormatterClosedException_.g(""))) {
                            String ss = "";
                            int start;
                            if ((start = str1.indexOf('[')) != -1) {
                                ss = str1.substring(start + 1, str1.indexOf(']'));
                            } else if ((start = str1.indexOf('{')) != -1) {
                                ss = str1.substring(start + 1, str1.indexOf('}'));
                            }
                            StringTokenizer st = new StringTokenizer(ss);
                            Double[] values = new Double[st.countTokens()];
                            for (int i = 0; i < values.length; i++) {
                                values[i] = Double.parseDouble(st.nextToken());
                            }
                            privateDict.put(_String.g(""), values);

                        } else if (str1.startsWith(FormatterClosedException_.g(""))) {
                            String ss = "";
                            int start;
                            if ((start = str1.indexOf('[')) != -1) {
                                ss = str1.substring(start + 1, str1.indexOf(']'));
                            } else if ((start = str1.indexOf('{')) != -1) {
                                ss = str1.substring(start + 1, str1.indexOf('}'));
                            }
                            StringTokenizer st = new StringTokenizer(ss);
                            Double[] values = new Double[st.countTokens()];
                            for (int i = 0; i < values.length; i++) {
                                values[i] = Double.parseDouble(st.nextToken());
                            }
                            privateDict.put(_String.g(""), values);

                        } else if (str1.startsWith(FormatterClosedException_.g(""))) {
                            String ss = "";
                            int start;
                            if ((start = str1.indexOf('[')) != -1) {
                                ss = str1.substring(start + 1, str1.indexOf(']'));
                            } else if ((start = str1.indexOf('{')) != -1) {
                                ss = str1.substring(start + 1, str1.indexOf('}'));
                            }
                            StringTokenizer st = new StringTokenizer(ss);
                            Double[] values = new Double[st.countTokens()];
                            for (int i = 0; i < values.length; i++) {
                                values[i] = Double.parseDouble(st.nextToken());
                            }
                            privateDict.put(_String.g(""), values);

                        } else if (str1.startsWith(FormatterClosedException_.g(""))) {
                            while (!str1.endsWith(_String.g(""))) {
                                str1 = str1 + FormatterClosedException_.g("");
                                str1 = str1 + source.readLine();
                            }
                            String ss = str1.substring(11);
                            if(ss.endsWith(_String.g("")))
                                ss = ss.substring(0, ss.length()-13);
                            if(ss.endsWith(FormatterClosedException_.g("")))
                                ss = ss.substring(0, ss.length()-4);
                            Boolean value = Boolean.parseBoolean(ss);
                            privateDict.put(_String.g(""), value);

                        } else if (str1.startsWith(FormatterClosedException_.g(""))) {
                            while (!str1.endsWith(_String.g(""))) {
                                str1 = str1 + FormatterClosedException_.g("");
                                str1 = str1 + source.readLine();
                            }
                            String ss = str1.substring(15);
                            if(ss.endsWith(_String.g("")))
                                ss = ss.substring(0, ss.length()-13);
                            if(ss.endsWith(FormatterClosedException_.g("")))
                                ss = ss.substring(0, ss.length()-4);
                            Integer value = Integer.parseInt(ss.trim());
                            privateDict.put(_String.g(""), value);

                        } else if (str1.startsWith(FormatterClosedException_.g(""))) {
                            while (!str1.endsWith(_String.g(""))) {
                                str1 = str1 + FormatterClosedException_.g("");
                                str1 = str1 + source.readLine();
                            }
                            String ss = str1.substring(10);
                            if(ss.endsWith(_String.g("")))
                                ss = ss.substring(0, ss.length()-13);
                            if(ss.endsWith(FormatterClosedException_.g("")))
                                ss = ss.substring(0, ss.length()-4);
                            Integer value = Integer.parseInt(ss.trim());
                            privateDict.put(_String.g(""), value);

                        } else if (str1.startsWith(FormatterClosedException_.g(""))) {
                            while (!str1.endsWith(_String.g(""))) {
                                str1 = str1 + FormatterClosedException_.g("");
                                str1 = str1 + source.readLine();
                            }
                            String ss = str1.substring(7);
                            if(ss.endsWith(_String.g("")))
                                ss = ss.substring(0, ss.length()-13);
                            if(ss.endsWith(FormatterClosedException_.g("")))
                                ss = ss.substring(0, ss.length()-4);
                            Integer value = Integer.parseInt(ss.trim());
                            privateDict.put(_String.g(""), value);

                        } else if (str1.startsWith(FormatterClosedException_.g(""))) {
                            String ss = "";
                            int start;
                            if ((start = str1.indexOf('[')) != -1) {
                                ss = str1.substring(start + 1, str1.indexOf(']'));
                            } else if ((start = str1.indexOf('{')) != -1) {
                                ss = str1.substring(start + 1, str1.indexOf('}'));
                            }
                            StringTokenizer st = new StringTokenizer(ss);
                            Double[] values = new Double[st.countTokens()];
                            for (int i = 0; i < values.length; i++) {
                                values[i] = Double.parseDouble(st.nextToken());
                            }
                            privateDict.put(_String.g(""), values);

                        } else if (str1.startsWith(FormatterClosedException_.g(""))) {
                            while (!str1.endsWith(_String.g(""))) {
                                str1 = str1 + FormatterClosedException_.g("");
                                str1 = str1 + source.readLine();
                            }
                            String ss = str1.substring(11);
                            if(ss.endsWith(_String.g("")))
                                ss = ss.substring(0, ss.length()-13);
                            if(ss.endsWith(FormatterClosedException_.g("")))
                                ss = ss.substring(0, ss.length()-4);
                            Boolean value = Boolean.parseBoolean(ss);
                            privateDict.put(_String.g(""), value);

                        } else if (str1.startsWith(FormatterClosedException_.g("")) && str1.endsWith(_String.g(""))) {
                            StringTokenizer st = new StringTokenizer(str1);
                            if (st.countTokens() <= 4) {
                                String entryName = st.nextElement().toString().substring(1);
                                String entryValue = st.nextElement().toString();
                                privateDict.put(entryName, entryValue);
                            }

                        } else if (str1.startsWith(FormatterClosedException_.g("")) && str1.trim().endsWith(_String.g(""))) {
                            // subroutine entries: "dup <index> <length> RD <bytes> NP"
                            while (true) {
                                // Leading spaces are skipped before comparing the two-character
                                // end tokens; reset returns to the mark so the next test starts
                                // from the same byte.
                                ds.mark(2);
                                int first = ds.read();
                                while (first == ' ') {
                                    first = ds.read();
                                }
                                int second = ds.read();
                                if (first == '|' && second == '-') {
                                    break;
                                }
                                ds.reset();
                                ds.mark(2);
                                first = ds.read();
                                while (first == ' ') {
                                    first = ds.read();
                                }
                                second = ds.read();
                                if (first == 'N' && second == 'D') {
                                    break;
                                }
                                ds.reset();
                                ds.mark(3);
                                first = ds.read();
                                second = ds.read();
                                int third = ds.read();
                                // A "dup" entry is read as index, length and three skipped bytes
                                // before the data.
                                if (first == 'd' && second == 'u' && third == 'p') {
                                    ds.reset();
                                    ds.read();
                                    ds.read();
                                    ds.read();
                                    int ch;
                                    while ((ch = ds.read()) == ' ') {
                                    }
                                    StringBuffer buffer = new StringBuffer();
                                    while (ch != ' ') {
                                        buffer.append((char) ch);
                                        ch = ds.read();
                                    }
                                    int subrIndex = Integer.parseInt(buffer.toString().trim());
                                    buffer.delete(0, buffer.length());
                                    ch = ds.read();
                                    while (ch != ' ') {
                                        buffer.append((char) ch);
                                        ch = ds.read();
                                    }
                                    int subrLength = Integer.parseInt(buffer.toString().trim());
                                    buffer.delete(0, buffer.length());
                                    ds.skip(3);
                                    // List.add(index, …) needs index ≤ size, so subroutines must
                                    // arrive in order or fill gaps downward; for example indices
                                    // 0, 1, 2 simply append.
                                    if (subrIndex < 0 || subrIndex > subrs.size() || subrIndex > subrsEncrypted.size()) {
                                        throw new IOException("Invalid subroutine index: " + subrIndex);
                                    }
                                    // available() on the in-memory stream is the number of bytes
                                    // left, so a length larger than the remaining data is
                                    // rejected.
                                    if (subrLength < 0 || subrLength > ds.available()) {
                                        throw new IOException("Invalid subroutine length: " + subrLength);
                                    }
                                    int[] encoded = new int[subrLength];
                                    for (int i = 0; i < subrLength; i++) {
                                        encoded[i] = ds.read();
                                    }
                                    // raw keeps the bytes before per-subroutine decryption for
                                    // subrsEncrypted; getStreamforEmbedding writes these back out.
                                    byte[] raw = new byte[subrLength];
                                    for (int i = 0; i < encoded.length; i++) {
                                        raw[i] = (byte) encoded[i];
                                    }
                                    byte[] decoded = new byte[encoded.length];
                                    // Each subroutine decrypts with r restarting at 4330 and the
                                    // same c1 and c2; the whole decrypted sequence is stored,
                                    // nothing is dropped from its start.
                                    r = 4330;
                                    for (int i = 0; i < encoded.length; i++) {
                                        decoded[i] = (byte) (encoded[i] ^ (r >> 8));
                                        r = ((encoded[i] + r) * c1 + c2) & 0xFFFF;
                                    }
                                    // Consumes the rest of the entry line, such as its trailing
                                    // token, so the next loop starts on a fresh line.
                                    gtReadLine(ds);
                                    subrs.add(subrIndex, decoded);
                                    subrsEncrypted.add(subrIndex, raw);
                                    continue;
                                }
                                // Not "dup": the line is read whole, and the loop ends unless it
                                // contains the marker.
                                ds.reset();
                                if (gtReadLine(ds).indexOf(FormatterClosedException_.g("")) == -1) {
                                    break;
                                }
                            }

                        } else if (str1.contains(_String.g("")) && str1.endsWith(FormatterClosedException_.g(""))) {
                            // glyph entries: "/<name> <length> RD <bytes> ND"
                            while (true) {
                                int nesting = 0;
                                ds.mark(3);
                                if (ds.read() != 'e' || ds.read() != 'n' || ds.read() != 'd') {
                                    ds.reset();
                                    // nesting is always 0 here, so every non-"end" position is
                                    // handled by the '/' test.
                                    if (nesting <= 1) {
                                        StringBuffer buffer = new StringBuffer();
                                        if (ds.read() == '/') {
                                            int a = ds.read();
                                            while (a != ' ') {
                                                buffer.append((char) a);
                                                a = ds.read();
                                            }
                                            a = ds.read();
                                            String charKey = buffer.toString();
                                            buffer.delete(0, buffer.length());
                                            while (a != ' ') {
                                                buffer.append((char) a);
                                                a = ds.read();
                                            }
                                            int charLen = Integer.parseInt((buffer.toString()).trim());
                                            ds.skip(3);
                                            // A negative length or one past the remaining bytes
                                            // raises IOException before any array is sized.
                                            if (charLen < 0 || charLen > ds.available()) {
                                                throw new IOException("Invalid glyph length: " + charLen);
                                            }

                                            int[] arrby2 = new int[charLen];
                                            int index = 0;
                                            while(index < charLen) {
                                                arrby2[index++] = ds.read();
                                            }

                                            byte[] resultArray = new byte[arrby2.length];
                                            // Glyph data is decrypted with r restarting at 4330,
                                            // exactly as for subroutines.
                                            r = 4330;
                                            int a1 = 0;
                                            while(a1 < arrby2.length){
                                                resultArray[a1] = (byte) (arrby2[a1] ^ (r >> 8));
                                                r = (((arrby2[a1] + r) * c1 + c2) & 0xFFFF);
                                                a1++;
                                            }

                                            gtReadLine(ds);
                                            this.charStrings.put(charKey, resultArray);
                                        }
                                        // If the byte read was not '/', it is dropped, so spaces
                                        // and newlines between entries are skipped one per step.
                                        continue;
                                    }
                                }
                                // in evaluation mode the second half of the glyphs is replaced
                                if (XtremeFontEngine.isEnabled()) {
                                    Iterator<String> keys = this.charStrings.keySet().iterator();
                                    while (keys.hasNext()) {
                                        this.keyList.add(keys.next());
                                    }
                                    // With k starting at size/2, 10 glyphs put keys 5 to 9 into
                                    // the restricted list and 11 glyphs put keys 5 to 10; which
                                    // names those are follows HashMap key order.
                                    for (int k = this.keyList.size() / 2; k < this.keyList.size(); k++) {
                                        this.specialGlyphNames.add(this.keyList.get(k));
                                    }
                                    // One name is removed from the restricted list so that glyph
                                    // always keeps its real outline.
                                    this.specialGlyphNames.remove(_String.g(""));
                                }
                                break;
                            }
                        }
                        str1 = gtReadLine(ds);
                    }
                }

                // Reads the next clear-text line unless the current one already starts with the
                // end marker, which ends the outer loop.
                if (!str.startsWith(FormatterClosedException_.g(""))) {
                    str = source.readLine();
                }
            }
        } catch(NullPointerException nue) {

        }


    }


    public long getEmbedStreamLength1() {

        return embedStreamLength1;
    }

    public long getEmbedStreamLength2() {
        return embedStreamLength2;
    }

    /**
     * Fixed value, independent of the parsed font and of the two computed lengths.
     */
    public long getEmbedStreamLength3() {
        return 531L;
    }

    /**
     * Returns the live list, so changes by the caller affect later outline building.
     */
    ArrayList<byte[]> getSubrs() {
        return subrs;
    }

    /**
     * Replaces only the decrypted list; subrsEncrypted, which getStreamforEmbedding writes out, is
     * left as it was.
     */
    void setSubrs(ArrayList<byte[]> asl) {
        this.subrs = asl;
    }

    /**
     * Merges fontInfo and then privateDict into one ordered map, so a privateDict key replaces a
     * fontInfo key of the same name, and picks the entry at index. The order follows each
     * HashMap's iteration, and an index past the merged size throws IndexOutOfBoundsException.
     */
    public FontPropertyInfo getPropertyInfo(int index) {
        Map props = new LinkedHashMap();
        props.putAll(fontInfo);
        props.putAll(privateDict);

        List keyList = new ArrayList();

        for (Iterator keyIter = props.keySet().iterator(); keyIter.hasNext(); )
            keyList.add((String) keyIter.next());

        String key = (String) keyList.get(index);
        Object value = props.get(key);

        // The value's runtime class is passed as the property type, so a Double[] entry reports an
        // array class.
        FontPropertyInfo info = new FontPropertyInfo(key, value.getClass(), value, key);
        return info;
    }

    public int getPropertyCount() {
        return ((this.fontInfo.size() + this.privateDict.size()));
    }

    /**
     * Uses element 3 of the four-element array stored under this key, truncated toward zero; an
     * array of [-50 -200 1000 900] gives 900. Any other length gives 0.
     */
    public int getAscent() {
        int ascent = 0;
        Double[] matrix;
        if ((matrix = (Double[]) this.fontDict.get("")).length == 4)

        {
            ascent = matrix[3].intValue();
        }

        return ascent;
    }

    /**
     * Uses element 1 of the same four-element array; for [-50 -200 1000 900] this gives -200.
     */
    public int getDescent() {
        int descent = 0;

        Double[] matrix;
        if ((matrix = (Double[]) this.fontDict.get("")).length == 4)

        {
            descent = matrix[1].intValue();
        }

        return descent;
    }


    /**
     * Derives units per em as the rounded reciprocal of matrix element 3: 0.001 gives 1000 and
     * 0.0005 gives 2000. A missing matrix or any exception falls back to 1000; the result is
     * computed once and cached.
     */
    public int getUnits_per_em() {
        if(unitsPerEmCached)
            return unitsPerEm;

        try {
            Double[] fm = getFontMatrix();
            float scale = fm[3].floatValue();
            // The float goes through BigDecimal and back so 0.001f comes out as 0.001 again. A
            // zero scale divides to Infinity, which Math.round turns into Integer.MAX_VALUE, not
            // the fallback.
            float x = Math.round(1.0F / Float.parseFloat(BigDecimal.valueOf(scale).toPlainString()));
            unitsPerEm = (int) x;
        } catch(NullPointerException npe) {
            unitsPerEm = 1000;
        } catch(Exception e) {
            unitsPerEm = 1000;
        }

        unitsPerEmCached = true;
        return unitsPerEm;
    }

    public int getNumberOfGlyphs() {
        return charStrings.size();
    }

    /**
     * With an encoding array, returns the lowest code whose slot holds glyphName. With a named
     * encoding, returns the code from the bundled mapping, or -1 when the glyph has no program or
     * is not found. If several mapping entries share the name, which one wins depends on
     * Properties iteration order.
     */
    public int getGlyphID(String glyphName) throws IOException {
        if(fontDict.get("").getClass().isArray()) {
            for (int i = 0; i < glyphNames.length; i++) {
                if  (glyphName.equals(glyphNames[i]))
                {
                    return i;
                }
            }
        } else if(fontDict.get("").equals(_String.g(""))){


            if(!charStrings.containsKey(glyphName))
                return -1;

            if (properties == null) {
                properties = new Properties();
            }
            InputStream glyphMappingStream = this.getClass().getResourceAsStream(FormatterClosedException_.g(""));
            try {
                properties.load(glyphMappingStream);
            } finally {
                glyphMappingStream.close();
            }

            Iterator entryIt = properties.entrySet().iterator();
            Map.Entry propEntry;
            while (entryIt.hasNext()) {
                propEntry = (Map.Entry) entryIt.next();
                String propValue = propEntry.getValue().toString().trim();
                if (propValue.equals(glyphName)) {
                    String propKey = propEntry.getKey().toString().trim();
                    int glyphID;
                    // Negative keys are decimal and others octal: a key "101" gives 65, "-3" gives
                    // -3.
                    if (Integer.parseInt(propKey.trim()) < 0)
                        glyphID = Integer.parseInt(propKey.trim());
                    else
                        glyphID = Integer.parseInt(propKey.trim(), 8);
                    return glyphID;
                }
            }
        }
        return -1;
    }

    /**
     * Inverse of getGlyphID. With an encoding array the slot is returned as is, which may be null,
     * and a code outside 0 to 255 throws. With a named encoding the code is converted back to the
     * mapping's key form. Returns null for any other encoding value.
     */
    public String getGlyphName(int glyphId) throws IOException, XFEException {
        if (fontDict.get("").getClass().isArray()) {
            return glyphNames[glyphId];
        }
        if (fontDict.get("").equals(FormatterClosedException_.g(""))) {
            if (properties == null) {
                properties = new Properties();
            }
            InputStream glyphMappingStream = this.getClass().getResourceAsStream(_String.g(""));
            try {
                properties.load(glyphMappingStream);
            } finally {
                glyphMappingStream.close();
            }
            // negative codes are stored in decimal, others in octal
            String propKey;
            if (glyphId < 0)
                propKey = Integer.toString(glyphId);
            else
                propKey = Integer.toString(glyphId, 8);
            String glyphName = (String) properties.get(propKey);
            // A code with no mapping, or whose mapped name has no glyph program, raises
            // XFEException instead of returning a name.
            if (glyphName == null) {
                throw new XFEException(XFEExceptionMessages.getString(FormatterClosedException_.g("")));
            }
            if (!charStrings.containsKey(glyphName.trim())) {
                throw new XFEException(XFEExceptionMessages.getString(_String.g("")));
            }
            return glyphName;
        }
        return null;
    }

    /**
     * Character codes and glyph ids share one lookup, so the result depends only on the encoding
     * in fontDict.
     */
    public String getGlyphNameForCharcode(int charcode) throws IOException, XFEException {
        return getGlyphName(charcode);
    }

    /**
     * Builds a code-to-name map covering every glyph program. Coded glyphs keep their lowest code;
     * the rest get keys counting down from the smallest key in use. Returns null when the encoding
     * is neither an array nor the recognised name.
     */
    public TreeMap<Integer, String> getGlyphIDNameMap() throws IOException {
        TreeMap<Integer, String> idNameMap = new TreeMap<>();
        Iterator<String> names = charStrings.keySet().iterator();
        if (fontDict.get("").getClass().isArray()) {
            while (names.hasNext()) {
                String name = names.next();
                for (int i = 0; i < glyphNames.length; i++) {
                    // containsValue keeps only the first, lowest code for a name listed under
                    // several codes.
                    if (name.equals(glyphNames[i]) && !idNameMap.containsValue(name)) {
                        idNameMap.put(i, glyphNames[i]);
                    }
                }
            }
            // glyphs without a code get negative ids below the smallest one
            Iterator<String> remaining = charStrings.keySet().iterator();
            while (remaining.hasNext()) {
                String name = remaining.next();
                for (int i = 0; i < glyphNames.length; i++) {
                    // Only the first pass of the inner loop can insert, because the name is
                    // present afterwards. If the smallest key is 32, the next uncoded names get
                    // 31, 30 and so on, reaching negative keys only below 0.
                    if (!idNameMap.containsValue(name)) {
                        int firstId;
                        if (idNameMap.isEmpty())
                            firstId = 0;
                        else
                            firstId = idNameMap.firstKey();
                        idNameMap.put(firstId - 1, name);
                    }
                }
            }
            return idNameMap;
        }
        if (fontDict.get("").equals(FormatterClosedException_.g(""))) {
            if (properties == null) {
                properties = new Properties();
            }
            InputStream glyphMappingStream = this.getClass().getResourceAsStream(_String.g(""));
            properties.load(glyphMappingStream);
            properties.entrySet().iterator();
            while (names.hasNext()) {
                String name = names.next();
                if (properties.containsValue(name.trim())) {
                    // Each id comes from getGlyphID, which reloads the mapping resource on every
                    // call.
                    idNameMap.put(getGlyphID(name.trim()), name);
                }
            }
            Iterator<String> remaining = charStrings.keySet().iterator();
            while (remaining.hasNext()) {
                String name = remaining.next();
                for (int i = 0; i < charStrings.size(); i++) {
                    if (!idNameMap.containsValue(name)) {
                        int firstId;
                        if (idNameMap.isEmpty())
                            firstId = 0;
                        else
                            firstId = idNameMap.firstKey();
                        idNameMap.put(firstId - 1, name);
                    }
                }
            }
            return idNameMap;
        }
        return null;
    }

    /**
     * Truncates every number of the stored array toward zero; 12.7 becomes 12 and -12.7 becomes
     * -12.
     */
    public int[] getBBox() {
        Double[] matrix = (Double[]) this.fontDict.get("");
        int[] result = new int[matrix.length];
        for (int i = 0; i < matrix.length; i++) {
            result[i] = matrix[i].intValue();
        }
        return result;
    }

    public Double[] getFontMatrix() {

        if (this.fontDict.get(FormatterClosedException_.g("")) != null) {

            return (Double[])this.fontDict.get(FormatterClosedException_.g(""));
        }
        return null;
    }

    public String getFontName() {
        return (String)fontInfo.get("");
    }

    /**
     * Each accessor from here on returns the value readPFBData stored under its key, cast to the
     * declared type, or null when the key was never parsed; a value stored with a different type
     * throws ClassCastException.
     */
    public Double[] getBlueValues() {

        if (privateDict.get(_String.g("")) != null) {

            return (Double[]) privateDict.get(_String.g(""));
        }
        return null;
    }

    public Double[] getOtherBlues() {

        if (this.privateDict.get(FormatterClosedException_.g("")) != null) {

            return (Double[])this.privateDict.get(FormatterClosedException_.g(""));
        }
        return null;
    }

    public Double[] getFamilyBlues() {
        if (privateDict.get(_String.g("")) != null) {

            return (Double[]) privateDict.get(_String.g(""));
        }
        return null;
    }

    public Double[] getFamilyOtherBlues() {

        if (this.privateDict.get(FormatterClosedException_.g("")) != null) {

            return (Double[])this.privateDict.get(FormatterClosedException_.g(""));
        }
        return null;
    }

    public Double getBlueShift() {

        if (privateDict.get(FormatterClosedException_.g("")) != null) {

            return (Double) privateDict.get(FormatterClosedException_.g(""));
        }
        return null;
    }

    public Double getBlueScale() {
        if (privateDict.get(_String.g("")) != null) {

            return (Double)privateDict.get(_String.g(""));
        }
        return null;
    }

    public Double[] getMinFeature() {
        if (privateDict.get(FormatterClosedException_.g("")) != null) {

            return (Double[])privateDict.get(FormatterClosedException_.g(""));
        }
        return null;
    }

    public Integer getLanguageGroup() {

        if (privateDict.get(_String.g("")) != null) {

            return (Integer)this.privateDict.get(_String.g(""));
        }
        return null;
    }

    public Double[] getStemSnapH() {
        if (privateDict.get(_String.g("")) != null) {

            return (Double[])privateDict.get(_String.g(""));
        }
        return null;
    }

    public Double[] getStemSnapV() {
        if (privateDict.get(_String.g("")) != null) {

            return (Double[]) privateDict.get(_String.g(""));
        }
        return null;
    }

    public Boolean getForceBold() {
        if (privateDict.get(_String.g("")) != null) {

            return (Boolean) privateDict.get(_String.g(""));
        }
        return null;
    }

    public Boolean getRndStemUp() {
        if (this.privateDict.get(FormatterClosedException_.g("")) != null) {

            return (Boolean)this.privateDict.get(FormatterClosedException_.g(""));
        }
        return null;
    }

    public Integer getPassword() {
        if (this.privateDict.get(FormatterClosedException_.g("")) != null) {

            return (Integer)this.privateDict.get(FormatterClosedException_.g(""));
        }
        return null;
    }

    /**
     * The font dictionary is checked first; the private dictionary is consulted only when the font
     * dictionary has no entry.
     */
    public Integer getUniqueID() {
        if (this.fontDict.get(FormatterClosedException_.g("")) != null) {

            return (Integer)this.fontDict.get(FormatterClosedException_.g(""));
        } else if (this.privateDict.get(_String.g("")) != null) {

            return (Integer)this.privateDict.get(_String.g(""));
        }
        return null;
    }

    public Double[] getStdHW() {
        if (privateDict.get(_String.g("")) != null) {

            return (Double[]) privateDict.get(_String.g(""));
        }
        return null;
    }

    public Double[] getStdVW() {
        if (this.privateDict.get(FormatterClosedException_.g("")) != null) {

            return (Double[])this.privateDict.get(FormatterClosedException_.g(""));
        }
        return null;
    }

    public String getWeight() {
        if (fontInfo.get(FormatterClosedException_.g("")) != null) {

            return (String)fontInfo.get(FormatterClosedException_.g(""));
        }
        return null;
    }

    public String getVersion() {
        if (fontInfo.get(_String.g("")) != null) {

            return (String)fontInfo.get(_String.g(""));
        }
        return null;
    }

    public String getNotice() {

        if (this.fontInfo.get(FormatterClosedException_.g("")) != null) {

            return (String)this.fontInfo.get(FormatterClosedException_.g(""));

        }
        return null;
    }

    public Double getStrokeWidth() {
        if (fontDict.get(FormatterClosedException_.g("")) != null) {

            return (Double) fontDict.get(FormatterClosedException_.g(""));
        }
        return null;
    }

    public Integer getFontTypeForPFB() {
        if (this.fontInfo.get(FormatterClosedException_.g("")) != null) {

            return (Integer)this.fontInfo.get(FormatterClosedException_.g(""));
        }
        return null;
    }

    /**
     * Returns 0.0 instead of null when no value was parsed, so callers can compare it directly.
     */
    public Double getItalicAngle() {

        if (fontInfo.get("") != null) {

            return (Double) fontInfo.get("");
        }

        return new Double(0);
    }

    public Integer getBlueFuzz() {
        if (this.fontDict.get(_String.g("")) != null) {

            return (Integer)this.fontDict.get(_String.g(""));
        }
        return null;
    }

    public Integer getLenIV() {
        if (this.privateDict.get(FormatterClosedException_.g("")) != null) {

            return (Integer)this.privateDict.get(FormatterClosedException_.g(""));
        }
        return null;
    }

    public Double getUnderlinePosition() {
        if (this.fontInfo.get(_String.g("")) != null) {

            return (Double)this.fontInfo.get(_String.g(""));
        }
        return null;
    }

    public Double getUnderlineThickness() {

        if (this.fontInfo.get(_String.g("")) != null) {

            return (Double)this.fontInfo.get(_String.g(""));
        }
        return null;
    }

    public Integer getPaintType() {

        if (this.fontInfo.get("") != null) {

            return (Integer)this.fontInfo.get("");
        }
        return null;
    }

    /**
     * Defaults to false when the flag was never parsed.
     */
    public Boolean getFixedPitch() {

        if ( this.fontInfo.get(_String.g("")) != null) {

            return (Boolean)this.fontInfo.get(_String.g(""));
        }
        return false;
    }

    /**
     * Returns one encoding kind, or an empty list for any other stored value; the fontDict entry
     * must exist, since getClass on null throws NullPointerException.
     */
    public List<EncodingType> getSupportedEncodings() {
        List<EncodingType> encodings = new ArrayList();
        if (this.fontDict.get("").getClass().isArray())
            encodings.add(EncodingType.None);
        else if (this.fontDict.get("").equals(_String.g("")))
            encodings.add(EncodingType.Standard);
        return encodings;
    }

    public Map<String, byte[]> getCharStringsDict() {
        return charStrings;
    }

    /**
     * Hands the decrypted glyph programs, subroutines and private values to GlyphOutlineBuilder,
     * which fills the two lists for one glyph and returns its result.
     */
    public int getTwoArrLists(ArrayList<Float> arrListCoordinates, ArrayList<String> arrListCommands, String character)
            throws IOException, XFEException {
        return new GlyphOutlineBuilder().getTwoArrLists(arrListCoordinates, arrListCommands, character, charStrings,
                subrs, false, privateDict, null, null);
    }

    /**
     * Converts fontSize from points to pixels and builds the path in font units scaled by
     * getUnits_per_em. A non-zero italic angle adds a horizontal shear whose factor is the angle
     * in radians, so -12 degrees gives about -0.209.
     */
    public GeneralPath getOutlineForGlyphName(String glyphName, float fontSize, int dpi, EncodingType encoding)
            throws IOException, XFEException {
        if (XtremeFontEngine.isEnabled() && specialGlyphNames.contains(glyphName)) {
            // restricted glyphs are drawn as rotated placeholder text
            String text = FormatterClosedException_.g("");
            // The placeholder is squeezed to half width and 0.3 height, then turned 270 degrees.
            Font font = new Font(_String.g(""), 0, (int) fontSize)
                    .deriveFont(AffineTransform.getScaleInstance(0.5, 0.3));
            TextLayout layout = new TextLayout(text, font, new FontRenderContext(new AffineTransform(), true, true));
            GeneralPath outline = (GeneralPath) layout.getOutline(null);
            return (GeneralPath) outline.createTransformedShape(AffineTransform.getRotateInstance(Math.toRadians(270.0)));
        }
        GlyphOutlineBuilder interpreter = new GlyphOutlineBuilder();
        ArrayList<Float> coordinates = new ArrayList<>();
        ArrayList<String> commands = new ArrayList<>();
        getTwoArrLists(coordinates, commands, glyphName);
        // Example: 12 points at 96 dpi becomes 16 pixels.
        fontSize = fontSize * dpi / 72.0F;
        Double italicAngle;
        if ((italicAngle = getItalicAngle()).doubleValue() != 0.0) {
            GeneralPath path = interpreter.getGeneralPath(glyphName, fontSize, coordinates, commands, getUnits_per_em());
            AffineTransform shear = AffineTransform.getShearInstance(Math.toRadians(italicAngle), 0.0);
            return (GeneralPath) path.createTransformedShape(shear);
        }
        return interpreter.getGeneralPath(glyphName, fontSize, coordinates, commands, getUnits_per_em());
    }

    public GeneralPath getOutlineForCharcode(int charCode, float fontSize, int dpi, EncodingType encoding)
            throws IOException, XFEException {
        // Character codes are mapped through getGlyphName, so an unmapped code raises XFEException
        // before any outline is built.
        return getOutlineForGlyphName(getGlyphName(charCode), fontSize, dpi, encoding);
    }

    public GeneralPath getOutlineForGlyphID(int glyphID, float fontSize, int dpi, EncodingType encoding)
            throws IOException, XFEException {
        // Glyph ids take the same path as character codes, via getGlyphName.
        return getOutlineForGlyphName(getGlyphName(glyphID), fontSize, dpi, encoding);
    }

    /**
     * Closes the reader and empties the maps and lists so the instance can no longer produce
     * outlines; subrsEncrypted and glyphNames are left as they are.
     */
    public void close() throws IOException {
        if (this.fontType != null)
            this.fontType = null;
        if (this.methodCache != null)
            this.methodCache = null;
        if (source != null) {
            source.close();
        }
        if (fontInfo != null)
            this.fontInfo.clear();
        if (fontDict != null)
            this.fontDict.clear();
        if (privateDict != null)
            this.privateDict.clear();
        if (charStrings != null)
            this.charStrings.clear();
        if (keyList != null)
            this.keyList.clear();
        if (specialGlyphNames != null)
            this.specialGlyphNames.clear();
        if (subrs != null)
            this.subrs.clear();

        if (properties != null)
            this.properties.clear();

    }


}

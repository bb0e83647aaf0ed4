package com.brinemex.pdfone.readers;

import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfInteger;
import com.brinemex.pdfone.PdfLong;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfStream;
import com.brinemex.xtremefontengine.EncodingType;
import com.brinemex.xtremefontengine.FontDescriptor;
import com.brinemex.xtremefontengine.FontFactory;
import com.brinemex.xtremefontengine.IFont;
import com.brinemex.xtremefontengine.ITrueTypeFont;
import com.brinemex.xtremefontengine.XFEException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the metrics of a TrueType font file (or of one font of a collection) through the font
 * engine, in the 1000 units per em of PDF glyph space, and builds its embedded font stream.
 */
public final class TtfReader {

	private static final Charset WIN_ANSI = Charset.forName("windows-1252");

	private RandomAccessFile fontFile;
	private ITrueTypeFont font;
	private int unitsPerEm;
	/* index of the font in a collection file, -1 for a font file of its own */
	private long collectionIndex = -1;

	/**
	 * If the engine fails, the file is closed before the error is rethrown; ttcIndex is used only
	 * when the file is a collection.
	 */
	public static TtfReader fileReader(String fileName, long ttcIndex) throws IOException, PdfException {
		TtfReader reader = new TtfReader();
		reader.fontFile = new RandomAccessFile(fileName, "r");
		IFont loaded;
		try {
			loaded = FontFactory.load(fileName);
		} catch (XFEException e) {
			reader.dispose();
			throw new PdfException(e.getMessage());
		}
		// a collection gives the font at the index
		if (loaded instanceof FontDescriptor) {
			reader.font = ((FontDescriptor) loaded).getFontAtIndex((int) ttcIndex);
			reader.collectionIndex = ttcIndex;
		} else
			reader.font = (ITrueTypeFont) loaded;
		reader.unitsPerEm = reader.font.getUnits_per_em();
		return reader;
	}

	private TtfReader() {

	}

	// font units to PDF glyph space units
	private int scale(double value) {
		// For example, 1024 units at 2048 units per em give 500.
		return (int) Math.round(value * 1000 / unitsPerEm);
	}

	public int getUnitsPerEm() {
		return unitsPerEm;
	}

	public String getFontBaseName() {
		String name = font.getPostscriptName();
		if (name == null)
			name = font.getFullFontName();
		// Spaces are removed, so "Foo Bold" gives "FooBold"; the result is null when the font has
		// neither name.
		return name == null ? null : name.replace(" ", "");
	}

	public int getFontStyle() {
		int style = 0;
		if (font.getWeightClass() >= 700)
			style |= 2;
		if (font.getItalicAngle() != 0)
			style |= 4;
		return style;
	}

	public int getFontFlags() {
		// non-symbolic: the text is written in WinAnsiEncoding
		int flags = 32;
		// In the PDF font flags, 1 is FixedPitch and 64 is Italic.
		if (font.getFixedPitch() != 0)
			flags |= 1;
		if (font.getItalicAngle() != 0)
			flags |= 64;
		return flags;
	}

	public int getFontAscent() {
		return scale(font.getAscent());
	}

	public int getFontDescent() {
		return scale(font.getDescent());
	}

	public double getFontHeight() {
		// This is a fraction of the em, not 1000 units: an ascent of 1800 and a descent of -400 at
		// 2000 units per em give 1.1.
		return (double) (font.getAscent() - font.getDescent()) / unitsPerEm;
	}

	public int getFontAvgWidth() {
		return scale(font.getAvgCharWidth());
	}

	public int getFontMaxwidth() {
		return scale(font.getAdvanceWidthMax());
	}

	// the top of the capital H (outline at 1000 units, y pointing down), the ascent when the font has no H
	public int getFontCapHeight() throws IOException, PdfException {
		int[] metrics = getMacOrWinCharMetrics('H');
		if (metrics == null)
			return getFontAscent();
		try {
			// A top 700 units up gives a minY of -700, hence the negation.
			return (int) Math.round(-font.getOutlineForGlyphID(metrics[0], 1000, 72, EncodingType.None).getBounds2D().getMinY());
		} catch (XFEException e) {
			throw new PdfException(e.getMessage());
		}
	}

	public int[] getFontBBox() {
		int[] box = font.getBBox();
		return new int[] { scale(box[0]), scale(box[1]), scale(box[2]), scale(box[3]) };
	}

	public double getFontItalicAngle() {
		return font.getItalicAngle();
	}

	public int getFontUnderlinePosition() {
		return scale(font.getUnderlinePosition());
	}

	public int getFontUnderlineThickness() {
		return scale(font.getUnderlineThickness());
	}

	/**
	 * Returns the glyph id and width of a character from the Windows Unicode cmap, or from the
	 * Macintosh Roman one when the Windows one has no glyph for it; null when neither has.
	 */
	public int[] getMacOrWinCharMetrics(int ch) {
		int gid = 0;
		try {
			gid = font.getGlyphID(ch, EncodingType.Microsoft_Unicode_BMPonly);
			// Glyph 0 means no glyph, so the Macintosh cmap is tried next; an engine error also
			// gives null.
			if (gid == 0)
				gid = font.getGlyphID(ch, EncodingType.Macintosh_Roman);
		} catch (XFEException e) {
			return null;
		}
		if (gid == 0)
			return null;
		return new int[] { gid, Math.round(font.getAdvanceWidthX(gid, 1000)) };
	}

	public int getGlyphWidthFromCMAP(char ch) {
		int[] metrics = getMacOrWinCharMetrics(ch);
		return metrics == null ? 0 : metrics[1];
	}

	// widths of the WinAnsiEncoding codes fc to lc
	public int[] getFontWidths(int fc, int lc) {
		// lc must be at least fc - 1. Codes are decoded as windows-1252 bytes, so 0x80 looks up
		// U+20AC, and a code with no glyph gets width 0.
		int[] widths = new int[lc - fc + 1];
		for (int i = 0, code = fc; i < widths.length; i++, code++)
			widths[i] = getGlyphWidthFromCMAP(new String(new byte[] { (byte) code }, WIN_ANSI).charAt(0));
		return widths;
	}

	public PdfStream createStream(byte embedType, int[] charCodesUsed, int firstChar, int lastChar)
			throws IOException, PdfException {
		List<String> glyphNames = new ArrayList<String>();
		for (int code = firstChar; code <= lastChar; code++) {
			// The array is indexed by code, so it must reach lastChar; codes with no glyph are
			// left out.
			if (charCodesUsed[code] != 0) {
				int[] metrics = getMacOrWinCharMetrics(new String(new byte[] { (byte) code }, WIN_ANSI).charAt(0));
				if (metrics != null)
					glyphNames.add(font.getGlyphName(metrics[0]));
			}
		}
		return buildStream(embedType, glyphNames);
	}

	public PdfStream createStream(byte embedType, Hashtable glyphMap) throws IOException, PdfException {
		List<String> glyphNames = new ArrayList<String>();
		Iterator it = glyphMap.values().iterator();
		while (it.hasNext())
			glyphNames.add(font.getGlyphName(((int[]) it.next())[0]));
		return buildStream(embedType, glyphNames);
	}

	/*
	 * A subset (embed type 1) is asked of the font engine; the whole font (the whole file when
	 * it is not a collection) is embedded when the engine gives none, and for embed type 2.
	 */
	private PdfStream buildStream(byte embedType, List<String> glyphNames) throws IOException, PdfException {
		byte[] bytes = null;
		if (embedType == 1) {
			try {
				bytes = font.getStreamforEmbedding(true, glyphNames);
			} catch (XFEException e) {
				throw new PdfException(e.getMessage());
			}
		}
		// Only the font at the index is cut out of the collection, not the whole file.
		if (bytes == null && collectionIndex >= 0)
			bytes = collectionFont();
		if (bytes == null) {
			bytes = new byte[(int) fontFile.length()];
			fontFile.seek(0);
			fontFile.readFully(bytes);
		}
		HashMap map = new HashMap();
		map.put(new PdfName("Length"), new PdfLong(bytes.length));
		// Length1 is the size of the font program before any filter.
		map.put(new PdfName("Length1"), new PdfInteger(bytes.length));
		return new PdfStream(new PdfDict(map), ByteBuffer.wrap(bytes));
	}

	/*
	 * The font at the index of the collection file as a font file of its own: its table
	 * directory, the offsets moved, followed by the tables it names, each padded to 4 bytes.
	 */
	private byte[] collectionFont() throws IOException {
		// The per-font offsets start after the 12-byte collection header and are read unsigned.
		fontFile.seek(12 + 4 * collectionIndex);
		long start = fontFile.readInt() & 0xFFFFFFFFL;
		fontFile.seek(start + 4);
		int numTables = fontFile.readUnsignedShort();
		ByteBuffer directory = ByteBuffer.allocate(12 + 16 * numTables);
		fontFile.seek(start);
		fontFile.readFully(directory.array());
		ByteArrayOutputStream tables = new ByteArrayOutputStream();
		for (int i = 0; i < numTables; i++) {
			int record = 12 + 16 * i;
			// Record bytes 8 and 12 hold the table offset and length; each table is padded to 4
			// bytes, so a length of 13 becomes 16.
			byte[] table = new byte[(directory.getInt(record + 12) + 3) & ~3];
			fontFile.seek(directory.getInt(record + 8) & 0xFFFFFFFFL);
			fontFile.readFully(table, 0, directory.getInt(record + 12));
			// Offsets count from the start of the new font: with 10 tables the directory is 172
			// bytes, so the first table lands at 172.
			directory.putInt(record + 8, directory.capacity() + tables.size());
			tables.write(table);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(directory.array());
		tables.writeTo(out);
		return out.toByteArray();
	}

	public void dispose() throws IOException {
		if (fontFile != null)
			fontFile.close();
		if (font != null)
			font.close();
	}
}

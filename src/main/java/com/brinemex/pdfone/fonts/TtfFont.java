/*
 * Wraps a TrueType font file as a PDF font. Every constructor opens a TtfReader on the file,
 * optionally at a collection index. It copies the font's metrics into the inherited fields and
 * then builds a font descriptor dictionary from them. Text measuring methods sum per-character
 * widths from the reader's cmap lookup. getData is the output step: it first recomputes the
 * first/last character range and the width array from charCodesUsed, then fills a font dictionary
 * with those values, the descriptor and, if the embed type is not 0, a font stream.
 */
package com.brinemex.pdfone.fonts;

import com.brinemex.pdfone.PdfArray;
import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfInteger;
import com.brinemex.pdfone.PdfMeasurement;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfStream;
import com.brinemex.pdfone.readers.TtfReader;
import com.levigo.jbig2.util.JBIG2Exception;
import com.levigo.jbig2.util.log.LoggerFactory;

import java.io.IOException;
import java.util.HashMap;

class TtfFont extends PdfFont {

	/**
	 * Source of every metric, glyph width, height and embedded stream this class reports; dispose
	 * and finalize both release it.
	 */
	TtfReader ttfReader;
	/**
	 * Keys for the descriptor entries written by buildFontDescriptor.
	 */
	private final static PdfName flagsKey = new PdfName("Flags");
	private final static String italicTag = "Italic";
	private final static PdfName fontBBoxKey = new PdfName("FontBBox");
	private static final PdfName italicAngleKey = new PdfName("ItalicAngle");
	private static final String separator = ",";
	private static final String boldTag = "Bold";
	private static final PdfName ascentKey = new PdfName("Ascent");
	private static final PdfName descentKey = new PdfName("Descent");
	private static final PdfName capHeightKey = new PdfName("CapHeight");
	private static final PdfName avgWidthKey = new PdfName("AvgWidth");
	private static final PdfName maxWidthKey = new PdfName("MaxWidth");
	private static final PdfName stemHKey = new PdfName("StemH");
	private static final PdfName stemVKey = new PdfName("StemV");

	@Override
	public String getBaseFontName() {
		// The style switch picks a suffix from the combined style value, so a style of 6 takes its
		// own branch rather than both the 2 and 4 cases.
		String fullFontName = name;
		// Style values 2, 4 and 6 get a suffix appended to the base name
		switch (style) {
			case 2:
				fullFontName += JBIG2Exception.g("");
				break;
			case 4:
				fullFontName += LoggerFactory.K("");
				break;
			case 6:
				fullFontName += LoggerFactory.K("");
				break;
			default:
				break;
		}
		// Any subset prefix goes in front of the suffixed name.
		return subsetPrefix == null ? fullFontName : subsetPrefix + fullFontName;
	}

	/**
	 * Every constructor follows the same order: open the reader, copy metrics into the fields,
	 * then call buildFontDescriptor, which reads those fields and so must come last.
	 */
	TtfFont(String filePath, int style, int size, int height, byte embedType) throws IOException, PdfException {
		super(null, style, size, height, embedType);

		ttfReader = TtfReader.fileReader(filePath, 0L);
		
		type = 2;
		// Style bits 2 and 4 are taken from the font file.
		this.style = style & ~6 | ttfReader.getFontStyle();
		name = ttfReader.getFontBaseName();
		ascent = ttfReader.getFontAscent();
		avgWidth = ttfReader.getFontAvgWidth();
		capHeight = ttfReader.getFontCapHeight();
		descent = ttfReader.getFontDescent();
		fontBBox = new PdfArray(ttfReader.getFontBBox());
		italicangle = (int) ttfReader.getFontItalicAngle();
		maxWidth = ttfReader.getFontMaxwidth();
		buildFontDescriptor();
		// With embed type 2 the subset prefix that getBaseFontName prepends is reset.
		if(embedType == 2)
			clearSubsetPrefix();
	}

	public PdfStream createStream(byte embedType) throws IOException, PdfException {
		// Embed type 0 yields no stream, and getData then omits the stream entry.
		if (embedType != 0)
			return ttfReader.createStream(embedType, charCodesUsed, firstChar, lastChar);
		else
			return null;
	}

	@Override
	protected void finalize() throws Throwable {
		ttfReader.dispose();
	}

	public int getFirstChar() {
		return firstChar;
	}

	/**
	 * Sums raw cmap widths per character, so an empty string gives 0. Characters that
	 * getWidth(char) treats as non-space whitespace add nothing.
	 */
	public int getWidth(String text) {
		int width = 0;
		int length = text.length();
		for (int i = 0; i < length; i++) {
			width += getWidth(text.charAt(i));
		}
		return width;
	}

	/**
	 * Unlike the height-taking constructors, this one takes the style wholly from the file. The
	 * style argument only reaches the superclass.
	 */
	TtfFont(String filePath, int style, int size, long ttcIndex) throws IOException, PdfException {
		super(null, style, size);

		ttfReader = TtfReader.fileReader(filePath, ttcIndex);

		type = 2;
		this.style = ttfReader.getFontStyle();
		name = ttfReader.getFontBaseName();
		ascent = ttfReader.getFontAscent();
		avgWidth = ttfReader.getFontAvgWidth();
		capHeight = ttfReader.getFontCapHeight();
		descent = ttfReader.getFontDescent();
		// The flags read here feed the Flags entry of the descriptor.
		flags = ttfReader.getFontFlags();
		fontBBox = new PdfArray(ttfReader.getFontBBox());
		italicangle = (int) ttfReader.getFontItalicAngle();
		maxWidth = ttfReader.getFontMaxwidth();
		buildFontDescriptor();
	}

	TtfFont(String filePath, int style, int size, int height, long ttcIndex) throws IOException, PdfException {
		super(null, style, size, height);

		ttfReader = TtfReader.fileReader(filePath, ttcIndex);

		type = 2;
		// Style bits 2 and 4 are taken from the font file.
		this.style = style & ~6 | ttfReader.getFontStyle();
		name = ttfReader.getFontBaseName();
		ascent = ttfReader.getFontAscent();
		avgWidth = ttfReader.getFontAvgWidth();
		capHeight = ttfReader.getFontCapHeight();
		descent = ttfReader.getFontDescent();
		flags = ttfReader.getFontFlags();
		fontBBox = new PdfArray(ttfReader.getFontBBox());
		italicangle = (int) ttfReader.getFontItalicAngle();
		maxWidth = ttfReader.getFontMaxwidth();
		buildFontDescriptor();
	}

	/**
	 * Reads the first font in the file (index 0) with the file's own style.
	 */
	TtfFont(String filePath, int style, int size) throws IOException, PdfException {
		super(null, style, size);

		ttfReader = TtfReader.fileReader(filePath, 0L);

		type = 2;
		this.style = ttfReader.getFontStyle();
		name = ttfReader.getFontBaseName();
		ascent = ttfReader.getFontAscent();
		avgWidth = ttfReader.getFontAvgWidth();
		capHeight = ttfReader.getFontCapHeight();
		descent = ttfReader.getFontDescent();
		flags = ttfReader.getFontFlags();
		fontBBox = new PdfArray(ttfReader.getFontBBox());
		italicangle = (int) ttfReader.getFontItalicAngle();
		maxWidth = ttfReader.getFontMaxwidth();
		buildFontDescriptor();
	}

	/**
	 * Each character is converted separately through getWidth(char, int), and the results are
	 * added up.
	 */
	public double getWidth(String text, int pointUnitType) {
		double width = 0;
		int length = text.length();
		for (int i = 0; i < length; i++) {
			width += getWidth(text.charAt(i), pointUnitType);
		}
		return width;
	}

	public PdfDict getFontDescriptor() {
		// Callers get a clone of the descriptor built at construction.
		return (PdfDict) fontDescriptor.clone();
	}

	public double getHeight() {
		double height;
		// A reader height of 0 falls back to the point size. Otherwise the reader height is scaled
		// by size; for example, 1.2 at size 10 gives 12 before conversion with unit type 0.
		if ((height = ttfReader.getFontHeight()) == 0)
			height = size;
		else
			height = height * size;
		return PdfMeasurement.convertToMeasurementUnit(0, height);
	}

	public void getData(HashMap data) throws IOException, PdfException {
		// Must run before the FirstChar, LastChar and Widths entries are read, because it
		// recomputes them from charCodesUsed.
		setWidths();
		PdfDict fontDescriptor = getFontDescriptor();
		// FontName is added at output time, so it carries the current base font name, including
		// any prefix.
		fontDescriptor.getMap().put(new PdfName("FontName"), new PdfName(getBaseFontName()));
		data.put(new PdfName("Subtype"), new PdfName("TrueType"));
		data.put(new PdfName("BaseFont"), new PdfName(getBaseFontName()));
		data.put(new PdfName("FirstChar"), new PdfInteger(getFirstChar()));
		data.put(new PdfName("LastChar"), new PdfInteger(getLastChar()));
		data.put(new PdfName("Encoding"), new PdfName("WinAnsiEncoding"));

		data.put(new PdfName("FontDescriptor"), fontDescriptor);
		data.put(new PdfName("Widths"), new PdfArray(getWidths()));

		PdfStream fontStream = createStream(getEmbedType());
		if (fontStream != null)
			data.put(new PdfName("Rubicon_Embedded"), fontStream);
	}

	public int getUnitsPerEm() {
		return this.ttfReader.getUnitsPerEm();
	}

	/**
	 * Same as the file-style constructor but also records an embed type; type 2 resets the subset
	 * prefix.
	 */
	TtfFont(String filePath, int style, int size, byte embedType) throws IOException, PdfException {
		super(null, style, size, embedType);

		ttfReader = TtfReader.fileReader(filePath, 0l);

		type = 2;
		this.style = ttfReader.getFontStyle();
		name = ttfReader.getFontBaseName();
		ascent = ttfReader.getFontAscent();
		avgWidth = ttfReader.getFontAvgWidth();
		capHeight = ttfReader.getFontCapHeight();
		descent = ttfReader.getFontDescent();
		flags = ttfReader.getFontFlags();
		fontBBox = new PdfArray(ttfReader.getFontBBox());
		italicangle = (int) ttfReader.getFontItalicAngle();
		maxWidth = ttfReader.getFontMaxwidth();
		buildFontDescriptor();
		if(embedType == 2)
			clearSubsetPrefix();
	}

	public int getLastChar() {
		return lastChar;
	}

	public int getWidth(char ch) {
		// Whitespace that is not a Unicode space character, such as a tab or newline, measures 0.
		// A plain space is looked up in the cmap.
		if (!Character.isSpaceChar(ch) && Character.isWhitespace(ch))
			return 0;

		return ttfReader.getGlyphWidthFromCMAP(ch);
	}

	private void clearSubsetPrefix() {
		subsetPrefix = "";
	}
	
	public Object clone() {
		TtfFont copy = (TtfFont) super.clone(); 
		return copy;
	}

	public int getUnderlineThickness() {
		return ttfReader.getFontUnderlineThickness();
	}

	public double getWidth(char ch, int pointUnitType) {
		// Raw widths are in thousandths of the font size. For example, 500 at size 12 is 500 *
		// 0.001 * 12 = 6.0 before unit conversion.
		return PdfMeasurement.convertToMeasurementUnit(pointUnitType, getWidth(ch) * 0.001f * size);
	}

	/**
	 * Combines an embed type with a collection index; the style comes wholly from the file.
	 */
	TtfFont(String filePath, int style, int size, byte embedType, long ttcIndex)
			throws IOException, PdfException {
		super(null, style, size, embedType);

		ttfReader = TtfReader.fileReader(filePath, ttcIndex);
		
		type = 2;
		this.style = ttfReader.getFontStyle();
		name = ttfReader.getFontBaseName();
		ascent = ttfReader.getFontAscent();
		avgWidth = ttfReader.getFontAvgWidth();
		capHeight = ttfReader.getFontCapHeight();
		descent = ttfReader.getFontDescent();
		flags = ttfReader.getFontFlags();
		fontBBox = new PdfArray(ttfReader.getFontBBox());
		italicangle = (int) ttfReader.getFontItalicAngle();
		maxWidth = ttfReader.getFontMaxwidth();
		buildFontDescriptor();
		if (embedType == 2)
			clearSubsetPrefix();
	}

	/**
	 * Builds a fresh dictionary from the current field values. StemH and StemV are always written
	 * as 78.
	 */
	private void buildFontDescriptor() {
		HashMap data = new HashMap();
		data.put(new PdfName("Type"), new PdfName("FontDescriptor"));
		data.put(flagsKey, new PdfInteger(flags));
		data.put(fontBBoxKey, fontBBox);
		data.put(ascentKey, new PdfInteger(ascent));
		data.put(descentKey, new PdfInteger(descent));
		data.put(capHeightKey, new PdfInteger(capHeight));
		data.put(avgWidthKey, new PdfInteger(avgWidth));
		data.put(maxWidthKey, new PdfInteger(maxWidth));
		data.put(stemHKey, new PdfInteger(78));
		data.put(stemVKey, new PdfInteger(78));
		data.put(italicAngleKey, new PdfInteger(Math.round(italicangle)));
		fontDescriptor = new PdfDict(data);
	}

	public void setWidths() {
		// Scans upward for the lowest used code. If none is used, firstChar ends at 256.
		for (firstChar = 0; firstChar < 256; firstChar++) {
			if (charCodesUsed[firstChar] != 0)
				break;
		}
		// Scans downward for the highest used code, stopping at firstChar. When nothing is used
		// the loop never runs, and lastChar stays 255.
		for (lastChar = 255; lastChar >= firstChar; lastChar--) {
			if (charCodesUsed[lastChar] != 0)
				break;
		}
		// No used codes: both ends go to 255 so the next check applies.
		if (firstChar > 255) {
			firstChar = 255;
			lastChar = 255;
		}
		// A single used code, or none at all, widens the range to the full 0..255. For example,
		// only code 65 gives 65..65, which becomes 0..255, while codes 65 and 90 give 65..90.
		if (firstChar == lastChar) {
			firstChar = 0;
			lastChar = 255;
		}
		widths = ttfReader.getFontWidths(firstChar, lastChar);
	}

	/**
	 * Bits are only ever added here, never cleared, except for the 0x10/0x20 swap. For example,
	 * style 0x20 with value 0x10 becomes 0x10.
	 */
	public synchronized void setStyle(int value) {
		// Flags 0x10 and 0x20 exclude each other: requesting one
		// clears the other.
		if ((style & 0x20) == 32 && (value & 0x10) == 16) {
			style &= ~0x20;
		}
		if ((style & 0x10) == 16 && (value & 0x20) == 32) {
			style &= ~0x10;
		}
		// Style bits 2 and 4 are never taken from the argument.
		style |= value & ~6;
	}

	/**
	 * Keeps the caller's style apart from bits 2 and 4, which come from the file, then records
	 * height and embed type from the arguments.
	 */
	TtfFont(String filePath, int style, int size, int height, byte embedType, long ttcIndex) throws IOException, PdfException {
		super(null, style, size, height, embedType);

		ttfReader = TtfReader.fileReader(filePath, ttcIndex);
		
		type = 2;
		// Style bits 2 and 4 are taken from the font file.
		this.style = style & ~6 | ttfReader.getFontStyle();
		name = ttfReader.getFontBaseName();
		ascent = ttfReader.getFontAscent();
		avgWidth = ttfReader.getFontAvgWidth();
		capHeight = ttfReader.getFontCapHeight();
		descent = ttfReader.getFontDescent();
		fontBBox = new PdfArray(ttfReader.getFontBBox());
		italicangle = (int) ttfReader.getFontItalicAngle();
		maxWidth = ttfReader.getFontMaxwidth();
		buildFontDescriptor();
		if (embedType == 2)
			clearSubsetPrefix();
	}

	public int[] getWidths() {
		return widths;
	}

	/**
	 * Reads font index 0, keeps the caller's style apart from bits 2 and 4, and records the
	 * height.
	 */
	TtfFont(String filePath, int style, int size, int height) throws IOException, PdfException {
		super(null, style, size, height);

		ttfReader = TtfReader.fileReader(filePath, 0l);

		type = 2;
		// Style bits 2 and 4 are taken from the font file.
		this.style = style & ~6 | ttfReader.getFontStyle();
		name = ttfReader.getFontBaseName();
		ascent = ttfReader.getFontAscent();
		avgWidth = ttfReader.getFontAvgWidth();
		capHeight = ttfReader.getFontCapHeight();
		descent = ttfReader.getFontDescent();
		flags = ttfReader.getFontFlags();
		fontBBox = new PdfArray(ttfReader.getFontBBox());
		italicangle = (int) ttfReader.getFontItalicAngle();
		maxWidth = ttfReader.getFontMaxwidth();
		buildFontDescriptor();
	}

	public int getUnderlinePosition() {
		return this.ttfReader.getFontUnderlinePosition();
	}

	/**
	 * Releases the reader; every metric or width call after this goes through a disposed reader.
	 */
	public void dispose() throws IOException {
		this.ttfReader.dispose();
	}
}

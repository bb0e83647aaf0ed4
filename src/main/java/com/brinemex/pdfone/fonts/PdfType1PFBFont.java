/*
 * Wraps a Type 1 font read from a PFB file so it can be written out as a PDF font dictionary. The
 * constructor takes metrics from a T1PFBReader, mixes them with fixed values and builds the font
 * descriptor once. getData then narrows the used character codes to a first-to-last range, fetches
 * widths for that range, fills the caller's map and adds an embedded font stream built from the
 * glyph names of the used codes. Codes count as used where their charCodesUsed entry is nonzero,
 * so that array must be filled before getData runs.
 */
package com.brinemex.pdfone.fonts;

import com.brinemex.pdfone.PdfArray;
import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfExtGraphicState;
import com.brinemex.pdfone.PdfInteger;
import com.brinemex.pdfone.PdfLong;
import com.brinemex.pdfone.PdfMeasurement;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfStream;
import com.brinemex.pdfone.filters.PdfFilter;
import com.brinemex.pdfone.readers.T1PFBReader;
import com.brinemex.xtremefontengine.XFEException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

public class PdfType1PFBFont extends PdfFont {
	T1PFBReader reader;
	private static final PdfName flagsKey = new PdfName("Flags");
	private static final PdfName ascentKey = new PdfName("Ascent");
	private static final PdfName descentKey = new PdfName("Descent");
	private static final PdfName avgWidthKey = new PdfName("AvgWidth");
	private static final PdfName capHeightKey = new PdfName("CapHeight");
	private static final PdfName maxWidthKey = new PdfName("MaxWidth");
	private static final PdfName stemVKey = new PdfName("StemV");
	private static final PdfName stemHKey = new PdfName("StemH");
	private static final PdfName italicAngleKey = new PdfName("ItalicAngle");
	private static final PdfName fontBBoxKey = new PdfName("FontBBox");
	private static final String boldSuffix = "Bold";
	private static final String italicSuffix = "Italic";
	private static final String commaSeparator = ",";

	public int getFirstChar() {
		return firstChar;
	}

	/**
	 * The reader's height acts as a multiplier of the point size, with zero meaning the size
	 * itself: height 1.2 at size 10 gives 12 before unit conversion.
	 */
	public double getHeight() {
		double temp = reader.getFontHeight();

		if (temp == 0) {
			temp = size;
		} else {
			temp = temp * size;
		}

		return PdfMeasurement.convertToMeasurementUnit(0, temp);
	}

	public int getLastChar() {
		return lastChar;
	}

	/**
	 * Underline metrics are fixed and do not come from the font file.
	 */
	public int getUnderlinePosition() {
		return 100;
	}

	public int getUnderlineThickness() {
		return 50;
	}

	public int getUnitsPerEm() {
		return reader.getUnitsPerEm();
	}

	/**
	 * A clone is handed out because getData adds a FontName entry to the dictionary it gets back.
	 */
	public PdfDict getFontDescriptor() {
		return (PdfDict) fontDescriptor.clone();
	}

	public int[] getWidths() {
		return widths;
	}

	public void getData(HashMap map) throws IOException, PdfException {
		// This must run first, since getFirstChar, getLastChar, getWidths and buildEmbeddedStream
		// all read the range and widths it sets.
		computeCharRange();

		PdfDict descDict = getFontDescriptor();
		descDict.getMap().put(new PdfName("FontName"),
				new PdfName(getBaseFontName()));
		map.put(new PdfName("Subtype"), new PdfName("Type1"));
		map.put(new PdfName("BaseFont"), new PdfName(getBaseFontName()));
		map.put(new PdfName("FirstChar"), new PdfInteger(getFirstChar()));
		map.put(new PdfName("LastChar"), new PdfInteger(getLastChar()));

		// The encoding is fixed, which matches the single-byte range of 0 to 255 scanned by
		// computeCharRange.
		map.put(new PdfName("Encoding"), new PdfName("WinAnsiEncoding"));

		map.put(new PdfName("FontDescriptor"), descDict);
		map.put(new PdfName("Widths"), new PdfArray(getWidths()));
		PdfStream stream = buildEmbeddedStream(getEmbedType());
		if (stream != null) {
			map.put(new PdfName("Rubicon_Embedded"), stream);
		}
	}

	PdfType1PFBFont(String inputFilePath, int size, int style, byte embedType)
			throws IOException, PdfException, XFEException {
		// The style and name given to the superclass are replaced just below by the values read
		// from the font file.
		super(inputFilePath, style, size, embedType);
		reader = T1PFBReader.fileReader(inputFilePath, 0L);
		this.type = 1;
		this.style = reader.getFontStyle();
		this.name = reader.getFontBaseName();

		this.ascent = reader.getFontAscent();
		this.avgWidth = 229;
		this.capHeight = 699;
		this.descent = reader.getFontDescent();
		this.flags = 32;
		this.fontBBox = new PdfArray(reader.getFontBBox());
		this.italicangle = reader.getItalicAngle();

		this.maxWidth = 1093;

		// The descriptor is a snapshot of the fields set above, so it has to be built after them.
		buildFontDescriptor();

		if (embedType == 2)
			clearSubsetPrefix();

	}

	/**
	 * Widths are in thousandths of the em: a glyph width of 500 at size 12 gives 500 * 0.001 * 12
	 * = 6.0 before conversion to the requested unit.
	 */
	public double getWidth(char code, int units) {
		return PdfMeasurement.convertToMeasurementUnit(units, getWidth(code) * 0.001F * size);
	}

	/**
	 * Sums the converted width of each character; an empty string gives 0.
	 */
	public double getWidth(String text, int units) {
		char ch;
		double width = 0;
		int i = 0;
		for (int len = text.length(); i < len; i++) {
			ch = text.charAt(i);

			width += getWidth(ch, units);
		}

		return width;
	}

	public int getWidth(char code) {
		if (code > 255) {
			// codes outside the width table get a fixed width
			try {
				loadGlyphMap();
			} catch (PdfException pex) {
				pex.printStackTrace();
			}
			return 800;
		}

		// The table is keyed by Short and its value is read back through its string form; a code
		// with no entry gives null and the toString call throws.
		return Short
				.parseShort(reader.getCharWidthTable().get(
						new Short((short) code)).toString());
	}

	/**
	 * Unlike the two-argument form, this adds raw widths in font units, with no scaling by size or
	 * unit conversion.
	 */
	public int getWidth(String text) {
		char ch;
		int width = 0;
		int i = 0;
		for (int len = text.length(); i < len; i++) {
			ch = text.charAt(i);

			width += getWidth(ch);
		}

		return width;
	}

	public void dispose() throws IOException {
		reader.dispose();
	}

	public String getBaseFontName() {
		String fontName = name;

		// Style values 2, 4 and 6 each append a suffix; any subset prefix is added in front after
		// the suffix.
		if (style == 2) {
			fontName += PdfFilter.g("");
		} else if (style == 4) {
			fontName += PdfExtGraphicState.g("");
		} else if (style == 6) {
			fontName += PdfExtGraphicState.g("");
		}

		if (subsetPrefix != null) {
			fontName = subsetPrefix + fontName;
		}

		return fontName;
	}

	private void clearSubsetPrefix() {
		subsetPrefix = "";
	}

	private void buildFontDescriptor() {
		HashMap map = new HashMap();
		map.put(new PdfName("Type"), new PdfName("FontDescriptor"));
		map.put(flagsKey, new PdfInteger(flags));
		map.put(fontBBoxKey, fontBBox);
		map.put(ascentKey, new PdfInteger(ascent));
		map.put(descentKey, new PdfInteger(descent));
		map.put(capHeightKey, new PdfInteger(capHeight));
		map.put(avgWidthKey, new PdfInteger(avgWidth));
		map.put(maxWidthKey, new PdfInteger(maxWidth));
		// StemH and StemV are fixed values rather than read from the font.
		map.put(stemHKey, new PdfInteger(78));
		map.put(stemVKey, new PdfInteger(78));
		// Math.round rounds halves upward, so an angle of -12.5 is stored as -12.
		long temp = Math.round(italicangle);
		map.put(italicAngleKey, new PdfInteger((int) temp));

		fontDescriptor = new PdfDict(map);
	}

	/**
	 * Sets firstChar to the lowest used code and lastChar to the highest one, e.g. used codes 65
	 * and 90 give 65 to 90. When no code is used, the first loop ends at 256 and the second never
	 * runs, so the clamp below sets both to 255. charCodesUsed needs at least 256 entries.
	 */
	private void computeCharRange() {
		firstChar = 0;
		for (; firstChar < 256; firstChar++) {
			if (charCodesUsed[firstChar] != 0)
				break;
		}

		lastChar = 255;
		for (; lastChar >= firstChar; lastChar--) {
			if (charCodesUsed[lastChar] != 0)
				break;
		}

		if (firstChar > 255) {
			firstChar = 255;
			lastChar = 255;
		}

		widths = reader.getFontWidths(firstChar, lastChar);
	}

	/**
	 * An incoming 0x10 or 0x20 clears the other one already held, and bits 0x2 and 0x4 of the
	 * argument are never added. Current 0x20 with argument 0x12 clears 0x20 and adds 0x12 & ~6 =
	 * 0x10, giving 0x10.
	 */
	public void setStyle(int style) {
		// style flags 0x20 and 0x10 exclude each other
		if ((this.style & 0x20) == 32
				&& (style & 0x10) == 16) {
			this.style &= ~0x20;
		}
		if ((this.style & 0x10) == 16
				&& (style & 0x20) == 32) {
			this.style &= ~0x10;
		}
		this.style = this.style | (style & ~6);
	}

	private PdfStream buildEmbeddedStream(byte embedType) {
		byte[] bytes = null;
		PdfStream stream = null;
		List glyphNamesList = new ArrayList();
		Hashtable hashTab = new Hashtable();

		// Glyph names are gathered in ascending code order; a failed lookup still adds a null
		// entry, and one more name is appended after the loop.
		for (int j = firstChar; j <= lastChar; j++) {
			if (charCodesUsed[j] != 0) {
				String glName = null;
				try {
					glName = reader.getGlyphNameForCharcode(j);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XFEException e) {
					e.printStackTrace();
				}
				glyphNamesList.add(glName);
			}
		}
		glyphNamesList.add(PdfFilter.g(""));

		try {
			bytes = reader.getStreamforEmbedding(true, glyphNamesList);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XFEException e) {
			e.printStackTrace();
		}

		// Embed type 0 returns null, so getData leaves the embedded entry out.
		if (embedType != 0) {
			HashMap map = new HashMap();
			map
					.put(new PdfName("Length2"), new PdfLong(reader
							.getEmbedStreamLength2()));
			map
					.put(new PdfName("Length3"), new PdfLong(reader
							.getEmbedStreamLength3()));
			// Length is the byte count of the stream, while Length1 to Length3 are read from the
			// reader after it has produced the bytes.
			map.put(new PdfName("Length"), new PdfLong(bytes.length));
			map
					.put(new PdfName("Length1"), new PdfLong(reader
							.getEmbedStreamLength1()));
			// The slice gives a buffer viewing the whole array with position 0 and limit equal to
			// the array length.
			ByteBuffer buffer = ByteBuffer.wrap(bytes);
			buffer.limit(bytes.length);
			buffer = buffer.slice();
			stream = new PdfStream(new PdfDict(map), buffer);
		}

		return stream;
	}

	/**
	 * Reads a classpath resource line by line, and each line holding a ';' that does not start
	 * with the marker is split into a name and a value. A value with spaces becomes an int array
	 * of hex tokens, so "0041 0042" gives [65, 66], and any other value becomes one hex Integer,
	 * so "0041" gives 65. Any exception becomes a PdfException, and the reader is closed in
	 * finally.
	 */
	static HashMap loadGlyphMap() throws PdfException {
		BufferedReader reader = null;
		try {
			String fileName = PdfFilter.g("");
			String resourcePath = PdfExtGraphicState.g("");
			reader = new BufferedReader(new InputStreamReader(
					(fontClass == null
							? (fontClass = classForName("com.brinemex.pdfone.fonts.PdfType1PFBFont"))
							: fontClass)
							.getClassLoader().getResourceAsStream(resourcePath)));
			if (reader == null) {
				throw new IOException(PdfFilter.g("") + fileName
						+ PdfExtGraphicState.g(""));
			}
			HashMap map = new HashMap();
			String line = reader.readLine();
			StringTokenizer stringTok = null;
			int[] listOfInts = null;
			while (line != null) {
				if (!line.startsWith(PdfFilter.g(""))
						&& line.indexOf(';') != -1) {
					stringTok = new StringTokenizer(line, PdfExtGraphicState.g(""));
					String name = stringTok.nextToken().trim();

					String value = stringTok.nextToken().trim();

					if (value.indexOf(' ') != -1) {
						stringTok = new StringTokenizer(value);
						listOfInts = new int[stringTok.countTokens()];
						String subValue = null;
						int tok = 0;

						for (int i = 0; i < listOfInts.length; i++, tok++) {
							subValue = stringTok.nextToken();

							listOfInts[tok] = Integer.parseInt(subValue, 16);
						}

						map.put(name, listOfInts);
					} else {
						int cid = Integer.parseInt(value, 16);

						map.put(name, new Integer(cid));
					}
				}
				line = reader.readLine();
			}

			return map;
		} catch (Exception e) {
			throw new PdfException(PdfFilter.g(""));
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				// closing errors are ignored
			}
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, keeping the original
	 * exception as its cause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}

	/**
	 * Cache for the class used by loadGlyphMap; it stays null until that method first runs.
	 */
	static Class fontClass;

}

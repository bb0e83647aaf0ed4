/*
 * Reads a font from a page's resource dictionary and builds the viewer font that draws it.
 * createViewerFont resolves the dictionary and picks a builder by Subtype: Type3ViewerFont for
 * Type 3, createCIDFont for Type 0, and createSimpleFont for every other subtype. It then fills in
 * the names, ToUnicode data, widths and encoding that all of them share. Each dictionary lookup
 * resolves indirect references through the reader of the page's origin document. The size given at
 * construction sets the AWT font size, the size given to FontProcessorFont, and the scale of DW2
 * offsets.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;

import java.awt.Font;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a font of a resource dictionary and makes the viewer font that draws it: a
 * Type3ViewerFont for Type 3 fonts, a CIDViewerFont for Type 0 fonts and, for the simple fonts, a
 * FontEncoder over the embedded font program or a NonEmbeddedFontMetrics over an AWT font.
 */
class ResourceFont {

	private String fontResourceName;
	private float fontSize;
	private PdfObject fontObject;
	private PdfPage page;

	ResourceFont(String fontResourceName, float fontSize, PdfObject fontObject, PdfPage page) {
		this.fontResourceName = fontResourceName;
		this.fontSize = fontSize;
		this.fontObject = fontObject;
		this.page = page;
	}

	/**
	 * Every lookup passes through here, so an indirect reference in the font's dictionaries yields
	 * the object it points to.
	 */
	private PdfObject resolve(PdfObject obj) throws IOException, PdfException {
		return page.originDoc.reader.resolveObject(obj);
	}

	/**
	 * A null dictionary yields null rather than throwing, so when a FontDescriptor or descendant
	 * font is missing, the lookups chained on it fall through to their defaults.
	 */
	private PdfObject get(PdfDict dict, String key) throws IOException, PdfException {
		return dict == null ? null : resolve(dict.getValue(new PdfName(key)));
	}

	private String getName(PdfDict dict, String key) throws IOException, PdfException {
		PdfObject obj = get(dict, key);
		return obj instanceof PdfName ? ((PdfName) obj).getString() : null;
	}

	/**
	 * A missing or non-numeric entry gives the default; for example, a font without a descriptor
	 * gets Flags 32.
	 */
	private int getInt(PdfDict dict, String key, int defaultValue) throws IOException, PdfException {
		PdfObject obj = get(dict, key);
		return obj instanceof PdfNumber ? ((PdfNumber) obj).getInt() : defaultValue;
	}

	private float getFloat(PdfDict dict, String key) throws IOException, PdfException {
		PdfObject obj = get(dict, key);
		return obj instanceof PdfNumber ? ((PdfNumber) obj).getFloat() : 0;
	}

	/**
	 * The stream is decompressed in place and its buffer is rewound, so callers read the decoded
	 * bytes from the start.
	 */
	private ByteBuffer getStreamData(PdfObject obj) throws IOException, PdfException {
		obj = resolve(obj);
		if (!(obj instanceof PdfStream))
			return null;
		PdfFilter.decompress((PdfStream) obj);
		ByteBuffer buffer = ((PdfStream) obj).getBuffer();
		buffer.position(0);
		return buffer;
	}

	PdfFont2 createViewerFont() throws IOException, PdfException {
		PdfObject obj = resolve(fontObject);
		if (!(obj instanceof PdfDict))
			throw new PdfException("font " + fontResourceName + " is no dictionary");
		PdfDict fontDict = (PdfDict) obj;
		String subtype = getName(fontDict, "Subtype");
		String baseFont = getName(fontDict, "BaseFont");
		// A missing BaseFont becomes the empty string, so the subset check, the name lowercasing
		// and the substring calls below never meet null.
		if (baseFont == null)
			baseFont = "";
		PdfFont2 font;
		if ("Type3".equals(subtype))
			font = new Type3ViewerFont(fontDict, page);
		else if ("Type0".equals(subtype))
			font = createCIDFont(fontDict, baseFont);
		else
			font = createSimpleFont(fontDict, "TrueType".equals(subtype) ? 2 : 1, baseFont);
		font.fontResourceName = fontResourceName;
		font.baseFontName = baseFont;
		// Strips a six-letter subset tag and its plus sign, so "ABCDEF+Helvetica" gives
		// "Helvetica"; a name with the plus sign anywhere else is kept whole.
		font.fontName = baseFont.indexOf('+') == 6 ? baseFont.substring(7) : baseFont;
		if (font.font != null)
			font.javaFontFamilyName = font.font.getFamily();
		ByteBuffer toUnicode = getStreamData(fontDict.getValue(new PdfName("ToUnicode")));
		if (toUnicode != null) {
			font.hasToUnicode = true;
			font.setToUnicodeStream(toUnicode);
		}
		// Fonts from createSimpleFont have already had readDescriptor set missingWidth, which
		// readSimpleWidths uses for entries that are not numbers.
		if (font.fontType != 4) {
			readSimpleWidths(fontDict, font);
			readEncoding(fontDict, font);
		}
		return font;
	}

	/* the font program of the descriptor, or null where the font is not embedded */
	private byte[] getFontProgram(PdfDict descriptor) throws IOException, PdfException {
		// FontFile, FontFile2 and FontFile3 are tried in that order and the first stream found
		// wins; the buffer is rewound after copying so it can still be read later.
		String[] keys = { "FontFile", "FontFile2", "FontFile3" };
		for (int i = 0; i < keys.length; i++) {
			ByteBuffer buffer = getStreamData(descriptor == null ? null : descriptor.getValue(new PdfName(keys[i])));
			if (buffer != null) {
				byte[] bytes = new byte[buffer.limit()];
				buffer.get(bytes);
				buffer.position(0);
				return bytes;
			}
		}
		return null;
	}

	/**
	 * A PdfBaseException gives null, and the callers then fall back to an AWT font; the two 72
	 * values are passed as the horizontal and vertical resolution.
	 */
	private FontProcessorFont createFontProcessorFont(String baseFont, byte[] program, int encoding) {
		try {
			FontProcessorFont font = new FontProcessorFont(new PDFViewerXFEFont());
			font.createFont(baseFont, program, fontSize, 72L, 72L, encoding);
			return font;
		} catch (PdfBaseException e) {
			return null;
		}
	}

	/* an AWT font of a family like the base font's */
	private Font createAwtFont(String baseFont, int flags) {
		// The family and style are guessed from substrings of the name and from descriptor flags.
		// For example, "Times-BoldItalic" gives SERIF, BOLD and ITALIC. "sans" stops "serif" from
		// choosing SERIF, and the size is truncated, so 10.5 becomes 10.
		String name = baseFont.toLowerCase();
		String family = name.indexOf("courier") != -1 || name.indexOf("mono") != -1 ? Font.MONOSPACED
				: name.indexOf("times") != -1 || (name.indexOf("serif") != -1 && name.indexOf("sans") == -1) ? Font.SERIF
				: Font.SANS_SERIF;
		int style = name.indexOf("bold") != -1 || (flags & 0x40000) != 0 ? Font.BOLD : Font.PLAIN;
		if (name.indexOf("italic") != -1 || name.indexOf("oblique") != -1 || (flags & 0x40) != 0)
			style |= Font.ITALIC;
		return new Font(family, style, (int) fontSize);
	}

	private PdfFont2 createSimpleFont(PdfDict fontDict, int fontType, String baseFont)
			throws IOException, PdfException {
		PdfDict descriptor = (PdfDict) get(fontDict, "FontDescriptor");
		// Flag bit 4 marks a symbolic font. For TrueType programs it chooses the encoding argument
		// 3 (symbolic) or 1 (not symbolic); every other embedded simple font gets 0.
		int flags = getInt(descriptor, "Flags", 32);
		boolean symbolic = (flags & 4) != 0;
		byte[] program = getFontProgram(descriptor);
		FontProcessorFont processorFont = null;
		if (program != null)
			processorFont = createFontProcessorFont(baseFont, program, fontType == 2 ? (symbolic ? 3 : 1) : 0);
		FontEncoder font;
		if (processorFont != null) {
			font = new FontEncoder(processorFont);
			font.isEmbedded = true;
		} else if (fontType == 1 && get(fontDict, "Widths") == null)
			font = new NonEmbeddedFontMetrics(createAwtFont(baseFont, flags));
		else
			font = new FontEncoder(createAwtFont(baseFont, flags));
		font.fontType = fontType;
		readDescriptor(descriptor, flags, font);
		// fontStyle is taken from the AWT font before standardWidths is called, because that
		// method picks its bold and italic tables from this style.
		if (font.font != null)
			font.fontStyle = font.font.getStyle();
		if (font instanceof NonEmbeddedFontMetrics)
			font.widths = standardWidths(baseFont.toLowerCase(), font.fontStyle);
		return font;
	}

	private void readDescriptor(PdfDict descriptor, int flags, PdfFont2 font) throws IOException, PdfException {
		font.fontFlags = flags;
		font.symbolic = (flags & 4) != 0;
		font.missingWidth = getInt(descriptor, "MissingWidth", 0);
		font.ascent = getFloat(descriptor, "Ascent");
		font.descent = getFloat(descriptor, "Descent");
		font.italicAngle = getFloat(descriptor, "ItalicAngle");
	}

	/* the widths of the standard font like the base font, which start at code 32 */
	private int[] standardWidths(String name, int style) {
		// Courier gets 315 widths of 600 each. The other tables are cloned, so later edits to
		// font.widths leave the shared static arrays unchanged.
		boolean bold = (style & Font.BOLD) != 0, italic = (style & Font.ITALIC) != 0;
		int[] widths;
		if (name.indexOf("courier") != -1) {
			widths = new int[315];
			Arrays.fill(widths, 600);
			return widths;
		}
		if (name.indexOf("dingbats") != -1)
			widths = NonEmbeddedFontMetrics.FIFTH_FAMILY_WIDTHS;
		else if (name.indexOf("symbol") != -1)
			widths = NonEmbeddedFontMetrics.FOURTH_FAMILY_WIDTHS;
		else if (name.indexOf("times") != -1)
			widths = bold ? (italic ? NonEmbeddedFontMetrics.SECOND_FAMILY_BOLD_ITALIC_WIDTHS
					: NonEmbeddedFontMetrics.SECOND_FAMILY_BOLD_WIDTHS)
					: italic ? NonEmbeddedFontMetrics.SECOND_FAMILY_ITALIC_WIDTHS : NonEmbeddedFontMetrics.SECOND_FAMILY_WIDTHS;
		else
			widths = bold ? (italic ? NonEmbeddedFontMetrics.HELVETICA_BOLD_ITALIC_WIDTHS
					: NonEmbeddedFontMetrics.HELVETICA_BOLD_WIDTHS)
					: italic ? NonEmbeddedFontMetrics.HELVETICA_ITALIC_WIDTHS : NonEmbeddedFontMetrics.HELVETICA_WIDTHS;
		return (int[]) widths.clone();
	}

	/**
	 * Entry i is the width of code FirstChar + i. For example, FirstChar 32 and Widths [250 333]
	 * give code 32 a width of 250 and code 33 a width of 333. FirstChar defaults to 0.
	 */
	private void readSimpleWidths(PdfDict fontDict, PdfFont2 font) throws IOException, PdfException {
		PdfObject obj = get(fontDict, "Widths");
		if (!(obj instanceof PdfArray))
			return;
		font.firstChar = getInt(fontDict, "FirstChar", 0);
		List list = ((PdfArray) obj).getList();
		font.widths = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			PdfObject width = resolve((PdfObject) list.get(i));
			font.widths[i] = width instanceof PdfNumber ? (int) ((PdfNumber) width).getVal() : font.missingWidth;
		}
		font.widthsLoaded = true;
	}

	/*
	 * Encoding types: 1 WinAnsiEncoding, 2 MacRomanEncoding, 6 StandardEncoding, 7 the font's own;
	 * the differences map codes to glyph names.
	 */
	private void readEncoding(PdfDict fontDict, PdfFont2 font) throws IOException, PdfException {
		// In Differences, a number sets the current code and each name takes that code and then
		// moves it up by one. For example, [32 /space /exclam 65 /A] maps 32, 33 and 65. Names
		// before any number start at 0. A missing Encoding, or a dictionary without BaseEncoding,
		// gives encoding type 7.
		PdfObject encoding = get(fontDict, "Encoding");
		String name = null;
		if (encoding instanceof PdfName)
			name = ((PdfName) encoding).getString();
		else if (encoding instanceof PdfDict) {
			name = getName((PdfDict) encoding, "BaseEncoding");
			PdfObject differences = get((PdfDict) encoding, "Differences");
			if (differences instanceof PdfArray) {
				font.differences = new HashMap();
				List list = ((PdfArray) differences).getList();
				int code = 0;
				for (int i = 0; i < list.size(); i++) {
					PdfObject item = resolve((PdfObject) list.get(i));
					if (item instanceof PdfNumber)
						code = ((PdfNumber) item).getInt();
					else if (item instanceof PdfName)
						font.differences.put(new Integer(code++), item);
				}
			}
		}
		font.hasEncoding = encoding != null;
		font.encodingName = name == null ? "" : name;
		font.encodingType = "WinAnsiEncoding".equals(name) ? 1 : "MacRomanEncoding".equals(name) ? 2
				: "StandardEncoding".equals(name) ? 6 : 7;
	}

	/* encoding types of Type 0 fonts: 4 Identity-H, 5 Identity-V */
	private PdfFont2 createCIDFont(PdfDict fontDict, String baseFont) throws IOException, PdfException {
		// Only the first descendant font is read. With none, cidDict stays null and the
		// null-tolerant helpers supply TYPE_ONE_FONT, Flags 32 and DW 1000.
		PdfObject descendants = get(fontDict, "DescendantFonts");
		PdfDict cidDict = null;
		if (descendants instanceof PdfArray && !((PdfArray) descendants).getList().isEmpty())
			cidDict = (PdfDict) resolve((PdfObject) ((PdfArray) descendants).getList().get(0));
		int cidType = "CIDFontType2".equals(getName(cidDict, "Subtype")) ? CIDViewerFont.TYPE_TWO_FONT
				: CIDViewerFont.TYPE_ONE_FONT;
		PdfDict descriptor = (PdfDict) get(cidDict, "FontDescriptor");
		int flags = getInt(descriptor, "Flags", 32);
		byte[] program = getFontProgram(descriptor);
		FontProcessorFont processorFont = program == null ? null : createFontProcessorFont(baseFont, program, 0);
		CIDViewerFont font = processorFont != null ? new CIDViewerFont(processorFont, cidType)
				: new CIDViewerFont(createAwtFont(baseFont, flags), cidType);
		font.isEmbedded = processorFont != null;
		font.isCIDFont = true;
		readDescriptor(descriptor, flags, font);
		PdfObject encoding = get(fontDict, "Encoding");
		// A named CMap such as "UniJIS-UCS2-V" gets encoding type 0 and writing mode 1, because it
		// ends in "-V". An embedded CMap stream is passed on already decompressed.
		if (encoding instanceof PdfName) {
			String name = ((PdfName) encoding).getString();
			font.encodingName = name;
			font.encodingType = "Identity-H".equals(name) ? 4 : "Identity-V".equals(name) ? 5 : 0;
			font.setCmapName(name);
			font.setWritingMode(name.endsWith("-V") ? 1 : 0);
		} else if (encoding instanceof PdfStream) {
			font.setUseEmbeddedCMap(true);
			font.setFontSource(getStreamData(encoding));
		}
		PdfDict systemInfo = (PdfDict) get(cidDict, "CIDSystemInfo");
		if (systemInfo != null) {
			PdfObject registry = get(systemInfo, "Registry");
			PdfObject ordering = get(systemInfo, "Ordering");
			if (registry instanceof PdfString)
				font.setRegistry(((PdfString) registry).getString());
			if (ordering instanceof PdfString)
				font.setOrdering(((PdfString) ordering).getString());
		}
		ByteBuffer cidToGid = getStreamData(cidDict == null ? null : cidDict.getValue(new PdfName("CIDToGIDMap")));
		if (cidToGid != null)
			font.setCidToGidData(cidToGid);
		font.defaultWidth = getInt(cidDict, "DW", 1000);
		readCIDWidths(cidDict, font);
		readVerticalMetrics(cidDict, font);
		return font;
	}

	/* the W array: c [w1 w2 ...] or cfirst clast w; widths not given are Integer.MIN_VALUE */
	private void readCIDWidths(PdfDict cidDict, PdfFont2 font) throws IOException, PdfException {
		// Widths come in two forms. For example, [1 [500 600] 10 12 700] gives CID 1 a width of
		// 500, CID 2 a width of 600, and CIDs 10 to 12 a width of 700. The array then has 13
		// entries, and codes not listed hold Integer.MIN_VALUE. Ranges and the array are capped at
		// 0x10000 entries, and a trailing incomplete group ends the loop.
		PdfObject w = get(cidDict, "W");
		if (!(w instanceof PdfArray))
			return;
		List list = ((PdfArray) w).getList();
		HashMap widths = new HashMap();
		int max = -1;
		for (int i = 0; i + 1 < list.size();) {
			int first = ((PdfNumber) resolve((PdfObject) list.get(i))).getInt();
			PdfObject next = resolve((PdfObject) list.get(i + 1));
			if (next instanceof PdfArray) {
				List values = ((PdfArray) next).getList();
				for (int j = 0; j < values.size(); j++)
					widths.put(new Integer(first + j), new Integer((int) ((PdfNumber) resolve((PdfObject) values.get(j))).getVal()));
				max = Math.max(max, first + values.size() - 1);
				i += 2;
			} else if (i + 2 < list.size()) {
				int last = ((PdfNumber) next).getInt();
				int width = (int) ((PdfNumber) resolve((PdfObject) list.get(i + 2))).getVal();
				for (int c = first; c <= last && c - first < 0x10000; c++)
					widths.put(new Integer(c), new Integer(width));
				max = Math.max(max, last);
				i += 3;
			} else
				break;
		}
		font.widths = new int[Math.min(max + 1, 0x10000)];
		Arrays.fill(font.widths, Integer.MIN_VALUE);
		java.util.Iterator it = widths.keySet().iterator();
		while (it.hasNext()) {
			Integer cid = (Integer) it.next();
			if (cid.intValue() < font.widths.length)
				font.widths[cid.intValue()] = ((Integer) widths.get(cid)).intValue();
		}
		font.widthsLoaded = true;
	}

	/*
	 * DW2 [vy w1y] gives the vertical displacement of all glyphs (in text space), W2 entries
	 * c [w1y vx vy ...] or cfirst clast w1y vx vy give it per code (in glyph space).
	 */
	private void readVerticalMetrics(PdfDict cidDict, PdfFont2 font) throws IOException, PdfException {
		// DW2 is used only when it has exactly two entries. Each entry is scaled from glyph space
		// to the font size, so [880 -1000] at size 12 gives {10.56, -12}.
		PdfObject dw2 = get(cidDict, "DW2");
		if (dw2 instanceof PdfArray && ((PdfArray) dw2).getList().size() == 2) {
			List list = ((PdfArray) dw2).getList();
			font.glyphOffset = new float[] { ((PdfNumber) resolve((PdfObject) list.get(0))).getFloat() / 1000f * fontSize,
					((PdfNumber) resolve((PdfObject) list.get(1))).getFloat() / 1000f * fontSize };
		}
		PdfObject w2 = get(cidDict, "W2");
		if (!(w2 instanceof PdfArray))
			return;
		List list = ((PdfArray) w2).getList();
		font.glyphHeightCorrections = new HashMap();
		// For each code, only w1y and vx are kept, unscaled, and vy is skipped. For example, [5
		// [-1000 500 880]] maps code 5 to {-1000, 500}. The range form steps over five items, and
		// all codes in one range share a single float array.
		for (int i = 0; i + 1 < list.size();) {
			int first = ((PdfNumber) resolve((PdfObject) list.get(i))).getInt();
			PdfObject next = resolve((PdfObject) list.get(i + 1));
			if (next instanceof PdfArray) {
				List values = ((PdfArray) next).getList();
				for (int j = 0; j + 2 < values.size(); j += 3)
					font.glyphHeightCorrections.put(new Integer(first + j / 3), new float[] {
							((PdfNumber) resolve((PdfObject) values.get(j))).getFloat(),
							((PdfNumber) resolve((PdfObject) values.get(j + 1))).getFloat() });
				i += 2;
			} else if (i + 4 < list.size()) {
				int last = ((PdfNumber) next).getInt();
				float[] values = { ((PdfNumber) resolve((PdfObject) list.get(i + 2))).getFloat(),
						((PdfNumber) resolve((PdfObject) list.get(i + 3))).getFloat() };
				for (int c = first; c <= last && c - first < 0x10000; c++)
					font.glyphHeightCorrections.put(new Integer(c), values);
				i += 5;
			} else
				break;
		}
	}
}

package com.brinemex.pdfone;

import java.awt.Font;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.fontbox.afm.AFMParser;
import org.apache.fontbox.afm.CharMetric;
import org.apache.pdfbox.encoding.WinAnsiEncoding;

/**
 * Simple font that is not embedded in the document; it is drawn with an AWT font and measured
 * with the metrics of the standard fonts. The width tables hold the glyph widths of a standard
 * font in the order of its font metrics file, so the codes from 32 to 126 index them directly.
 */
class NonEmbeddedFontMetrics extends FontEncoder {

	/* glyph names in the order of each width table */
	private static final HashMap glyphNames = new HashMap();

	/**
	 * glyphNames is declared above these fields. Statics initialize in textual order, so placed
	 * below them, load() would put into a null map.
	 */
	static final int[] HELVETICA_WIDTHS = load("Helvetica");
	static final int[] HELVETICA_BOLD_WIDTHS = load("Helvetica-Bold");
	static final int[] HELVETICA_ITALIC_WIDTHS = load("Helvetica-Oblique");
	static final int[] HELVETICA_BOLD_ITALIC_WIDTHS = load("Helvetica-BoldOblique");
	static final int[] SECOND_FAMILY_WIDTHS = load("Times-Roman");
	static final int[] SECOND_FAMILY_BOLD_WIDTHS = load("Times-Bold");
	static final int[] SECOND_FAMILY_ITALIC_WIDTHS = load("Times-Italic");
	static final int[] SECOND_FAMILY_BOLD_ITALIC_WIDTHS = load("Times-BoldItalic");
	static final int[] FOURTH_FAMILY_WIDTHS = load("Symbol");
	static final int[] FIFTH_FAMILY_WIDTHS = load("ZapfDingbats");

	/* reads the widths of a standard font from the font metrics PDFBox ships */
	private static int[] load(String fontName) {
		// Widths follow the order of the metrics file, not the character codes.
		InputStream in = NonEmbeddedFontMetrics.class.getResourceAsStream("/org/apache/pdfbox/resources/afm/" + fontName + ".afm");
		try {
			AFMParser parser = new AFMParser(in);
			parser.parse();
			List metrics = parser.getResult().getCharMetrics();
			int[] widths = new int[metrics.size()];
			List names = new ArrayList();
			for (int i = 0; i < widths.length; i++) {
				CharMetric metric = (CharMetric) metrics.get(i);
				// Fractional widths are cut to an int.
				widths[i] = (int) metric.getWx();
				names.add(metric.getName());
			}
			// The map is keyed by array identity. getWidthForForNonEmbChar therefore searches it
			// with Arrays.equals, so a table with equal content also finds its names.
			glyphNames.put(widths, names);
			return widths;
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	NonEmbeddedFontMetrics(Font font) {
		super(font);
		fontType = 1;
		firstChar = 32;
	}

	/**
	 * Returns the width of a character outside the codes 32 to 126, looked up by its glyph name
	 * in the standard font whose widths the font has, or -1 where the width table is to be
	 * indexed by the code.
	 */
	int getWidthForForNonEmbChar(char ch) {
		// Codes 32 to 126, codes above 255 and fonts without widths give -1.
		if ((ch >= 32 && ch <= 126) || ch > 255 || widths == null)
			return -1;
		java.util.Iterator it = glyphNames.keySet().iterator();
		while (it.hasNext()) {
			int[] table = (int[]) it.next();
			if (!Arrays.equals(table, widths))
				continue;
			try {
				// The code is mapped to its WinAnsi glyph name, then to that name's place in the
				// font's metrics order, which gives the width. A name the font lacks gives -1.
				int index = ((List) glyphNames.get(table)).indexOf(WinAnsiEncoding.INSTANCE.getName(ch));
				return index == -1 ? -1 : table[index];
			} catch (java.io.IOException e) {
				return -1;
			}
		}
		return -1;
	}
}

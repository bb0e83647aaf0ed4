package com.brinemex.pdfone;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.fontbox.afm.AFMParser;
import org.apache.fontbox.afm.CharMetric;

/**
 * Built-in encodings of the two symbolic standard fonts, read from the font metrics PDFBox
 * ships: glyph names with their codes written as octal digits. The primary table is the Symbol
 * font's; the secondary table is ZapfDingbats', whose glyph names (a1, a2 ...) are kept without
 * their first letter.
 */
final class EncodingTables {

	static String[] primaryGlyphNames;
	static int[] primaryCodes;
	static String[] secondaryGlyphNames;
	static int[] secondaryCodes;

	static {
		List names = new ArrayList();
		List codes = new ArrayList();
		// One pair of lists serves both fonts. It is cleared between reads so the secondary tables
		// hold only ZapfDingbats entries.
		read("Symbol", names, codes, false);
		primaryGlyphNames = (String[]) names.toArray(new String[names.size()]);
		primaryCodes = toArray(codes);
		names.clear();
		codes.clear();
		read("ZapfDingbats", names, codes, true);
		secondaryGlyphNames = (String[]) names.toArray(new String[names.size()]);
		secondaryCodes = toArray(codes);
	}

	private EncodingTables() {
	}

	private static void read(String fontName, List names, List codes, boolean dropFirst) {
		InputStream in = EncodingTables.class.getResourceAsStream("/org/apache/pdfbox/resources/afm/" + fontName + ".afm");
		try {
			AFMParser parser = new AFMParser(in);
			parser.parse();
			List metrics = parser.getResult().getCharMetrics();
			for (int i = 0; i < metrics.size(); i++) {
				CharMetric metric = (CharMetric) metrics.get(i);
				// Unencoded glyphs carry a negative code and are left out, so names and codes stay
				// parallel index by index.
				if (metric.getCharacterCode() < 0)
					continue;
				// With dropFirst, a name like "a1" is stored as "1".
				names.add(dropFirst ? metric.getName().substring(1) : metric.getName());
				// The octal digits are read back as a decimal number: code 65 gives "101", stored
				// as 101.
				codes.add(new Integer(Integer.toOctalString(metric.getCharacterCode())));
			}
		} catch (Exception e) {
			// A font metrics file that cannot be read fails initialization of the class.
			throw new ExceptionInInitializerError(e);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	private static int[] toArray(List list) {
		int[] array = new int[list.size()];
		for (int i = 0; i < array.length; i++)
			array[i] = ((Integer) list.get(i)).intValue();
		return array;
	}
}

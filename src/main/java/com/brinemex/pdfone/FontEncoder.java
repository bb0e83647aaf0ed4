/*
 * Turns a string into the pieces of text drawn with an embedded font, choosing each piece by the
 * font's encodingType and its differences. getEncodedTexForEmbFont finds a differences glyph in
 * standardGlyphNames and takes the code at that index from codeTable1 or codeTable2; otherwise it
 * uses the character and its decToOctal value. Type 1 codes go to resolveGlyph and type 2 codes go
 * to resolveSymbolGlyph.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.readers.T1PFBReader;

import java.awt.Font;
import java.util.ArrayList;

class FontEncoder extends PdfFont2 {

	public FontEncoder(Font font) {
		this.font = font;
		isFontProcessorFont = false;
		fontType = 2;
	}

	public FontEncoder(FontProcessorFont fppFont) {
		fontProcessorFont = fppFont;
		isFontProcessorFont = true;
		fontType = 2;
	}

	/**
	 * When true, resolveGlyph maps a code found in codeTable1 through the glyph name at the same
	 * index of standardGlyphNames; when false it keeps the original character.
	 */
	boolean useFontEncoding = false;

	/**
	 * Only code 312 is replaced, by text mapped from a decoded glyph name; any other code returns
	 * the character at counter unchanged.
	 */
	private String resolveSymbolGlyph(String txt, int charNo, int charCode,
			int counter) {
		// Replace this character with a character whose name is found in
		// the Adobe Glyph List. The name of this character is determined by the
		// encoding of the font.
		String str = "";
		String glyphName = "";
		switch (charCode) {
		default:
			str = String.valueOf(txt.charAt(counter));
			break;
		case 312:
			glyphName = T1PFBReader.decodeString("");
			str = getAdoebGlypeMappedText(glyphName);
			break;
		}
		return str;
	}

	private String resolveGlyph(String txt, int charValue, int octalCode,
			int counter) {
		String str = "";
		String glyphName = "";
		String mappedText = null;

		switch (octalCode) {
		case 240:
			glyphName = T1PFBReader.decodeString("");
			mappedText = getAdoebGlypeMappedText(glyphName);
			break;
		case 255:
			glyphName = T1PFBReader.decodeString("");
			mappedText = getAdoebGlypeMappedText(glyphName);
			break;
		default:
			int index = 0;
			// The first index whose entry equals octalCode wins; index ends at codeTable1.length
			// when none does.
			for (; index < codeTable1.length; ++index) {
				if (codeTable1[index] == octalCode) {
					break;
				}
			}

			if (index < codeTable1.length) {
				if (useFontEncoding) {
					mappedText = getAdoebGlypeMappedText(standardGlyphNames[index]);
				} else {
					mappedText = String.valueOf(txt.charAt(counter));
				}
			} else if (charValue > 32 && charValue <= 255) {
				glyphName = T1PFBReader.decodeString("");
				mappedText = getAdoebGlypeMappedText(glyphName);
			} else {
				mappedText = String.valueOf(txt.charAt(counter));
			}
			break;
		}

		return mappedText;
	}

	protected String[] getEncodedTexForEmbFont(String text) {
		ArrayList arrayList = new ArrayList();
		String str = "";
		for (int charCounter = 0; charCounter < text.length(); ++charCounter) {
			char letter = text.charAt(charCounter);
			int charNo = decToOctal(letter);
			String glyphName;
			if ((glyphName = getGlyphNameFromDifferences(letter)) != null) {
				str = new String(glyphName);
				// The first character of the name from the differences is dropped before comparing
				// with standardGlyphNames; if encodingType is neither 1 nor 2, str keeps the full
				// name.
				glyphName = glyphName.substring(1);
				switch (encodingType) {
				case 1: {
					// look up the code of the glyph named in the differences
					int index = 0;
					while (index < standardGlyphNames.length
							&& !standardGlyphNames[index].equals(glyphName)) {
						index++;
					}
					int code = codeTable1[index];
					str = resolveGlyph(text, octToDec(code), code, charCounter);
					break;
				}
				case 2: {
					int index = 0;
					while (index < standardGlyphNames.length
							&& !standardGlyphNames[index].equals(glyphName)) {
						index++;
					}
					int code = codeTable2[index];
					str = resolveSymbolGlyph(text, octToDec(code), code,
							charCounter);
					break;
				}
				}
			} else {
				switch (encodingType) {
				case 1:
					str = resolveGlyph(text, letter, charNo, charCounter);
					break;
				case 2:
					str = resolveSymbolGlyph(text, letter, charNo, charCounter);
					break;
				default:
					str = String.valueOf(text.charAt(charCounter));
					break;
				}
			}
			// Pieces of zero or one character, or ones starting with the decoded prefix, are kept
			// whole; a mapped result of "ab" becomes two entries, "a" and "b".
			if (str.length() <= 1 || str.startsWith(T1PFBReader.decodeString(""))) {
				arrayList.add(str);
			} else {
				for (int j = 0; j < str.length(); j++) {
					arrayList.add(String.valueOf(str.charAt(j)));
				}
			}
		}

		String[] final_str = new String[arrayList.size()];
		int k = 0;
		while (k < final_str.length) {
			final_str[k] = (String) arrayList.get(k++);
		}

		return final_str;
	}

	/**
	 * No mapping here: each character becomes its own one-character string, so the array length
	 * equals text.length().
	 */
	protected String[] getEncodedTextForEmbSymbolicFont(String text) {
		String[] final_str = new String[text.length()];
		int charCounter = 0;
		while (charCounter < text.length()) {
			final_str[charCounter] = String.valueOf(text
					.charAt(charCounter++));
		}
		return final_str;
	}
}

package com.brinemex.pdfone;

/**
 * A PDF text string: text that is not Latin-1 is written in UTF-16BE with a
 * byte order mark.
 */
public class PdfTextString extends PdfString {

	public PdfTextString(String text) {
		super(text);
	}

	public PdfTextString(String text, boolean hex) {
		super(text, hex);
	}

	protected byte[] getBytes() {
		for (int i = 0; i < value.length(); i++) {
			// A single character above 0xFF puts the whole string in UTF-16BE. For example, "a€"
			// gives FE FF 00 61 20 AC.
			if (value.charAt(i) > 0xFF) {
				byte[] utf16 = new byte[2 + value.length() * 2];
				utf16[0] = (byte) 0xFE;
				utf16[1] = (byte) 0xFF;
				for (int k = 0; k < value.length(); k++) {
					utf16[2 + 2 * k] = (byte) (value.charAt(k) >> 8);
					utf16[3 + 2 * k] = (byte) value.charAt(k);
				}
				return utf16;
			}
		}
		// Otherwise one byte is written for each character, as in PdfString.
		return super.getBytes();
	}
}

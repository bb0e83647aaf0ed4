package com.brinemex.pdfone.encodings;

/**
 * Turns text into the bytes it is written with in PDF content.
 */
public final class PdfEncodings {

	private PdfEncodings() {
	}

	/**
	 * Returns the bytes of the string: two bytes a character (big-endian)
	 * when <code>unicode</code> is not 0, else the low byte of each character.
	 */
	public static byte[] getBytes(String s, int unicode) {
		if (unicode != 0) {
			byte[] b = new byte[s.length() * 2];
			for (int i = 0; i < s.length(); i++) {
				// Characters above 0xFF keep their high byte only in this form; the one-byte form
				// below drops it, so 0x20AC becomes 0xAC.
				b[2 * i] = (byte) (s.charAt(i) >> 8);
				b[2 * i + 1] = (byte) s.charAt(i);
			}
			return b;
		}
		byte[] b = new byte[s.length()];
		for (int i = 0; i < s.length(); i++)
			b[i] = (byte) s.charAt(i);
		return b;
	}
}

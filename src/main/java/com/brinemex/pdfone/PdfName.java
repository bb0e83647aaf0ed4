/*
 * Holds a PDF name without its slash. parse() turns a name as read from a file into plain text by
 * undoing #xx escapes, and write() does the reverse, escaping bytes outside the printable range
 * and delimiters. Equality and hashing go by the text, so names work as map keys.
 */
package com.brinemex.pdfone;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A PDF name object, kept without its leading slash.
 */
public class PdfName extends PdfObject {

	private static final String DELIMITERS = "()<>[]{}/%#";

	private String name;

	public PdfName(String name) {
		this.name = name;
	}

	public String getString() {
		return name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Turns a name as it stands in a file (with or without the slash) into the
	 * name itself, replacing the #xx escapes by the characters they stand for.
	 */
	public static String parse(String s) {
		if (s.startsWith("/"))
			s = s.substring(1);
		if (s.indexOf('#') == -1)
			return s;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// An escape needs two hex digits after the #; otherwise the # is kept as it is. For
			// example, A#20B gives A B.
			if (c == '#' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) != -1;
	}

	protected int write(PdfWriter writer) throws IOException {
		DataOutputStream dos = writer.getDataOutputStream();
		StringBuffer sb = new StringBuffer("/");
		byte[] bytes = PdfString.toBytes(name);
		// Any character above 0xFF switches the whole name to UTF-8 bytes.
		for (int i = 0; i < name.length(); i++) {
			if (name.charAt(i) > 0xFF) {
				bytes = name.getBytes("UTF-8");
				break;
			}
		}
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			// Bytes outside 0x21 to 0x7E, and delimiter characters, are written as # and two
			// upper-case hex digits, so a space becomes #20.
			if (b < 0x21 || b > 0x7E || DELIMITERS.indexOf(b) != -1) {
				sb.append('#');
				if (b < 0x10)
					sb.append('0');
				sb.append(Integer.toHexString(b).toUpperCase());
			} else {
				sb.append((char) b);
			}
		}
		dos.writeBytes(sb.toString());
		// Each output character is one byte, so the length equals the number of bytes written.
		return sb.length();
	}

	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	public boolean equals(Object o) {
		if (!(o instanceof PdfName))
			return false;
		String other = ((PdfName) o).name;
		return (name == null) ? other == null : name.equals(other);
	}
}

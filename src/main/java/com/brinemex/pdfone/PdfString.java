package com.brinemex.pdfone;

import java.io.IOException;

/**
 * A PDF string object. The value holds one character per byte of the
 * string; the hex flag writes the string in hexadecimal form.
 */
public class PdfString extends PdfObject {

	protected String value;
	protected boolean hex;

	public PdfString() {
		this("", false);
	}

	public PdfString(String value) {
		this(value, false);
	}

	public PdfString(String value, boolean hex) {
		this.value = value;
		this.hex = hex;
	}

	public String getString() {
		return value;
	}

	/**
	 * Reads a literal string "(...)" or a hexadecimal string "&lt;...&gt;"
	 * into this object and returns it.
	 */
	public PdfObject parse(CharSequence cs) {
		StringBuffer sb = new StringBuffer();
		int n = cs.length();
		if (n > 0 && cs.charAt(0) == '<') {
			hex = true;
			int high = -1;
			// Characters that are not hex digits, such as white space, are skipped. The string
			// ends at the first '>'.
			for (int i = 1; i < n && cs.charAt(i) != '>'; i++) {
				int d = Character.digit(cs.charAt(i), 16);
				if (d == -1)
					continue;
				if (high == -1) {
					high = d;
				} else {
					// Two digits make one byte, so "4F" gives 0x4F.
					sb.append((char) ((high << 4) | d));
					high = -1;
				}
			}
			// An odd last digit counts as if a 0 followed it, so "<7>" gives 0x70.
			if (high != -1)
				sb.append((char) (high << 4));
		} else {
			// Reading starts at 1 to skip the opening parenthesis. Depth counts unescaped inner
			// parentheses, so "(a(b)c)" gives "a(b)c".
			int depth = 0;
			for (int i = 1; i < n; i++) {
				char c = cs.charAt(i);
				// A backslash that is the last character is kept as it is.
				if (c == '\\' && i + 1 < n) {
					c = cs.charAt(++i);
					switch (c) {
					case 'n': sb.append('\n'); break;
					case 'r': sb.append('\r'); break;
					case 't': sb.append('\t'); break;
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case '\r':
						// a backslash at the end of a line continues the string on the next
						if (i + 1 < n && cs.charAt(i + 1) == '\n')
							i++;
						break;
					case '\n':
						break;
					default:
						if (c >= '0' && c <= '7') {
							int code = c - '0';
							// At most three octal digits are read. "\101" gives 'A', and "\1012"
							// gives 'A' then '2'.
							for (int k = 0; k < 2 && i + 1 < n && cs.charAt(i + 1) >= '0' && cs.charAt(i + 1) <= '7'; k++)
								code = code * 8 + (cs.charAt(++i) - '0');
							// Only the low byte is kept, so "\777" gives 0xFF.
							sb.append((char) (code & 0xFF));
						} else {
							sb.append(c);
						}
					}
				} else if (c == '\r') {
					// every end of line inside a string stands for a single newline
					if (i + 1 < n && cs.charAt(i + 1) == '\n')
						i++;
					sb.append('\n');
				} else if (c == '(') {
					depth++;
					sb.append(c);
				} else if (c == ')') {
					// The unmatched ')' closes the string, and anything after it is ignored.
					if (depth-- == 0)
						break;
					sb.append(c);
				} else {
					sb.append(c);
				}
			}
		}
		value = sb.toString();
		return this;
	}

	/**
	 * Returns the bytes of the string, taking the low byte of each character.
	 */
	public static byte[] toBytes(String s) {
		if (s == null)
			return null;
		byte[] b = new byte[s.length()];
		// Characters above 0xFF lose their high byte. A round trip through fromBytes gives the
		// same string only for one-byte characters.
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) s.charAt(i);
		return b;
	}

	/**
	 * Returns a string with one character for each byte.
	 */
	public static String fromBytes(byte[] b) {
		if (b == null)
			return null;
		char[] c = new char[b.length];
		// The mask turns byte -1 into character 255 instead of a negative value.
		for (int i = 0; i < b.length; i++)
			c[i] = (char) (b[i] & 0xFF);
		return new String(c);
	}

	/**
	 * Puts a backslash before the characters that end or break a literal string.
	 */
	public static String escape(String s) {
		// Only backslash and the parentheses are escaped. Line breaks are left as they are.
		StringBuffer sb = new StringBuffer(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '(' || c == ')')
				sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Encloses an escaped string in the parentheses of a literal string.
	 */
	public static String toLiteral(String s) {
		return "(" + s + ")";
	}

	/**
	 * Returns the bytes this string is written with.
	 */
	protected byte[] getBytes() {
		return toBytes(value);
	}

	protected int write(PdfWriter writer) throws IOException {
		// Bytes are encrypted first, so all escaping below applies to the encrypted bytes.
		byte[] bytes = writer.encrypt(getBytes());
		StringBuffer sb = new StringBuffer(bytes.length * 2 + 3);
		sb.append(' ');
		// Encrypted strings are always written in hex form.
		if (hex || writer.encrypting()) {
			sb.append('<');
			for (int i = 0; i < bytes.length; i++) {
				int b = bytes[i] & 0xFF;
				// Each byte is padded to two digits, so 0x0A is written as "0a".
				if (b < 0x10)
					sb.append('0');
				sb.append(Integer.toHexString(b));
			}
			sb.append('>');
		} else {
			sb.append('(');
			for (int i = 0; i < bytes.length; i++) {
				char c = (char) (bytes[i] & 0xFF);
				if (c == '\\' || c == '(' || c == ')')
					sb.append('\\');
				// A raw CR would be read back as a newline by parse, so it is written as \r.
				if (c == '\r')
					sb.append("\\r");
				else
					sb.append(c);
			}
			sb.append(')');
		}
		writer.getDataOutputStream().writeBytes(sb.toString());
		// The count includes the leading space. Every character here is at most 0xFF, so
		// writeBytes writes exactly one byte for each.
		return sb.length();
	}
}

/*
 * A property with its raw values, a conversion from little-endian bytes to Java objects by type
 * code, and two text renderings: an XML element and .properties lines. convert maps each known
 * type to a boxed number, a boolean, a string, a Date, a Guid or a ByteReader, and keeps raw bytes
 * for any other type. Both renderings go through valueText, which prints hex when conversion
 * fails, and limited mode cuts string values to 256 characters.
 */
package com.cylebex.mapi;

import java.nio.charset.Charset;
import java.util.Date;

/**
 * A MAPI property: 16-bit property id, property type and its values.
 */
public final class MapiProperty {

	/** Characters of a body kept in limited mode. */
	private static final int LIMITED_TEXT_LENGTH = 256;
	/** 100 ns intervals between 1601-01-01 (FILETIME) and 1970-01-01, in ms. */
	private static final long FILETIME_EPOCH_MS = 11644473600000L;

	private final int type;
	private final int tag;
	private final PropertyValue[] values;
	private NamedProperty namedProperty;

	public MapiProperty(int type, int tag, PropertyValue[] values) {
		this.type = type;
		this.tag = tag;
		this.values = values;
	}

	public final int getTag() {
		return tag;
	}

	public final void setNamedProperty(NamedProperty namedProperty) {
		this.namedProperty = namedProperty;
	}

	/**
	 * First value converted by type; binary and object values come as a new ByteReader each call.
	 */
	public final Object getValue() {
		// Only the first value; the renderers are the only place that shows the other values of a
		// multi-valued property.
		return values == null || values.length == 0 ? null : convert(values[0]);
	}

	private Object convert(PropertyValue value) {
		byte[] b = value.bytes;
		switch (type) {
		case 2: // PT_I2
			// The unsigned read is cast back to short, so the bytes FF FF give -1.
			return Short.valueOf((short) ByteUtils.readUInt16(b, 0));
		case 3: // PT_LONG
		case 10: // PT_ERROR
			// The cast to int makes the unsigned 32-bit value signed, so 0xFFFFFFFF gives -1.
			return Integer.valueOf((int) ByteUtils.readUInt32(b, 0));
		case 4: // PT_FLOAT
			return Float.valueOf(Float.intBitsToFloat((int) ByteUtils.readUInt32(b, 0)));
		case 5: // PT_DOUBLE
		case 7: // PT_APPTIME
			return Double.valueOf(Double.longBitsToDouble(ByteUtils.readInt64(b, 0)));
		case 6: // PT_CURRENCY
		case 20: // PT_I8
			return Long.valueOf(ByteUtils.readInt64(b, 0));
		case 11: // PT_BOOLEAN
			// Any nonzero value in the low 16 bits counts as true.
			return Boolean.valueOf(ByteUtils.readUInt16(b, 0) != 0);
		case 13: // PT_OBJECT
		case 258: // PT_BINARY
			// The reader wraps the value's own array without copying it, unlike the default
			// branch.
			return new ByteReader(b);
		case 30: // PT_STRING8
			// Decoded the same way as ByteReader.readString.
			return ByteReader.decode(b);
		case 31: // PT_UNICODE
			String text = new String(b, Charset.forName("UTF-16LE"));
			int nul = text.indexOf('\0');
			// Cut at the first NUL, wherever it falls, so "ab\0cd" gives "ab".
			return nul >= 0 ? text.substring(0, nul) : text;
		case 64: // PT_SYSTIME
			// FILETIME counts 100 ns units since 1601; dividing by 10000 gives milliseconds since
			// 1601, and the offset shifts that to the Java epoch, so 116444736000000000 becomes 0,
			// which is 1970-01-01 UTC.
			return new Date(ByteUtils.readInt64(b, 0) / 10000L - FILETIME_EPOCH_MS);
		case 72: // PT_CLSID
			return new Guid(b);
		default:
			// Cloned so the caller cannot change the stored bytes.
			return b.clone();
		}
	}

	private String valueText(PropertyValue value, boolean limited) {
		try {
			Object v = convert(value);
			// Unconverted bytes print as lowercase hex, so {0x0A, 0xFF} gives "0aff".
			if (v instanceof byte[]) {
				return new ByteReader((byte[]) v).toString();
			}
			String text = String.valueOf(v);
			// Limiting applies only to strings; numbers, dates and GUIDs print in full.
			return limited && v instanceof String ? limitText(text) : text;
		} catch (RuntimeException ex) {
			return new ByteReader(value.bytes).toString();
		}
	}

	private String key() {
		// Tag and type as four hex digits each, so tag 0x3704 with type 0x1F gives "0x3704001F",
		// followed by a dot and the named property when one is set.
		return String.format("0x%04X%04X", tag, type) + (namedProperty != null ? "." + namedProperty : "");
	}

	public final String toXml(boolean limited) {
		StringBuilder xml = new StringBuilder();
		xml.append("<Property tag=\"").append(String.format("0x%04X", tag)).append("\" type=\"")
				.append(String.format("0x%04X", type)).append('"');
		if (namedProperty != null) {
			xml.append(" name=\"").append(escapeXml(namedProperty.toString())).append('"');
		}
		xml.append('>');
		for (int i = 0; values != null && i < values.length; i++) {
			xml.append("<Value>").append(escapeXml(valueText(values[i], limited))).append("</Value>");
		}
		return xml.append("</Property>\n").toString();
	}

	/**
	 * One "key=value" line per value, escaped as in a .properties file.
	 */
	public final String toPropertyLines(boolean limited) {
		StringBuilder lines = new StringBuilder();
		for (int i = 0; values != null && i < values.length; i++) {
			// The ".i" suffix is added only when there are several values: two values give keys
			// ending ".0" and ".1", while a single value has no suffix.
			lines.append(key()).append(values.length > 1 ? "." + i : "").append('=')
					.append(escapeProperty(valueText(values[i], limited))).append('\n');
		}
		return lines.toString();
	}

	/**
	 * Cuts a text to the length kept in limited (not fully licensed) mode.
	 */
	public static String limitText(String text) {
		// A null text, or one of 256 characters or fewer, comes back unchanged.
		if (text == null || text.length() <= LIMITED_TEXT_LENGTH) {
			return text;
		}
		return text.substring(0, LIMITED_TEXT_LENGTH);
	}

	static String escapeXml(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c == '&') {
				out.append("&amp;");
			} else if (c == '<') {
				out.append("&lt;");
			} else if (c == '>') {
				out.append("&gt;");
			} else if (c == '"') {
				out.append("&quot;");
			} else if (c < 0x20 && c != '\n' && c != '\r' && c != '\t') {
				out.append("&#xFFFD;");
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	private static String escapeProperty(String text) {
		// Backslashes are doubled first, so the backslashes added by the next two replacements are
		// not doubled again.
		return text.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
	}
}

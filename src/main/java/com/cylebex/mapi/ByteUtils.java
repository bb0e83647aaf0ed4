/*
 * Static decoding of little-endian unsigned 16- and 32-bit values, 64-bit values and UTF-16LE text
 * from byte arrays; the only bounds checks are the array accesses themselves.
 */
package com.cylebex.mapi;

import java.nio.charset.Charset;

/**
 * Little-endian readers on byte arrays.
 */
public final class ByteUtils {

	private ByteUtils() {
	}

	public static int readUInt16(byte[] data, int offset) {
		// Masking with 0xff stops sign extension; bytes {0x34, 0x12} give 0x1234.
		return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8;
	}

	public static long readUInt32(byte[] data, int offset) {
		// The high half is widened to long before the shift so the result stays in 0 to 2^32-1 and
		// never turns negative.
		return readUInt16(data, offset) | (long) readUInt16(data, offset + 2) << 16;
	}

	/**
	 * The top bit of the high word becomes the sign bit, so stored values above Long.MAX_VALUE
	 * come out negative.
	 */
	static long readInt64(byte[] data, int offset) {
		return readUInt32(data, offset) | readUInt32(data, offset + 4) << 32;
	}

	/**
	 * UTF-16LE text of lenBytes bytes at offset.
	 */
	public static String readString(byte[] data, int offset, int lenBytes) {
		return new String(data, offset, lenBytes, Charset.forName("UTF-16LE"));
	}
}

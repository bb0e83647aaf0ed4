/*
 * Value type for a 16-byte GUID kept in the byte order used on disk, with equality and hashing
 * over those bytes and a text form that reverses the byte swap.
 */
package com.cylebex.mapi;

import java.util.Arrays;

/**
 * GUID in Microsoft byte order (the first three fields little-endian).
 */
public final class Guid {

	private final byte[] bytes;

	public Guid(byte[] bytes) {
		// Cloned so later changes to the caller's array cannot alter equals or hashCode.
		this.bytes = bytes.clone();
	}

	/**
	 * Parses the text form "00020329-0000-0000-c000-000000000046".
	 */
	public Guid(String text) {
		// Needs at least 32 hex digits once the dashes are removed; a shorter string throws
		// StringIndexOutOfBoundsException and a non-hex digit throws NumberFormatException.
		String hex = text.replace("-", "");
		byte[] b = new byte[16];
		for (int i = 0; i < 16; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		// The first field's four bytes and the next two fields' byte pairs are reversed to
		// little-endian, while the last eight bytes keep their text order; "00020329-..." is
		// stored as 29 03 02 00 followed by the rest.
		this.bytes = new byte[] { b[3], b[2], b[1], b[0], b[5], b[4], b[7], b[6],
				b[8], b[9], b[10], b[11], b[12], b[13], b[14], b[15] };
	}

	@Override
	public final boolean equals(Object other) {
		return other instanceof Guid && Arrays.equals(bytes, ((Guid) other).bytes);
	}

	@Override
	public final int hashCode() {
		return Arrays.hashCode(bytes);
	}

	@Override
	public final String toString() {
		// The first three fields are read back little-endian, which undoes the constructor's swap;
		// a negative byte such as 0xC0 still prints as "c0", because the formatter treats a Byte
		// under %x as unsigned.
		return String.format("%08x-%04x-%04x-%02x%02x-%02x%02x%02x%02x%02x%02x",
				ByteUtils.readUInt32(bytes, 0), ByteUtils.readUInt16(bytes, 4), ByteUtils.readUInt16(bytes, 6),
				bytes[8], bytes[9], bytes[10], bytes[11], bytes[12], bytes[13], bytes[14], bytes[15]);
	}
}

package com.cylebex.mapi;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * Little-endian cursor over a range of a byte array.
 */
public final class ByteReader {

	/**
	 * data is shared with every slice; only start, end and pos belong to each reader.
	 */
	private final byte[] data;
	private final int start;
	private final int end;
	private int pos;

	public ByteReader(byte[] data) {
		this(data, 0, data.length);
	}

	/**
	 * start + length must stay within data. Only slice reaches this constructor, after checking.
	 */
	private ByteReader(byte[] data, int start, int length) {
		this.data = data;
		this.start = start;
		this.end = start + length;
		this.pos = start;
	}

	public final long getLength() {
		return end - start;
	}

	public final int available() {
		return end - pos;
	}

	public final int readUInt16() throws IOException {
		require(2);
		int value = ByteUtils.readUInt16(data, pos);
		pos += 2;
		return value;
	}

	/**
	 * Returned as long so values above 0x7FFFFFFF stay positive.
	 */
	public final long readUInt32() throws IOException {
		require(4);
		long value = ByteUtils.readUInt32(data, pos);
		pos += 4;
		return value;
	}

	public final byte[] readBytes(int n) throws IOException {
		require(n);
		byte[] result = new byte[n];
		System.arraycopy(data, pos, result, 0, n);
		pos += n;
		return result;
	}

	/**
	 * Reads n bytes of 8-bit text: UTF-8 when the bytes are valid UTF-8, else windows-1252;
	 * trailing NULs are dropped.
	 */
	public final String readString(int n) throws IOException {
		return decode(readBytes(n));
	}

	static String decode(byte[] bytes) {
		int n = bytes.length;
		// Trailing NULs are cut before decoding, so an all-NUL field gives "".
		while (n > 0 && bytes[n - 1] == 0) {
			n--;
		}
		try {
			// The decoder is strict: any malformed sequence throws and falls through to
			// windows-1252, e.g. a lone 0xE9 becomes é.
			return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes, 0, n)).toString();
		} catch (CharacterCodingException ex) {
			return new String(bytes, 0, n, Charset.forName("windows-1252"));
		}
	}

	/**
	 * Independent reader over len bytes starting off bytes after the start of this one.
	 */
	public final ByteReader slice(long off, long len) {
		// The sum is computed in long, so a large off plus len cannot wrap past the check.
		if (off < 0 || len < 0 || off + len > getLength()) {
			throw new IndexOutOfBoundsException("slice " + off + "+" + len + " of " + getLength());
		}
		return new ByteReader(data, start + (int) off, (int) len);
	}

	/**
	 * Copy of the first n bytes of the content (all of it for -1); the position is not moved.
	 */
	public final byte[] getBytes(int n) {
		// Counts from the start of the range, not from pos. An n above the length is clamped.
		int count = n < 0 ? end - start : Math.min(n, end - start);
		byte[] result = new byte[count];
		System.arraycopy(data, start, result, 0, count);
		return result;
	}

	public final void close() {
	}

	/**
	 * Negative counts are refused too, so readBytes(-1) throws EOFException rather than
	 * NegativeArraySizeException.
	 */
	private void require(int n) throws EOFException {
		if (n < 0 || n > end - pos) {
			throw new EOFException("need " + n + " bytes, " + (end - pos) + " left");
		}
	}

	@Override
	public final String toString() {
		// Two lowercase hex digits per byte of the whole range, regardless of pos.
		char[] hex = new char[2 * (end - start)];
		for (int i = start; i < end; i++) {
			hex[2 * (i - start)] = Character.forDigit((data[i] >> 4) & 0xf, 16);
			hex[2 * (i - start) + 1] = Character.forDigit(data[i] & 0xf, 16);
		}
		return new String(hex);
	}
}

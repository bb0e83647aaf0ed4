package com.cylebex.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Decodes the %XX escapes of a document id, e.g. %5c to a backslash. Other text, '+' included,
 * stays as it is.
 */
final class PercentDecoder {

	static String decode(String text) {
		// Decoding works on UTF-8 bytes, so multi-byte escapes like %C3%A9 join into one char.
		byte[] in = text.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream(in.length);
		for (int i = 0; i < in.length; i++) {
			// Both hex digits must exist, so a trailing "%" or "%4" is copied as it is.
			int high = i + 2 < in.length ? Character.digit(in[i + 1], 16) : -1;
			int low = i + 2 < in.length ? Character.digit(in[i + 2], 16) : -1;
			if (in[i] == '%' && high >= 0 && low >= 0) {
				out.write(high * 16 + low);
				i += 2;
			} else {
				out.write(in[i]);
			}
		}
		// Byte sequences that aren't valid UTF-8 become replacement characters.
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}

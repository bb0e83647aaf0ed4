/*
 * Collects written bytes and appended text in one StringBuilder, so output sent as a stream or as
 * characters can be read back with toString.
 */
package com.synovel.cache;

import java.io.IOException;
import java.io.OutputStream;

final class StringBuilderOutputStream extends OutputStream implements Appendable {

	private Appendable buffer = new StringBuilder();

	public StringBuilderOutputStream() {
	}

	@Override
	public final void write(int b) throws IOException {
		// Each byte becomes one char by value, without decoding. For example, the two UTF-8 bytes
		// 0xC3 0xA9 become two separate chars.
		buffer.append((char) b);
	}

	@Override
	public final String toString() {
		return buffer.toString();
	}

	@Override
	public final Appendable append(CharSequence csq) throws IOException {
		buffer.append(csq);
		return this;
	}

	@Override
	public final Appendable append(char c) throws IOException {
		buffer.append(c);
		return this;
	}

	@Override
	public final Appendable append(CharSequence csq, int start, int end)
			throws IOException {
		buffer.append(csq, start, end);
		return this;
	}

}

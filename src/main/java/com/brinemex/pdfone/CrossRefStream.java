package com.brinemex.pdfone;

import java.nio.ByteBuffer;

/**
 * A cross-reference stream: the entries are written into <code>content</code>
 * with the byte widths in <code>fieldWidths</code>; the trailer entries make
 * up the stream dictionary.
 */
class CrossRefStream extends PdfStream {

	/**
	 * Must be set before buildStream, which writes the widths into W.
	 */
	int[] fieldWidths;
	PdfByteOutputStream content = new PdfByteOutputStream();

	CrossRefStream() {
		super();
	}

	/**
	 * Completes the dictionary and takes the entries as the stream data.
	 */
	void buildStream() {
		streamDict.map.put(new PdfName("Type"), new PdfName("XRef"));
		streamDict.map.put(new PdfName("W"), new PdfArray(fieldWidths));
		// slice() makes the stream data start at 0 and end at the bytes written, though the
		// backing array may be longer.
		streamBuffer = ByteBuffer.wrap(content.getBuffer(), 0, content.size()).slice();
	}
}

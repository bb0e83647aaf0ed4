/*
 * Holds a PDF stream as a dictionary plus a buffer whose data runs from position 0 to its limit.
 * decompress inflates FlateDecode data and strips that filter from the dictionary. clone copies
 * both the dictionary and the bytes. write encrypts the data, sets Length to the encrypted size,
 * then writes the dictionary and the data.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFlateFilter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * A PDF stream: a dictionary followed by a block of data.
 */
public class PdfStream extends PdfObject {

	private static final PdfName FILTER = new PdfName("Filter");
	private static final PdfName DECODE_PARMS = new PdfName("DecodeParms");

	PdfDict streamDict;
	ByteBuffer streamBuffer;
	/* decode parameters of the stream's filters as read from the file */
	PdfObject decodeParms;

	public PdfStream() {
		objType = 10;
	}

	public PdfStream(PdfDict streamDict, ByteBuffer streamBuffer) {
		this.streamDict = streamDict;
		this.streamBuffer = streamBuffer;
		objType = 10;
	}

	public ByteBuffer getBuffer() {
		return streamBuffer;
	}

	public void setBuffer(ByteBuffer streamBuffer) {
		this.streamBuffer = streamBuffer;
	}

	public PdfDict getDictionary() {
		return streamDict;
	}

	public PdfObject getDecodeParms() {
		return decodeParms;
	}

	public int getGenerationNumber() {
		return genNumber;
	}

	/**
	 * Returns the data of the stream, from its start to its limit.
	 */
	byte[] getBytes() {
		if (streamBuffer == null)
			return new byte[0];
		// Reading a duplicate leaves the shared buffer's own position untouched, and starting at 0
		// ignores wherever that position was.
		ByteBuffer bb = streamBuffer.duplicate();
		bb.position(0);
		byte[] data = new byte[bb.limit()];
		bb.get(data);
		return data;
	}

	/**
	 * Inflates the data if the stream's first filter is FlateDecode and takes
	 * that filter off the dictionary.
	 */
	public void decompress() throws IOException, PdfException {
		if (streamDict == null)
			return;
		PdfObject filter = streamDict.getValue(FILTER);
		List filters = (filter instanceof PdfArray) ? ((PdfArray) filter).getList() : null;
		if (filters != null && !filters.isEmpty())
			filter = (PdfObject) filters.get(0);
		if (!(filter instanceof PdfName))
			return;
		String name = ((PdfName) filter).getString();
		if (!name.equals("FlateDecode") && !name.equals("Fl"))
			return;
		PdfFlateFilter.decompress(this);
		PdfObject parms = streamDict.getValue(DECODE_PARMS);
		// With several filters only the first filter and first decode parameter are dropped, so
		// [/FlateDecode /DCTDecode] becomes [/DCTDecode]; a single name or a one-entry array
		// removes both keys.
		if (filters != null && filters.size() > 1) {
			filters.remove(0);
			if (parms instanceof PdfArray && !((PdfArray) parms).getList().isEmpty())
				((PdfArray) parms).getList().remove(0);
		} else {
			streamDict.map.remove(FILTER);
			streamDict.map.remove(DECODE_PARMS);
		}
		// Read again so decodeParms holds the parameters left in the dictionary for the remaining
		// filters.
		decodeParms = streamDict.getValue(DECODE_PARMS);
	}

	public Object clone() {
		PdfStream copy = (PdfStream) super.clone();
		if (streamDict != null)
			copy.streamDict = (PdfDict) streamDict.clone();
		if (streamBuffer != null)
			copy.streamBuffer = ByteBuffer.wrap(getBytes());
		return copy;
	}

	protected int write(PdfWriter writer) throws IOException {
		byte[] data = writer.encrypt(getBytes());
		streamDict.map.put(new PdfName("Length"), new PdfInteger(data.length));
		int length = streamDict.write(writer);
		DataOutputStream dos = writer.getDataOutputStream();
		dos.writeBytes("stream\r\n");
		dos.write(data);
		dos.writeBytes("\r\nendstream");
		// The count is the dictionary length, 8 for "stream\r\n", the data and 11 for
		// "\r\nendstream"; a 40-byte dictionary and 100 data bytes give 159.
		return length + 8 + data.length + 11;
	}
}

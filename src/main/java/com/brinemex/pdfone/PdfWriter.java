package com.brinemex.pdfone;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes a PDF file to a file, a stream or memory: the version header,
 * indirect objects, the cross-reference table or stream and the trailer.
 * The write methods return the number of bytes they wrote.
 */
public class PdfWriter {

	protected DataOutputStream dataOpStream;
	File file;
	boolean inMemory;
	ByteArrayOutputStream memoryStream;

	boolean encryptDocument;
	PdfEncryption encryptor;
	/* objects written so far, by object number */
	Hashtable writtenObjs;
	boolean inUse;
	/* true when stream data is to be left as it is */
	boolean compress;
	boolean decompressed;

	PdfStdDocument document;
	PdfObjectWriteListener listener;
	int accessMode;

	/* the indirect object being written, for the keys of encrypted data */
	private int currentObjNumber;
	private int currentGenNumber;

	protected PdfWriter(File f) throws IOException {
		// The file is opened and truncated before the writer exists. The field file is set only
		// afterwards, and dispose checks it to decide whether to close.
		this(new FileOutputStream(f), false);
		file = f;
	}

	private PdfWriter(OutputStream out, boolean inMemory) {
		// memory is written directly, so that its content is there without a flush
		dataOpStream = new DataOutputStream(inMemory ? out : new BufferedOutputStream(out));
		this.inMemory = inMemory;
		// Only memoryWriter passes true, and always with a ByteArrayOutputStream, so the cast
		// holds.
		if (inMemory)
			memoryStream = (ByteArrayOutputStream) out;
	}

	public static PdfWriter fileWriter(String fileName) throws IOException {
		return new PdfWriter(new File(fileName));
	}

	public static PdfWriter fileWriter(File f) throws IOException {
		return new PdfWriter(f);
	}

	public static PdfWriter streamWriter(OutputStream out) {
		return new PdfWriter(out, false);
	}

	public static PdfWriter memoryWriter(ByteArrayOutputStream out) {
		return new PdfWriter(out, true);
	}

	public DataOutputStream getDataOutputStream() {
		return dataOpStream;
	}

	public File getOutputFile() {
		return file;
	}

	File getOutFile() {
		return file;
	}

	/**
	 * Flushes the output; a file is closed.
	 */
	public void dispose() throws IOException {
		dataOpStream.flush();
		// Only a file writer closes its stream; a caller's stream or memory buffer stays open for
		// further use.
		if (file != null)
			dataOpStream.close();
	}

	/**
	 * Formats a number for PDF syntax: at most five decimals, no exponent.
	 */
	public static String formatNumber(double d) {
		// Whole numbers print without a point: 3.0 gives "3". NaN and infinities fail this test
		// and reach the next line.
		if (d == (long) d)
			return Long.toString((long) d);
		if (Double.isNaN(d) || Double.isInfinite(d))
			return "0";
		// Rounds half up on the exact binary value, then drops trailing zeros: 0.1234567 gives
		// "0.12346", 2.50 gives "2.5".
		String s = new BigDecimal(d).setScale(5, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
		return s.equals("-0") ? "0" : s;
	}

	public static String formatFloat(float f) {
		return formatNumber(f);
	}

	int writeVersionHeader(String version) throws IOException {
		// Sizes come from DataOutputStream.size(), which stops at Integer.MAX_VALUE, so counts
		// past 2 GB are not exact.
		int start = dataOpStream.size();
		dataOpStream.writeBytes("%PDF-" + version + "\r\n");
		// a comment of bytes above 127 marks the file as binary
		dataOpStream.write(new byte[] {'%', (byte) 0xE2, (byte) 0xE3, (byte) 0xCF, (byte) 0xD3, '\r', '\n'});
		return dataOpStream.size() - start;
	}

	/**
	 * Writes the object as indirect object "n g obj ... endobj".
	 */
	protected int writeIndirectObject(PdfObject obj) throws IOException {
		int start = dataOpStream.size();
		// Set before obj.write, since encrypt() keys the strings and streams of this object by
		// these numbers.
		currentObjNumber = obj.objNumber;
		currentGenNumber = obj.genNumber;
		dataOpStream.writeBytes(obj.objNumber + " " + obj.genNumber + " obj\r\n");
		obj.write(this);
		dataOpStream.writeBytes("\r\nendobj\r\n");
		if (writtenObjs != null)
			writtenObjs.put(new PdfInteger(obj.objNumber), obj);
		return dataOpStream.size() - start;
	}

	/**
	 * Writes the object alone, as it stands inside an object stream.
	 */
	int writeObjectBody(PdfObject obj) throws IOException {
		int start = dataOpStream.size();
		obj.write(this);
		dataOpStream.writeBytes("\r\n");
		return dataOpStream.size() - start;
	}

	/**
	 * Writes the cross-reference table with the trailer; <code>startXref</code>
	 * is the offset of the table.
	 */
	long writeTable(XrefTable table, long startXref, boolean doFlush) throws IOException {
		int start = dataOpStream.size();
		table.write(this, startXref, doFlush);
		return dataOpStream.size() - start;
	}

	/**
	 * Writes the cross-reference stream, whose offset is <code>startXref</code>,
	 * and the end of the file.
	 */
	long writeObject(CrossRefStream xrefStream, long startXref) throws IOException {
		int start = dataOpStream.size();
		// The stream is deflated only when stream data may be changed and no Filter is set. An
		// existing Filter means the bytes are already encoded.
		if (!compress && xrefStream.streamDict.getValue(new PdfName("Filter")) == null) {
			ByteArrayOutputStream deflated = new ByteArrayOutputStream();
			DeflaterOutputStream dos = new DeflaterOutputStream(deflated, new Deflater(Deflater.BEST_COMPRESSION));
			dos.write(xrefStream.getBytes());
			dos.close();
			xrefStream.streamBuffer = ByteBuffer.wrap(deflated.toByteArray());
			xrefStream.streamDict.map.put(new PdfName("Filter"), new PdfName("FlateDecode"));
		}
		writeIndirectObject(xrefStream);
		// startXref must be the offset where this stream object begins, taken before the call.
		dataOpStream.writeBytes("startxref\r\n" + startXref + "\r\n%%EOF\r\n");
		dataOpStream.flush();
		return dataOpStream.size() - start;
	}

	/**
	 * Tells whether strings and streams are written encrypted.
	 */
	boolean encrypting() {
		// Both the flag and an encryptor are needed; either alone leaves data as it is.
		return encryptDocument && encryptor != null;
	}

	/**
	 * Returns the data encrypted for the object being written, or the data
	 * itself when the document is not encrypted.
	 */
	byte[] encrypt(byte[] data) {
		return encrypting() ? encryptor.encrypt(data, currentObjNumber, currentGenNumber) : data;
	}
}

/*
 * Writes small PDF files byte by byte into a temporary directory and loads them through
 * FileStringUtils.loadPdfWithOptions, checking the page count and MediaBox widths to see that each
 * object was found. writeObjects records the offset of each object as it appends it, and
 * writeTable turns those offsets, shifted by delta, into a classic xref section with trailer and
 * startxref, so objects must be written before their table. One file has a Flate-compressed
 * cross-reference stream pointing into an object stream, one has an incremental update, and one
 * has a table whose offsets are seven bytes off. The last test drives PdfFilter and PdfLZWFilter
 * directly.
 */
package com.brinemex.pdfone;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinemex.pdfone.filters.PdfFilter;
import com.brinemex.pdfone.filters.PdfLZWFilter;

import com.cylebex.utils.ConverterArgs;
import com.cylebex.utils.FileStringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * How PdfReader finds the objects of a file, seen through the page count and
 * page sizes of the program's PdfDocument: cross-reference streams with object
 * streams, incremental updates and wrong offsets.
 */
class PdfReaderTest {

	@TempDir
	Path dir;

	/**
	 * Default ConverterArgs; the caller closes the returned document.
	 */
	private PdfDocument load(Path file) {
		PdfDocument doc = new PdfDocument();
		FileStringUtils.loadPdfWithOptions(doc, file.toString(), new ConverterArgs());
		return doc;
	}

	/**
	 * DeflaterOutputStream writes the zlib-wrapped deflate data that FlateDecode reads.
	 */
	private static byte[] deflate(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(out);
		d.write(data);
		d.close();
		return out.toByteArray();
	}

	/**
	 * Each char below 256 becomes exactly one byte, so pdf.size() stays a true byte offset.
	 */
	private static byte[] latin1(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	private Path save(String name, ByteArrayOutputStream pdf) throws IOException {
		Path file = dir.resolve(name);
		Files.write(file, pdf.toByteArray());
		return file;
	}

	/* a classic file: objects 1.. with a cross-reference table; returns the offsets */
	private static int[] writeObjects(ByteArrayOutputStream pdf, int first, String... objects) throws IOException {
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			// The offset is taken before "N 0 obj" is written, which is where an xref entry must
			// point.
			offsets[i] = pdf.size();
			pdf.write(latin1((first + i) + " 0 obj\n" + objects[i] + "\nendobj\n"));
		}
		return offsets;
	}

	/**
	 * With first 1 the subsection starts at object 0, so it adds the free head entry and counts
	 * offsets.length + 1; otherwise it lists only the given objects. Each entry is 20 bytes, for
	 * example offset 9 gives "0000000009 00000 n \n"; startxref points at the "xref" keyword.
	 */
	private static void writeTable(ByteArrayOutputStream pdf, int first, int[] offsets, int delta, String trailer)
			throws IOException {
		int xref = pdf.size();
		StringBuilder sb = new StringBuilder("xref\n");
		if (first == 1)
			sb.append("0 ").append(offsets.length + 1).append("\n0000000000 65535 f \n");
		else
			sb.append(first).append(' ').append(offsets.length).append('\n');
		for (int offset : offsets)
			sb.append(String.format("%010d 00000 n \n", offset + delta));
		sb.append("trailer\n").append(trailer).append("\nstartxref\n").append(xref).append("\n%%EOF\n");
		pdf.write(latin1(sb.toString()));
	}

	@Test
	void readsObjectsFromAnObjectStreamListedInACompressedCrossReferenceStream() throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		pdf.write(latin1("%PDF-1.5\n"));

		// objects 1 to 4 live in object stream 5
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 400 300] >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 500 300] >>" };
		StringBuilder header = new StringBuilder();
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < objects.length; i++) {
			// The object stream header pairs each object number with its offset into the body, for
			// example "1 0 2 34 ..."; /First is the header length, so the offsets count from the
			// first byte after the header.
			header.append(i + 1).append(' ').append(body.length()).append(' ');
			body.append(objects[i]).append('\n');
		}
		byte[] objStm = deflate(latin1(header.toString() + body));
		// Object 5 is an ordinary object, so its cross-reference entry is of type 1 at this
		// offset.
		int objStmOffset = pdf.size();
		pdf.write(latin1("5 0 obj\n<< /Type /ObjStm /N 4 /First " + header.length() + " /Filter /FlateDecode /Length "
				+ objStm.length + " >>\nstream\n"));
		pdf.write(objStm);
		pdf.write(latin1("\nendstream\nendobj\n"));

		// entries of objects 0 to 6, each 1 + 2 + 1 bytes, PNG "Up" predicted
		int xrefOffset = pdf.size();
		// Type 0 is the free head, type 2 is the index inside stream 5, and type 1 is a file
		// offset and generation. With W [1 2 1] the offset field is two bytes, so offsets must
		// stay below 65536. Object 6's entry names its own offset, which is known before it is
		// written.
		int[][] entries = { {0, 0, 255}, {2, 5, 0}, {2, 5, 1}, {2, 5, 2}, {2, 5, 3}, {1, objStmOffset, 0},
				{1, xrefOffset, 0} };
		ByteArrayOutputStream rows = new ByteArrayOutputStream();
		byte[] prior = new byte[4];
		for (int[] e : entries) {
			// Each row starts with the PNG filter byte 2 (Up), followed by each byte minus the
			// byte above it, with zeros above the first row. write keeps the low 8 bits, so
			// negative differences wrap modulo 256.
			byte[] row = { (byte) e[0], (byte) (e[1] >> 8), (byte) e[1], (byte) e[2] };
			rows.write(2);
			for (int i = 0; i < 4; i++)
				rows.write(row[i] - prior[i]);
			prior = row;
		}
		byte[] xref = deflate(rows.toByteArray());
		// Predictor 12 with Columns 4 undoes the Up rows of four bytes each; /Size 7 covers
		// objects 0 to 6.
		pdf.write(latin1("6 0 obj\n<< /Type /XRef /Size 7 /W [1 2 1] /Root 1 0 R /Filter /FlateDecode"
				+ " /DecodeParms << /Predictor 12 /Columns 4 >> /Length " + xref.length + " >>\nstream\n"));
		pdf.write(xref);
		// startxref points at object 6 itself, not at an "xref" keyword, so the reader must take
		// the cross-reference data from the stream.
		pdf.write(latin1("\nendstream\nendobj\nstartxref\n" + xrefOffset + "\n%%EOF\n"));

		PdfDocument doc = load(save("objstm.pdf", pdf));
		assertEquals(2, doc.getPageCount());
		assertEquals(400, doc.getPage(1).getWidth(), 0.01);
		assertEquals(500, doc.getPage(2).getWidth(), 0.01);
		doc.close();
	}

	@Test
	void takesTheObjectsOfTheLatestIncrementalUpdate() throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		pdf.write(latin1("%PDF-1.4\n"));
		int[] offsets = writeObjects(pdf, 1,
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 100 100] >>");
		// Offset of the first table, which the update's /Prev points back to.
		int firstXref = pdf.size();
		writeTable(pdf, 1, offsets, 0, "<< /Size 4 /Root 1 0 R >>");

		// the update adds page 4 and replaces the page tree (object 2)
		int pages = pdf.size();
		writeObjects(pdf, 2, "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>");
		int page4 = pdf.size();
		writeObjects(pdf, 4, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 250 100] >>");
		int update = pdf.size();
		// The update has two one-entry subsections, for objects 2 and 4; objects 1 and 3 come from
		// the first table through /Prev.
		pdf.write(latin1("xref\n2 1\n" + String.format("%010d 00000 n \n", pages) + "4 1\n"
				+ String.format("%010d 00000 n \n", page4) + "trailer\n<< /Size 5 /Root 1 0 R /Prev " + firstXref
				+ " >>\nstartxref\n" + update + "\n%%EOF\n"));

		PdfDocument doc = load(save("update.pdf", pdf));
		assertEquals(2, doc.getPageCount());
		assertEquals(100, doc.getPage(1).getWidth(), 0.01);
		assertEquals(250, doc.getPage(2).getWidth(), 0.01);
		doc.close();
	}

	@Test
	void findsTheObjectsWhenTheTableGivesWrongOffsets() throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		pdf.write(latin1("%PDF-1.4\n"));
		// no object 4: the second page is object 5
		int[] offsets = writeObjects(pdf, 1,
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R 5 0 R] /Count 2 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 120 100] >>");
		int page5 = writeObjects(pdf, 5, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 130 100] >>")[0];
		// Listing four offsets from object 1 puts page5's real offset in object 4's entry, and a
		// delta of 7 shifts every entry, so no entry lands on its object and the table must be
		// rebuilt from the file.
		writeTable(pdf, 1, new int[] { offsets[0], offsets[1], offsets[2], page5 }, 7, "<< /Size 6 /Root 1 0 R >>");

		PdfDocument doc = load(save("shifted.pdf", pdf));
		assertEquals(2, doc.getPageCount());
		assertEquals(130, doc.getPage(2).getWidth(), 0.01);
		// the rebuilt table keeps a free line for object 4, so object 5 stays sixth
		String table = doc.reader.crossRefTable.toString();
		assertTrue(table.contains(String.format("%010d 00000 n\r\n0000000000 65535 f\r\n%010d 00000 n\r\n",
				offsets[2], page5)), table);
		doc.close();
	}

	/* LZW-encoded rows (eight codes in all) read back under the given Predictor, Columns and BitsPerComponent */
	private static byte[] predicted(byte[] rows, int predictor, int columns, int bitsPerComponent) throws Exception {
		PdfStream stream = new PdfStream(new PdfDict(new HashMap()), ByteBuffer.wrap(rows));
		ArrayList filters = new ArrayList();
		filters.add(new PdfInteger(3));
		PdfFilter.encode(stream, filters, false, 0);
		HashMap parms = new HashMap();
		parms.put(new PdfName("Predictor"), new PdfInteger(predictor));
		parms.put(new PdfName("Columns"), new PdfInteger(columns));
		parms.put(new PdfName("BitsPerComponent"), new PdfInteger(bitsPerComponent));
		stream.decodeParms = new PdfDict(parms);
		PdfFilter.decompress(stream);
		return bytes(stream);
	}

	private static byte[] bytes(PdfStream stream) {
		// Copies from index 0 up to capacity, regardless of the buffer's position and limit.
		ByteBuffer buffer = stream.getBuffer();
		byte[] bytes = new byte[buffer.capacity()];
		buffer.get(0, bytes);
		return bytes;
	}

	@Test
	void theLzwAndAsciiHexFiltersDecodeToTheData() throws Exception {
		// eight LZW codes of 9 bits: a whole number of bytes; bytes above 0x7F among them
		byte[] data = latin1("\u00C1B\u00C1B\u00C1B\u00C1B\u00C1B\u00C1B\u00C1B\u00C1B");
		PdfStream lzw = new PdfStream(new PdfDict(new HashMap()), ByteBuffer.wrap(data.clone()));
		ArrayList filters = new ArrayList();
		filters.add(new PdfInteger(3));
		PdfFilter.encode(lzw, filters, false, 0);
		PdfFilter.decompress(lzw);
		assertArrayEquals(data, bytes(lzw));

		// rows of three bytes under the PNG Up predictor, with the DecodeParms the reader hands on
		assertArrayEquals(new byte[] { 1, 2, 3, 2, 3, 4 }, predicted(new byte[] { 2, 1, 2, 3, 2, 1, 1, 1 }, 12, 3, 8));

		// a Sub row whose sum passes 255, then an Average row that builds on it
		assertArrayEquals(new byte[] { (byte) 200, 44, 44, 100, 72, 58 },
				predicted(new byte[] { 1, (byte) 200, 100, 0, 3, 0, 0, 0 }, 12, 3, 8));
		// TIFF differencing of 4-bit gray rows of two samples: the steps 1 k give 1 k+1
		assertArrayEquals(new byte[] { 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18 },
				predicted(new byte[] { 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17 }, 2, 2, 4));

		// a clear code after the codes have grown to 10 bits: the following codes are 9 bits again
		ByteArrayOutputStream codes = new ByteArrayOutputStream();
		long bits = 0;
		int count = 0;
		// Packs 258 codes most significant bit first: 254 codes of 'a' at 9 bits, then the clear
		// code 256 at 10 bits, two more 'a' at 9 bits and the end code 257 at 9 bits. The result
		// decodes to 254 + 2 = 256 letters.
		for (int i = 0; i < 258; i++) {
			int width = i == 254 ? 10 : 9;
			bits = bits << width | (i < 254 || i == 255 || i == 256 ? 'a' : i == 254 ? 256 : 257);
			// Each full byte is flushed as soon as it is complete, so fewer than 8 bits remain
			// pending and the bits shifted past a long's 64 fall outside those used.
			for (count += width; count >= 8; count -= 8)
				codes.write((int) (bits >> (count - 8)));
		}
		// The last partial byte is padded with zero bits on the right.
		codes.write((int) (bits << (8 - count)));
		ByteBuffer decoded = PdfLZWFilter.decode(ByteBuffer.wrap(codes.toByteArray()));
		assertEquals("a".repeat(256), StandardCharsets.ISO_8859_1.decode(decoded).toString());

		// hex digits with white space between them
		PdfStream hex = new PdfStream(new PdfDict(new HashMap()), ByteBuffer.wrap(latin1("41 42\n43>")));
		hex.getDictionary().getMap().put(new PdfName("Filter"), new PdfName("ASCIIHexDecode"));
		PdfFilter.decompress(hex);
		assertArrayEquals(latin1("ABC"), bytes(hex));
	}
}

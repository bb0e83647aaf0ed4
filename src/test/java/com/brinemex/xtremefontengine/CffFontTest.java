package com.brinemex.xtremefontengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * CFF font data read by the engine's CID-keyed font class (as Type1Handler hands the data on
 * after its check) and its glyphs turned into outline commands. The CFF data is made here: one
 * font, glyph names in its String INDEX, a global and a local subroutine, hints with a mask.
 */
class CffFontTest {

	private static byte[] index(byte[]... items) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(items.length >> 8);
		out.write(items.length);
		if (items.length == 0)
			return out.toByteArray();
		out.write(1);
		int offset = 1;
		out.write(offset);
		for (byte[] item : items) {
			offset += item.length;
			out.write(offset);
		}
		for (byte[] item : items)
			out.write(item, 0, item.length);
		return out.toByteArray();
	}

	// a DICT operand as a 5-byte integer, so the DICT size does not depend on the offsets
	private static byte[] int32(int v) {
		return new byte[] { 29, (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			out.write(part, 0, part.length);
		return out.toByteArray();
	}

	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			b[i] = (byte) values[i];
		return b;
	}

	// Type 2 charstring numbers: -107..107 in one byte, others as 16-bit integers
	private static int[] n(int v) {
		return v >= -107 && v <= 107 ? new int[] { v + 139 } : new int[] { 28, (v >> 8) & 0xff, v & 0xff };
	}

	private static byte[] charString(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts) {
			if (part instanceof int[])
				for (int b : (int[]) part)
					out.write(b);
			else
				out.write((Integer) part);
		}
		return out.toByteArray();
	}

	static byte[] makeCff() {
		byte[] header = bytes(1, 0, 4, 1);
		byte[] names = index("TestFont".getBytes(StandardCharsets.ISO_8859_1));
		byte[] strings = index("Test Font Full".getBytes(StandardCharsets.ISO_8859_1),
				"square".getBytes(StandardCharsets.ISO_8859_1), "tri".getBytes(StandardCharsets.ISO_8859_1));
		// global subr 0 (called with -107, the bias being 107): -100 200 rlineto return
		byte[] globalSubrs = index(charString(n(-100), n(200), 5, 11));
		byte[] charset = bytes(0, 0x01, 0x88, 0x01, 0x89);
		// square: width 500 on the first hint operator, two stems, hintmask with one mask byte 0x80
		byte[] square = charString(n(500), n(0), n(50), 18, n(10), n(20), 19, 0x80, n(100), n(100), 21, n(300), 6,
				n(300), 7, n(-300), 6, 14);
		// tri: moveto, local subr 0, global subr 0
		byte[] tri = charString(n(0), n(0), 21, n(-107), 10, n(-107), 29, 14);
		byte[] charStrings = index(bytes(14), square, tri);
		byte[] localSubrs = index(charString(n(200), n(0), 5, 11));
		byte[] privateDict = concat(int32(6), bytes(19));

		int topSize = 2 + 1 + 2 + 29;
		int charsetOffset = header.length + names.length + topSize + strings.length + globalSubrs.length;
		int charStringsOffset = charsetOffset + charset.length;
		int privateOffset = charStringsOffset + charStrings.length;
		byte[] topDict = concat(int32(391), bytes(2), int32(charsetOffset), bytes(15), int32(charStringsOffset),
				bytes(17), int32(privateDict.length), int32(privateOffset), bytes(18));
		return concat(header, names, index(topDict), strings, globalSubrs, charset, charStrings, privateDict, localSubrs);
	}

	@Test
	void readsFontAndGlyphOutlines() throws Exception {
		CFFType1Font font = new CFFType1Font();
		font.readCIDData(new FontByteReader(makeCff()));

		assertEquals("TestFont", font.getFontName());
		assertEquals(3, font.getNumberOfGlyphs());
		assertEquals("square", font.getGlyphIDNameMap().get(392));
		assertEquals("tri", font.getGlyphName(393));
		assertTrue(font.getSupportedEncodings().contains(EncodingType.Standard));

		ArrayList<Float> coordinates = new ArrayList<>();
		ArrayList<String> commands = new ArrayList<>();
		// the width and the hint mask byte must not be taken for path operands
		assertEquals(5, font.getTwoArrLists(coordinates, commands, "square"));
		assertEquals(Arrays.asList("moveto", "lineto", "lineto", "lineto", "closepath"), commands);
		assertEquals(Arrays.asList(100f, 100f, 400f, 100f, 400f, 400f, 100f, 400f), coordinates);

		coordinates.clear();
		commands.clear();
		font.getTwoArrLists(coordinates, commands, "tri");
		assertEquals(Arrays.asList("moveto", "lineto", "lineto", "closepath"), commands);
		assertEquals(Arrays.asList(0f, 0f, 200f, 0f, 100f, 200f), coordinates);

		// 1000 units per em drawn at size 10: y points down
		assertEquals(new java.awt.geom.Rectangle2D.Float(0, -2, 2, 2),
				new GlyphOutlineBuilder().getGeneralPath("tri", 10, coordinates, commands, 1000).getBounds2D());
	}

	@Test
	void streamReaderCountsTypedReads() throws Exception {
		// header, name INDEX and two bytes read through the stream reader leave it where the byte array reader is
		byte[] cff = makeCff();
		FontDataReader bytes = new FontByteReader(cff);
		FontDataReader stream = new FontInputStream(new ByteArrayInputStream(cff));
		for (FontDataReader reader : new FontDataReader[] { bytes, stream }) {
			CffParser.readHeader(reader);
			CffParser.readIndex(reader);
			reader.readBytes(2);
		}
		assertEquals(bytes.getFilePointer(), stream.getFilePointer());
	}
}

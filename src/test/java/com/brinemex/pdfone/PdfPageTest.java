package com.brinemex.pdfone;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;
import com.brinemex.pdfone.filters.PdfFilter;
import com.brinemex.pdfone.fonts.PdfFont;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The drawing surface the program draws into PDFs with: pages, images, fonts and the stream
 * filters the page content is written through.
 */
class PdfPageTest {

	@TempDir
	Path dir;

	/* a PNG of one colour */
	private String png(String name, Color color) throws Exception {
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 40, 30);
		g.dispose();
		String path = dir.resolve(name).toString();
		ImageIO.write(img, "png", new java.io.File(path));
		return path;
	}

	@Test
	void wrapsTextAtSpacesAndHandsBackTheLinesThatDoNotFit() throws Exception {
		PdfPage page = new PdfPage(0);
		PdfFont font = PdfFont.create("Helvetica", 10, 0);
		String text = "one two three four five six seven eight nine ten";
		// room for two lines of about three words each
		PdfRect rect = new PdfRect(0, 0, font.getWidth("one two three", 1) + 1, font.getHeight() * 2.5);
		page.writeText(text, rect, font, page.getTextFormatter(), 1, true);
		String rest = page.wrapText(text, rect, 0, font, 1);
		assertEquals("seven eight nine ten", rest);
		String content = new String(page.contentStream.toByteArray(), "ISO-8859-1");
		assertTrue(content.contains("(one two three) Tj"));
		assertTrue(content.contains("(four five six) Tj"));
		assertTrue(!content.contains("seven"));
		// the document goes on with autopagination until it gets the empty string itself back
		assertSame("", page.wrapText(rest, new PdfRect(0, 0, 1000, 1000), 0, font, 1));
	}

	@Test
	void anImageFileKeepsItsColours() throws Exception {
		PdfImage image = PdfImage.create(png("blue.png", new Color(0, 0x40, 0xFF)));
		ByteBuffer samples = image.getBuffer();
		assertEquals(40, image.width);
		assertEquals(30, image.height);
		assertEquals(0x00, samples.get(0) & 0xFF);
		assertEquals(0x40, samples.get(1) & 0xFF);
		assertEquals(0xFF, samples.get(2) & 0xFF);
	}

	@Test
	void aGrayPngWithAlphaSplitsGrayAndSoftMask() throws Exception {
		// two pixels, stored gray, alpha: 10 80 and 20 FF
		ComponentColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false,
				ColorModel.TRANSLUCENT, DataBuffer.TYPE_BYTE);
		BufferedImage img = new BufferedImage(cm, cm.createCompatibleWritableRaster(2, 1), false, null);
		img.getRaster().setPixel(0, 0, new int[] { 0x10, 0x80 });
		img.getRaster().setPixel(1, 0, new int[] { 0x20, 0xFF });
		java.io.File file = dir.resolve("grayalpha.png").toFile();
		ImageIO.write(img, "png", file);
		assertEquals(2, ImageIO.read(file).getRaster().getNumBands());
		PdfImage image = PdfImage.create(file.getPath());
		ByteBuffer samples = image.getBuffer();
		assertEquals(2, samples.remaining());
		assertEquals(0x10, samples.get(0) & 0xFF);
		assertEquals(0x20, samples.get(1) & 0xFF);
		byte[] alpha = image.smask.getBytes();
		assertEquals(0x80, alpha[0] & 0xFF);
		assertEquals(0xFF, alpha[1] & 0xFF);
	}

	@Test
	void aTwoBitPalettePngWithATransparentIndexMasksItsPixels() throws Exception {
		// four colours, index 2 transparent; the indices 0 1 2 3 / 2 2 0 1 are packed four to a byte
		byte[] c = { 0, (byte) 0x55, (byte) 0xAA, (byte) 0xFF };
		IndexColorModel cm = new IndexColorModel(2, 4, c, c, c, 2);
		BufferedImage img = new BufferedImage(4, 2, BufferedImage.TYPE_BYTE_BINARY, cm);
		img.getRaster().setPixels(0, 0, 4, 2, new int[] { 0, 1, 2, 3, 2, 2, 0, 1 });
		java.io.File file = dir.resolve("palette.png").toFile();
		ImageIO.write(img, "png", file);
		PdfImage image = PdfImage.create(file.getPath());
		assertArrayEquals(new byte[] { -1, -1, 0, -1, 0, 0, -1, -1 }, image.smask.getBytes());
		// the highest index of the Indexed colour space is that of the four-colour palette
		assertEquals(3, ((PdfNumber) ((PdfArray) image.colorSpace).getList().get(2)).getInt());
	}

	/* an uncompressed bottom-up BMP with an info header of the given size (all fields past the bits per pixel zero); rows bottom first, each padded to four bytes */
	private String bmp(String name, int headerSize, int bits, int width, byte[]... rows) throws Exception {
		int rowSize = (rows[0].length + 3) / 4 * 4;
		ByteBuffer b = ByteBuffer.allocate(14 + headerSize + rowSize * rows.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 'B').put((byte) 'M').putInt(b.capacity()).putInt(0).putInt(14 + headerSize);
		b.putInt(headerSize).putInt(width).putInt(rows.length).putShort((short) 1).putShort((short) bits);
		for (int i = 0; i < rows.length; i++) {
			b.position(14 + headerSize + i * rowSize);
			b.put(rows[i]);
		}
		Path path = dir.resolve(name);
		Files.write(path, b.array());
		return path.toString();
	}

	@Test
	void aBmpWithAVersion4HeaderKeepsItsColours() throws Exception {
		// one pixel wide: the bottom row rgb 10 20 30, the top row rgb 00 40 FF (stored blue, green, red)
		PdfImage image = PdfImage.create(bmp("v4.bmp", 108, 24, 1,
				new byte[] { 0x30, 0x20, 0x10 }, new byte[] { (byte) 0xFF, 0x40, 0x00 }));
		ByteBuffer samples = image.getBuffer();
		assertEquals(2, image.height);
		assertEquals(0x00, samples.get(0) & 0xFF);
		assertEquals(0x40, samples.get(1) & 0xFF);
		assertEquals(0xFF, samples.get(2) & 0xFF);
		assertEquals(0x10, samples.get(3) & 0xFF);
	}

	@Test
	void aSixteenBitBmpOfOddWidthKeepsItsRows() throws Exception {
		// three 5-5-5 pixels a row, so each row carries two bytes of padding; top row red, green, blue
		byte[] blues = { 0x1f, 0, 0x1f, 0, 0x1f, 0 };
		byte[] redGreenBlue = { 0, 0x7c, (byte) 0xe0, 0x03, 0x1f, 0 };
		PdfImage image = PdfImage.create(bmp("rgb16.bmp", 40, 16, 3, blues, redGreenBlue));
		ByteBuffer samples = image.getBuffer();
		assertEquals(0xF8, samples.get(0) & 0xFF); // red
		assertEquals(0xF8, samples.get(4) & 0xFF); // green
		assertEquals(0xF8, samples.get(8) & 0xFF); // blue
	}

	@Test
	void streamsWrittenWithFiltersReadBackTheSame() throws Exception {
		byte[] data = "q 1 0 0 RG 10 10 m 100 100 l S Q q 1 0 0 RG 10 10 m 100 100 l S Q".getBytes("ISO-8859-1");
		PdfStream stream = new PdfStream(new PdfDict(new HashMap()), ByteBuffer.wrap(data));
		ArrayList filters = new ArrayList();
		filters.add(new PdfInteger(5));
		PdfFilter.encode(stream, filters, true, 9);
		assertEquals("[ASCIIHexDecode, FlateDecode]", names(stream.getDictionary().getValue(new PdfName("Filter"))));
		PdfFilter.decompress(stream);
		assertNull(stream.getDictionary().getValue(new PdfName("Filter")));
		assertEquals(new String(data, "ISO-8859-1"), new String(stream.getBytes(), "ISO-8859-1"));
	}

	private static String names(PdfObject filter) {
		ArrayList names = new ArrayList();
		for (Object o : ((PdfArray) filter).getList())
			names.add(((PdfName) o).getString());
		return names.toString();
	}

	@Test
	void decodesAFaxRowForTheImageDecoder() throws Exception {
		// one row of eight pixels, one-dimensional: a white run of four (1011), a black run of four (011)
		ByteBuffer data = ByteBuffer.wrap(new byte[] { (byte) 0xB6, 0 });
		PdfCCITTDecodeFilter filter = new PdfCCITTDecodeFilter(data, 0, false, false, 8, 1, true, false);
		assertEquals(0xF0, filter.getChar());
		assertEquals(-1, filter.getChar());
		filter = new PdfCCITTDecodeFilter(data, 0, false, false, 8, 1, true, true);
		assertEquals(0x0F, filter.getChar());
	}
}

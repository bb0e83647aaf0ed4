package com.brinemex.pdfone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Images of a page as the page renderer decodes them: the image dictionary is read into a
 * DecoderBuffer by the content renderer of the page, and the decoder the renderer picks for the
 * filter builds the image. JBIG2 images are given to Jbig2Image directly, as the renderer can't
 * tell their filter (its name is a hidden string).
 */
class PageRenderingDecodersTest {

	@TempDir
	Path dir;

	private PdfDocument doc;

	/* the content renderer of page 1; the callbacks of the page's operators are not needed here */
	private PdfContentStreamRenderer device;

	@BeforeEach
	void loadPage() throws Exception {
		Path file = dir.resolve("page.pdf");
		PDDocument pd = new PDDocument();
		pd.addPage(new PDPage(new PDRectangle(200, 100)));
		pd.save(file.toString());
		pd.close();
		doc = new PdfDocument();
		doc.load(file.toString());
		device = new PdfContentStreamRenderer(1, doc) {
			public void startProcessing() {
			}

			public void endOfPage() {
			}

			public void dispose() {
			}

			public void sendRenderError(Throwable e) {
				throw new AssertionError(e);
			}

			public void setGraphicsPattern(PdfDict resources, byte[] pattern, PatternCell cell) {
			}

			public void showText(String text, String operator) {
			}

			public void drawFormXObject(PdfStream form) {
			}

			public void drawImageXObject(PdfStream image, boolean inline) {
			}

			public void drawInlineImage(byte[] image) {
			}
		};
	}

	@AfterEach
	void close() throws Exception {
		doc.close();
	}

	private static PdfStream image(int width, int height, int bitsPerComponent, PdfObject colorSpace, byte[] data) {
		HashMap map = new HashMap();
		map.put(new PdfName("Type"), new PdfName("XObject"));
		map.put(new PdfName("Subtype"), new PdfName("Image"));
		map.put(new PdfName("Width"), new PdfInteger(width));
		map.put(new PdfName("Height"), new PdfInteger(height));
		map.put(new PdfName("BitsPerComponent"), new PdfInteger(bitsPerComponent));
		map.put(new PdfName("ColorSpace"), colorSpace);
		return new PdfStream(new PdfDict(map), ByteBuffer.wrap(data));
	}

	/* the CCITT group 4 data of the image, the one strip ImageIO's TIFF writer writes */
	private static byte[] groupFourData(BufferedImage image) throws IOException {
		ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("tif").next();
		ByteArrayOutputStream tiff = new ByteArrayOutputStream();
		ImageOutputStream out = ImageIO.createImageOutputStream(tiff);
		writer.setOutput(out);
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionType("CCITT T.6");
		writer.write(null, new IIOImage(image, null, null), param);
		out.close();
		ByteBuffer b = ByteBuffer.wrap(tiff.toByteArray());
		if (b.get(0) == 'I')
			b.order(java.nio.ByteOrder.LITTLE_ENDIAN);
		int ifd = b.getInt(4), offset = -1, length = -1;
		for (int i = 0, n = b.getShort(ifd) & 0xFFFF; i < n; i++) {
			int entry = ifd + 2 + i * 12, tag = b.getShort(entry) & 0xFFFF, type = b.getShort(entry + 2);
			int value = type == 3 ? b.getShort(entry + 8) & 0xFFFF : b.getInt(entry + 8);
			if (tag == 273)
				offset = value;
			else if (tag == 279)
				length = value;
		}
		byte[] strip = new byte[length];
		System.arraycopy(b.array(), offset, strip, 0, length);
		return strip;
	}

	private static void segmentHeader(DataOutputStream out, int number, int type, int dataLength) throws IOException {
		out.writeInt(number);
		out.writeByte(type);
		out.writeByte(0); // no referred-to segments
		out.writeByte(1); // page 1
		out.writeInt(dataLength);
	}

	/* an embedded JBIG2 stream: page information and one immediate generic region coded with MMR */
	private static byte[] jbig2(int width, int height, byte[] mmr) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		segmentHeader(out, 0, 48, 19);
		out.writeInt(width);
		out.writeInt(height);
		out.writeInt(0);
		out.writeInt(0);
		out.writeByte(0);
		out.writeShort(0);
		segmentHeader(out, 1, 38, 18 + mmr.length);
		out.writeInt(width);
		out.writeInt(height);
		out.writeInt(0);
		out.writeInt(0);
		out.writeByte(0);
		out.writeByte(1); // MMR
		out.write(mmr);
		return bytes.toByteArray();
	}

	@Test
	void decodesAJbig2ImageThroughJbig2Image() throws Exception {
		BufferedImage page = new BufferedImage(64, 32, BufferedImage.TYPE_BYTE_BINARY);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 64, 32);
		g.setColor(Color.BLACK);
		g.fillRect(8, 4, 20, 10);
		g.dispose();
		PdfStream stream = image(64, 32, 1, new PdfName("DeviceGray"), jbig2(64, 32, groupFourData(page)));

		BufferedImage decoded = new Jbig2Image(new DecoderBuffer(stream, true, device)).constructImage();

		assertNotNull(decoded);
		assertEquals(64, decoded.getWidth());
		assertEquals(32, decoded.getHeight());
		for (int y = 0; y < 32; y++)
			for (int x = 0; x < 64; x++)
				assertEquals(page.getRGB(x, y), decoded.getRGB(x, y), "pixel " + x + "," + y);
	}

	@Test
	void decodesRgbSamplesThroughIdentityFilter() throws Exception {
		byte[] samples = { (byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255, 10, 20, 30 };
		PdfStream stream = image(2, 2, 8, new PdfName("DeviceRGB"), samples);

		BufferedImage decoded = device.processInlineImageStream(stream).constructImage();

		assertEquals(0xFF0000, decoded.getRGB(0, 0) & 0xFFFFFF);
		assertEquals(0x00FF00, decoded.getRGB(1, 0) & 0xFFFFFF);
		assertEquals(0x0000FF, decoded.getRGB(0, 1) & 0xFFFFFF);
		assertEquals(0x0A141E, decoded.getRGB(1, 1) & 0xFFFFFF);
	}

	@Test
	void guessesTheColorSpaceOfAnIndirectImageThatHasNone() throws Exception {
		PdfStream stream = image(2, 2, 8, new PdfName("DeviceGray"), new byte[] { 10, 20, 30, 40 });
		stream.getDictionary().getMap().remove(new PdfName("ColorSpace"));

		DecoderBuffer buffer = new DecoderBuffer(stream, false, device);

		// one byte a sample for 2 x 2 samples: gray
		assertEquals(1, buffer.colorSpace.numComponents);
	}

	@Test
	void decodesADctImageThroughPdfImageDecoder2() throws Exception {
		BufferedImage picture = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = picture.createGraphics();
		g.setColor(new Color(200, 40, 40));
		g.fillRect(0, 0, 16, 8);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(picture, "jpg", jpeg);
		PdfStream stream = image(16, 8, 8, new PdfName("DeviceRGB"), jpeg.toByteArray());
		stream.getDictionary().setValue(new PdfName("Filter"), new PdfName("DCTDecode"));

		PdfImageDecoder decoder = device.processInlineImageStream(stream);

		assertTrue(decoder instanceof PdfImageDecoder2);
		BufferedImage decoded = decoder.constructImage();

		assertEquals(16, decoded.getWidth());
		Color c = new Color(decoded.getRGB(8, 4));
		assertEquals(200, c.getRed(), 8);
		assertEquals(40, c.getGreen(), 8);
		assertEquals(40, c.getBlue(), 8);
	}

	/* [/Indexed /DeviceRGB 2 <lookup>] with the colors red, green and light blue */
	private static PdfArray indexedRgb() {
		List list = new ArrayList();
		list.add(new PdfName("Indexed"));
		list.add(new PdfName("DeviceRGB"));
		list.add(new PdfInteger(2));
		list.add(new PdfString("\u00FF\u0000\u0000\u0000\u00FF\u0000\u0080\u0080\u00FF"));
		return new PdfArray(list);
	}

	@Test
	void decodesIndexedSamplesThroughTheLookupTable() throws Exception {
		PdfStream stream = image(3, 1, 8, indexedRgb(), new byte[] { 2, 0, 1 });

		BufferedImage decoded = device.processInlineImageStream(stream).constructImage();

		assertEquals(0x8080FF, decoded.getRGB(0, 0) & 0xFFFFFF);
		assertEquals(0xFF0000, decoded.getRGB(1, 0) & 0xFFFFFF);
		assertEquals(0x00FF00, decoded.getRGB(2, 0) & 0xFFFFFF);
	}

	@Test
	void takesTheFillColorOfAnIndexedColorSpaceFromItsLookupTable() throws Exception {
		device.initRenderState();
		device.fillColorSpace = device.getViewerColorspace(indexedRgb());

		device.updateColorSpaceForFill_sc(new String[] { "2" });
		assertEquals(new Color(0x80, 0x80, 0xFF), device.pdfBrush.fillColor);
		// an index above the highest one takes the last color
		device.updateColorSpaceForFill_sc(new String[] { "7" });
		assertEquals(new Color(0x80, 0x80, 0xFF), device.pdfBrush.fillColor);
	}

	@Test
	void aSymbolicFontWithoutToUnicodeKeepsItsCharacterCodes() throws Exception {
		// a Symbol font that is not embedded: symbolic (Flags 4), no Encoding, no ToUnicode
		HashMap descriptor = new HashMap();
		descriptor.put(new PdfName("Type"), new PdfName("FontDescriptor"));
		descriptor.put(new PdfName("Flags"), new PdfInteger(4));
		HashMap font = new HashMap();
		font.put(new PdfName("Type"), new PdfName("Font"));
		font.put(new PdfName("Subtype"), new PdfName("Type1"));
		font.put(new PdfName("BaseFont"), new PdfName("Symbol"));
		font.put(new PdfName("FontDescriptor"), new PdfDict(descriptor));

		PdfFont2 symbol = new ResourceFont("/F1", 12, new PdfDict(font), doc.getPage(1)).createViewerFont();

		// with no map to Unicode each code stands for itself
		assertEquals("ab", symbol.getEncodedTextForNonEmbFont("ab"));
	}

	@Test
	void aCodeBelowFirstCharTakesTheMissingWidth() throws Exception {
		HashMap descriptor = new HashMap();
		descriptor.put(new PdfName("Type"), new PdfName("FontDescriptor"));
		descriptor.put(new PdfName("MissingWidth"), new PdfInteger(250));
		List widths = new ArrayList();
		widths.add(new PdfInteger(500));
		widths.add(new PdfInteger(600));
		widths.add(new PdfInteger(700));
		HashMap font = new HashMap();
		font.put(new PdfName("Type"), new PdfName("Font"));
		font.put(new PdfName("Subtype"), new PdfName("Type1"));
		font.put(new PdfName("BaseFont"), new PdfName("Helvetica"));
		font.put(new PdfName("FirstChar"), new PdfInteger(65));
		font.put(new PdfName("Widths"), new PdfArray(widths));
		font.put(new PdfName("FontDescriptor"), new PdfDict(descriptor));
		PdfFont2 helvetica = new ResourceFont("/F1", 12, new PdfDict(font), doc.getPage(1)).createViewerFont();

		// the hex string <3F> is code 63, two below FirstChar 65: it has no width of its own
		assertEquals(250f, new AcroFormAppearances(doc).measureText("<3F>", helvetica, 1000), 0.001f);
	}

	@Test
	void aMultilineFieldNarrowerThanItsBordersWrapsACharacterALine() throws Exception {
		// the width left inside the borders is 0: the wrapping loop took no character and never ended
		String[] lines = assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> new AcroFormAppearances(doc).wrapText("ab cd", null, 10, 0));
		assertEquals("abcd", String.join("", lines));
	}
}

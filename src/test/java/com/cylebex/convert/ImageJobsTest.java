/*
 * Creates images in the test folder (a two-page TIFF, a JPEG, a white PNG and a hand-built
 * one-frame DICOM file) and runs page counts and image conversions through the bridge from
 * JobsTestBase. Outputs are read back with ImageIO and checked by size or by pixels, with the
 * job's message string as the assertion message. The DICOM test repeats Commander's two steps: it
 * renders the DICOM to a TIFF, then points the context's source at that TIFF before taking the
 * snapshot.
 */
package com.cylebex.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylebex.utils.Context;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The image jobs as Commander runs them after the licence check (convertPages): arguments through
 * Context.verify, then the bridge DocumentConverter2 with ImageMagick behind convert.sh in the
 * modules directory that mvn lays out.
 */
class ImageJobsTest extends JobsTestBase {

	/**
	 * An RGB image of the given size filled with one colour; the graphics context is disposed once
	 * the fill is done.
	 */
	private static BufferedImage filled(int width, int height, Color color) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return image;
	}

	@Test
	void twoPageTiffCountsTwoPages() throws Exception {
		File tiff = dir.resolve("scan.tif").toFile();
		// Uses the first TIFF writer ImageIO offers; a sequence write puts both images into one
		// file as two pages.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(tiff)) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			writer.writeToSequence(new IIOImage(filled(300, 400, Color.RED), null, null), null);
			writer.writeToSequence(new IIOImage(filled(300, 400, Color.BLUE), null, null), null);
			writer.endWriteSequence();
		}
		DocumentConverter2 bridge = bridge("source=" + tiff, "totalpages=1");
		assertEquals(2, bridge.getPageCount(tiff.toString()));
	}

	@Test
	void jpegBecomesAThumbnailPng() throws Exception {
		File jpeg = dir.resolve("photo.jpg").toFile();
		ImageIO.write(filled(300, 400, Color.ORANGE), "jpeg", jpeg);
		File png = dir.resolve("thumb.png").toFile();
		// thumbnail=150x200 halves the 300 by 400 source; the aspect ratio stays 3:4, so the
		// output must be exactly 150 by 200.
		String[] result = bridge("source=" + jpeg, "target=" + png, "thumbnail=150x200").convertToImages();
		BufferedImage thumb = ImageIO.read(png);
		assertNotNull(thumb, result[1]);
		assertEquals(150, thumb.getWidth());
		assertEquals(200, thumb.getHeight());
	}

	@Test
	void watermarkChangesThePixelsOfAPng() throws Exception {
		File png = dir.resolve("white.png").toFile();
		ImageIO.write(filled(400, 400, Color.WHITE), "png", png);
		File target = dir.resolve("marked.png").toFile();
		String[] result = bridge("source=" + png, "target=" + target, "snapshot=1", "wtmtext=CONFIDENTIAL", "wtmsize=60",
				"wtmalpha=50").convertToImages();
		BufferedImage marked = ImageIO.read(target);
		assertNotNull(marked, result[1]);
		assertEquals(400, marked.getWidth());
		// Masks off the alpha byte and counts every pixel that is no longer pure white.
		int changed = 0;
		for (int y = 0; y < 400; y++)
			for (int x = 0; x < 400; x++)
				if ((marked.getRGB(x, y) & 0xffffff) != 0xffffff)
					changed++;
		// More than 1000 changed pixels out of 160000 shows the watermark text was drawn, not just
		// a stray pixel.
		assertTrue(changed > 1000, "pixels changed by the watermark: " + changed);
		// The watermark step writes an unmarked copy named <target>_wtm.png, which must be gone
		// once the job ends.
		assertTrue(!new File(target + "_wtm.png").exists(), "the unmarked intermediate file is removed");
	}

	/** A one-frame DICOM file holding a JPEG (ImageMagick reads DICOM but doesn't write it). */
	private File dicom(String name) throws Exception {
		// A 16 by 16 grey ramp: each column's sample is x * 16, from 0 to 240.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		BufferedImage gray = new BufferedImage(16, 16, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 16; x++)
				gray.getRaster().setSample(x, y, 0, x * 16);
		ImageIO.write(gray, "jpeg", jpeg);
		// DICOM values must have even length, so an odd JPEG gets one zero byte of padding.
		if (jpeg.size() % 2 == 1)
			jpeg.write(0);
		// 1024 bytes leave room for the preamble and all header elements before the JPEG; the
		// unused tail is trimmed when the file is written.
		ByteBuffer b = ByteBuffer.allocate(1024 + jpeg.size()).order(ByteOrder.LITTLE_ENDIAN);
		// A 128-byte zero preamble and the DICM marker start the file.
		b.put(new byte[128]).put("DICM".getBytes("US-ASCII"));
		byte[] syntax = "1.2.840.10008.1.2.4.50\0".getBytes("US-ASCII"); // JPEG baseline
		// The group length counts the single element that follows: its 8 header bytes plus the
		// value, 8 + syntax.length.
		b.putShort((short) 2).putShort((short) 0).put("UL".getBytes("US-ASCII")).putShort((short) 4).putInt(8 + syntax.length);
		b.putShort((short) 2).putShort((short) 0x10).put("UI".getBytes("US-ASCII")).putShort((short) syntax.length).put(syntax);
		// Each pair holds an element number and a 2-byte value, written as a US element of group
		// 0x28.
		int[][] us = { { 2, 1 }, { 0x10, 16 }, { 0x11, 16 }, { 0x100, 8 }, { 0x101, 8 }, { 0x102, 7 }, { 0x103, 0 } };
		for (int[] e : us) {
			b.putShort((short) 0x28).putShort((short) e[0]).put("US".getBytes("US-ASCII")).putShort((short) 2).putShort((short) e[1]);
			// Right after element 2 a CS element is inserted, its 12-byte value padded with a
			// space to keep the length even.
			if (e[0] == 2)
				b.putShort((short) 0x28).putShort((short) 4).put("CS".getBytes("US-ASCII")).putShort((short) 12).put("MONOCHROME2 ".getBytes("US-ASCII"));
		}
		// Pixel data as OB with two reserved zero bytes and an undefined length (-1), so the items
		// below carry the data.
		b.putShort((short) 0x7fe0).putShort((short) 0x10).put("OB".getBytes("US-ASCII")).putShort((short) 0).putInt(-1);
		// An empty first item, then one item holding the whole JPEG, then the sequence delimiter.
		b.putShort((short) 0xfffe).putShort((short) 0xe000).putInt(0);
		b.putShort((short) 0xfffe).putShort((short) 0xe000).putInt(jpeg.size()).put(jpeg.toByteArray());
		b.putShort((short) 0xfffe).putShort((short) 0xe0dd).putInt(0);
		File file = dir.resolve(name).toFile();
		// Writes only the bytes filled so far, dropping the unused tail of the 1024-byte margin.
		Files.write(file.toPath(), java.util.Arrays.copyOf(b.array(), b.position()));
		return file;
	}

	@Test
	void dicomBecomesATiffAndThenASnapshot() throws Exception {
		File dcm = dicom("scan.dcm");
		File png = dir.resolve("scan.png").toFile();
		DocumentConverter2 bridge = bridge("source=" + dcm, "target=" + png, "snapshot=1");
		assertEquals(1, bridge.getPageCount(dcm.toString()));
		// Commander.convertPages: a DICOM source is first rendered to a temporary TIFF, which then
		// becomes the source
		File tiff = dir.resolve("dicom.tiff").toFile();
		// The returned status string serves only as the message if the TIFF's page count is wrong.
		String status = bridge.runImageConvert(dcm.toString(), tiff.toString());
		assertEquals(1, bridge.getPageCount(tiff.toString()), status);
		// Points the context at the TIFF and its extension so that convertToImages reads it as the
		// source, as Commander does after the DICOM step.
		bridge.getContext().args.documentId = tiff.toString();
		bridge.getContext().args.sourceExtension = "tiff";
		String[] result = bridge.convertToImages();
		BufferedImage snapshot = ImageIO.read(png);
		assertNotNull(snapshot, result[1]);
		// The snapshot keeps the 16-pixel width of the DICOM frame.
		assertEquals(16, snapshot.getWidth());
	}
}

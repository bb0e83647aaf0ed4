/*
 * Turns an AWT RenderedImage into the parts of a PDF image: pixel bytes in streamBuffer, a colour
 * space, bits per component, width and height, and, where needed, a palette stream and a soft
 * mask. The constructor picks one of two encoders from the Java version string. Both encoders take
 * the same path. First comes an optional ImageIO round trip, then any non-byte raster is converted
 * to 3-byte BGR, and then the code handles indexed, alpha-bearing, or plain RGB or gray colour
 * models. They differ in how four-byte pixels with alpha are split into mask and colour bytes, and
 * each writes its results into inherited fields.
 */
package com.brinemex.pdfone;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

final class RenderedImageEncoder extends PdfImage {

	static final PdfName blankName = new PdfName("");

	/**
	 * The first three characters (or fewer) are parsed as a double, and the digits after '_' as
	 * the update number. For "1.6.0_20" that gives 1.6 and 20, so encodeRaster runs. "1.5.0_10"
	 * gives 1.5, which goes to encodeLegacy. "1.8.0" has no '_' and gives 1.8, which goes to
	 * encodeRaster. A suffix after '_' that is not an integer makes parseInt throw
	 * NumberFormatException.
	 */
	private void encodeByJavaVersion(RenderedImage img) throws IOException,
			PdfException {
		String ver = getJavaVersion();

		double version = Double.parseDouble(ver.substring(0, Math.min(3, ver.length())));
		int updno = 0;
		int p = ver.indexOf('_');

		/* for java 1.6 versions equal to or less than 1.6.0_17, go by legacy algorithm */
		if (p != -1) {
			updno = Integer.parseInt(ver.substring(p + 1));
		}

		if (version == 1.6) {
			if (updno <= 17) {
				encodeLegacy(img);
			} else {
				encodeRaster(img);
			}
		} else if (version < 1.6) {
			encodeLegacy(img);
		} else {
			encodeRaster(img);
		}
	}

	/**
	 * All encoding happens during construction, so ImageIO's IOException and any PdfException for
	 * an unsupported colour model escape from here.
	 */
	RenderedImageEncoder(RenderedImage img) throws IOException, PdfException {
		encodeByJavaVersion(img);
	}

	/**
	 * In the alpha case, this encoder reads each group of four bytes in bank 0 as three colour
	 * bytes followed by one mask byte.
	 */
	private void encodeLegacy(RenderedImage img) throws IOException,
			PdfException {

		/* re-encode images of a matching implementation class through ImageIO */
		if (img.getClass().getName().toLowerCase().indexOf(
				PdfRenderingOptions.decodeString("")) != -1) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageIO.write(img, PdfGraphicsState.decodeString(""), bos);
			img = ImageIO.read(new ByteArrayInputStream(bos.toByteArray()));
		}

		RenderedImage ri = img;
		DataBuffer rdb;

		// A non-byte data buffer, such as int-packed pixels, is redrawn into a TYPE_3BYTE_BGR copy
		// so the later cast to DataBufferByte holds. The cast of img to BufferedImage fails for
		// other RenderedImage types, and any exception here becomes a PdfException.
		if (!((rdb = ri.getData().getDataBuffer()) instanceof DataBufferByte)) {
			try {
				BufferedImage bi;
				ri = bi = new BufferedImage(img.getWidth(), img.getHeight(),
						BufferedImage.TYPE_3BYTE_BGR);
				ColorConvertOp op = new ColorConvertOp(null);
				op.filter((BufferedImage) img, bi);
				rdb = ri.getData().getDataBuffer();
			} catch (Exception ex) {
				throw new PdfException(PdfMessages
						.getString(PdfRenderingOptions.decodeString("")));
			}
		}

		ColorModel cm = ri.getColorModel();
		ColorSpace cs = cm.getColorSpace();

		byte[][] rdbData = ((DataBufferByte) rdb).getBankData();
		width = img.getWidth();
		height = img.getHeight();

		if (cm instanceof IndexColorModel) {
			IndexColorModel icm = (IndexColorModel) cm;
			int mapSize = icm.getMapSize();
			int numComp = icm.getNumColorComponents();
			// The palette is flattened entry by entry, each component cast to a byte. A two-entry
			// RGB map gives six bytes: r0 g0 b0 r1 g1 b1.
			byte[] pixels = new byte[mapSize * numComp];

			int index = 0;
			int[] components = new int[numComp];

			for (int i = 0; i < mapSize; i++) {
				icm.getComponents(i, components, 0);
				for (int j = 0; j < components.length; j++) {
					pixels[index++] = (byte) components[j];
				}
			}

			// The array has four fixed positions: a name, the base colour space, a high value, and
			// the palette stream, which is added at index 3 after the switch. For RGB the high
			// value is mapSize - 1, so 255 for a 256-entry map. For gray it is fixed at 1.
			ArrayList csChildren = new ArrayList();
			csChildren.add(0, new PdfName(""));

			switch (cs.getType()) {
			case ColorSpace.TYPE_RGB:
				csChildren.add(1, CS_DEVICE_RGB);
				csChildren.add(2, new PdfInteger(mapSize - 1));
				break;
			case ColorSpace.TYPE_GRAY:
				csChildren.add(1, CS_DEVICE_GRAY);
				csChildren.add(2, new PdfInteger(1));
				break;
			default:
				throw new PdfException(PdfMessages
						.getString(PdfGraphicsState.decodeString(""))
						+ cs.getName(cs.getType())
						+ PdfMessages
								.getString(PdfRenderingOptions.decodeString("")));
			}

			PdfDict dict = new PdfDict(new HashMap());
			lookUpStream = new PdfStream(dict, ByteBuffer.wrap(pixels));
			csChildren.add(3, lookUpStream);
			colorSpace = new PdfArray(csChildren);
			// Each sample is a palette index, so the bit depth is the index width.
			bitsPerComp = icm.getPixelSize();

			// Only bitmask transparency produces a mask: a pixel whose index equals the
			// transparent index gets 0, and every other pixel gets 255. Position i maps to x = i %
			// width and y = i / width, so with width 4, i = 9 reads pixel (1, 2).
			if (icm.hasAlpha() && icm.getTransparency() == Transparency.BITMASK) {
				byte[] sMaskBuff = new byte[(int) width * (int) height];
				int tid = icm.getTransparentPixel();
				Raster raster = ri.getData();
				for (int i = 0; i < sMaskBuff.length; i++) {
					if (raster.getSample(i % (int) width, i / (int) width, 0) == tid) { // 1, 2 and 4 bit indices are packed
						sMaskBuff[i] = 0;
					} else {
						sMaskBuff[i] = (byte) 255;
					}
				}

				createSMaskDict((int) width, (int) height, sMaskBuff);
			}

			PdfByteOutputStream pbos = new PdfByteOutputStream();
			// The index samples are copied bank by bank without change. j advances with i, so each
			// bank is written once, in order.
			for (int i = 0, j = 0; i < rdbData.length; i++) {
				pbos.write(rdbData[j++]);
			}

			// Wrapping, limiting to size() and slicing gives a buffer over only the written bytes,
			// not the whole backing array.
			streamBuffer = ((ByteBuffer) ByteBuffer.wrap(pbos.getBuffer())
					.limit(pbos.size())).slice();
			return;
		}

		// Non-indexed models must be RGB or gray. Any other type ends in a PdfException whose
		// message contains the type's name.
		switch (cs.getType()) {
		case ColorSpace.TYPE_RGB:
			colorSpace = CS_DEVICE_RGB;
			break;
		case ColorSpace.TYPE_GRAY:
			colorSpace = CS_DEVICE_GRAY;
			break;
		default:
			throw new PdfException(PdfMessages
					.getString(PdfGraphicsState.decodeString(""))
					+ cs.getName(cs.getType())
					+ PdfMessages
							.getString(PdfRenderingOptions.decodeString("")));
		}

		if (cm.hasAlpha()) {
			// Alpha counts as one extra component, so a 32-bit pixel with three colour components
			// gives 32 / 4 = 8 bits.
			bitsPerComp = cm.getPixelSize()
					/ (cm.getNumColorComponents() + 1);
			byte[] pixels = new byte[(int) (width * height)];
			byte[] alpha = new byte[(int) (rdbData[0].length - (width * height))];
			int alphaCntr = 0;
			int alphaCycle = 1;
			int pixCntr = 0;

			// The cycle sends bytes 0, 1 and 2 to alpha and byte 3 to pixels, then repeats. For a
			// 2x1 image with 8 bytes, alpha gets bytes 0, 1, 2, 4, 5, 6 and pixels gets bytes 3
			// and 7. The loop stops once alpha holds rdbData[0].length minus width*height bytes.
			for (int j = 0; j < rdbData[0].length; j++) {
				if (alphaCycle == 4) {
					pixels[pixCntr++] = rdbData[0][j];
					alphaCycle = 1;
					continue;
				}

				if (alphaCntr < alpha.length) {
					alpha[alphaCntr++] = rdbData[0][j];
					alphaCycle++;
				} else {
					break;
				}
			}

			// The array named pixels holds the one-in-four bytes and becomes the soft mask. The
			// array named alpha holds the other three and becomes the image data.
			createSMaskDict((int) width, (int) height, pixels);

			PdfByteOutputStream pbos = new PdfByteOutputStream();
			pbos.write(alpha);

			streamBuffer = ((ByteBuffer) ByteBuffer.wrap(pbos.getBuffer())
					.limit(pbos.size())).slice();

			return;
		}

		// With no alpha, the pixel size is shared evenly among the colour components, so 24-bit
		// RGB gives 8.
		bitsPerComp = cm.getPixelSize() / cm.getNumColorComponents();
		PdfByteOutputStream pbos = new PdfByteOutputStream();

		// For TYPE_3BYTE_BGR, each byte triple is written in reverse, so B G R becomes R G B. j
		// carries over between banks, so a triple that spans two banks is still put back together.
		if (ri instanceof BufferedImage
				&& ((BufferedImage) ri).getType() == BufferedImage.TYPE_3BYTE_BGR) {
			int j = 0;
			byte[] r = new byte[3];

			for (int row = 0, col = 0; row < rdbData.length; row++, col = 0) {
				for (; col < rdbData[row].length; col++) {
					r[j] = rdbData[row][col];
					if (j == 2) {
						j = 0;
						for (int k = 2; k >= 0; k--) {
							pbos.write(r[k]);
						}
					} else {
						j++;
					}
				}
			}
		} else {
			// Other byte layouts are copied as stored.
			for (int i = 0, j = 0; i < rdbData.length; i++) {
				pbos.write(rdbData[j++]);
			}
		}

		streamBuffer = ((ByteBuffer) ByteBuffer.wrap(pbos.getBuffer()).limit(
				pbos.size())).slice();
	}

	/**
	 * Follows the same steps as encodeLegacy except for how four-byte pixels with alpha are split.
	 */
	private void encodeRaster(RenderedImage img) throws IOException,
			PdfException {

		if (img.getClass().getName().toLowerCase().indexOf(
				PdfGraphicsState.decodeString("")) != -1) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageIO.write(img, PdfRenderingOptions.decodeString(""), bos);
			img = ImageIO.read(new ByteArrayInputStream(bos.toByteArray()));
		}

		RenderedImage ri = img;
		DataBuffer rdb;

		if (!((rdb = ri.getData().getDataBuffer()) instanceof DataBufferByte)) {
			try {
				BufferedImage bi;
				ri = bi = new BufferedImage(img.getWidth(), img.getHeight(),
						BufferedImage.TYPE_3BYTE_BGR);
				ColorConvertOp op = new ColorConvertOp(null);
				op.filter((BufferedImage) img, bi);
				rdb = ri.getData().getDataBuffer();
			} catch (Exception ex) {
				throw new PdfException(PdfMessages
						.getString(PdfGraphicsState.decodeString("")));
			}
		}

		ColorModel cm = ri.getColorModel();
		ColorSpace cs = cm.getColorSpace();

		byte[][] rdbData = ((DataBufferByte) rdb).getBankData();
		width = img.getWidth();
		height = img.getHeight();

		if (cm instanceof IndexColorModel) {
			IndexColorModel icm = (IndexColorModel) cm;
			int mapSize = icm.getMapSize();
			int numComp = icm.getNumColorComponents();
			byte[] pixels = new byte[mapSize * numComp];

			int index = 0;
			int[] components = new int[numComp];

			for (int i = 0; i < mapSize; i++) {
				icm.getComponents(i, components, 0);
				for (int j = 0; j < components.length; j++) {
					pixels[index++] = (byte) components[j];
				}
			}

			ArrayList csChildren = new ArrayList();
			csChildren.add(0, new PdfName(""));

			switch (cs.getType()) {
			case ColorSpace.TYPE_RGB:
				csChildren.add(1, CS_DEVICE_RGB);
				csChildren.add(2, new PdfInteger(mapSize - 1));
				break;
			case ColorSpace.TYPE_GRAY:
				csChildren.add(1, CS_DEVICE_GRAY);
				csChildren.add(2, new PdfInteger(1));
				break;
			default:
				throw new PdfException(PdfMessages
						.getString(PdfRenderingOptions.decodeString(""))
						+ cs.getName(cs.getType())
						+ PdfMessages
								.getString(PdfGraphicsState.decodeString("")));
			}

			PdfDict dict = new PdfDict(new HashMap());
			lookUpStream = new PdfStream(dict, ByteBuffer.wrap(pixels));
			csChildren.add(3, lookUpStream);
			colorSpace = new PdfArray(csChildren);
			bitsPerComp = icm.getPixelSize();

			if (icm.hasAlpha() && icm.getTransparency() == Transparency.BITMASK) {
				byte[] sMaskBuff = new byte[(int) width * (int) height];
				int tid = icm.getTransparentPixel();
				Raster raster = ri.getData();
				for (int i = 0; i < sMaskBuff.length; i++) {
					if (raster.getSample(i % (int) width, i / (int) width, 0) == tid) { // 1, 2 and 4 bit indices are packed
						sMaskBuff[i] = 0;
					} else {
						sMaskBuff[i] = (byte) 255;
					}
				}

				createSMaskDict((int) width, (int) height, sMaskBuff);
			}

			PdfByteOutputStream pbos = new PdfByteOutputStream();
			for (int i = 0, j = 0; i < rdbData.length; i++) {
				pbos.write(rdbData[j++]);
			}

			streamBuffer = ((ByteBuffer) ByteBuffer.wrap(pbos.getBuffer())
					.limit(pbos.size())).slice();

			return;
		}

		switch (cs.getType()) {
		case ColorSpace.TYPE_RGB:
			colorSpace = CS_DEVICE_RGB;
			break;
		case ColorSpace.TYPE_GRAY:
			colorSpace = CS_DEVICE_GRAY;
			break;
		default:
			throw new PdfException(PdfMessages
					.getString(PdfRenderingOptions.decodeString(""))
					+ cs.getName(cs.getType())
					+ PdfMessages.getString(PdfGraphicsState.decodeString("")));
		}

		if (cm.hasAlpha()) {
			bitsPerComp = cm.getPixelSize()
					/ (cm.getNumColorComponents() + 1);
			byte[] pixels = new byte[(int) (width * height)];
			byte[] alpha = new byte[(int) (rdbData[0].length - (width * height))];
			int alphaCntr = 0;
			int alphaIndex = 0;

			// Here the first byte of each four goes to the mask, and the other three are written
			// in reverse. For pixel k, alphaIndex is 3k at byte 4k+1, so bytes 4k+1, 4k+2 and 4k+3
			// land at alpha[3k+2], alpha[3k+1] and alpha[3k]. Pixel bytes b0 b1 b2 b3 therefore
			// give mask b0 and colour b3 b2 b1.
			for (int j = 0; j < rdbData[0].length; j++) {

				if (j % 4 == 0) {
					pixels[alphaCntr++] = rdbData[0][j];
					continue;
				}

				// Once alphaIndex reaches alpha.length, the remaining bytes are ignored and the
				// loop ends.
				if (alphaIndex < alpha.length) {
					switch (j % 4) {
					case 1:
						alpha[alphaIndex + 2] = rdbData[0][j];
						break;
					case 2:
						alpha[alphaIndex] = rdbData[0][j];
						break;
					case 3:
						alpha[alphaIndex - 2] = rdbData[0][j];
						break;
					}
					alphaIndex++;
				} else {
					break;
				}
			}

			// The mask is built from the bytes taken where j % 4 == 0.
			createSMaskDict((int) width, (int) height, pixels);

			PdfByteOutputStream pbos = new PdfByteOutputStream();
			pbos.write(alpha);

			streamBuffer = ((ByteBuffer) ByteBuffer.wrap(pbos.getBuffer())
					.limit(pbos.size())).slice();

			return;
		}

		bitsPerComp = cm.getPixelSize() / cm.getNumColorComponents();
		PdfByteOutputStream pbos = new PdfByteOutputStream();

		// The same BGR-to-RGB triple reversal as in encodeLegacy, with j kept across banks.
		if (ri instanceof BufferedImage
				&& ((BufferedImage) ri).getType() == BufferedImage.TYPE_3BYTE_BGR) {
			int j = 0;
			byte[] r = new byte[3];

			for (int row = 0, col = 0; row < rdbData.length; row++, col = 0) {
				for (; col < rdbData[row].length; col++) {
					r[j] = rdbData[row][col];
					if (j == 2) {
						j = 0;
						for (int k = 2; k >= 0; k--) {
							pbos.write(r[k]);
						}
					} else {
						j++;
					}
				}
			}
		} else {
			for (int i = 0, j = 0; i < rdbData.length; i++) {
				pbos.write(rdbData[j++]);
			}
		}

		// Limiting and slicing keeps only the bytes actually written to pbos.
		streamBuffer = ((ByteBuffer) ByteBuffer.wrap(pbos.getBuffer()).limit(
				pbos.size())).slice();
	}

	static final PdfName emptyName = new PdfName("");
}

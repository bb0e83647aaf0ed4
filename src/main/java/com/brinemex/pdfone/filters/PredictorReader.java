/*
 * Undoes PNG-style and TIFF predictor coding on bytes pulled from a PdfLZWDecoder, one row at a
 * time. The constructor sizes a row buffer that keeps bytesPerPixel zero bytes in front of the row
 * data, so left-hand neighbours exist at the start of each row. readNextLine reads one encoded row
 * from the source and rebuilds it in place, using the previous row still held in the same buffer
 * as the upper neighbours. readChar and lookChar hand out the rebuilt bytes and call readNextLine
 * whenever position passes the end of the row.
 */
package com.brinemex.pdfone.filters;

import com.brinemex.pdfone.MouseActivityEvent;
import com.brinemex.pdfone.fdf.FdfParser;

class PredictorReader {
	PdfLZWDecoder source;

	boolean endOfData = false;

	int predictor, lineSize, bytesPerPixel, components, position, width, bitsPerComponent;

	int[] lineBuffer;

	int samplesPerLine;

	public PredictorReader(PdfLZWDecoder source, int predictor, int components, int width, int comp) {
		this.source = source;
		this.predictor = predictor;
		this.width = width;
		this.components = components;
		this.bitsPerComponent = comp;
		if (width <= 0 || components <= 0 || bitsPerComponent <= 0)
			System.out.println(FdfParser.xorDecode(""));

		samplesPerLine = components * width;
		long pixelBits = (long) components * bitsPerComponent;
		long lineBytes = -1;
		if (components > 0 && bitsPerComponent > 0 && pixelBits <= Integer.MAX_VALUE) {
			// lineBytes is one pixel of padding plus the packed row, each rounded up to whole
			// bytes. Three 8-bit components over width 100 give 3 + 300 = 303; one 1-bit component
			// over width 10 gives 1 + 2 = 3.
			lineBytes = ((pixelBits + 7) >> 3) + ((pixelBits * width + 7) >> 3);
		}
		// On invalid sizes lineSize is 0 and lineBuffer stays null, so readNextLine returns false
		// and reads yield -1.
		if (lineBytes <= 0 || lineBytes > Integer.MAX_VALUE) {
			bytesPerPixel = 0;
			lineSize = 0;
		} else {
			bytesPerPixel = (int) ((pixelBits + 7) >> 3);
			lineSize = (int) lineBytes;
		}
		if (lineSize <= 0) {
			System.out.println(MouseActivityEvent.xorDecode(""));
		} else {
			try {
				lineBuffer = new int[lineSize];
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		// Starting at lineSize forces the first readChar or lookChar to load a row.
		position = lineSize;
	}

	public int readChar() {
		if (position >= lineSize) {
			if (!readNextLine()) return EOF;
		}
		// Once the source has run out, every later call returns -1, including for bytes of the
		// last partial row.
		if (endOfData) {
			position++;
			return EOF;
		} else {
			return (lineBuffer[position++]);
		}
	}

	public int lookChar() {
		if (position >= lineSize) {
			if (!readNextLine()) return EOF;
		}
		return (lineBuffer[position]);
	}

	private static int EOF = -1;

	public boolean readNextLine() {
		int upLeft, upperRef, leftValue, upperValue, initialPoint, leftRef, upLeftRef;
		if (lineBuffer == null) return false;
		int bits = bitsPerComponent;
		int[] pixels = new int[Math.max(64, Math.max(bytesPerPixel, components) + 1)];
		if (source == null) System.out.println(MouseActivityEvent.xorDecode(""));

		int rowPredictor;
		// With a predictor above 10, each row starts with a tag byte 0..4 from the source. The tag
		// is shifted to 10..14 to select a case below, and a missing tag ends the data.
		if (predictor > 10) { // read for new line means the individual lines
			// need to be handled to find which predictor is
			// used.
			if ((rowPredictor = source.readRawChar()) == -1) return false;
			rowPredictor += 10;
		} else {
			rowPredictor = predictor;
		}

		int i, k;

		// Clears the neighbour history, so the first pixel of the row sees zeros.
		for (i = 0; i < bytesPerPixel + 1; i++)
			pixels[i] = 0;

		int next, raw, index;
		for (index = bytesPerPixel; index < lineSize; index++) {
			// update pixel information for new pixel

			for (k = bytesPerPixel; k > 0; k--)
				pixels[k] = pixels[k - 1];
			// Before it is overwritten, lineBuffer[index] still holds the previous row's byte. It
			// goes into pixels[0] after the shift, leaving pixels[bytesPerPixel] as the upper-left
			// byte used by Paeth.
			next = lineBuffer[index];
			pixels[0] = next;

			raw = source.readRawChar();
			// At the end of the source the row stops here, unless this is its first data byte.
			if (raw == -1) {
				endOfData = true;
				if (index > bytesPerPixel) break;
			}
			switch (rowPredictor) {
			case 10: // No prediction
				lineBuffer[index] = raw;
				break;
			case 11: // Sub prediction
				lineBuffer[index] = lineBuffer[index - bytesPerPixel] + raw;
				break;
			case 12: // Up prediction
				lineBuffer[index] = (lineBuffer[index] + raw);
				break;
			case 13: // Average prediction
				lineBuffer[index] = ((lineBuffer[index - bytesPerPixel] + lineBuffer[index]) >> 1) + raw;
				break;
			case 14: // Paeth prediction
				leftValue = lineBuffer[index - bytesPerPixel];
				upperValue = lineBuffer[index];
				upLeft = pixels[bytesPerPixel];
				// Paeth picks whichever of left, up and upper-left is nearest to
				// left+up-upper-left, with ties going to left, then up. Example: left 10, up 20
				// and upper-left 15 give 15 with distances 5, 5 and 0, so upper-left is used.
				initialPoint = leftValue + upperValue - upLeft;

				if ((leftRef = initialPoint - leftValue) < 0) leftRef = -leftRef;

				if ((upperRef = initialPoint - upperValue) < 0) upperRef = -upperRef;

				if ((upLeftRef = initialPoint - upLeft) < 0) upLeftRef = -upLeftRef;

				if (leftRef <= upperRef && leftRef <= upLeftRef) {
					lineBuffer[index] = leftValue + raw;
				} else if (upperRef <= upLeftRef) {
					lineBuffer[index] = upperValue + raw;
				} else {
					lineBuffer[index] = upLeft + raw;
				}
				break;
			default:
				lineBuffer[index] = raw;
				break;

			}
			// Masking keeps the byte arithmetic modulo 256; for example, 200 + 100 stores 44.
			lineBuffer[index] &= 0xFF;
		}
		int count, max, x, count2;
		// TIFF horizontal differencing
		if (predictor == 2) {
			if (bits == 1) {
				long l = lineBuffer[bytesPerPixel - 1];
				for (int j = bytesPerPixel; j < lineSize;) {
					l = (l << 8) | lineBuffer[j];
					lineBuffer[j] = (int) (lineBuffer[j] ^ (l >> components));
					j += 8;
				}
			} else if (bits == 8) {
				// For 8-bit samples, each byte adds the same component of the previous pixel; for
				// example, one component reading 10, 5 becomes 10, 15.
				for (int j = bytesPerPixel; j < lineSize; j++)
					lineBuffer[j] = (lineBuffer[j] + lineBuffer[j - components]) & 0xFF;
			} else {
				for (int j = 0; j < components + 1; j++)
					pixels[j] = 0;
				// Other depths unpack samples bits at a time through cur and count, add the
				// previous sample of the same component modulo 2^bits, and repack them through l3
				// and count2 from bytesPerPixel onward. Example: 4-bit samples 3 then 15 of one
				// component become 3 and 2.
				long cur = 0;
				long l2 = (1 << bits) - 1;
				long l3 = 0;
				count = 0;
				count2 = 0;
				max = bytesPerPixel;
				x = bytesPerPixel;
				for (int j = 0; j < width; j++) {
					for (k = 0; k < components; k++) {
						if (count < bits) {
							cur = (cur << 8) | (lineBuffer[max++] & 0xff);
							count += 8;
						}
						pixels[k] = (int) (pixels[k] + ((cur) >> (count - bits)) & l2);
						count -= bits;
						l3 = (l3 << bits) | pixels[k];
						count2 += bits;
						if (count2 >= 8) {
							lineBuffer[x++] = (int) (l3 >> (count2 - 8)) & 0xFF;
							count2 -= 8;
						}
					}
				}
				// Bits left over from the last sample are written into a final partial byte.
				if (count2 > 0) lineBuffer[x] = (int) ((l3 << (8 - count2)) + (cur & ((1 << (8 - count2)) - 1))) & 0xFF;
			}
		}
		// Reading resumes after the padding bytes.
		position = bytesPerPixel;
		return true;
	}
}

/*
 * Replaces a stream's buffer with its zlib-inflated data and then, when the first decode-parameter
 * dictionary has a Predictor above 1, undoes that predictor row by row. decompress drives the
 * steps. inflate keeps whatever output came before a format error. unpredict rebuilds the rows
 * from the Colors, BitsPerComponent and Columns entries. The class keeps no state between calls.
 */
package com.brinemex.pdfone.filters;

import com.brinemex.pdfone.PdfArray;
import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfNumber;
import com.brinemex.pdfone.PdfObject;
import com.brinemex.pdfone.PdfStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates the data of FlateDecode streams and undoes the PNG and TIFF
 * predictors named in their decode parameters.
 */
public final class PdfFlateFilter {

	private PdfFlateFilter() {
	}

	public static void decompress(PdfStream stream) throws IOException, PdfException {
		ByteBuffer in = stream.getBuffer().duplicate();
		// Reading runs from position 0 to the limit, and the duplicate leaves the stream's own
		// position untouched.
		in.position(0);
		byte[] data = new byte[in.limit()];
		in.get(data);
		data = inflate(data);

		PdfObject parms = stream.getDecodeParms();
		if (parms == null && stream.getDictionary() != null)
			parms = stream.getDictionary().getValue(new PdfName("DecodeParms"));
		// For an array only the first entry is read, and an empty array means no parameters.
		if (parms instanceof PdfArray) {
			List list = ((PdfArray) parms).getList();
			parms = list.isEmpty() ? null : (PdfObject) list.get(0);
		}
		if (parms instanceof PdfDict) {
			PdfDict dict = (PdfDict) parms;
			int predictor = intValue(dict, "Predictor", 1);
			// A missing Predictor or a value of 1 means no prediction; any value above 1 other
			// than 2 is decoded as PNG.
			if (predictor > 1)
				data = unpredict(data, predictor, intValue(dict, "Colors", 1),
						intValue(dict, "BitsPerComponent", 8), intValue(dict, "Columns", 1));
		}
		stream.setBuffer(ByteBuffer.wrap(data));
	}

	private static int intValue(PdfDict dict, String key, int defaultValue) {
		PdfObject value = dict.getValue(new PdfName(key));
		return (value instanceof PdfNumber) ? ((PdfNumber) value).getInt() : defaultValue;
	}

	/**
	 * Inflates zlib data; data after a damaged part is dropped.
	 */
	static byte[] inflate(byte[] data) throws IOException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 3);
		byte[] buf = new byte[8192];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// The loop stops when the input ends early or a preset dictionary is needed,
				// rather than spinning with no progress.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					break;
				out.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			// Output inflated before a format error is kept; IOException is raised only when
			// nothing was inflated.
			if (out.size() == 0)
				throw new IOException(e.getMessage());
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}

	private static byte[] unpredict(byte[] data, int predictor, int colors, int bits, int columns) {
		// bpp is the bytes per pixel, at least 1, and rowLength is the bytes per row, rounded up;
		// for example, Colors 3, 8 bits and Columns 100 give bpp 3 and rowLength 300.
		int bpp = Math.max(1, (colors * bits + 7) / 8);
		int rowLength = (colors * bits * columns + 7) / 8;
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		byte[] prior = new byte[rowLength];
		byte[] row = new byte[rowLength];
		if (predictor == 2) {
			// TIFF predictor 2, for 8 bits a component
			for (int pos = 0; pos + rowLength <= data.length; pos += rowLength) {
				System.arraycopy(data, pos, row, 0, rowLength);
				// Each byte adds the byte one pixel to its left, wrapping modulo 256; a trailing
				// partial row is dropped.
				for (int i = bpp; i < rowLength; i++)
					row[i] += row[i - bpp];
				out.write(row, 0, rowLength);
			}
			return out.toByteArray();
		}
		// PNG predictors: every row starts with its filter type
		for (int pos = 0; pos < data.length; pos += rowLength + 1) {
			int type = data[pos] & 0xFF;
			// A short last row is decoded as far as its bytes go.
			int n = Math.min(rowLength, data.length - pos - 1);
			System.arraycopy(data, pos + 1, row, 0, n);
			for (int i = 0; i < n; i++) {
				int left = (i >= bpp) ? row[i - bpp] & 0xFF : 0;
				// prior starts as all zeros, so up and upLeft are 0 on the first row.
				int up = prior[i] & 0xFF;
				int upLeft = (i >= bpp) ? prior[i - bpp] & 0xFF : 0;
				switch (type) {
				case 1:
					row[i] += left;
					break;
				case 2:
					row[i] += up;
					break;
				case 3:
					row[i] += (left + up) / 2;
					break;
				case 4:
					// Paeth picks whichever of left, up or upLeft is nearest to p, with ties going
					// to left and then to up; for example, left 10, up 20 and upLeft 15 give p 15
					// and distances 5, 5 and 0, so upLeft is chosen.
					int p = left + up - upLeft;
					int pa = Math.abs(p - left), pb = Math.abs(p - up), pc = Math.abs(p - upLeft);
					row[i] += (pa <= pb && pa <= pc) ? left : (pb <= pc) ? up : upLeft;
					break;
				// Type 0 and unknown types leave the row unchanged.
				default:
					break;
				}
			}
			out.write(row, 0, n);
			// Swapping the buffers reuses them, and the decoded row becomes prior for the next
			// row.
			byte[] t = prior;
			prior = row;
			row = t;
		}
		return out.toByteArray();
	}
}

package com.brinemex.pdfone.filters;

import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.filter.CCITTFaxDecodeFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes CCITT fax data (Group 3 one- and two-dimensional, Group 4) with
 * the parameters of a CCITTFaxDecode filter and hands out the decoded image
 * one byte (eight pixels, rows padded to whole bytes) at a time. The decoding
 * itself is done by PDFBox, which writes black pixels as 1 bits whatever BlackIs1 says.
 */
public class PdfCCITTDecodeFilter {

	private final byte[] decoded;
	private int pos;

	public PdfCCITTDecodeFilter(ByteBuffer data, int k, boolean endOfLine, boolean encodedByteAlign,
			int columns, int rows, boolean endOfBlock, boolean blackIs1) throws IOException {
		// Duplicate so the caller's position is not moved; only the bytes from the current
		// position to the limit are decoded.
		ByteBuffer in = data.duplicate();
		byte[] bytes = new byte[in.remaining()];
		in.get(bytes);
		COSDictionary parms = new COSDictionary();
		parms.setItem(COSName.K, COSInteger.get(k));
		parms.setItem(COSName.getPDFName("EndOfLine"), COSBoolean.getBoolean(endOfLine));
		parms.setItem(COSName.getPDFName("EncodedByteAlign"), COSBoolean.getBoolean(encodedByteAlign));
		parms.setItem(COSName.COLUMNS, COSInteger.get(columns));
		parms.setItem(COSName.ROWS, COSInteger.get(rows));
		parms.setItem(COSName.getPDFName("EndOfBlock"), COSBoolean.getBoolean(endOfBlock));
		parms.setItem(COSName.BLACK_IS_1, COSBoolean.getBoolean(blackIs1));
		COSDictionary options = new COSDictionary();
		options.setItem(COSName.FILTER, COSName.CCITTFAX_DECODE);
		options.setItem(COSName.DECODE_PARMS, parms);
		options.setItem(COSName.HEIGHT, COSInteger.get(rows));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new CCITTFaxDecodeFilter().decode(new ByteArrayInputStream(bytes), out, options, 0);
		decoded = out.toByteArray();
		// PDFBox writes black as 1, so when BlackIs1 is false every byte is inverted to make 0
		// black: 0x0F becomes 0xF0.
		for (int i = 0; !blackIs1 && i < decoded.length; i++)
			decoded[i] = (byte) ~decoded[i];
	}

	/**
	 * @return the next byte of the decoded image, or -1 after the last one
	 */
	public int getChar() {
		// Masking turns bytes 0x80 to 0xFF into 128 to 255, so no data byte can be taken for the
		// -1 end.
		return pos < decoded.length ? decoded[pos++] & 0xFF : -1;
	}

	/**
	 * These static methods return their argument unchanged.
	 */
	public static String decodeString(String s) {
		return s;
	}

	public static String decodeText(String s) {
		return s;
	}

	public static String decode(String s) {
		return s;
	}

	public static String resolveString(String s) {
		return s;
	}

	public static String g(String s) {
		return s;
	}
}

/*
 * Selects one font inside a TrueType collection file. fileReader splits the requested name into a
 * file path and a 1-based font number, opens the file and reads the collection header's offset
 * table. getOffset then returns the start of the chosen font's tables, and dispose closes the
 * file.
 */
package com.brinemex.pdfone.readers;

import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfMessages;
import com.brinemex.pdfone.filters.PdfCCITTCode;
import com.levigo.jbig2.util.log.LoggerFactory;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class TtcReader {

	private RandomAccessFile fontFile;
	private String fileName;
	private long[] tableOffsets;
	private int fontIndex;

	public static TtcReader fileReader(String baseFontName) throws IOException,
	PdfException {
		TtcReader f = new TtcReader();
		f.fontIndex = parseFontIndex(baseFontName.toUpperCase());
		// Keeps the name up to four characters past the marker's start, so a marker at index 10
		// keeps characters 0 to 13.
		f.fileName = baseFontName.substring(0,baseFontName.toUpperCase().indexOf(LoggerFactory.K("")) + 4);
		f.fontFile = new RandomAccessFile(f.fileName,PdfCCITTCode.decodeString(""));
		f.readOffsetTable();
		return f;
	}

	public void dispose() throws IOException {
		if (fontFile != null)
			fontFile.close();
	}

	private static int parseFontIndex(String baseFontName) {
		int idx = baseFontName.indexOf(LoggerFactory.K(""));
		try {
			// Any text after those four characters must be a plain integer. Empty or non-numeric
			// text falls back to font 1.
			return Integer.parseInt(baseFontName.substring(idx + 4));
		} catch (NumberFormatException nufe) {
			return 1;
		}
	}

	public long getOffset() {
		// The index is 1-based. Zero or a negative index makes this lookup throw.
		return tableOffsets[fontIndex - 1];
	}

	private TtcReader() {

	}
	
	/**
	 * Decodes a string by XOR-ing its characters from the end, alternating
	 * between two keys.
	 */
	public static String decryptString(String encryptedString) {
		int c;
		char[] chars = new char[encryptedString.length()];
		int  r = ((3 ^ 5) << 4) ^ ((2 << 2) ^ 3);
		int c1 = ((3 ^ 5) << 3) ^ 5;
		int i = encryptedString.length()-1;

		int a =  ((1 << 3) ^ 2);
		// Works like the walk in T1PFBReader.decryptString, only with different keys.
		while(i >= 0){
			chars[i] = (char)(encryptedString.charAt(i--) ^ a);
			if (i < 0)
				break;

			c = ((encryptedString.charAt(i) ^ c1));
			chars[i--] = (char)c;
			
		}
		return new String(chars);
	}

	public String getFileName() {
		return fileName;
	}

	private void readOffsetTable() throws IOException, PdfException {
		/*
		 * TTC header: skip the 4-byte tag and the 4-byte version, then read
		 * the number of fonts followed by their table offsets
		 */
		fontFile.skipBytes(8);
		// The count is read big-endian. Casting to long keeps count * 4 from overflowing int
		// before it is compared with the bytes left in the file.
		int numFonts = fontFile.readInt();
		if (numFonts < 0
				|| (long) numFonts * 4 > fontFile.length() - fontFile.getFilePointer())
			throw new PdfException(PdfMessages.getString(PdfCCITTCode.decodeString("")));
		tableOffsets = new long[numFonts];
		// An index past the font count throws here, before any offsets are read.
		if (fontIndex <= numFonts) {
			for (int i = 0; i < numFonts; i++) {
				tableOffsets[i] = fontFile.readInt() & 0xFFFFFFFF;
			}
		} else
			throw new PdfException(PdfMessages.getString(PdfCCITTCode.decodeString("")));
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String decode(String s) {
		return s;
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String resolveString(String s) {
		return s;
	}
}

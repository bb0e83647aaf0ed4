/*
 * Wraps a Type 1 font and a companion font loaded from a related file, and exposes the metrics,
 * widths and embedding stream needed to describe and embed that font. Instances come only from
 * fileReader, which opens the font file and loads both fonts. Outline data (ascent, descent,
 * bounding box, italic angle, stream lengths) is read from the main font. Widths, max and average
 * width and cap height are read from the companion's PFM. dispose closes only the opened file
 * handle.
 */
package com.brinemex.pdfone.readers;

import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfPagePresentation;
import com.brinemex.pdfone.PdfPrinter;
import com.brinemex.xtremefontengine.FontFactory;
import com.brinemex.xtremefontengine.IFont;
import com.brinemex.xtremefontengine.IType1Font;
import com.brinemex.xtremefontengine.IType1PFB;
import com.brinemex.xtremefontengine.IType1PFM;
import com.brinemex.xtremefontengine.XFEException;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.List;

public final class T1PFBReader {

	private RandomAccessFile fontFile;
	private String fileName;
	private long embedStreamOffset;
	protected IFont font;
	private int[] glyphWidths;
	protected IType1PFM pfm;
	protected IFont fTemp;
	private int[] charCodes;
	private Hashtable charCodeTable;
	private short weight;
	private short glyphIndexShort;
	protected boolean isSymbolicFont;
	private boolean isEmbedded;
	private double heightRatio;
	protected Hashtable winUniEncodingTable;
	protected Hashtable macEncodingTable;

	public int getFontMaxwidth() {
		return pfm.getMaxWidth();
	}
	
	public String getGlyphNameForCharcode(int charCode)
	throws IOException, XFEException{
		return ((IType1Font)font).getGlyphNameForCharcode(charCode);
	}
	
	public double getFontHeight() {
		// Both the sum and the division use int arithmetic, so the quotient is truncated before it
		// is widened to double; for example, 800 + 200 over 1000 gives 1.0.
		return (((IType1Font)font).getAscent() + ((IType1Font)font).getDescent())/((IType1Font)font).getUnits_per_em();
	}
	public int getFontAscent() {
		return ((IType1Font)font).getAscent();
	}
	
	public int getUnitsPerEm() {
		return ((IType1Font)font).getUnits_per_em();
	}
	public static T1PFBReader fileReader(String fileName, long embedStreamLength) throws IOException, PdfException, XFEException {
		T1PFBReader ft1pfbr = new T1PFBReader();
		ft1pfbr.fileName = fileName;
		ft1pfbr.fontFile = new RandomAccessFile(fileName,PdfPrinter.decodeString(""));
		ft1pfbr.font = FontFactory.load(fileName);
		// load the companion metrics file: same name, extension replaced
		String str = new StringBuffer().insert(0, fileName.substring(0,fileName.length()-3)).append(PdfPagePresentation.decodeString("")).toString();
		ft1pfbr.fTemp = FontFactory.load(str);
		// The metrics object comes from the companion font, not from font.
		ft1pfbr.pfm = ((IType1Font)ft1pfbr.fTemp).getPFM();
		return ft1pfbr;
	}
	/**It returns the length2 of the PFB format Embedded stream*/
	public long getEmbedStreamLength2() {
		return ((IType1Font)font).getEmbedStreamLength2();
	}

	public int getFontFlags() {
		// A fixed-pitch font yields 33 and any other font yields 32.
		int flags = 32;
		if(((IType1Font)font).getFixedPitch())
			flags |= 1;
		return flags;
	}
	public int getFontStyle() {
		// Force-bold adds 2 and a nonzero italic angle adds 4, so a bold italic font gives 6.
		int style = 0;
		if(((IType1Font)font).isForceBold())
			style |=2;
		if(getItalicAngle()!=0)
			style |= 4;
		return style;
	}
	public int[] getFontWidths(int fc, int lc) {
		// Entry i holds the width of code fc + i; fc = 32 and lc = 34 give three entries.
		int fwd[] = new int[lc-fc+1];
		for(int i=0,j=fc;i<fwd.length;i++,j++) {
			// The key must be a Short because Hashtable lookup uses equals and an Integer key
			// would not match. A code missing from the table makes get return null, and toString
			// then throws.
			fwd[i] = Short.parseShort(pfm.getCharWidthTable().get(new Short((short)j)).toString());
		}
		return fwd;
	}

	public int getFontAvgWidth() {
		return pfm.getAvgWidth();
	}
	
	public String getFontBaseName() {
		return ((IType1Font)font).getFontName();
	}

	public Hashtable getCharWidthTable()
	{
		return pfm.getCharWidthTable();
	}
	
	private T1PFBReader() {

	}

	public void dispose() throws IOException {
		if (fontFile != null)
			fontFile.close();
	}

	public int getFontDescent() {
		return ((IType1Font)font).getDescent();
	}

	public long getEmbedStreamLength3() {
		return ((IType1Font)font).getEmbedStreamLength3();
	}

	
	public byte[] getStreamforEmbedding( boolean isSubset, List arrayOfGlyphIndicies)
	throws IOException, XFEException{
		return ((IType1Font)font).getStreamforEmbedding(isSubset,arrayOfGlyphIndicies);
	}

	public int getFontCapHeight() {
		return pfm.getCapHeight();
	}

	public long getEmbedStreamLength1() {
		return ((IType1Font)font).getEmbedStreamLength1();
	}

	public int[] getFontBBox() {
		return((IType1Font)font).getFontBBox();
	}

	public int getItalicAngle() {
		// intValue drops any fractional part of the angle.
		return ((IType1Font)font).getItalicAngle().intValue();
	}

	public int getFontItalicAngle() {
		// This cast throws ClassCastException when the loaded font is not an IType1PFB.
		return(((IType1PFB)font).getItalicAngle()).intValue();
	}
	
	/**
	 * Decodes a string by XOR-ing its characters from the end, alternating
	 * between two keys.
	 */
	public static String decryptString(String encryptedString) {
		int c;
		char[] chars = new char[encryptedString.length()];
		int  r = ((3 ^ 5) << 4) ^ ((3 << 2) ^ 3);
		int c1 = ((4 << 3) ^ 1);
		int i = encryptedString.length()-1;

		int a =  ((1 << 3) ^ 1);
		// Indexes are filled from the end: the last index takes key a and the one before it takes
		// c1, alternating. A four-character input uses a, c1, a, c1 on indexes 3, 2, 1, 0. An
		// empty input returns an empty string.
		while(i >= 0){
			chars[i] = (char)(encryptedString.charAt(i--) ^ a);
			if (i < 0)
				break;

			c = ((encryptedString.charAt(i) ^ c1));
			chars[i--] = (char)c;
			
		}
		return new String(chars);
	}
	
	
	/**
	 * Returns its argument unchanged.
	 */
	public static String decodeString(String s) {
		return s;
	}
}

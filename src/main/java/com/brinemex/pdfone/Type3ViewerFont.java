package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Type 3 font: its glyphs are content streams (CharProcs) drawn in the glyph space that the font
 * matrix maps to text space. Inline images of the glyphs are decoded once and kept by character
 * code and occurrence.
 */
class Type3ViewerFont extends PdfFont2 {

	private PdfPage page;
	private PdfDict charProcs;
	private Object resources;
	private double[] fontMatrix = { 0.001, 0, 0, 0.001, 0, 0 };
	private double[] fontBBox = { 0, 0, 0, 0 };
	private HashMap images = new HashMap();

	/* height of the font bounding box in glyph space */
	float fontHeight;

	Type3ViewerFont(PdfDict fontDict, PdfPage page) throws IOException, PdfException {
		this.page = page;
		fontType = 3;
		PdfObject obj = resolve(fontDict.getValue(new PdfName("CharProcs")));
		if (obj instanceof PdfDict)
			charProcs = (PdfDict) obj;
		obj = resolve(fontDict.getValue(new PdfName("Resources")));
		if (obj instanceof PdfDict)
			resources = obj;
		readNumbers(fontDict.getValue(new PdfName("FontMatrix")), fontMatrix);
		readNumbers(fontDict.getValue(new PdfName("FontBBox")), fontBBox);
		// Abs keeps the height positive when the box is given top first: [0 700 800 -200] gives
		// 900.
		fontHeight = (float) Math.abs(fontBBox[3] - fontBBox[1]);
	}

	private PdfObject resolve(PdfObject obj) throws IOException, PdfException {
		return page.originDoc.reader.resolveObject(obj);
	}

	private void readNumbers(PdfObject obj, double[] values) throws IOException, PdfException {
		obj = resolve(obj);
		if (!(obj instanceof PdfArray))
			return;
		List list = ((PdfArray) obj).getList();
		// A short array leaves the remaining defaults in place and extra entries are ignored; an
		// entry that is not a number throws ClassCastException.
		for (int i = 0; i < values.length && i < list.size(); i++)
			values[i] = ((PdfNumber) resolve((PdfObject) list.get(i))).getVal();
	}

	double[] getFontMatrix() {
		return fontMatrix;
	}

	Object getResources() {
		return resources;
	}

	/**
	 * Thousandths of a text space unit per glyph space unit.
	 */
	float getGlyphSpaceScale() {
		// A matrix scale of 0.001 gives 1, and 0.01 gives 10.
		return (float) (fontMatrix[0] * 1000);
	}

	/**
	 * Height of a glyph above the baseline in glyph space: the top of the font bounding box.
	 */
	float getGlyphHeight(char ch) {
		return (float) fontBBox[3];
	}

	/**
	 * Returns the content stream that draws the glyph of the character code, or an empty stream.
	 */
	byte[] getGlyphStream(char ch) throws IOException, PdfException {
		String glyphName = getGlyphNameFromDifferences(ch);
		if (charProcs == null || glyphName == null)
			return new byte[0];
		PdfObject obj = resolve(charProcs.getValue(new PdfName(glyphName)));
		if (!(obj instanceof PdfStream))
			return new byte[0];
		PdfStream stream = (PdfStream) obj;
		// Decoding replaces the stream's buffer and drops the decoded filters from its dictionary,
		// so a later call for the same glyph finds no filter and does not decode again.
		PdfFilter.decompress(stream);
		ByteBuffer buffer = stream.getBuffer();
		byte[] bytes = new byte[buffer.limit()];
		// Copies from 0 to the limit whatever the position was, and leaves the position at 0 for
		// the next reader.
		buffer.position(0);
		buffer.get(bytes);
		buffer.position(0);
		return bytes;
	}

	/**
	 * Unicode text of the character codes, through the glyph names of the encoding.
	 */
	String mapText(String text) throws PdfException {
		return getEncodedTextForNonEmbFont(text);
	}

	Object getCachedImage(int charCode, int occurrence) {
		List list = (List) images.get(new Integer(charCode));
		// Occurrences count from 0; null until that image has been cached.
		return list != null && occurrence < list.size() ? list.get(occurrence) : null;
	}

	void cacheImage(int charCode, PdfImageDecoder image) {
		List list = (List) images.get(new Integer(charCode));
		if (list == null)
			images.put(new Integer(charCode), list = new ArrayList());
		// Images are appended in order, so the n-th cached image of a code is its occurrence n.
		list.add(image);
	}

	String[] getEncodedTexForEmbFont(String text) {
		return getEncodedTextForEmbSymbolicFont(text);
	}
}

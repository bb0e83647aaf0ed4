package com.brinemex.pdfone;

import java.io.IOException;
import java.util.HashMap;

/**
 * An ExtGState resource that sets the constant fill and stroke opacity of
 * what a page draws with a translucent pen or brush.
 */
public class PdfExtGraphicState {

	final float fillAlpha, strokeAlpha;
	final PdfDict dict;

	PdfExtGraphicState(float fillAlpha, float strokeAlpha) {
		this.fillAlpha = fillAlpha;
		this.strokeAlpha = strokeAlpha;
		HashMap map = new HashMap();
		map.put(new PdfName("Type"), new PdfName("ExtGState"));
		// ca is the fill opacity and CA the stroke opacity, from 0 (clear) to 1 (opaque).
		map.put(new PdfName("ca"), new PdfFloat(fillAlpha));
		map.put(new PdfName("CA"), new PdfFloat(strokeAlpha));
		dict = new PdfDict(map);
	}

	void write(PdfStdDocument doc) throws IOException, PdfException {
		int n = dict.getObjectNumber();
		// The object's start offset is recorded before writing. bytesWritten then grows by the
		// bytes the writer reports.
		doc.offset[n] = doc.bytesWritten;
		doc.bytesWritten += doc.writer.writeIndirectObject(dict);
	}

	/**
	 * This returns its argument unchanged.
	 */
	public static String g(String s) {
		return s;
	}

	public static String decodeString(String s) {
		return s;
	}
}

/*
 * Reads a button's caption from CA in its MK dictionary on load and adds it back to the MK map the
 * superclass prepares, so the caption is written out again.
 */
package com.brinemex.pdfone;

import java.io.IOException;
import java.util.HashMap;

/**
 * A button that keeps no value; it shows its caption.
 */
public class PdfFormPushButton extends PdfFormField {

	static final int FLAG_PUSHBUTTON = 0x10000;

	String caption;

	PdfFormPushButton() {
		super(1, null, null, null, null, FLAG_PUSHBUTTON, null, null);
	}

	void loadFieldDict(PdfDict dict, PdfFormContext context) throws IOException, PdfException {
		super.loadFieldDict(dict, context);
		PdfObject mk = getEntry("MK");
		// A missing MK, or a CA that is not a string, leaves caption null.
		if (mk instanceof PdfDict && ((PdfDict) mk).getValue(new PdfName("CA")) instanceof PdfString)
			caption = ((PdfString) ((PdfDict) mk).getValue(new PdfName("CA"))).getString();
	}

	HashMap prepareMKDict(PdfFormContext context) {
		HashMap mk = super.prepareMKDict(context);
		if (caption != null)
			mk.put(new PdfName("CA"), new PdfString(caption));
		return mk;
	}
}

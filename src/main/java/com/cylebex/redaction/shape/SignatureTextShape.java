/*
 * A signature text shape: load clears drawType so the base loader reads the drawType attribute
 * from the XML, and draw forces the signature_text type with centered alignment before delegating
 * to TextElement.
 */
package com.cylebex.redaction.shape;

import com.cylebex.convert.DocumentConverter2;
import com.cylebex.redaction.RedactionProcessor;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfPage;

import java.io.IOException;

import org.jdom.Element;

public final class SignatureTextShape extends TextElement {

	public SignatureTextShape(RedactionProcessor redaction) {
		super(redaction);
	}

	@Override
	public final void load(Element e, DocumentConverter2 context) {
		this.drawType = null;
		super.load(e, context);

	}

	@Override
	public final void draw(PdfPage page) throws PdfException, IOException {
		this.drawType = "signature_text";
		this.alignment = "CENTER";
		super.draw(page);
	}	
}

/*
 * Hands the open password from the converter arguments to the PDF library whenever it asks, and
 * ignores the ownerPassword flag array.
 */
package com.cylebex.utils;

import com.brinemex.pdfone.PdfDocument;

final class PdfPasswordHandler implements com.brinemex.pdfone.PdfPasswordHandler {

    private ConverterArgs settings;

    PdfPasswordHandler(ConverterArgs args) {
        settings = args;
    }

	@Override
	public final String onPassword(PdfDocument doc, boolean[] ownerPassword) {
		return settings.openPassword;
	}

}

/*
 * Passes each chunk of text PDFBox writes to a GlyphCollector before handing it on to the
 * superclass. Characters are passed as their TextPosition objects, while word and line separators
 * are passed as text. The collector therefore receives the characters and separators in the same
 * order as the stripped output.
 */
package com.synovel.cache;

import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.util.PDFTextStripper;
import org.apache.pdfbox.util.TextPosition;

/**
 * PDFBox text stripper that also hands every written character and separator to a GlyphCollector.
 */
final class PdfTextStripper extends PDFTextStripper {

	final GlyphCollector glyphCollector = new GlyphCollector();

	PdfTextStripper() throws IOException {
		super();
	}

	@Override
	protected void writeString(String text, List<TextPosition> textPositions) throws IOException {
		for (TextPosition position : textPositions) {
			glyphCollector.collectGlyphs(position);
		}
		super.writeString(text, textPositions);
	}

	@Override
	protected void writeWordSeparator() throws IOException {
		glyphCollector.appendText(getWordSeparator());
		super.writeWordSeparator();
	}

	@Override
	protected void writeLineSeparator() throws IOException {
		glyphCollector.appendText(getLineSeparator());
		super.writeLineSeparator();
	}
}

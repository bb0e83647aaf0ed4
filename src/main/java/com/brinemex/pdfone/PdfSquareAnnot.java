/*
 * Builds square annotations: each constructor hands its rectangle, optional subject, contents and
 * title, print and hidden setting and colour to the PdfAnnot constructor, filling null for text or
 * colour it is not given. On encoding, the base annotation is encoded first and then marked with
 * the Square subtype.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.io.IOException;

/**
 * A rectangle drawn on the page as an annotation, with its subject, contents
 * and title (the author), in its colour.
 */
public class PdfSquareAnnot extends PdfAnnot {

	public PdfSquareAnnot() {
	}

	/**
	 * Constructors without a print and hidden setting pass 4 in its place, and those without a
	 * colour pass null.
	 */
	public PdfSquareAnnot(PdfRect rect, String subject, String contents, String title)
			throws IOException, PdfException {
		super(rect, subject, contents, title, 4, null);
	}

	public PdfSquareAnnot(PdfRect rect, Color color) throws IOException, PdfException {
		super(rect, null, null, null, 4, color);
	}

	public PdfSquareAnnot(PdfRect rect, String subject, String contents, String title, Color color)
			throws IOException, PdfException {
		super(rect, subject, contents, title, 4, color);
	}

	public PdfSquareAnnot(PdfRect rect, String subject, String contents, String title, int printAndHiddenSetting,
			Color color) throws IOException, PdfException {
		super(rect, subject, contents, title, printAndHiddenSetting, color);
	}

	public PdfSquareAnnot(PdfRect rect, String subject, String contents, String title, int printAndHiddenSetting)
			throws IOException, PdfException {
		super(rect, subject, contents, title, printAndHiddenSetting, null);
	}

	public PdfSquareAnnot(PdfRect rect, int printAndHiddenSetting, Color color) throws IOException, PdfException {
		super(rect, null, null, null, printAndHiddenSetting, color);
	}

	public PdfSquareAnnot(PdfRect rect, int printAndHiddenSetting) throws IOException, PdfException {
		super(rect, null, null, null, printAndHiddenSetting, null);
	}

	/**
	 * Runs the base encoding first, then puts Subtype Square into the shapePainter map, so this
	 * entry goes in after the base encoding has run; returns this annotation.
	 */
	protected PdfAnnot encode(PdfFormContext context) throws PdfException {
		super.encode(context);
		shapePainter.getMap().put(new PdfName("Subtype"), new PdfName("Square"));
		return this;
	}

	public Object clone() {
		return (PdfSquareAnnot) super.clone();
	}
}

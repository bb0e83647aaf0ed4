package com.brinemex.pdfone;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * An annotation of a page. <code>shapePainter</code> is the annotation
 * dictionary that <code>encode</code> fills; the rectangle is given from the
 * top left corner of the page in the measurement unit of the page.
 */
public class PdfAnnot implements Cloneable {

	PdfRect rect;
	String subject, contents, title;
	Color color;
	/* the annotation flags (F entry): 2 hidden, 4 print ... */
	int printAndHiddenSetting = 4;
	int annotKind;
	PdfDict shapePainter = new PdfDict(new HashMap());

	PdfAnnot() {
	}

	PdfAnnot(PdfRect rect, String subject, String contents, String title, int printAndHiddenSetting, Color color) {
		// The rectangle is copied, so later changes to the caller's PdfRect do not move the
		// annotation.
		this.rect = rect == null ? null : (PdfRect) rect.clone();
		this.subject = subject;
		this.contents = contents;
		this.title = title;
		this.printAndHiddenSetting = printAndHiddenSetting;
		this.color = color;
	}

	public synchronized PdfRect getRect() {
		return rect;
	}

	/* fills the annotation dictionary for the page of the context */
	protected PdfAnnot encode(PdfFormContext context) throws PdfException {
		Map map = shapePainter.getMap();
		map.put(new PdfName("Type"), new PdfName("Annot"));
		if (rect != null) {
			int unit = context.measurementUnit;
			double x = PdfMeasurement.convertToPdfUnit(unit, rect.x) + context.negOffsetX;
			// PDF space has its origin at the bottom left, so the top edge is the page height
			// minus y. For example, with y converting to 72 on a page 792 high and zero offsets,
			// the top edge is 720.
			double top = context.pageHeight - PdfMeasurement.convertToPdfUnit(unit, rect.y) - context.negOffsetY;
			// Rect is [left bottom right top], and the bottom edge is the top edge minus the
			// converted height.
			map.put(new PdfName("Rect"), new PdfArray(new double[] { x,
					top - PdfMeasurement.convertToPdfUnit(unit, rect.height),
					x + PdfMeasurement.convertToPdfUnit(unit, rect.width), top }));
		}
		if (subject != null)
			map.put(new PdfName("Subj"), new PdfTextString(subject));
		if (contents != null)
			map.put(new PdfName("Contents"), new PdfTextString(contents));
		if (title != null)
			map.put(new PdfName("T"), new PdfTextString(title));
		// The components are scaled from 0..255 to 0..1, so red 255 gives 1.0 and 128 gives about
		// 0.502.
		if (color != null)
			map.put(new PdfName("C"), new PdfArray(new double[] { color.getRed() / 255.0,
					color.getGreen() / 255.0, color.getBlue() / 255.0 }));
		// F is written every time, even when the setting is 0.
		map.put(new PdfName("F"), new PdfInteger(printAndHiddenSetting));
		// P points to the page object with generation 0. Without a page dictionary in the context,
		// the entry is left out.
		if (context.dict != null)
			map.put(new PdfName("P"), new PdfIndirectReference(context.dict.getObjectNumber(), 0));
		return this;
	}

	public Object clone() {
		try {
			PdfAnnot a = (PdfAnnot) super.clone();
			a.rect = rect == null ? null : (PdfRect) rect.clone();
			// The dictionary is cloned with its values, so encoding the clone does not fill the
			// original's dictionary.
			a.shapePainter = (PdfDict) shapePainter.clone();
			return a;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}

/*
 * Holds the value of a text field, reads it with its maximum length and alignment from the field
 * dictionary, and draws it into a normal appearance stream. set() rebuilds that appearance unless
 * fieldMode is 2 and setValue has not been called, then puts V, MaxLen and Q into the field
 * dictionary before the superclass writes the rest.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

/**
 * A field the user types text in. Its value is <code>textValue</code>; a
 * <code>maxLength</code> above 0 limits the number of characters.
 */
public class PdfFormTextField extends PdfFormField {

	/**
	 * Bits 13 and 14 of the field flags, tested by isMultiline and isPasswordField.
	 */
	static final int FLAG_MULTILINE = 0x1000, FLAG_PASSWORD = 0x2000;

	String textValue = "";
	int maxLength;
	/* the value was changed since the field was read from a file */
	private boolean valueChanged;

	PdfFormTextField() {
		super(2, null, null, null, null, 0, null, null);
	}

	public PdfFormTextField(PdfRect rect, String name) {
		super(2, rect, name, null, null, 0, null, null);
	}

	public synchronized String getValue() {
		return textValue;
	}

	public synchronized void setValue(String value) {
		// null becomes the empty string, so the length checks in buildAppearance get no null from
		// here.
		textValue = value == null ? "" : value;
		valueChanged = true;
	}

	public synchronized boolean isMultiline() {
		return (fieldFlags & FLAG_MULTILINE) != 0;
	}

	public synchronized boolean isPasswordField() {
		return (fieldFlags & FLAG_PASSWORD) != 0;
	}

	void loadFieldDict(PdfDict dict, PdfFormContext context) throws IOException, PdfException {
		super.loadFieldDict(dict, context);
		PdfObject o;
		if ((o = getEntry("V")) instanceof PdfString)
			textValue = ((PdfString) o).getString();
		if ((o = getEntry("MaxLen")) instanceof PdfNumber)
			maxLength = ((PdfNumber) o).getInt();
		if ((o = getEntry("Q")) instanceof PdfNumber)
			alignment = ((PdfNumber) o).getInt();
	}

	/* border, background and the value in the font of the field */
	void buildAppearance(PdfFormContext context) throws IOException, PdfException {
		// Box size in points, from bounds in the context's unit when set, otherwise from rect.
		double w, h;
		if (bounds != null) {
			w = PdfMeasurement.convertToPdfUnit(context.measurementUnit, bounds.width);
			h = PdfMeasurement.convertToPdfUnit(context.measurementUnit, bounds.height);
		} else {
			PdfRect r = new PdfRect(rect, 0);
			w = r.width;
			h = r.height;
		}
		// At 90 or 270 degrees the sides swap: a 100 by 20 field gets a 20 by 100 box.
		if (rotation == 90 || rotation == 270) {
			double t = w;
			w = h;
			h = t;
		}
		PdfRect bbox = new PdfRect(0, 0, w, h);
		PdfPen pen = new PdfPen();
		PdfBrush brush = new PdfBrush();
		pen.strokeColor = borderColor;
		pen.width = Math.max(1.0, borderWidth);
		brush.fillColor = backgroundColor;
		if (font == null)
			font = PdfFont.create("Helvetica", 10, 0);
		normalAppearance = new PdfAppearanceStream(bbox);
		normalAppearance.rotation = getRotationForAppearance(context);
		if (borderColor != null || backgroundColor != null)
			normalAppearance.drawRect(bbox, borderColor == null ? null : pen, backgroundColor == null ? null : brush);
		String text = textValue;
		// Only the drawn text is cut, and V keeps the full value; with maxLength 5, abcdefgh is
		// drawn as abcde.
		if (maxLength > 0 && text.length() > maxLength)
			text = text.substring(0, maxLength);
		if (isPasswordField()) {
			char[] masked = new char[text.length()];
			Arrays.fill(masked, '*');
			text = new String(masked);
		}
		PdfTextFormatter formatter = new PdfTextFormatter();
		formatter.setWrap(isMultiline());
		// Q 1 (centred) becomes formatter code 4, Q 2 (right) code 2, and anything else code 1.
		formatter.setAlignment(alignment == 1 ? 4 : alignment == 2 ? 2 : 1);
		// Single-line text is centred vertically: a height of 20 and a font height of 12 start it
		// at 4.
		double y = isMultiline() ? pen.width : Math.max(0, (h - font.getHeight()) / 2.0);
		normalAppearance.inlineText = true;
		// Text is inset by the pen width plus 1 on each side: a width of 100 and a pen of 1 give x
		// 2 and width 96.
		if (text.length() > 0)
			normalAppearance.writeText(text, font, new PdfRect(pen.width + 1, y, Math.max(0, w - 2 * pen.width - 2),
					Math.max(0, h - y)), formatter);
	}

	protected void set(PdfFormContext context, PdfStdDocument doc) throws IOException, PdfException {
		if (fieldMode != 2 || valueChanged) {
			normalAppearance = null;
			buildAppearance(context);
		}
		setAppearance(normalAppearance, doc);
		Map map = fieldDict.getMap();
		map.put(new PdfName("V"), useTextString ? new PdfTextString(textValue) : new PdfString(textValue));
		if (maxLength > 0)
			map.put(new PdfName("MaxLen"), new PdfInteger(maxLength));
		if (alignment != 0)
			map.put(new PdfName("Q"), new PdfInteger(alignment));
		super.set(context, doc);
	}
}

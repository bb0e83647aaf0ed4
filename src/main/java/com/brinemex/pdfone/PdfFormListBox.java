package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import com.levigo.jbig2.util.cache.CacheFactory;

import java.awt.Color;
import java.io.IOException;
import java.util.List;

public class PdfFormListBox extends PdfFormChoice
{
	protected void set(PdfFormContext context, PdfStdDocument pdfDoc) throws IOException, PdfException
	{
		double w = PdfMeasurement.convertToPdfUnit(context.measurementUnit,
				bounds.width),
		h = PdfMeasurement.convertToPdfUnit(context.measurementUnit,
				bounds.height);
		buildAppearance(context, new PdfRect(0, 0, w, h));
		super.set(context, pdfDoc);
		PdfName key = new PdfName("");
		fieldDict.entries.put(key, new PdfInteger(topIndex));
	}

	public synchronized void setValues(List values) {
		super.setValues(values);
	}

	public synchronized void setMultiselect(boolean setting) {
		super.setMultiselect(setting);
	}

	public synchronized List getSelectedValues() {
		return super.getSelectedValues();
	}

	public synchronized int getTopIndex() {
		return topIndex;
	}

	public synchronized void setTopIndex(int topIndex) {
		this.topIndex = topIndex;
	}

	public synchronized void removeItems(String[] forRemoval) {
		super.removeItems(forRemoval);
	}

	public Object clone() {
		PdfFormListBox clonedField = (PdfFormListBox) super.clone();
		return clonedField;
	}

	PdfFormListBox()
	{
		super(0);
	}

	/**
	 * Constructs a list box with specified name.
	 * 
	 * @param name	
	 * 				name of the field
	 * @param flags
	 * 				field flags
	 */
	public PdfFormListBox(String name, int flags) {
		super(name, flags);
	}

	/**
	 * Constructs a list box with specified name.
	 * 
	 * @param name
	 * 				name of the field
	 */
	public PdfFormListBox(String name) {
		super(name, 0);
	}

	/**
	 * Constructs a list box with specified name.
	 * 
	 * @param name			
	 * 				name of the field
	 * @param borderColor	
	 * 				color of the border
	 * @param backgroundColor	
	 * 				background color, use null to set transparent background
	 */
	public PdfFormListBox(String name, Color borderColor, Color backgroundColor) {
		super(name, 0, borderColor, backgroundColor);
	}

	/**
	 * Constructs a list box with specified name.
	 * 
	 * @param name			
	 * 				name of the field
	 * @param flags
	 * 				field flags
	 * @param borderColor
	 * 				color of the border
	 * @param backgroundColor
	 * 				background color, use null to set transparent background
	 */
	public PdfFormListBox(String name, int flags, Color borderColor,
			Color backgroundColor) {
		super(name, flags, borderColor, backgroundColor);
	}

	/**
	 * Constructs a list box with specified name.
	 * 
	 * @param name
	 * 				name of the field
	 * @param alternateName
	 * 				alternate name of the field
	 * @param exportValue
	 * 				mapping name of the field
	 */
	public PdfFormListBox(String name, String alternateName, String exportValue) {
		super(name, alternateName, exportValue, 0);
	}

	/**
	 * Constructs a list box with specified name.
	 * 
	 * @param name
	 * 				name of the field
	 * @param alternateName
	 * 				alternate name of the field
	 * @param exportValue
	 * 				mapping name of the field
	 * @param flags
	 * 				field flags
	 */
	public PdfFormListBox(String name, String alternateName,
			String exportValue, int flags) {
		super(name, alternateName, exportValue, flags);
	}

	/**
	 * Constructs a list box with specified name.
	 * 
	 * @param name
	 * 				name of the field
	 * @param alternateName	
	 * 				alternate name of the field
	 * @param exportValue
	 * 				mapping name of the field
	 * @param borderColor
	 * 				color of the border
	 * @param backgroundColor
	 * 				background color, use null to set transparent background
	 */
	public PdfFormListBox(String name, String alternateName,
			String exportValue, Color borderColor, Color backgroundColor) {
		super(name, alternateName, exportValue, 0, borderColor, backgroundColor);
	}

	/**
	 * Constructs a list box with specified name.
	 * 
	 * @param name
	 * 				name of the field
	 * @param alternateName
	 * 				alternate name of the field
	 * @param exportValue
	 * 				mapping name of the field
	 * @param flags
	 * 				field flags
	 * @param borderColor
	 * 				color of the border
	 * @param backgroundColor
	 * 				background color, use null to set transparent background
	 */
	public PdfFormListBox(String name, String alternateName,
			String exportValue, int flags, Color borderColor,
			Color backgroundColor) {
		super(name, alternateName, exportValue, flags, borderColor,
				backgroundColor);
	}

	/**
	 * Constructs a list box with specified name and location
	 * 
	 * @param rect
	 * 				rectangular region of the field
	 * @param name
	 * 				name of the field
	 */
	public PdfFormListBox(PdfRect rect, String name) {
		super(rect, name, 0);
	}

	/**
	 * Constructs a list box with specified name and location
	 * 
	 * @param rect
	 * 				rectangular region of the field
	 * @param name
	 * 				name of the field
	 * @param flags
	 * 				field flags
	 */
	public PdfFormListBox(PdfRect rect, String name, int flags) {
		super(rect, name, flags);
	}

	/**
	 * Constructs a list box with specified name and location
	 * 
	 * @param rect
	 * 				rectangular region of the field
	 * @param name
	 * 				name of the field
	 * @param borderColor
	 * 				color of the border
	 * @param backgroundColor
	 * 				background color, use null to set transparent background
	 */
	public PdfFormListBox(PdfRect rect, String name, Color borderColor,
			Color backgroundColor) {
		super(rect, name, 0, borderColor, backgroundColor);
	}

	/**
	 * Constructs a list box with specified name and location
	 * 
	 * @param rect
	 * 				rectangular region of the field
	 * @param name
	 * 				name of the field
	 * @param flags
	 * 				field flags
	 * @param borderColor
	 * 				color of the border
	 * @param backgroundColor
	 * 				background color, use null to set transparent background
	 */
	public PdfFormListBox(PdfRect rect, String name, int flags,
			Color borderColor, Color backgroundColor) {
		super(rect, name, flags, borderColor, backgroundColor);
	}

	/**
	 * Constructs a list box with specified name and location
	 * 
	 * @param rect
	 * 				rectangular region of the field
	 * @param name
	 * 				name of the field
	 * @param alternateName
	 * 				alternate name of the field
	 * @param exportValue
	 * 				mapping name of the field
	 */
	public PdfFormListBox(PdfRect rect, String name, String alternateName,
			String exportValue) {
		super(rect, name, alternateName, exportValue, 0);
	}

	/**
	 * Constructs a list box with specified name and location
	 * 
	 * @param rect
	 * 				rectangular region of the field
	 * @param name
	 * 				name of the field
	 * @param alternateName
	 * 				alternate name of the field
	 * @param exportValue
	 * 				mapping name of the field
	 * @param borderColor
	 * 				color of the border
	 * @param backgroundColor
	 * 				background color, use null to set transparent background
	 */
	public PdfFormListBox(PdfRect rect, String name, String alternateName,
			String exportValue, Color borderColor, Color backgroundColor) {
		super(rect, name, alternateName, exportValue, 0, borderColor,
				backgroundColor);
	}

	/**
	 * Constructs a list box with specified name and location
	 * 
	 * @param rect
	 * 				rectangular region of the field
	 * @param name
	 * 				name of the field
	 * @param alternateName
	 * 				alternate name of the field
	 * @param exportValue
	 * 				mapping name of the field
	 * @param flags
	 * 				field flags
	 */
	public PdfFormListBox(PdfRect rect, String name, String alternateName,
			String exportValue, int flags) {
		super(rect, name, alternateName, exportValue, flags);
	}

	/**
	 * Constructs a list box with specified name and location
	 * 
	 * @param rect
	 * 				rectangular region of the field
	 * @param name
	 * 				name of the field
	 * @param alternateName
	 * 				alternate name of the field
	 * @param exportValue
	 * 				mapping name of the field
	 * @param flags
	 * 				field flags
	 * @param borderColor
	 * 				color of the border
	 * @param backgroundColor
	 * 				background color, use null to set transparent background
	 */
	public PdfFormListBox(PdfRect rect, String name, String alternateName,
			String exportValue, int flags, Color borderColor,
			Color backgroundColor) {
		super(rect, name, alternateName, exportValue, flags, borderColor, backgroundColor);
	}

	/**
	 * Constructs a list box with specified rectangular region
	 * 
	 * @param rect
	 * 				rectangular region of the field
	 */
	public PdfFormListBox(PdfRect rect) {
		this();
		setRect(rect);
	}

	/**
	 * Build appearance for the field
	 */
	void buildAppearance(PdfFormContext context, PdfRect rect)
			throws IOException, PdfException {

		if (normalAppearance == null) {

			PdfPen pen = new PdfPen();
			PdfBrush brush = new PdfBrush();
			pen.strokeColor = borderColor;
			pen.width = Math.max(1.0, borderWidth);

			if (borderStyle == 1) {
				// Set pen style
				int[] dashPattern;

				if ((dashPattern = getDashPattern()) == null)
					dashPattern = new int[] { 3, 2, 0 };

				pen.dashLength = dashPattern[0];
				pen.dashGap = dashPattern[1];
				pen.dashPhase = (dashPattern.length < 3 ? 0 : dashPattern[2]);
			}

			if (rotation == 90 || rotation == 270) {
				double t = rect.width;
				rect.width = rect.height;
				rect.height = t;
			}

			brush.fillColor = backgroundColor;

			double width = Math.max(0, rect.width - 2 * pen.width);

			double height = Math.max(0, rect.height - 2 * pen.width);

			List entries = getDisplayValues();

			List<PdfInteger> intSelections = getSelectedIndexList();

			double textHeight = height / Math.max(entries.size(), 1);

			PdfFont font = this.font == null ? PdfFont.create("Arial",
					(int) textHeight, 0) : this.font;

			this.font = font;
			double fontHeight = font.getHeight();



			normalAppearance = new PdfAppearanceStream(rect);
			normalAppearance.rotation = getRotationForAppearance(context);

			normalAppearance.writeRectContent(rect, borderColor == null ? null : pen,
					backgroundColor == null ? null : brush);

			// Fill content
			PdfTextFormatter formatter = new PdfTextFormatter();
			formatter.setWrap(false);



			switch (alignment) {
			case 1:
				formatter.setAlignment(4);
				break;
			case 2:
				formatter.setAlignment(2);
				break;
			default:
				formatter.setAlignment(1);
			}

			normalAppearance.inlineText = true;

			String str;

			for (int j = 0, size = entries.size(); j < size; j++) {
				str = (String)entries.get(j);
				PdfPoint point = new PdfPoint(pen.width, pen.width + j * fontHeight);
				
				// Selected entries get a gray highlight
				if (intSelections.contains(new PdfInteger(j))) {
					PdfBrush lbrush = new PdfBrush();
					lbrush.fillColor = Color.GRAY;
					normalAppearance.drawRect(
							new PdfRect(point.x, point.y, width, fontHeight),
							null, lbrush);
				}

				normalAppearance.writeText(str, font, point, formatter);
			}
			if (normalAppearance.page.contentStream != null)
				normalAppearance.page.contentStream.write(CacheFactory.K("").getBytes());
		}

	}

}

package com.brinemex.pdfone;

import java.io.IOException;
import java.util.List;

/**
 * A page of a document. A page size is one of the paper size constants the
 * printer has too (0 letter, 1 A3, 2 A4, 3 A5, 7 legal ...; 8 is a custom
 * size and takes the letter size here), or a width and height in a
 * measurement unit. Margins, header and footer heights are given in the
 * measurement unit of the constructor.
 */
public class PdfPage extends PdfFormContext {

	/* unit (3 inches, 4 millimetres, 1 points), width and height of the page size constants */
	private static final double[][] PAGE_SIZES = {
			{ 3, 8.5, 11 }, { 1, 841.8888, 1190.5488 }, { 3, 8.27, 11.69 }, { 3, 5.83, 8.27 }, { 3, 9.5, 4.12 },
			{ 3, 8.66, 4.33 }, { 3, 9.02, 6.38 }, { 3, 8.5, 14 }, null, { 3, 16.5354, 23.3858 },
			{ 3, 12.6771, 17.5196 }, { 4, 322, 445 }, { 4, 420, 297 }, { 4, 297, 420 }, { 4, 236, 322 },
			{ 4, 210, 330 }, { 4, 297, 210 }, { 3, 8.2677, 11.6929 }, { 4, 210, 297 }, { 4, 174, 235 },
			{ 4, 210, 148 }, { 4, 148, 210 }, { 4, 105, 148 }, { 4, 148, 105 }, { 4, 227, 356 },
			{ 3, 9.8425, 13.8976 }, { 3, 9.8425, 13.8976 }, { 4, 364, 257 }, { 3, 6.9291, 9.8425 },
			{ 3, 6.9291, 9.8425 }, { 4, 201, 276 }, { 4, 257, 182 }, { 4, 182, 257 }, { 3, 6.9291, 4.9212 },
			{ 4, 128, 182 }, { 4, 182, 128 }, { 4, 305, 487 }, { 3, 12.7559, 18.0314 }, { 3, 9.0157, 12.7559 }, null,
			{ 3, 4.4881, 9.0157 }, { 3, 4.4881, 6.3779 }, { 3, 17, 22 }, { 3, 22, 34 }, { 3, 34, 44 },
			{ 3, 7.25, 10.5 }, { 3, 8.5, 13 }, { 3, 8.5, 13 }, { 3, 8.5, 12 }, { 4, 220, 220 },
			{ 3, 9.8425, 13.8976 }, { 3, 4.3307, 9.0551 }, { 3, 17, 11 }, { 3, 9.275, 15 }, { 3, 9.275, 12 },
			{ 3, 9.275, 12 }, { 3, 8.5, 12.69 }, { 3, 11, 8.5 }, { 3, 8.5, 11 }, { 3, 8.275, 11 }, { 3, 3.875, 7.5 },
			{ 3, 8.5, 11 }, { 3, 4.125, 9.5 }, { 3, 4.5, 10.375 }, { 3, 4.75, 11 }, { 3, 5, 11.5 },
			{ 3, 3.875, 8.875 }, { 3, 3.625, 6.5 }, { 3, 8.4645, 10.8267 }, { 3, 5.5, 8.5 }, { 3, 11, 17 },
			{ 3, 11.69, 18 }, { 3, 14.875, 11 }
	};

	/* read by the text search; nothing sets it */
	int b;

	public PdfPage() {
		this(0);
	}

	public PdfPage(int pageSize) {
		// An index out of range or a null entry (8 or 39) falls back to entry 0, letter.
		double[] size = pageSize >= 0 && pageSize < PAGE_SIZES.length && PAGE_SIZES[pageSize] != null
				? PAGE_SIZES[pageSize] : PAGE_SIZES[0];
		// The first column is the unit: A4, {3, 8.27, 11.69}, becomes 595.44 x 841.68 points.
		pageWidth = PdfMeasurement.convertToPdfUnit((int) size[0], size[1]);
		pageHeight = PdfMeasurement.convertToPdfUnit((int) size[0], size[2]);
	}

	/* width and height in points */
	public PdfPage(double width, double height) {
		// Unit 1 means the size is already in points.
		this(width, height, 1);
	}

	public PdfPage(double width, double height, int unit) {
		super(width, height, unit);
	}

	public PdfPage(double width, double height, double headerHeight, double footerHeight, double leftMargin,
			double topMargin, double rightMargin, double bottomMargin, int unit) {
		super(width, height, unit);
		setMargins(headerHeight, footerHeight, leftMargin, topMargin, rightMargin, bottomMargin, unit);
	}

	public PdfPage(int pageSize, double headerHeight, double footerHeight, double leftMargin, double topMargin,
			double rightMargin, double bottomMargin, int unit) {
		this(pageSize);
		// The page size is already in points; unit only sets the measurement unit and converts the
		// margins.
		measurementUnit = unit;
		setMargins(headerHeight, footerHeight, leftMargin, topMargin, rightMargin, bottomMargin, unit);
	}

	/* the form fields on the page; those of a page read from a file are read the first time */
	public synchronized List getAllFormFields() throws IOException, PdfException {
		// Read on first call only; later calls return the same list.
		if (formFields == null)
			formFields = PdfFormField.readFields(this);
		return formFields;
	}

	private void setMargins(double headerHeight, double footerHeight, double leftMargin, double topMargin,
			double rightMargin, double bottomMargin, int unit) {
		// Stored in points: a 0.5 inch margin becomes 36.
		pageHeaderHeight = PdfMeasurement.convertToPdfUnit(unit, headerHeight);
		pageFooterHeight = PdfMeasurement.convertToPdfUnit(unit, footerHeight);
		pageLeftMargin = PdfMeasurement.convertToPdfUnit(unit, leftMargin);
		pageTopMargin = PdfMeasurement.convertToPdfUnit(unit, topMargin);
		pageRightMargin = PdfMeasurement.convertToPdfUnit(unit, rightMargin);
		pageBottomMargin = PdfMeasurement.convertToPdfUnit(unit, bottomMargin);
	}
}

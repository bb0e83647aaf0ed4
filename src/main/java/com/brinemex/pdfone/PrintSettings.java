package com.brinemex.pdfone;

import java.awt.print.PrinterJob;
import java.io.Serializable;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * The settings of a PdfPrinter: printer, job name, page range and subset, copies, paper,
 * orientation, margins, scaling and the file to print to. Lengths are kept in points; the
 * measurement units are those of PdfPrinter (MU_POINTS, MU_INCHES, MU_MM).
 */
class PrintSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	/* size of the paper of the print job in points, set from the paper size before printing */
	double width, height;
	/* paper size for a paper size number that has none: US letter */
	double defaultPaperWidth = 612, defaultPaperHeight = 792;
	/* unit in which the margins were last given */
	int marginUnit = PdfPrinter.MU_INCHES;

	private String selectedPrinterName;
	private String printJobName;
	private String pageRange;
	private int docPageCount;
	private int subsetPageRange = PdfPrinter.SUBSET_NONE;
	private boolean reverse;
	private int copies = 1;
	private int paperSize;
	private int orientation = PdfPrinter.Orientation_PORTRAIT;
	private int pageScale = PdfPrinter.SCALE_NONE;
	private boolean autoRotateandCenter;
	private boolean printToFile;
	private String printToFileName;
	/* left, top, right, bottom */
	private double[] pageMargins = new double[4];
	private double customPaperWidth, customPaperHeight;
	private int customPageMeasurementUnit = PdfPrinter.MU_POINTS;

	public String getSelectedPrinterName() {
		return selectedPrinterName;
	}

	public void setSelectedPrinterName(String printerName) {
		selectedPrinterName = printerName;
	}

	/** Returns the name of the system's default printer, null if there is none. */
	public String getDefaultPrinterName() {
		PrintService service = PrintServiceLookup.lookupDefaultPrintService();
		return service == null ? null : service.getName();
	}

	/** Returns the names of the printers that can print the pages of a document. */
	public String[] getAllPrinterNames() {
		PrintService[] services = PrinterJob.lookupPrintServices();
		String[] names = new String[services.length];
		for (int i = 0; i < services.length; i++)
			names[i] = services[i].getName();
		return names;
	}

	public String getPrintJobName() {
		return printJobName;
	}

	public void setPrintJobName(String jobName) {
		printJobName = jobName;
	}

	public String getPageRange() {
		return pageRange;
	}

	public void setPageRange(String pageRange) {
		this.pageRange = pageRange;
	}

	public void setDocPageCount(int pageCount) {
		docPageCount = pageCount;
	}

	/**
	 * Returns the numbers of the pages of the range, in the order given: "ALL", or page numbers
	 * and ranges like 3-5 parted by commas. Null for an empty range.
	 */
	public Vector getPages(String pageRange) throws PdfException {
		// A blank range gives null, not an empty list; callers test for both.
		if (pageRange == null || pageRange.trim().length() == 0)
			return null;
		Vector pages = new Vector();
		if (pageRange.trim().equalsIgnoreCase("ALL")) {
			// ALL depends on setDocPageCount having been called; with a count of 0 it gives an
			// empty list.
			for (int i = 1; i <= docPageCount; i++)
				pages.add(new Integer(i));
			return pages;
		}
		StringTokenizer st = new StringTokenizer(pageRange, ",");
		while (st.hasMoreTokens()) {
			String item = st.nextToken().trim();
			// The search starts at index 1, so a leading minus stays with the number: "-3" parses
			// to -3 and is rejected as below 1.
			int dash = item.indexOf('-', 1);
			int from = pageNumber(dash < 0 ? item : item.substring(0, dash));
			int to = dash < 0 ? from : pageNumber(item.substring(dash + 1));
			// Ranges may run downward: "5-3" gives 5, 4, 3. The test after adding lets a single
			// page through once.
			for (int i = from; ; i += from <= to ? 1 : -1) {
				// Repeated pages are dropped and keep their first place: "1-3,2" gives 1, 2, 3.
				if (!pages.contains(new Integer(i)))
					pages.add(new Integer(i));
				if (i == to)
					break;
			}
		}
		return pages;
	}

	private int pageNumber(String s) throws PdfException {
		int n;
		try {
			n = Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			// A missing bound such as "3-" gives an empty string and lands here.
			throw new PdfException("Invalid page range: " + s);
		}
		// Pages run from 1 to docPageCount; with a count of 0 every number is rejected.
		if (n < 1 || n > docPageCount)
			throw new PdfException("Page " + n + " is not in the document (" + docPageCount + " pages)");
		return n;
	}

	/** Returns the lowest page number of the page range, 0 for an empty range. */
	public int getFromPage() throws PdfException {
		Vector pages = getPages(pageRange);
		// The lowest, not the first: "5-3" starts at 3.
		return pages == null || pages.isEmpty() ? 0 : ((Integer) Collections.min(pages)).intValue();
	}

	/** Returns the highest page number of the page range, 0 for an empty range. */
	public int getToPage() throws PdfException {
		Vector pages = getPages(pageRange);
		return pages == null || pages.isEmpty() ? 0 : ((Integer) Collections.max(pages)).intValue();
	}

	public int getSubsetPageRange() {
		return subsetPageRange;
	}

	public void setSubsetPageRange(int subset) {
		subsetPageRange = subset;
	}

	public boolean isReverse() {
		return reverse;
	}

	public void reverse(boolean reverse) {
		this.reverse = reverse;
	}

	public int getCopies() {
		return copies;
	}

	public void setCopies(int copies) {
		this.copies = copies;
	}

	public int getPaperSize() {
		return paperSize;
	}

	public void setPageSize(int paperSize) {
		this.paperSize = paperSize;
	}

	public void setPaperWidth(double width) {
		this.width = width;
	}

	public void setPaperHeight(double height) {
		this.height = height;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getPageScale() {
		return pageScale;
	}

	public void setPageScale(int scale) {
		pageScale = scale;
	}

	public boolean isAutoRotateandCenter() {
		return autoRotateandCenter;
	}

	public void autoRotateandCenter(boolean autoRotateandCenter) {
		this.autoRotateandCenter = autoRotateandCenter;
	}

	public boolean isPrintToFile() {
		return printToFile;
	}

	public void printToFile(boolean printToFile) {
		this.printToFile = printToFile;
	}

	public String getPrintToFileName() {
		return printToFileName;
	}

	public void setPrintToFileName(String fileName) {
		printToFileName = fileName;
	}

	/** Returns the margins in points: left, top, right, bottom. */
	public double[] getPageMargins() {
		// A copy, so callers cannot change the stored margins.
		return (double[]) pageMargins.clone();
	}

	public double[] getPageMargins(int unit) throws PdfException {
		checkUnit(unit);
		double[] margins = new double[4];
		for (int i = 0; i < 4; i++)
			margins[i] = PdfMeasurement.convertToMeasurementUnit(unit, pageMargins[i]);
		return margins;
	}

	/** Sets the margins, left, top, right and bottom, given in the unit. */
	public void setPageMargins(double[] margins, int unit) throws PdfException {
		checkUnit(unit);
		// Checked before any value is stored, so a wrong array leaves the old margins whole.
		if (margins == null || margins.length != 4)
			throw new PdfException("Page margins need four values: left, top, right and bottom");
		for (int i = 0; i < 4; i++)
			pageMargins[i] = PdfMeasurement.convertToPdfUnit(unit, margins[i]);
		marginUnit = unit;
	}

	public void setLeftMargin(double margin, int unit) throws PdfException {
		setMargin(0, margin, unit);
	}

	public void setTopMargin(double margin, int unit) throws PdfException {
		setMargin(1, margin, unit);
	}

	public void setRightMargin(double margin, int unit) throws PdfException {
		setMargin(2, margin, unit);
	}

	public void setBottomMargin(double margin, int unit) throws PdfException {
		setMargin(3, margin, unit);
	}

	private void setMargin(int index, double margin, int unit) throws PdfException {
		checkUnit(unit);
		pageMargins[index] = PdfMeasurement.convertToPdfUnit(unit, margin);
		marginUnit = unit;
	}

	public int getCustomPageMeasurementUnit() {
		return customPageMeasurementUnit;
	}

	/** Sets the unit in which setCustomPageWidth and setCustomPageHeight take their values. */
	public void setCustomPageUnit(int unit) {
		// Sizes already stored are not converted again; only later calls of setCustomPageWidth and
		// setCustomPageHeight use the new unit.
		customPageMeasurementUnit = unit;
	}

	public void setCustomPageWidth(double width) {
		customPaperWidth = PdfMeasurement.convertToPdfUnit(customPageMeasurementUnit, width);
	}

	public void setCustomPageHeight(double height) {
		customPaperHeight = PdfMeasurement.convertToPdfUnit(customPageMeasurementUnit, height);
	}

	public void setCustomPageSize(double width, double height, int unit) throws PdfException {
		checkUnit(unit);
		// Set first, since the two setters below convert with it.
		customPageMeasurementUnit = unit;
		setCustomPageWidth(width);
		setCustomPageHeight(height);
	}

	/** Width of the custom paper in points. */
	public double getCustomPaperWidth() {
		return customPaperWidth;
	}

	/** Height of the custom paper in points. */
	public double getCustomPaperHeight() {
		return customPaperHeight;
	}

	/** Returns the width and height of the custom paper in points. */
	public double[] getPageDimension() {
		return new double[] {customPaperWidth, customPaperHeight};
	}

	public double[] getPageDimension(int unit) throws PdfException {
		checkUnit(unit);
		return new double[] {PdfMeasurement.convertToMeasurementUnit(unit, customPaperWidth),
				PdfMeasurement.convertToMeasurementUnit(unit, customPaperHeight)};
	}

	private static void checkUnit(int unit) throws PdfException {
		// Only the three PdfPrinter units are accepted.
		if (unit != PdfPrinter.MU_POINTS && unit != PdfPrinter.MU_INCHES && unit != PdfPrinter.MU_MM)
			throw new PdfException("Unknown measurement unit: " + unit);
	}
}

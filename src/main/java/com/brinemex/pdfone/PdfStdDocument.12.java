package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;
import com.brinemex.pdfone.graphics.PdfPen;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

class PdfStdDocument implements Usable, Serializable {
	// ----------------------------------------------------------------
	// constants
	// ----------------------------------------------------------------
	private static final String PRODUCER = "Examplesoft PDFOne (for Java) v5.3.12";

	// --------------------------------------------------------------------------------
	// protected variables
	// --------------------------------------------------------------------------------
	protected PdfStreamKeys bookmarkTree;
	protected AcroFormObject catalog;
	protected PdfDict infoDict;
	protected PdfPen pen;
	protected PageTree pageTree;
	protected int currentPage;
	protected int measurementUnit;
	protected PdfReader reader;

	// --------------------------------------------------------------------------------
	// private variables
	// --------------------------------------------------------------------------------
	private boolean initialized;
	private boolean closed;
	private boolean emailAfterSave;
	private String documentSubject;
	private PdfFormFieldRenameHandler formFieldRenameHandler;
	private String outputFileName;

	protected synchronized void drawImage(PdfImage img, double x, double y, double width, double height, String pageNumbers,
			double angle, boolean drawOnce, int reference)
					throws IOException, PdfException {

		img.store();
		img.setRotation(angle);
		img.setPositionOfRotation(reference);
		reference = 1;

		Vector pages = getPages(pageNumbers);
		if (pageTree == null) {
			PdfPage page = getNewPdfPage();
			addInitialPage(page);
		}

		if (pages == null || pages.size() == 0) {
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		}

		int[] allPages = new int[pages.size()];
		int i = 0;
		for (Iterator it = pages.iterator(); it.hasNext(); allPages[i++] = ((Integer) it.next()).intValue());

		int size;

		if (img == null) {
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
		}

		img.scaledWidth = (float) width;
		if (!drawOnce) {
			img.scaledHeight = (float) height;
		}
		else {
			img.scaledHeight = (float) (img.height / (img.width / width));
		}

		size = allPages.length;
		PdfPage page;
		double y1;
		PdfRect boundBox;
		double x1, y2, h, offset;
		int nextPageNumber;
		boolean isAutoPaginate = isAutoPaginate();
		/*
		 * If angle is other than zero,we are setting auto-paginate to false.
		 */
		if (img.rotation != 0) {
			setAutoPaginate(false);
		}

		for (i = 0; i < size; i++) {
			nextPageNumber = allPages[i];
			page = pageTree.getPage(nextPageNumber);
			reference = page.measurementUnit;
			page.measurementUnit = measurementUnit;

			y1 = y + PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageTopMargin
					+ page.pageCropTop + page.pageHeaderHeight);

			x1 = x + PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageLeftMargin
					+ page.pageCropLeft);

			y2 = y1;

			while(y2 > PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight
					- (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight
							+ page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight))) {
				page = getNewPdfPage(page);
				y2 -= page.pageHeight - (page.pageTopMargin + page.pageCropTop
						+ page.pageHeaderHeight + page.pageBottomMargin + page.pageCropBottom
						+ page.pageFooterHeight);
			}

			boundBox = new PdfRect(x1, y2, img.scaledWidth, img.scaledHeight);

			if (img.scaledWidth > PdfMeasurement.convertToMeasurementUnit(measurementUnit,
					page.pageWidth - (page.pageLeftMargin
							+ page.pageCropLeft + page.pageRightMargin + page.pageCropRight))
					- x) {
				boundBox.width = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
						page.pageWidth
						- (page.pageLeftMargin + page.pageCropLeft
								+ page.pageRightMargin + page.pageCropRight))
						- x;
			}
			else {
				boundBox.width = img.scaledWidth;
			}

			boundBox.height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight
					- (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight
							+ page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight))
					- y;

			offset = img.scaledHeight;

			if (isAutoPaginate()) {
				page.drawImage(img,
						new PdfRect(x1, y2, img.scaledWidth, img.scaledHeight),
						new PdfRect(boundBox.x, boundBox.y, boundBox.width, boundBox.height),
						measurementUnit);

				offset -= boundBox.height;

				boundBox.y = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageTopMargin
						+ page.pageCropTop + page.pageHeaderHeight);

				y2 = boundBox.y - boundBox.height;

				while (offset > 0) {
					page.measurementUnit = reference;

					if (nextPageNumber < pageTree.getPageCount()) {
						// Next page exists
						page = pageTree.getPage(nextPageNumber + 1);
					}
					else {
						int j;
						
						for(j = i;j < size;j++) {
							allPages[j]++;
						}
						page = getNewPdfPage(page);
						pageTree.insert(nextPageNumber++ + 1, page);
					}

					reference = page.measurementUnit;
					page.measurementUnit = measurementUnit;

					h = offset;
					boundBox.height = h;
					if (boundBox.height > PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight
							- (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight
									+ page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight))) {
						boundBox.height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight
								- (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight
										+ page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight));
					}

					page.drawImage(img,
							new PdfRect(x1, y2, img.scaledWidth, img.scaledHeight),
							new PdfRect(boundBox.x, boundBox.y, boundBox.width, boundBox.height),
							measurementUnit);

					offset -= boundBox.height;
					y2 -= boundBox.height;
				}
			}
			else {
				if (img.rotation != 0) {
					page.drawImage(img,
							new PdfRect(x1, y2, img.scaledWidth, img.scaledHeight),
							null, measurementUnit);
				}
				else {
					page.drawImage(img,
							new PdfRect(x1, y2, img.scaledWidth, img.scaledHeight),
							boundBox, measurementUnit);
				}
			}
			page.measurementUnit = reference;
		}
		currentPage = allPages[allPages.length - 1];
		setAutoPaginate(isAutoPaginate);
		img.reStore();
	}

	protected Vector getPageObjects(String pageNumbers) throws PdfException {
		Vector pageNumbersVector;
		Vector result;
		Iterator iterator;

		pageNumbersVector = getPages(pageNumbers);
		result = new Vector();

		for (iterator = pageNumbersVector.iterator(); iterator.hasNext();) {
			result.add(pageTree.getPageWithoutPageRead(((Integer) iterator.next()).intValue()));
		}
		return result.size() != 0 ? result : null;
	}

	public void setKeywords(String keywords) {
		if (keywords == null) {
			keywords = "";
		}
		outputFileName = keywords;
		infoDict.getMap().put(new PdfName("Keywords"), new PdfTextString(outputFileName, true));
	}

	public String getXMLMetadata() throws IOException, PdfException {
		if (catalog == null) return "";

		PdfObject temp = catalog.dict.getValue(new PdfName("Metadata"));
		temp = reader.resolveObject(temp);

		try {
			return Charset.forName(PdfSearchElement.decodeString("")).decode(((PdfStream) temp).streamBuffer)
					.toString();
		} catch (ClassCastException e) {
			throw new PdfBadFileException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
		}
	}

	public synchronized void setModifiedDate(Date date) {
		this.closed = true;

		if (date == null) {
			infoDict.getMap().remove(new PdfName("ModDate"));
		}
		else {
			infoDict.getMap().put(new PdfName("ModDate"),
					new PdfString(PdfDateUtil.formatPdfDate(date)));
		}
	}

	public void drawImage(String path, double x, double y, double width, double height, double rotation, boolean preserveAspectRatio, String pageRange)
			throws IOException, PdfException {
		int offset = 34;
		drawImage(path, x, y, width, height, rotation, preserveAspectRatio, pageRange, offset);
	}

	public String getAuthor() {
		Object creator = infoDict.getMap().get(new PdfName("Author"));
		if (creator == null) {
			return "";
		}

		if (creator instanceof PdfTextString) {
			return ((PdfTextString) creator).getString();
		}
		return ((PdfString) creator).getString();
	}

	protected synchronized void drawImage(PdfImage img, double x, double y, double width, double height, String pageNumbers,
			double angle, boolean pageNumber, boolean form)
					throws IOException, PdfException {

		img.store();
		img.setRotation(angle);

		Vector pages = getPages(pageNumbers);
		if (pageTree == null) {
			PdfPage page = getNewPdfPage();
			addInitialPage(page);
		}

		if (pages == null || pages.size() == 0) {
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		}

		int[] allPages = new int[pages.size()];
		int i = 0;
		for (Iterator it = pages.iterator(); it.hasNext(); allPages[i++] = ((Integer) it.next()).intValue());

		int size;

		if (img == null) {
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
		}

		img.scaledWidth = (float) width;

		img.scaledHeight = (float) height;

		size = allPages.length;
		PdfPage page;
		double y1;
		PdfRect boundBox;
		double x1, y2, h, offset;
		int n;
		boolean isAutoPaginate = isAutoPaginate();
		/*
		 * If angle is other than zero,we are setting auto-paginate to false.
		 */
		if (img.rotation != 0) {
			setAutoPaginate(false);
		}

		for (i = 0; i < size; i++) {
			n = allPages[i];
			page = pageTree.getPage(n);
			int unit = page.measurementUnit;
			page.measurementUnit = measurementUnit;

			y1 = y + PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageTopMargin
					+ page.pageCropTop + page.pageHeaderHeight);

			x1 = x + PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageLeftMargin
					+ page.pageCropLeft);

			y2 = y1;

			while(y2 > PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight
					- (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight
							+ page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight))) {
				page = new PdfPage(page.pageWidth, page.pageHeight, page.pageHeaderHeight,
						page.pageFooterHeight, page.pageLeftMargin, page.pageTopMargin,
						page.pageRightMargin, page.pageBottomMargin, 1);
				y2 -= page.pageHeight - (page.pageTopMargin + page.pageCropTop
						+ page.pageHeaderHeight + page.pageBottomMargin + page.pageCropBottom
						+ page.pageFooterHeight);
			}

			boundBox = new PdfRect(x1, y2, img.scaledWidth, img.scaledHeight);

			h = offset = 0;
			if (img.scaledWidth > PdfMeasurement.convertToMeasurementUnit(measurementUnit,
					page.pageWidth - (page.pageLeftMargin
							+ page.pageCropLeft + page.pageRightMargin + page.pageCropRight))
					- x) {
				boundBox.width = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
						page.pageWidth
						- (page.pageLeftMargin + page.pageCropLeft
								+ page.pageRightMargin + page.pageCropRight))
						- x;
			}
			else {
				boundBox.width = img.scaledWidth;
			}

			boundBox.height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight
					- (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight
							+ page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight))
					- y;

			offset = img.scaledHeight;

			if (isAutoPaginate() && !pageNumber) {
				page.drawImage(img,
						new PdfRect(x1, y2, img.scaledWidth, img.scaledHeight),
						new PdfRect(boundBox.x, boundBox.y, boundBox.width, boundBox.height),
						measurementUnit);

				offset -= boundBox.height;

				boundBox.y = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageTopMargin
						+ page.pageCropTop + page.pageHeaderHeight);

				y2 = boundBox.y - boundBox.height;

				while (offset > 0) {
					page.measurementUnit = unit;

					if (n < pageTree.getPageCount()) {
						// Next page exists
						page = pageTree.getPage(n + 1);
					}
					else {
						int j;
						
						for(j = i;j < size;j++) {
							allPages[j]++;
						}
						page = new PdfPage(page.pageWidth, page.pageHeight, page.pageHeaderHeight,
								page.pageFooterHeight, page.pageLeftMargin, page.pageTopMargin,
								page.pageRightMargin, page.pageBottomMargin, 1);
						pageTree.insert(n++ + 1, page);
					}

					unit = page.measurementUnit;
					page.measurementUnit = measurementUnit;

					h = offset;
					boundBox.height = h;
					if (boundBox.height > PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight
							- (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight
									+ page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight))) {
						boundBox.height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight
								- (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight
										+ page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight));
					}

					page.drawImage(img,
							new PdfRect(x1, y2, img.scaledWidth, img.scaledHeight),
							new PdfRect(boundBox.x, boundBox.y, boundBox.width, boundBox.height),
							measurementUnit);

					offset -= boundBox.height;
					y2 -= boundBox.height;
				}
			}
			else {
				if (img.rotation != 0) {
					page.drawImage(img,
							new PdfRect(x1, y2, img.scaledWidth, img.scaledHeight),
							null, measurementUnit);
				}
				else {
					// Draw at the given position in the document's unit, then restore the page's unit
					int pUnit = page.measurementUnit;
					page.measurementUnit = measurementUnit;
					page.drawImage(img, x, y, pageNumber, form);
					page.measurementUnit = pUnit;
				}
			}
			page.measurementUnit = unit;
		}
		currentPage = allPages[allPages.length - 1];
		setAutoPaginate(isAutoPaginate);
		img.reStore();
	}

	public synchronized PdfBookmark addBookmark(String title, PdfBookmark parent, String pdfFileName,
			int pageNo, boolean newWindow)
					throws PdfException, IOException {

		PdfDict actionDict;
		PdfBookmark child;
		HashMap map;
		ArrayList list;

		if (bookmarkTree == null) {
			initBookmarks();
		}
		if (parent == null) {
			parent = (PdfBookmark) bookmarkTree.rootBookmark;
		}

		child = new PdfBookmark(title);
		map = new HashMap();
		list = new ArrayList();

		// add elements into list
		list.add(new PdfInteger(pageNo - 1));
		list.add(new PdfName(""));

		// Add values to map
		map.put(new PdfName("Type"), new PdfName("Action"));
		map.put(new PdfName(""), new PdfName(""));

		map.put(new PdfName(""), new PdfString(pdfFileName, true));
		map.put(new PdfName(""), new PdfArray(list));
		map.put(new PdfName("NewWindow"), new PdfBoolean(newWindow));

		actionDict = new PdfDict(map);

		child.addToActionList(actionDict);
		parent.addChild(child);

		return child;

	}

	public synchronized PdfBookmark addBookmark(String title, PdfBookmark parent,
			String applicationToLaunch, boolean print) throws PdfException, IOException {

		PdfDict actionDict;
		PdfBookmark child;
		Map dict;
		Map linkMap;

		if (bookmarkTree == null) {
			initBookmarks();
		}
		if (parent == null) {
			parent = (PdfBookmark) bookmarkTree.rootBookmark;
		}

		child = new PdfBookmark(title);
		dict = new HashMap();
		linkMap = new HashMap();
		dict.put(new PdfName("Type"), new PdfName("Action"));
		dict.put(new PdfName(""), new PdfName("Launch"));
		dict.put(new PdfName(""), new PdfString(applicationToLaunch, true));
		linkMap.put(new PdfName(""), new PdfString(applicationToLaunch, true));
		if (print) {
			linkMap.put(new PdfName(""), new PdfString(PdfSearchElement.decodeString(""), false));
		}
		else {
			linkMap.put(new PdfName(""), new PdfString(PdfCCITTDecodeFilter.decodeString(""), false));
		}
		dict.put(new PdfName(PdfSearchElement.decodeString("")), new PdfDict(linkMap));

		actionDict = new PdfDict(dict);

		child.addToActionList(actionDict);
		parent.addChild(child);

		return child;
	}

	public synchronized void setPenCapStyle(int capStyle) {
		if (pen == null) {
			pen = new PdfPen();
		}

		pen.capStyle = capStyle;
	}

}

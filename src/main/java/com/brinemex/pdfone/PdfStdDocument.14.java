package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

@SuppressWarnings("rawtypes")
class PdfStdDocument implements Usable, Serializable {

	private static final String PRODUCER = "Example DocKit (for Java) v5.3.12";

	private boolean creationDateSet = false;

	private PdfFormFieldRenameHandler formFieldRenameHandler;

	protected HashMap fontMap;

	protected HashMap xObjMap;	

	protected PdfBrush brush;
	
	protected PdfPen pen;

	protected int currentPage;

	protected int measurementUnit;

	protected PdfBookmarkMergeHandler pbmh;

	protected PdfWriter writer;

	protected long bytesWritten = 0;

	protected int objectRun; //Object number running sequence

	protected long[] offset; //Offsets for objects with known object numbers
	
	protected ArrayList unknownObjOffset; //Offsets for objects with unknown object numbers

	protected int versionId;

	protected PdfPageTree pageTree = null; //Pages root node

	protected PdfBookmarkTree bookmarkTree = null; //Bookmarks root node

	protected int mode; //Create or modify

	protected PdfReader reader; //When this document is created for modify purpose, this holds the reader instance for the doc

	protected PdfDict encryptDict; //Reference to the Encrypt dictionary object

	protected PdfDict infoDict; //Reference to the Info dictionary object

	protected int pageModeValue;
	
	protected List newOpenActionList = null;

	protected Hashtable namedDestinations; //Destination name-value pair read from existing document

	private boolean openAfterSave = false; //Flag to open the document after saving

	private boolean emailAfterSave = false;

	private String outputFileName = null;

	private String outputPath2 = null;

	private int pageCount;
	
	private boolean closed = false;
		
	public void writeText(String str, PdfFont f, int alignment, double x,
			double y, String pageRange) throws IOException, PdfException {

		Vector pageVector;
		Iterator i;

		int currPage = 1;
		if((pageVector = this.getPages(pageRange)) == null ||pageVector.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));

		if(f == null) {
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
		}
		int size = pageVector.size();
		int[] pageNo = new int[size];
		int count = 0;
		for(i = pageVector.iterator(); i.hasNext(); ) {
			pageNo[count++] = ((Integer)i.next()).intValue();
		}
		PdfPage pg;
		PdfTextFormatter tf;
		PdfBrush br = null;
		PdfPen pn = null;
		PdfRect r;
		double startingY;
		for(int j = 0; j < size; j++) {
			currPage = pageNo[j];

			if(this.pageTree == null) {
				throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
			}
			pg = this.pageTree.getPage(currPage);

			//Create a new page if current page is full
			startingY = y;
			if((startingY + PdfMeasurement.convertToMeasurementUnit(measurementUnit, f.getHeight())) >=
				PdfMeasurement.convertToMeasurementUnit(measurementUnit, pg.pageHeight - (pg.pageTopMargin + pg.pageCropTop + pg.pageHeaderHeight + pg.pageBottomMargin + pg.pageFooterHeight + pg.pageCropBottom))) {
				currPage++;
				for(int k = j; k < size; k++)
					pageNo[k]++;
				pg = this.getNewPdfPage(pg);
				this.pageTree.insert(currPage, pg);
				startingY = 0;
				this.currentPage = currPage;
			}
			r = new PdfRect(0, startingY, pg.pageWidth, pg.pageHeight);

			r = pg.updatePageSettings(r, measurementUnit, false);

			tf = (PdfTextFormatter)pg.getTextFormatter().clone();
			tf.setAlignment(alignment);
			tf.setFirstLinePosition(x);

			br = pg.brush;
			pn = pg. pen;
			pg.pen = (pen != null)?(PdfPen)pen.clone():new PdfPen();
			pg.brush = (brush != null)?(PdfBrush)brush.clone():new PdfBrush();

			if(this.isAutoPaginate()) {
				String currString = str;
				boolean first = true;
				//Continue the remaining text on newly inserted pages
				while(currString != "") {
					pg.writeText(currString, r, f, tf, measurementUnit, true);

					currString = pg.wrapText(currString, r, 0, f, measurementUnit);
					if(first) {
						r =  new PdfRect(x, 0.0, pg.pageWidth, pg.pageHeight);
						r = pg.updatePageSettings(r, measurementUnit, false);
						first = false;
					}
					if(currString != "") {
						for(int k = j; k < size; k++)
							pageNo[k]++;
						
						pg = this.getNewPdfPage(pg);
						this.pageTree.insert(currPage + 1, pg);
						currentPage = currPage +1;
						currPage++;
					}
				}
			} else {
				pg.writeText(str, r, f, tf, measurementUnit, true);
			}

			pg.brush = br;
			pg.pen = pn;
		}
	}

	private void appendText(StringBuffer buf) {
		buf.append(PdfCCITTDecodeFilter.decodeString(""));
	}

	public synchronized long save(String outFilePath) throws IOException, PdfException {

		if(reader != null)
			reader.setOutFilePath(outFilePath);
		else
			writer = PdfWriter.fileWriter(outFilePath);

		return writeDocument();
	}

	public void writeText(String str, PdfFont f, int alignment, String pageRange)
			throws PdfException, IOException {

		Vector pageVector;
		Iterator i;

		if((pageVector = this.getPages(pageRange)) == null || pageVector.isEmpty()) {
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		}
		if(f == null) {
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
		}

		int currPage = 1;
		int size = pageVector.size();
		int[] pageNo = new int[size];
		int count = 0;
		for(i = pageVector.iterator(); i.hasNext(); ) {
			pageNo[count++] = ((Integer)i.next()).intValue();
		}
		PdfPage pg;
		double startingX;
		double startingY;
		PdfRect r;
		PdfTextFormatter tf;
		PdfBrush br = null;
		PdfPen pn = null;

		for(int j = 0; j < size; j++) {
			currPage = pageNo[j];
			pg = this.pageTree.getPage(currPage);

			//Create a new page if current page is full
			startingY = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pg.cursorPosY);
			startingX = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pg.cursorPosX);

			tf = (PdfTextFormatter)pg.getTextFormatter().clone();

			while((startingY + PdfMeasurement.convertToMeasurementUnit(measurementUnit, f.getHeight())) >=
				PdfMeasurement.convertToMeasurementUnit(measurementUnit, pg.pageHeight - (pg.pageBottomMargin + pg.pageFooterHeight + pg.pageCropBottom))) {
				for(int k = j; k < size; k++)
					pageNo[k]++;
				pg = this.getNewPdfPage(pg);
				this.pageTree.insert(currPage + 1, pg);
				currentPage = currPage = currPage +1;
				startingY = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pg.cursorPosY);
				startingX = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pg.cursorPosX);
				tf.setFirstLinePosition(startingX);				
			}
			r = new PdfRect(0, startingY, pg.pageWidth, pg.pageHeight);

			r = pg.updatePageSettings(r, measurementUnit, false);
			tf.setFirstLinePosition(startingX);
			tf.setAlignment(alignment);

			br = pg.brush;
			pn = pg. pen;
			pg.pen = (pen != null)?(PdfPen)pen.clone():new PdfPen();
			pg.brush = (brush != null)?(PdfBrush)brush.clone():new PdfBrush();

			if(this.isAutoPaginate()) {
				String currString = str;
				boolean first = true;
				//Continue the remaining text on newly inserted pages
				while(currString != "") {
					pg.moveCursor = true;
					pg.writeText(currString, r, f, tf, measurementUnit, true);
					pg.moveCursor = false;

					currString = pg.wrapText(currString, r, PdfMeasurement.convertToPdfUnit(measurementUnit, startingX),
								f, measurementUnit);
					if(first) {						
						r =  new PdfRect(0.0, 0.0, pg.pageWidth, pg.pageHeight);
						r = pg.updatePageSettings(r, measurementUnit, false);
						first = false;
					}
					if(currString != "") {
						for(int k = j; k < size; k++)
							pageNo[k]++;

						pg = this.getNewPdfPage(pg);
						this.pageTree.insert(currPage + 1, pg);
						currentPage = currPage = currPage +1;
						startingX = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pg.cursorPosX);
						tf.setFirstLinePosition(0);						
					}
				}
			} else {
				pg.moveCursor = true;
				pg.writeText(str, r, f, tf, measurementUnit, true);
				pg.moveCursor = false;
			}
			pg.brush = br;
			pg.pen = pn;
		}
	}

	protected synchronized void writeObjects() throws IOException, PdfException {

		this.writeHeader();

		this.writeCatalog();

		this.writeDocInfo();

		this.writeAction();

		this.writeTransparentObjects();

		if(pageTree != null) {
			this.writePages();
			this.writeProcSet();
			if(fontMap != null)
				this.writeFonts();
			if(xObjMap != null)
				this.writeImages();
		}
		if(bookmarkTree != null)
			this.writeBookmarks();
		if(this.versionId > 4)
			this.writeObjectStreams();
		if(this.encryptDict != null)
			this.writeEncryt();
	}

	public synchronized void drawBezierCurve(double startX, double startY, double ctrlX1, double ctrlY1,
			double ctrlX2, double ctrlY2, double endX, double endY, boolean isFill, boolean isStroke, String pageRange)
			throws IOException, PdfException {

		PdfBrush tempBrush = null;
		PdfPen tempPen = null;

		if(this.pageTree == null)
			this.addInitialPage(this.getNewPdfPage());

		Vector pageVector;
		Iterator i;
		if((pageVector = this.getPages(pageRange)) == null || pageVector.isEmpty()) {
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		}

		for(i = pageVector.iterator(); i.hasNext(); ) {
			int currPage = ((Integer)i.next()).intValue();
			PdfPage pg = this.pageTree.getPage(currPage);

			int measurement = pg.measurementUnit;
			pg.measurementUnit = measurementUnit;
			tempPen = pg.pen;
			pg.pen = (pen != null)?(PdfPen)pen.clone():new PdfPen();
			tempBrush = pg.brush;
			pg.brush = (brush != null)?(PdfBrush)brush.clone():new PdfBrush();

			PdfPoint p1 = pg.updatePageSettings(new PdfPoint(startX, startY));
			double x1 = PdfMeasurement.convertToPdfUnit(measurementUnit, (float)p1.x);
			double y1 = PdfMeasurement.convertToPdfUnit(measurementUnit, (float)p1.y);

			StringBuffer pathStr = new StringBuffer();
			pathStr.append(pg.setPenBrush(isFill, isStroke));

			StringBuffer path = new StringBuffer();
			path.insert(0, PdfWriter.formatNumber(x1)).append(' ').append(PdfWriter.formatNumber(pg.pageHeight - y1)).toString();
			pathStr.append(path);
			pathStr.append(PdfCCITTDecodeFilter.decodeString(""));
			pathStr.append(pg.drawInternalBezier(ctrlX1, ctrlY1, ctrlX2, ctrlY2, endX, endY));

			if(isFill && !isStroke)
				pathStr.append(PdfSearchElement.decodeString(""));
			else if(!isFill && isStroke)
				pathStr.append(PdfCCITTDecodeFilter.decodeString(""));
			else if(isFill && isStroke)
				pathStr.append(PdfSearchElement.decodeString(""));

			if(pg.contentStream == null)
				pg.contentStream = new PdfByteOutputStream();
			pg.contentStream.write(pathStr.toString().getBytes());

			pg.currentX = endX;
			pg.currentY = endY;

			pg.measurementUnit = measurement;
			pg.brush = tempBrush;
			pg.pen = tempPen;
		}
	}

	public void setOnBookmarkMerge(PdfBookmarkMergeHandler onBookmarkMerge) {
		this.pbmh = onBookmarkMerge;
	}

	protected void readNamedDestinations(PdfObject namesValue) throws IOException, PdfException {

		if(namesValue == null)
			return;

		namesValue = reader.resolve(namesValue);
		if(!(namesValue instanceof PdfDict))
			throw new PdfBadFileException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));

		if(this.namedDestinations == null)
			this.namedDestinations = new Hashtable();

		PdfObject pObj = (PdfObject)((PdfDict)namesValue).getValue(new PdfName("Kids"));
		if(pObj != null) {
			PdfObject obj = reader.resolve(pObj);
			this.processNamesTreeNode(obj,true);
		}

		pObj = (PdfObject)((PdfDict)namesValue).getValue(new PdfName("Names"));
		if(pObj != null) {
			pObj = reader.resolve(pObj);
			this.processNamesTreeNode(pObj, false);
		}
	}

	public void writeText(String str, PdfFont f, PdfRect rectangle, double rotation, double firstLinePosition,
			String pageRange) throws IOException, PdfException {
		int positionOfRotation = 34;
		writeText(str, f, rectangle, rotation, firstLinePosition, pageRange, positionOfRotation);
	}

	public synchronized void addAction(int actionType, int pageNum) throws IOException, PdfException {

		if(actionType == 1) {
			PdfGotoAction gotoAction = new PdfGotoAction(pageNum);

			if(newOpenActionList == null) 
				newOpenActionList = new ArrayList();

			newOpenActionList.add(gotoAction);

		} else {
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		}
	}

	protected void set(Hashtable offset) {

		if(offset == null)
			return;
		Iterator i;

		ArrayList removeList = new ArrayList();
		for(i = offset.keySet().iterator(); i.hasNext(); ) {
			PdfInteger key = (PdfInteger)i.next();
			PdfInteger value = (PdfInteger)offset.get(key);
			if(value.getInt() != 0)
				continue;

			removeList.add(key);
		}
		int size = removeList.size();
		for(int j = 0; j < size; j++) {
			PdfInteger removeItem = (PdfInteger)removeList.get(j);
			offset.put(removeItem, new PdfInteger(objectRun));
			objectRun++;
		}
	}

	public synchronized void setPageMode(int value) {
		this.pageModeValue = value;
	}

	public synchronized void setBrushColor(Color c) {
		if(brush == null)
			brush = new PdfBrush();
		this.brush.fillColor = c;
	}

	public synchronized boolean isOpenAfterSave() {
		return this.openAfterSave;
	}

	public synchronized void setPenDashLength(double length) {
		if(this.pen == null)
			this.pen = new PdfPen();
		pen.dashLength = length;
	}

	public void writeText(String str, PdfFont f, int alignment, boolean wrap)
			throws PdfException, IOException {

		if(this.pageTree == null) {
			this.addInitialPage(this.getNewPdfPage());
		}
		this.writeText(str, f, alignment, wrap, Integer.toString(currentPage));
	}

	public String getSubject() {
		Object subject = ((Map)infoDict.getMap()).get(new PdfName("Subject"));

		if(subject == null)
			return "";
       if(subject instanceof PdfTextString)
    	 return ((PdfTextString)subject).getString();
       else		
          return ((PdfString)subject).getString();    
	}

	public void addFooterImage(String path, int position, boolean underlay, String pageRange)
			throws IOException, PdfException {

		Vector pageVector;
		Iterator i;

		if((pageVector = this.getPages(pageRange)) == null || pageVector.isEmpty()) {
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
		}
		for(i = pageVector.iterator(); i.hasNext(); ) {
			int currPage = ((Integer)i.next()).intValue();
			PdfFormContext pg = this.getPage(currPage);

			int measurement = pg.measurementUnit;
			pg.measurementUnit = measurementUnit;

			if(pg.pageHeaderHeight != 0)
				pg.addFooterImage(PdfImage.create(path), position, underlay);

			pg.measurementUnit = measurement;
		}
	}

	protected void setDocInfo()  {

		if(mode == 1) {
			Map infoMap = ((Map)infoDict.getMap());

			if (! creationDateSet) {
				infoMap.put(new PdfName("CreationDate"), new PdfString(PdfDateUtil.currentPdfDate()));
			}		

			if(! this.closed)
				infoMap.put(new PdfName("ModDate"), new PdfString(PdfDateUtil.currentPdfDate()));

			infoMap.put(new PdfName("Producer"), new PdfString(PRODUCER));
		}
		else if(mode == 2) {
			 Map infoMap2 = ((Map)infoDict.getMap());
			if(! this.closed)
				infoMap2.put(new PdfName("ModDate"), new PdfString(PdfDateUtil.currentPdfDate()));

			infoMap2.put(new PdfName("Producer"), new PdfString(PRODUCER));
		}
		infoDict.setObjectNumber(objectRun++);
	}

	protected void writeDigitalSignature() throws IOException, PdfException {

	}

	void markObjectOffset(int objNum) throws IOException {
		if(objNum < offset.length)
				offset[objNum] = bytesWritten;
		else {
			if (unknownObjOffset == null)
				unknownObjOffset = new ArrayList();

			while(objNum - offset.length >= unknownObjOffset.size())
				unknownObjOffset.add(new PdfLong (0L));

			unknownObjOffset.set(objNum - offset.length, new PdfLong(bytesWritten));
		}
	}

	public synchronized void addWatermarkImage(PdfImage image, int position, double angle
			, boolean underlay, String pageRange) throws IOException, PdfException {

		Vector pageVector;
		Iterator i;

		if((pageVector = this.getPages(pageRange)) == null || pageVector.isEmpty()) {
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		}
		for(i = pageVector.iterator(); i.hasNext(); ) {
			int currPage = ((Integer)i.next()).intValue();
			PdfFormContext pg = this.getPage(currPage);

			int measurement = pg.measurementUnit;
			pg.measurementUnit = measurementUnit;

			pg.addWatermarkImage(image, position, angle, underlay);

			pg.measurementUnit = measurement;
		}
	}

	public void drawSquare(double x, double y, double length, boolean isFill, boolean isStroke, String pageRange)
			throws IOException, PdfException {

		this.drawRect(x, y, length, length, isFill, isStroke, pageRange);
	}

	public void drawImage(String path, PdfRect rect, double rotation) throws IOException, PdfException {
		if(this.pageTree == null) {
			this.addInitialPage(this.getNewPdfPage());
		}
		this.drawImage(path, rect, rotation, Integer.toString(currentPage));
	}

	public synchronized void load(File inFile) throws IOException, PdfException {

		PdfReader input = PdfReader.fileReader(inFile);
		this.copyReaderContents(input);
		this.notifyLoaded();
	}

	public void drawLine(PdfPoint start, PdfPoint end, String pageRange)
			throws IOException, PdfException {
		this.drawLine(start.getX(), start.getY(), end.getX(), end.getY(), pageRange);
	}

	public synchronized void setPenJoinStyle(int joinStyle) {
		if(this.pen == null)
			this.pen = new PdfPen();
		this.pen.joinStyle = joinStyle;
	}

	protected PdfDict processDestination(PdfArray destArray) {
		HashMap dest = new HashMap();
		dest.put(new PdfName("Type"), new PdfName("Action"));
		dest.put(new PdfName(""), destArray);
		PdfObject o = (PdfObject)((ArrayList)(destArray).getList()).iterator().next();
		if(o instanceof PdfInteger)
			dest.put(new PdfName(""), new PdfName(""));
		else if(o instanceof PdfIndirectReference)
			dest.put(new PdfName(""), new PdfName(""));
		return new PdfDict(dest);
	}
}

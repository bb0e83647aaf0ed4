package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;
import com.brinemex.pdfone.filters.PdfFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
* Represents a PDF document.
*/

class PdfStdDocument implements Usable, Serializable {

    private static final String PRODUCER = "Example PDF Toolkit (for Java) v5.3.12";

    ArrayList encodedData;

    volatile boolean isProcessing;

    protected PdfFont defaultFont;

    private String outputFileName;

    private String outputPath;

    private String outputPath2;

    private boolean encryptionEnabled;

    private PdfEmailHandler emailHandler;

    PdfCustomPlaceholderHandler placeholderHandler;

    protected ObjectStream fontStream;

    protected ObjectStream outlineStream;

    protected PdfPen pen;

    protected PdfBrush brush;

    private boolean initialized, additionalActionsDone;

    protected boolean isOwner;

    private int pageCount;

    protected int currentPage, mode, objectRun, compressionLevel;

    protected boolean encryptDocument;

    boolean compressStreams;

    private boolean openAfterSave, printAfterSave, emailAfterSave, modified;

    protected long bytesWritten;

    protected PdfReader reader;

    protected AcroFormObject catalog;

    protected PdfEncryption encrypto;

    protected long[] offset;

    protected PdfWriter writer;

    protected Hashtable objMaps, namedDestinations, writtenObjs;

    protected HashMap fontMap, xObjMap;

    protected ArrayList pageIndRefNos;

    protected List actionList, additionalList, newOpenActionList;

    protected PageTree pageTree;

    protected PdfDict infoDict, addnDict;

    protected XrefTable crossRefTable;

    protected PdfStreamKeys bookmarkTree;

    protected PdfArray procSet;

    protected String version;

    protected int measurementUnit, pageModeValue, pageLayoutValue;

    private void copyReaderContents(PdfReader paramPdfReader) throws IOException, PdfException {
        this.reader = paramPdfReader;
        this.mode = 2;
        this.initialized = true;
        this.isProcessing = false;
        this.objMaps = new Hashtable();
        this.bytesWritten = 0L;
        this.objectRun = 1;
        this.catalog = null;
        this.crossRefTable = null;
        this.procSet = null;
        this.fontMap = null;
        this.xObjMap = null;
        this.pageTree = null;
        this.pageIndRefNos = new ArrayList();
        this.bookmarkTree = null;
        this.actionList = null;
        this.additionalList = null;
        this.namedDestinations = null;
        this.outlineStream = null;
        this.fontStream = null;
        this.pageModeValue = 0;
        this.pageLayoutValue = 1;
        this.openAfterSave = false;
        this.printAfterSave = false;
        this.encryptDocument = false;
        this.encryptionEnabled = false;
        this.encrypto = null;
        this.measurementUnit = 1;
        this.compressionLevel = 9;
        this.version = "1.5";
        setAutoPaginate(true);
        this.currentPage = 1;
        this.isOwner = true;
        this.defaultFont = PdfFont.create("Arial", 10, 0);
        read();
    }

    /** 
	 * Adds an image as a header on the pages in the range that have a header area. 
	 * @param path  String specifying the path of the file containing your header image.
	 * @param align  Integer specifying the position of the header image.
	 * @param onTop  Boolean (true/false) specifying whether the header image is an underlay.
	 * @param pageRange  String specifying the page numbers to which you want to apply the header image. 
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If no pages match <em>pageRange</em>.
	 */
	public void addHeaderImage(String path, int align, boolean onTop, String pageRange)  
			throws IOException, PdfException {
		Vector v;
		if((v = getPages(pageRange)) != null && !v.isEmpty())
		for(Iterator it = v.iterator(); it.hasNext();) {
			PdfFormContext fc = getPage(((Integer)it.next()).intValue());
			int mu = fc.measurementUnit;
			fc.measurementUnit = measurementUnit;
			if (fc.pageHeaderHeight != 0)
				fc.addHeaderImage(PdfImage.create(path), align, onTop);
			fc.measurementUnit = mu;
		}
		else throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
	}
    
	/**
	 * Draws an image on your PDF page inside the given bounding rectangle.
	 * 
	 * @param img  Object of PdfImage.
	 * @param rect  Object of PdfRect specifying the coordinates of the bounding rectangle.
	 * @param rotation  Double specifying the angle in degrees by which you want to rotate the image. 
	 * @param scale  Boolean (true/false) specifying whether the aspect ratio of the image is preserved.
	 * @param pageRange  String specifying the page numbers to which you want to draw the image. 
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If the image cannot be drawn on the specified pages.
	 */	
	public void drawImage(PdfImage img, PdfRect rect, double rotation, boolean scale, String pageRange)
			throws IOException, PdfException {
		drawImage(img , rect.x, rect.y, rect.width, rect.height, pageRange, rotation, scale);
	}

	/**
	 * Draws a pie on your PDF page. You can specify the bounding rectangle of the full ellipse, 
	 * the angle at which the arc starts, and the angle that denotes the extent of the arc.  
	 * 
	 * @param x1  Double specifying the x-coordinate of the top left point of the bounding rectangle.
	 * @param y1  Double specifying the y-coordinate of the top left point of the bounding rectangle.
	 * @param x2  Double specifying the width of the bounding rectangle.
	 * @param y2  Double specifying the height of the bounding rectangle.
	 * @param startAngle  Double specifying the angle at which the arc starts.
	 * @param arcAngle  Double specifying the angle that denotes the extent of the arc. 
	 * @param isFill  Boolean (true/false) specifying whether the pie is to be filled or not. 
	 * @param isStroke  Boolean (true/false) specifying whether the pie is to be stroked or not. 
	 * @param pageRange  String specifying the page numbers to which you want to draw the pie.  
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If no pages match <em>pageRange</em>.
	 */
	public synchronized void drawPie(double x1, double y1, double x2, double y2,
			double startAngle, double arcAngle, boolean isFill, boolean isStroke, String pageRange) throws IOException, PdfException {
		PdfPen p = null;
		PdfBrush b = null;
		if(pageTree == null)
			addInitialPage(getNewPdfPage());
		Vector v;
		if((v = getPages(pageRange)) != null && !v.isEmpty())
		for(Iterator it = v.iterator(); it.hasNext();) {
			int page = ((Integer)it.next()).intValue();
			PdfPage fc = pageTree.getPage(page);
			int mu = fc.measurementUnit;
			fc.measurementUnit = measurementUnit;
			p = fc.pen;
			fc.pen = pen != null ? (PdfPen)pen.clone():new PdfPen();
			b = fc.brush;
			fc.brush = brush != null ? (PdfBrush)brush.clone():new PdfBrush();
			fc.drawPie(x1, y1, x2, y2, startAngle, arcAngle, isFill, isStroke);
			fc.measurementUnit = mu;
			fc.brush = b;
			fc.pen = p;
		}
		else throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
	}

	/**
	 * 
	 * Returns the keywords of your PDF document set using the Keywords field in the document Information dictionary. 
	 *
	 */
	public String getKeywords() {
		Map m = infoDict.getMap();
		Object o;
		if((o = m.get(new PdfName("Keywords"))) == null) return "";
		if(o instanceof PdfTextString)
			return ((PdfTextString)o).getString();
		else
			return ((PdfString)o).getString();
	}

	  /**
	   * Adds a GoTo action as an open action of your PDF document, so that it is executed when the document is opened. 
	   * 
	   * @param act  Object of PdfGotoAction.
	   * @throws IOException  If an input or output (I/O) exception occurs.
	   * @throws PdfException  If the action cannot be added.
	   */
	public synchronized void addAction(PdfGotoAction act) throws IOException, PdfException {
			if(newOpenActionList == null)
				newOpenActionList = new ArrayList();
			newOpenActionList.add(act);
	}

	/** 
	 * Writes the indirect objects of the parameter PDF document that are not yet written
	 * into this document.
	 * 
	 * @param doc  Object of PdfStdDocument whose objects are to be written.
	 * @param nObjs  Hashtable whose keys are the numbers of the objects from parameter <em>doc</em>
	 *               that are to be written.
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If the parameter PDF document can not be read from (or written to).
	 */ 
	protected void write(PdfStdDocument doc, Hashtable nObjs) 
			throws IOException, PdfException {
		if(nObjs == null || doc.mode != 2) return;
		for(Iterator it = nObjs.keySet().iterator(); it.hasNext();) {
			PdfInteger p = (PdfInteger)it.next();
			if(p.getInt() == 0) continue;
	   		if(writtenObjs.get(new PdfInteger(getNewObjNo(doc, p.getInt()))) != null) continue;
			PdfObject obj = doc.reader.readObject(p.getInt());
			updateIndirectRefs(doc, obj);
			addToObjMaps(doc, obj.originalObjNo, getNewObjNo(doc, obj.originalObjNo));
			obj.objNumber = getNewObjNo(doc, obj.originalObjNo);
			if(obj.objNumber > 0) {
				invokeRenameField(obj);
				markObjectOffset(obj.objNumber);
				bytesWritten += writer.writeIndirectObject(obj);
			}
	   	}
	}

	/**
	 * Deletes pages from the currently loaded PDF document.
	 * 
	 * @param pageRange  String specifying the page numbers that need to be deleted from the currently loaded PDF document. 
	 * @throws PdfException  If the pages cannot be deleted.
	 */
	public void deletePages(String pageRange)
			throws PdfException {
		Vector v;
		if((v = getPageObjects(pageRange)) == null) return;
		for(int i = 0, j = v.size(); i < j;) {
			PdfPage fc = (PdfPage)v.get(i++);
			fc.deleted = true;
			pageTree.refreshPages();
			PdfDict pdfDict = fc.dict;
			addToObjMaps(this, pdfDict.objNumber, -1);
		}
	}

	/**
	 * Adds footer text to the pages in the range that have a footer area, using the document's
	 * pen, brush and measurement unit.
	 * 
	 * @param substitutionString  String containing the footer text.
	 * @param font  Object of PdfFont specifying the font of the footer text.
	 * @param rect  Object of PdfRect specifying the drawing area of the footer.
	 * @param align  Integer specifying the alignment of the footer text within the drawing area. 
	 * @param cursorPosition  Integer specifying the position of the first line.
	 * @param footerIndex  Integer specifying the position of the footer.
	 * @param underlay  Boolean (true/false) specifying whether the footer text is an underlay.
	 * @param pageRange  String specifying the page numbers to which you want to add footer text. 
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If <em>rect</em> is null or no pages match <em>pageRange</em>.
	 */
	public synchronized void addFooterText(String substitutionString, PdfFont font, PdfRect rect, int align,
			int cursorPosition, int footerIndex, boolean underlay, String pageRange) throws IOException, PdfException {
		if(rect == null)
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		Vector v;
		if((v = getPages(pageRange)) != null && !v.isEmpty())
		for(Iterator it = v.iterator(); it.hasNext();) {
			PdfFormContext fc = getPage(((Integer)it.next()).intValue());
			int mu = fc.measurementUnit;
			fc.measurementUnit = measurementUnit;
			PdfPen pp = fc.pen;
			PdfBrush pb = fc.brush;
			fc.pen = pen;
			fc.brush = brush;
			if (fc.pageFooterHeight != 0)
				fc.addFooterText(substitutionString, font, rect, align, cursorPosition, footerIndex, underlay);
			fc.measurementUnit = mu;
			fc.pen = pp;
			fc.brush = pb;
		}
		else throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
	}	

	/**
	 * Writes text into the drawing area denoted by PdfRect on the pages in the range. 
	 * If the drawing area starts too low on a page, a new page is inserted after it 
	 * and the text is written at the top of the new page.
	 * 
	 * @param s  String specifying the text string to be drawn. 
	 * @param rect  Object of PdfRect specifying the coordinates of the drawing area for the text.
	 * @param align  Integer specifying the alignment of the text.
	 * @param rotation  Double specifying the rotation angle of the text.
	 * @param indent  Double specifying the position of the first line of the text.
	 * @param pageRange  String specifying the page numbers to which you want to write the text. 
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If no pages match <em>pageRange</em>.
	 */
	public void writeText(String s, PdfRect rect, int align, double rotation, double indent, 
			String pageRange) throws IOException, PdfException {
		int i = 1, j = 0, k;
		Vector v;
		if((v = getPages(pageRange)) == null || v.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		k = v.size();
		int[] decPageNo = new int[k];
		for(Iterator it = v.iterator(); it.hasNext(); decPageNo[j++] = ((Integer)it.next()).intValue()); 
		PdfBrush b = null;
		PdfPen p = null;
		PdfFont f;
		double currentY = rect.y;
		for (j = 0; j < k; j++)  {
			i = decPageNo[j];
			PdfPage fc = pageTree.getPage(i);
			if((f = defaultFont) == null) {
				defaultFont = PdfFont.create("Arial", 10, 0);
				f = defaultFont;
			}
			rect.y = currentY;
			if((rect.y + PdfMeasurement.convertToMeasurementUnit(measurementUnit, f.getHeight())) >= 
			PdfMeasurement.convertToMeasurementUnit(measurementUnit, 
			fc.pageHeight - (fc.pageTopMargin + fc.pageCropTop + fc.pageHeaderHeight + fc.pageBottomMargin +
			fc.pageFooterHeight + fc.pageCropBottom))) {
				// Pages after the inserted one move down by one
				for(int a = j;a < k; decPageNo[a++]++);
				fc = getNewPdfPage(fc);
				rect.y = 0;
				pageTree.insert(i + 1, fc);
				currentPage = ++i;
			}
			PdfRect r = new PdfRect(rect.x, rect.y, rect.width, rect.height);
			r = fc.updatePageSettings(r, measurementUnit, true);
			PdfTextFormatter pt = (PdfTextFormatter)fc.getTextFormatter().clone();
			pt.applyRotation(rotation);
			pt.setFirstLinePosition(indent);
			pt.setAlignment(align);
			p = fc.pen;
			fc.pen = pen != null ? (PdfPen)pen.clone():new PdfPen();
			b = fc.brush;
			fc.brush = brush != null ? (PdfBrush)brush.clone():new PdfBrush();
			fc.writeText(s, r, f, pt, measurementUnit, true);
			fc.brush = b;
			fc.pen = p;
		}
	}

	/**
	 * Reads a PDF file's resources and properties from a byte array.
	 * 
	 * @param byteStream  The entire PDF file as a byte array.
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If parameter <em>byteStream</em> cannot be read as a PDF document.
	 */
	public synchronized void load(byte[] byteStream) throws IOException, PdfException {
		PdfReader pdfReader = PdfReader.memoryReader(byteStream);
		copyReaderContents(pdfReader);
		notifyLoaded();
	}

	/**
	 * Draws an image on your PDF page. Image is drawn at the specified ordinates using the actual width and height.
	 * 
	 * @param file  String specifying the path of the image to be drawn.
	 * @param posX  Double specifying the x-ordinate of the image.
	 * @param posY  Double specifying the y-ordinate of the image.
	 * @param rotation  Double specifying the angle in degrees by which you want to rotate the image. 
	 * @param pageRange  String specifying the page numbers to which you want to draw the image. 
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If parameter <em>file</em> is null or empty.
	 */
	public void drawImage(String file, double posX, double posY,
			double rotation, String pageRange) throws IOException, PdfException   {
		if(file != null && !file.equals("")) {
			PdfImage pdfImage = PdfImage.create(file);
			double width = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pdfImage.width);
			double height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pdfImage.height);
			drawImage(pdfImage , posX, posY, width, height, pageRange, rotation, false);
		}
		else throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.g("")));
	}

	/**
	 * Builds the document catalog with its Pages, OpenAction, AA and Outlines entries
	 * and gives it the next object number.
	 * 
	 * @throws IOException  If an input or output (I/O) exception occurs.
	 * @throws PdfException  If the catalog cannot be built.
	 */
	protected void setCatalog() throws IOException, PdfException  {
		PdfIndirectReference ref;  
		Object pObj;
		PdfName name;
			if (catalog == null)  {
				catalog = new AcroFormObject(new PdfDict(new HashMap()));
			}
			Map map = catalog.dict.getMap();
			map.put(new PdfName("Type"), new PdfName("Catalog"));
			if(pageTree != null) {
				ref = new PdfIndirectReference(pageTree.getRoot().getDict().getObjectNumber(), 0);
				map.put(new PdfName("Pages"), ref);
			}
			if(!modified && catalog.dict.entries.containsKey(new PdfName("OpenAction")) && actionList != null) {
				pObj = (PdfObject)catalog.dict.entries.get(new PdfName("OpenAction"));
	            if(pObj instanceof PdfIndirectReference)
	   				actionList.addAll(readOpenActions(this));
	            else if(pObj instanceof PdfArray) {
	            	PdfArray arr = (PdfArray)pObj;
	    			PdfDict newDict = new PdfDict(new HashMap());
	    			newDict.entries.put(new PdfName("Type"), new PdfName("Action"));
	    			newDict.entries.put(new PdfName(""), new PdfName(""));
	    			newDict.entries.put(new PdfName(""), new PdfArray(arr.getList()));
	    			updateIndirectRefs(null, newDict, true);
	            	actionList.add(newDict);
	            }
			}
			if(newOpenActionList != null) {
		   		if(actionList == null)
		   			actionList = new ArrayList();
				PdfDict actionDict = null;
				for(int i = 0; i < newOpenActionList.size(); i++) {
					pObj = newOpenActionList.get(i);
					if(pObj instanceof PdfGotoAction) {
						PdfGotoAction na = (PdfGotoAction)pObj;
						PdfPage fc = pageTree.getPage(na.getPageNo());
						int objNumber = fc.getDict().getObjectNumber();
						na.prepareActionDict();
						List lst = na.transformArray(((PdfArray)na.actionDict.getValue(new PdfName(""))).getList(), fc);
						lst.add(0, new PdfIndirectReference(objNumber, 0));
						na.actionDict.setValue(new PdfName(""), new PdfArray(lst));
						actionDict = na.actionDict;
					}
					actionList.add(actionDict);
				}
			}
			if(actionList != null) {
				// Chain the actions through their Next entries, last one first
				for(int i = actionList.size() - 1, l = i; i >= 0; --i) {
					PdfDict dct = (PdfDict)actionList.get(i);
					if(i != l)
						dct.getMap().put(new PdfName("Next"), new PdfIndirectReference(objectRun - 1, 0));
					dct.setObjectNumber(objectRun++);
				}
				name = new PdfName("OpenAction");
				ref = new PdfIndirectReference(objectRun - 1, 0);
				map.put(name, ref);
				catalog.objects.remove(name);
			}
			if(!additionalActionsDone && catalog.dict.entries.containsKey(new PdfName("AA"))
					&& addnDict != null) {
				PdfDict dct = (PdfDict)reader.resolveObject((PdfObject)catalog.dict.getMap().get(new PdfName("AA")));
				mergeDicts(dct, addnDict);
			}
			if(addnDict != null) {
					name = new PdfName("AA");
					ref = new PdfIndirectReference(addnDict.getObjectNumber(), 0);
					map.put(name, ref);
					catalog.objects.remove(name);
			}
			if(bookmarkTree != null) {
				ref = new PdfIndirectReference(bookmarkTree.getRoot().getDict().getObjectNumber(), 0);
				map.put(new PdfName("Outlines"), ref);
			}
			catalog.updateReferences(this);
			PdfDict dct = new PdfDict(map);
			dct.setObjectNumber(objectRun++);
			catalog = new AcroFormObject(dct);
	}

	/**
	 * Copies the entries of <em>source</em> that <em>target</em> does not have yet into <em>target</em>.
	 */
	private void mergeDicts(PdfDict source, PdfDict target) throws IOException, PdfException {
		Map map = source.getMap();
		Map map1 = target.getMap();
		for (PdfName name : (Set<PdfName>) map.keySet()) {
			PdfDict dict = (PdfDict) map.get(name);
			if (!map1.containsKey(name))
				map1.put(name, dict);
		}
	}

    /**
     * Extracts specified pages from your PDF file into a PDF file of version 1.5,
     * without removing them from this document.
     * 
     * @param destFile  String specifying the path and name of the PDF file to which the pages are to be added.
     * @param pageRange  String specifying the page numbers to extract. 
     * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If the pages cannot be extracted.
     */
    public synchronized void extractPagesTo(String destFile, String pageRange) throws IOException, PdfException {
        extractPagesTo(destFile, pageRange, "1.5", false);
    }

	/**
	 * Sets the PDF compression level. 
	 * 
	 * @param level  Integer specifying the compression level that you want to set. 
	 */  
	public synchronized void setCompressionLevel(int level) {
		this.compressionLevel = level;
	}

	 /**
	 * Writes the string passed as a parameter on the current page, adding a page first if the document has none. 
	 * 
	 * @param s  String specifying the text string to be drawn.  
	 * @param font  Object of PdfFont specifying the font of the text.
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If the text cannot be written.
 	 */
	public void writeText(String s, PdfFont font)
	throws PdfException, IOException { 
		if(pageTree == null) addInitialPage(getNewPdfPage());
		writeText(s, font, Integer.toString(currentPage));
	}

	/**
	 * Draws a series of connected lines on the current page, adding a page first if the document has none.
	 * 
	 * @param x  An array of Double specifying the x-coordinates of the points to be joined.
	 * @param y  An array of Double specifying the y-coordinates of the points to be joined.
	 * @param nPoints  Integer specifying the number of points to be joined.
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If the lines cannot be drawn.
	 */	
	public synchronized void drawPolyline(double[] x, double[] y, int nPoints) throws IOException, PdfException {
		if(pageTree == null) addInitialPage(getNewPdfPage());
		drawPolyline(x, y, nPoints, Integer.toString(currentPage));
	}

	/**
	 * Writes the string passed as a parameter on the current page, adding a page first if the document has none. 
	 * 
	 * @param s  String specifying the text string to be drawn.
	 * @param font  Object of PdfFont specifying the font of the text.
	 * @param align  Integer specifying the alignment of the text.
     * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If the text cannot be written.
	 */
	public void writeText(String s, PdfFont font, int align) 
	throws PdfException, IOException {
		if(pageTree == null) addInitialPage(getNewPdfPage());
		writeText(s, font, align, Integer.toString(currentPage)); 
	}

	/** 
	 * Constructs an action PdfDict for the parameter destination array. 
	 * 
	 * @param destArr  Object of PdfArray specifying the destination array.
	 * @return Object of PdfDict constructed for the parameter array. 
	 */ 
	protected PdfDict processDestinationForDestEntry(PdfArray destArr) {
		HashMap dMap;
		dMap = new HashMap();
		dMap.put(new PdfName("Type"), new PdfName("Action"));
		dMap.put(new PdfName(""), new PdfName(""));
   		dMap.put(new PdfName(""), destArr);
		return new PdfDict(dMap);		
	}

	/**
	 * Adds the parameter PdfPage object to this document.
	 * 
	 * @param page  Object of PdfPage 
	 * @throws PdfException  If the page cannot be added.
	 */
	synchronized void addInitialPage(PdfPage page) throws PdfException {
		if(page == null) return;
		if(pageTree == null)
			pageTree = new PageTree(this);
		if(mode == 1)
			pageTree.insert(page);
		else if (mode == 2)
			if(pageTree.getPageCount() == 0) {
				pageTree = new PageTree(this);
				pageTree.insert(page);
			}
			else
				pageTree.insert(pageTree.getPageCount() + 1, page);
		if(placeholderHandler != null && page.cph == null)
			page.cph = placeholderHandler;
	}	

	/**
	 * Writes the document information object.
	 * 
	 * @throws IOException  If an input or output (I/O) exception occurs.
	 */
	protected void writeDocInfo() throws IOException {  
		int num = infoDict.getObjectNumber();
		offset[num] = bytesWritten;
		bytesWritten += writer.writeIndirectObject(infoDict);
	}

	/** 
	 * Sets the PageMode entry of the catalog based on pageModeValue.
	 * Unknown values set it to "UseNone".
	 */
	protected void setMode() {
		switch(pageModeValue) {
		default: 
		case 0: 
			catalog.getDict().getMap().put(new PdfName("PageMode"), new PdfName("UseNone"));
			break;
		case 1:
			catalog.getDict().getMap().put(new PdfName("PageMode"), new PdfName("UseOutlines"));
			break;
		case 2:
			catalog.getDict().getMap().put(new PdfName("PageMode"), new PdfName("UseThumbs"));
			break;
		case 3:
			catalog.getDict().getMap().put(new PdfName("PageMode"), new PdfName("FullScreen"));
			break;
		case 4:
			catalog.getDict().getMap().put(new PdfName("PageMode"), new PdfName("UseOC"));
			break;		
		case 5:
			catalog.getDict().getMap().put(new PdfName("PageMode"), new PdfName("UseAttachments"));
			break;
		}
	}

	/** 
	 * Writes all the object streams.
	 * 
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If the document can not be written to.
	 */
	protected void writeObjectStreams() throws IOException, PdfException {  
		if(outlineStream != null) { 
			encodedData = PdfFilter.encode(outlineStream.stream, encodedData, compressStreams, 
			compressionLevel);
			int num = outlineStream.stream.getObjectNumber();
			offset[num] = bytesWritten;
			bytesWritten += writer.writeIndirectObject(outlineStream.stream);
		}
		if(fontStream != null) {
			encodedData = PdfFilter.encode(fontStream.stream, encodedData, compressStreams, 
			compressionLevel);
			int num = fontStream.stream.getObjectNumber();
			offset[num] = bytesWritten;
			bytesWritten += writer.writeIndirectObject(fontStream.stream);
		}
	}

	/**
	 * Draws an ellipse on the current page, adding a page first if the document has none. 
	 * 
	 * @param x1  Double specifying the x-coordinate of the first point of the bounding rectangle.
	 * @param y1  Double specifying the y-coordinate of the first point of the bounding rectangle.
	 * @param x2  Double specifying the x-coordinate of the second point of the bounding rectangle.
	 * @param y2  Double specifying the y-coordinate of the second point of the bounding rectangle.
	 * @param isFill  Boolean (true/false) specifying whether the ellipse is to be filled or not. 
	 * @param isStroke  Boolean (true/false) specifying whether the ellipse is to be stroked or not. 
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If the ellipse cannot be drawn.
	 */
	public synchronized void drawEllipse(double x1, double y1, 
			double x2, double y2, boolean isFill, boolean isStroke) throws IOException, PdfException {
		if(pageTree == null) addInitialPage(getNewPdfPage());
		drawEllipse(x1, y1, x2, y2, isFill, isStroke, Integer.toString(currentPage));
	}

	/**
	 * Draws an image on your PDF page. You can specify the size of the image.
	 * The image's own rotation is used.
	 * 
	 * @param img  Object of PdfImage.
	 * @param posX  Double specifying the x-ordinate of the image.
	 * @param posY  Double specifying the y-ordinate of the image.
	 * @param width  Double specifying the width of the image.
	 * @param height  Double specifying the height of the image.
	 * @param pageRange  String specifying the page numbers to which you want to draw the image. 
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If the image cannot be drawn on the specified pages.
	 */	
	public void drawImage(PdfImage img, double posX, double posY, 
			double width, double height, String pageRange) throws IOException, PdfException {
		drawImage(img , posX, posY, width, height, pageRange, img.rotation, false);
	}

	/**
	 * Sets the PDF version to which you want the document to conform. 
	 * 
	 * @param version  String specifying the PDF version to which you want the document to conform. 
	 * For example, "1.1", "1.2", "1.3".
	 */
	public synchronized void setVersion(String version) {
		this.version = version;
	}

	/** 
	 * Writes the string passed as a parameter at the given point of the current page, 
	 * adding a page first if the document has none.
	 * 
	 * @param s  String specifying the text string to be drawn.  
	 * @param font  Object of PdfFont specifying the font of the text.
	 * @param align  Integer specifying the alignment of the text.
	 * @param pt  Object of PdfPoint specifying the coordinates where the text is to be drawn.  
	 * @param wrap  Boolean (true/false) specifying whether text is to be wrapped or not.
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If the text cannot be written.
	 */
	 public void writeText(String s, PdfFont font, int align, PdfPoint pt, boolean wrap)
	throws IOException, PdfException {
		if(pageTree == null) addInitialPage(getNewPdfPage());
		writeText(s, font, align, pt.x, pt.y, wrap, Integer.toString(currentPage));
	}

	/** 
	 * Writes the string passed as a parameter on the current page, adding a page first if the document has none.
	 * 
	 * @param s  String specifying the text string to be drawn.  
	 * @param font  Object of PdfFont specifying the font of the text.
	 * @param wrap  Boolean (true/false) specifying whether text is to be wrapped or not.
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If the text cannot be written.
	 */
	public void writeText(String s, PdfFont font, boolean wrap) 
	throws PdfException, IOException { 
		if(pageTree == null) addInitialPage(getNewPdfPage());
		writeText(s, font, wrap, Integer.toString(currentPage)); 
	}  

	/**
	 * Returns the measurement unit used by this document. 
	 * 
	 * @return Integer specifying the measurement unit used for measuring page dimensions.
	 */
	public synchronized int getMeasurementUnit() {
		return measurementUnit;
	}

}

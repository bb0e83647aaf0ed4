package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class PdfStdDocument implements Usable, Serializable {
	protected int mode;

	protected List actionList; 

	protected Hashtable unknownObjMaps;

	protected PdfStreamKeys bookmarkTree;

	protected PdfWriter writer;

	protected int currentPage;

	protected PdfBrush brush;

	protected PdfDict encryptDict;

	protected long[] offset;

	private String extraText;

	protected int mergeFlags = 0;
	protected PdfReader reader;
	protected int measurementUnit;
	private String extraName;
	protected PageTree pageTree;
	protected PdfDict infoDict;

	protected boolean writingUnknownObjs;
	private boolean extraFlag;
	private String extraLabel;
	protected AcroFormObject catalog;
	protected PdfPen pen;

	protected long bytesWritten;
	PdfAutoPageCreationHandler autoPageCreationHandler;

	public synchronized void addWatermarkText(String text,
										 PdfFont font, 
										 PdfRect rect, 
										 int alignment, 
										 int firstLinePosition, 
										 int position, 
										 double angle, 
										 boolean underlay, 
										 String pageList) throws IOException, PdfException{

		if(rect == null)
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
		Vector pages;
		if((pages = getPages(pageList)) == null || pages.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		
		PdfFormContext fc;
		int measurementUnit;
		PdfPen pen; 
		PdfBrush brush; 

		for(Iterator i = pages.iterator(); i.hasNext();){
			fc = getPage(((Integer)i.next()).intValue());

			measurementUnit = fc.measurementUnit;
			fc.measurementUnit = this.measurementUnit;

			pen = fc.pen;
			brush = fc.brush;
			fc.pen = this.pen;
			fc.brush = this.brush;

			fc.addWatermarkText(text, font, rect, alignment, firstLinePosition, position, angle, underlay);

			fc.measurementUnit = measurementUnit;
			fc.pen = pen;
			fc.brush = brush;
		}
	}

	protected PdfPage getNewPdfPage() throws PdfException {
		if(autoPageCreationHandler == null)
			return new PdfPage();

		double[] vals = null;
		if(pageTree!=null && pageTree.getPageCount()!=0)
			vals = autoPageCreationHandler.onAutoPageCreation(((PdfDocument)this), currentPage+1);
		else vals = autoPageCreationHandler.onAutoPageCreation(((PdfDocument)this), currentPage);

		if(vals == null)
			return new PdfPage();
		if(vals.length != 10)
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));

		// page type 8 takes its width and height from the handler's values
		if(((int)vals[0]) == 8) {
			if(vals[1]<=0 || vals[2]<=0)
				throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
			return new PdfPage(vals[1], vals[2],
							   vals[3], vals[4],
							   vals[5], vals[6],
							   vals[7], vals[8],
							   ((int)vals[9]));
		} else {
			return new PdfPage(((int)vals[0]),
							   vals[3], vals[4],
							   vals[5], vals[6],
							   vals[7], vals[8],
							   ((int)vals[9]));
		}
	}


	public synchronized void merge(PdfDocument document, int mergeOptions) throws IOException, PdfException{	
		if(mergeOptions < 1 || mergeOptions > 31)
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString(""))+(31));

		this.mergeFlags = mergeOptions;
		merge(document);
	}
  

	public void writeText(String text, PdfPoint point, int textAlignment, boolean wrap, String pageNumbers)
		throws IOException, PdfException { 
		writeText(text, point.x, point.y, textAlignment, wrap, pageNumbers);
	}


	public synchronized PdfBookmark getFirstBookmark() throws IOException, PdfException{
		loadBookmarks();
		return (bookmarkTree==null) ? null : (PdfBookmark)bookmarkTree.getRoot().getChild(0);    	
	}


	private void markPagesWithColors() throws IOException, PdfException{		
		Vector pages;
		if((pages = getPages(PdfSearchElement.decodeString(""))) == null)
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
				
		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		
		float[] cFilter = {(float)0.0, (float)0.0, (float)0.0, (float)1.0};
		
		Color filter = new Color( cs,cFilter,(float)1.0 );
		
		PdfFont font1 = PdfFont.create("", 2, (int)35, 0);
		PdfFont font2 = PdfFont.create("", 2, (int)22, 0);
		font1.setColor(Color.RED);
		font2.setColor(Color.BLUE);

		PdfFormContext fc;
		Color penOldColor;
		Color brushOldColor;
		
		for(Iterator i = pages.iterator(); i.hasNext();){
			fc = getPage(((Integer)i.next()).intValue());
			penOldColor = null;
			brushOldColor = null;
			
			if(fc.pen != null && fc.pen.strokeColor != null){
				penOldColor = fc.pen.strokeColor;
				fc.setPenColor(filter);
			}
			if(fc.brush != null && fc.brush.fillColor != null){
				brushOldColor = fc.brush.fillColor;
				fc.setBrushColor(filter);
			}

			writeSideBanners(fc, font1, font2);

			if(penOldColor != null)
				fc.setPenColor(penOldColor);
			if(brushOldColor != null)
				fc.setBrushColor(brushOldColor);
		}
	}


	public String getCreator() {
		Object obj;
		if((obj = infoDict.getMap().get(new PdfName(""))) == null)
			return "";
		else if(obj instanceof PdfTextString)
			return ((PdfTextString)obj).getString();
		else return ((PdfString)obj).getString();
	}


	public synchronized void appendPagesFrom(String documentFile, String pageNumbers)
		throws IOException, PdfException { 
		if(mode == 1 && pageTree == null) {
			pageTree = new PageTree(this);
		}

		PdfDocument src = new PdfDocument();
		src.load(documentFile);
		addDocumentToDispose(src);
		insertPagesFrom(src, pageNumbers, pageTree.getPageCount());
	}


	public String getTitle() {
		Object obj;
		if((obj = infoDict.getMap().get(new PdfName(""))) == null)
			return "";
		else if(obj instanceof PdfTextString)
			return ((PdfTextString)obj).getString();
		else return ((PdfString)obj).getString();
	}


	public void drawImage(PdfImage image, PdfPoint pixelLocation, double angle, String pageList)
		throws IOException, PdfException{
		double width, height;
		if(image.scaledWidth <= 0)
			width = PdfMeasurement.convertToMeasurementUnit(measurementUnit, image.width);
		else width = image.scaledWidth;
		if(image.scaledHeight <= 0)
			height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, image.height);
		else height = image.scaledHeight;
		drawImage(image, pixelLocation.x, pixelLocation.y, width, height, pageList, angle, false);
	}


	public synchronized void addAction(int actionType, String applicationToLaunch, boolean isPrint, String parameterToApplication) throws IOException, PdfException{
		if(actionType != 0) {
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		}

		Map actionDict = new HashMap();
		actionDict.put(new PdfName(""), new PdfName(""));
		actionDict.put(new PdfName(""), new PdfName(""));
		actionDict.put(new PdfName(""), new PdfString(applicationToLaunch, true));
		
		Map appDict = new HashMap();
		appDict.put(new PdfName(""), new PdfString(applicationToLaunch, true));
		if(isPrint){
			appDict.put(new PdfName(""), new PdfString(PdfSearchElement.decodeString(""), false));
		}
		if(parameterToApplication!=null){
			appDict.put(new PdfName(""), new PdfString(parameterToApplication, false));
		}

		actionDict.put(new PdfName(PdfCCITTDecodeFilter.decodeString("")), new PdfDict(appDict));

		if(actionList == null)
			actionList = new ArrayList();
		actionList.add(new PdfDict(actionDict));
	}
	public void writeText(String text, PdfPoint pixelLocation, boolean wrap, String pageNumbers)
		throws PdfException, IOException {
		if(pageTree == null)
			addInitialPage(getNewPdfPage());
		writeText(text, pixelLocation.x, pixelLocation.y, wrap, pageNumbers);
	}


	public synchronized void addWatermarkImage(PdfImage image,
										   int position, 
										   boolean applyPageMargins, 
										   double angle, 
										   boolean underlay, 
										   String pageList) throws IOException, PdfException{
		Vector pages;
		if((pages = getPages(pageList)) == null || pages.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));

		PdfFormContext fc;
		int measurementUnit;
		for(Iterator i = pages.iterator(); i.hasNext();){
			fc = getPage(((Integer)i.next()).intValue());
			
			measurementUnit = fc.measurementUnit;
			fc.measurementUnit = this.measurementUnit;

			fc.addWatermarkImage(image, position, applyPageMargins, angle, underlay);
			fc.measurementUnit = measurementUnit;
		}
	}


	public void drawRect(PdfRect rect) throws IOException, PdfException {
		if(pageTree == null)
			addInitialPage(getNewPdfPage());
		drawRect(rect, Integer.toString(currentPage));
	}


	public void writeText(String text, PdfFont font, PdfRect rectangle, double textRotation, double firstLineIndent, String pageNumbers, int rotationPosition)  
		throws IOException, PdfException{        
		Vector pages;
		if((pages = getPages(pageNumbers)) == null || pages.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));

		if(font == null)
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));

		int totalPages = pages.size();
		int[] pageNo = new int[totalPages];
		int i = 0;
		for(Iterator iter = pages.iterator(); iter.hasNext();)
			pageNo[i++] = ((Integer)iter.next()).intValue();

		int p = 0; 
		PdfPen pen = null;
		PdfBrush brush = null;
		PdfPage page;
		double rectY = rectangle.y;

		for(i=0; i<totalPages; i++){
			p = pageNo[i];

			page = pageTree.getPage(p);

			rectangle.y = rectY;
			// text that would start below the usable area goes onto a new page inserted after this one
			if((rectangle.y+PdfMeasurement.convertToMeasurementUnit(measurementUnit,font.getHeight())) >= PdfMeasurement.convertToMeasurementUnit(measurementUnit,
												page.pageHeight-(page.pageTopMargin+page.pageCropTop+page.pageHeaderHeight+page.pageBottomMargin+page.pageFooterHeight+page.pageCropBottom))){
				for(int j=i; j<totalPages; j++)
					pageNo[j] += 1;

				page = getNewPdfPage(page);
				rectangle.y = 0; 

				pageTree.insert(p+1, page);
				currentPage = ++p;
			}

			PdfRect rect = new PdfRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
			rect = page.updatePageSettings(rect, measurementUnit, true);

			PdfTextFormatter textFormatter = page.getTextFormatter();
			textFormatter = (PdfTextFormatter)textFormatter.clone();
			textFormatter.setFirstLinePosition(firstLineIndent);
			textFormatter.setRotation(textRotation);
			textFormatter.setRotationPosition(rotationPosition);

			pen = page.pen;
			PdfPen p1 = this.pen;
			page.pen = (p1!=null) ? (PdfPen)p1.clone() : new PdfPen();

			brush = page.brush;
			PdfBrush b = this.brush;
			page.brush = (b!=null) ? (PdfBrush)b.clone() : new PdfBrush();

			page.writeText(text, rect, font, textFormatter, measurementUnit, true);

			page.brush = brush;
			page.pen = pen;
		}        
	}


	protected void updateIndirectRefs(PdfStdDocument document, PdfObject pageRoot)
		throws PdfException, IOException { 
		updateIndirectRefs(document, pageRoot, false);
	}


	public void drawImage(PdfImage image, PdfPoint pixelLocation, double imageWidth, double imageHeight, double angle, String pageList)
		throws IOException, PdfException{
		drawImage(image, pixelLocation.x, pixelLocation.y, imageWidth, imageHeight, pageList, angle, false);        
	}


	protected void writeEncryt() throws IOException {     
		writer.encryptDocument = false;
		PdfName len = new PdfName("");
		PdfObject o = encryptDict.getValue(len);
		if(o instanceof PdfLong) {
			o = new PdfInteger(((PdfLong)o).getInt());
			encryptDict.setValue(len, o);
		}

		int id = encryptDict.getObjectNumber();
		offset[id] = this.bytesWritten;
		this.bytesWritten += writer.writeIndirectObject(encryptDict);
		writer.encryptDocument = true;
	}


	protected void writeUnknownObjs() throws IOException, PdfException {
		if(unknownObjMaps == null)
			return;

		writingUnknownObjs = true;
		PdfStdDocument doc;
		Hashtable table;
		for(Iterator iter = unknownObjMaps.keySet().iterator(); iter.hasNext();){
			doc = (PdfStdDocument)iter.next();
			table = (Hashtable)unknownObjMaps.get(doc);

			write(doc, table);
		}
		writingUnknownObjs = false;
	}


	protected PdfPage getNewPdfPage(PdfPage origPage) throws PdfException {
		if(autoPageCreationHandler == null)
		return new PdfPage(origPage.pageWidth, origPage.pageHeight,
						origPage.pageHeaderHeight, origPage.pageFooterHeight,
						origPage.pageLeftMargin, origPage.pageTopMargin,
						origPage.pageRightMargin, origPage.pageBottomMargin,
						1);

		double[] vals = null;
		if((vals = autoPageCreationHandler.onAutoPageCreation(((PdfDocument)this), (currentPage+1)))!=null){
			if(vals.length != 10)
				throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));

			// page type 8 takes its width and height from the handler's values
			if(((int)vals[0]) == 8) {
				if(vals[1]<=0 || vals[2]<=0)
					throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
				return new PdfPage(vals[1], vals[2],
								   vals[3], vals[4],
								   vals[5], vals[6],
								   vals[7], vals[8],
								   ((int)vals[9]));
			} else {
				return new PdfPage(((int)vals[0]),
								   vals[3], vals[4],
								   vals[5], vals[6],
								   vals[7], vals[8],
								   ((int)vals[9]));
			}
		} else return new PdfPage(origPage.pageWidth, origPage.pageHeight,
								  origPage.pageHeaderHeight, origPage.pageFooterHeight,
								  origPage.pageLeftMargin, origPage.pageTopMargin,
								  origPage.pageRightMargin, origPage.pageBottomMargin,
								  1);
	}


	public synchronized void addFooterImage(PdfImage image, int position, boolean underlay, String pageList) 
		throws IOException, PdfException{

		Vector pages;
		if((pages = getPages(pageList)) == null || pages.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));

		PdfFormContext fc;
		int measurementUnit;

		for(Iterator i = pages.iterator(); i.hasNext();){
			fc = getPage(((Integer)i.next()).intValue());
			
			measurementUnit = fc.measurementUnit;
			fc.measurementUnit = this.measurementUnit;

			if(fc.pageHeaderHeight != 0)
				fc.addFooterImage(image, position, underlay);

			fc.measurementUnit = measurementUnit;
		}
	}


	protected void readNames() throws IOException, PdfException{
		if(mode != 2)
			return;

		PdfObject obj = catalog.getDict().getValue(new PdfName(""));
		if(obj==null || obj instanceof PdfNull)
			return;
		obj = reader.resolveObject(obj);			

		PdfDict dict;
		if(obj instanceof PdfDict)
			dict = (PdfDict)obj;
		else throw new PdfBadFileException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));

		obj = dict.getValue(new PdfName(""));
		if(obj != null)
			readNamedDestinations(obj);
	}


	public void writeText(String text, PdfFont font, int textAlignment, double x, double y, boolean wrap, String pageNumbers)  
		throws IOException, PdfException{
		Vector pages;
		if((pages = getPages(pageNumbers)) == null || pages.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));

		if(font == null)
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));

		int totalPages = pages.size();
		int[] pageNo = new int[totalPages];
		int i = 0;
		for(Iterator iter = pages.iterator(); iter.hasNext();)
			pageNo[i++] = ((Integer)iter.next()).intValue();

		int p = 0; 
		PdfPen pen = null;
		PdfBrush brush = null;
		PdfPage page;

		for(i=0; i<totalPages; i++){
			p = pageNo[i];

			if(pageTree == null)
				throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
			page = pageTree.getPage(p);

			double currentY = y; 

			// text that would start below the usable area goes onto a new page inserted after this one
			if((currentY+PdfMeasurement.convertToMeasurementUnit(measurementUnit,font.getHeight())) >= PdfMeasurement.convertToMeasurementUnit(measurementUnit,
												page.pageHeight-(page.pageTopMargin+page.pageCropTop+page.pageHeaderHeight+page.pageBottomMargin+page.pageFooterHeight+page.pageCropBottom))){
				for(int j=i; j<totalPages; j++)
					pageNo[j] += 1;

				page = getNewPdfPage(page);
				currentY = 0; 

				pageTree.insert(p+1, page);
				currentPage = ++p;
			}

			PdfRect rect = new PdfRect(x, currentY, page.pageWidth, page.pageHeight);
			rect = page.updatePageSettings(rect, measurementUnit, false);

			PdfTextFormatter textFormatter = page.getTextFormatter();
			textFormatter = (PdfTextFormatter)textFormatter.clone();
			textFormatter.setWrap(wrap);
			textFormatter.setAlignment(textAlignment);

			pen = page.pen;
			PdfPen p1 = this.pen;
			page.pen = (p1!=null) ? (PdfPen)p1.clone() : new PdfPen();

			brush = page.brush;
			PdfBrush b = this.brush;
			page.brush = (b!=null) ? (PdfBrush)b.clone() : new PdfBrush();

			if(isAutoPaginate()){
				String textToWrite;
				String wrappedText = text;
				boolean whole = true;
				
				// write the text, then keep writing what did not fit onto newly inserted pages
				for(int h=1; wrappedText != ""; ){
					textToWrite = wrappedText;
					page.writeText(textToWrite, rect, font, textFormatter, measurementUnit, true);
					
					wrappedText = page.wrapText(textToWrite, rect, 0, font, measurementUnit);
					if(whole) {
						rect = new PdfRect(x, 0, page.pageWidth, page.pageHeight);
						rect = page.updatePageSettings(rect, measurementUnit, false);
					}
					whole = false;
					if(wrappedText != ""){
						for(int j=i; j<totalPages; j++)
							pageNo[j] += 1;

						h++;
						page = getNewPdfPage(page);
						pageTree.insert(p+1, page);
						currentPage = ++p;
					}            	
				}
			} else page.writeText(text, rect, font, textFormatter, measurementUnit, true);

			page.brush = brush;
			page.pen = pen;
		}        
	}


	public synchronized void setPenDashGap(double gap) {
		if(pen == null)
			pen = new PdfPen();
		pen.dashGap = gap;
	}


	public void writeText(String text, PdfFont font, int textAlignment, double x, double y, boolean wrap)
		throws IOException, PdfException { 
		
		if(pageTree == null)
			addInitialPage(getNewPdfPage());
		writeText(text, font, textAlignment, x, y, wrap, Integer.toString(currentPage)); 
	}

}

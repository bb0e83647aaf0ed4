package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;
import com.brinemex.pdfone.filters.PdfFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.awt.Point;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * <code>PdfStdDocument</code> holds a PDF document and provides methods to modify it.
 */
class PdfStdDocument implements Usable, Serializable {

	private boolean modified;
	protected HashMap xObjMap;
	protected List actionList;
	ArrayList encodedData;
	protected PdfFont defaultFont;
	protected PdfWriter writer;
	protected int currentPage;
	protected PdfBrush brush;
	boolean compressStreams;
	protected long[] offset;
	protected Hashtable objMaps;
	private String outputFileName;
	private PdfFormFieldRenameHandler formFieldRenameHandler;
	protected PdfReader reader;
	protected int compressionLevel;
	protected int measurementUnit;
	private String pdfVersion;
	private boolean additionalActionsDone;
	protected PdfDict addnDict;
	protected PdfPageTree pageTree;
	private boolean openAfterSave;
	private boolean autoPaginate;
	private String producerName;
	protected PdfCatalog catalog;
	protected PdfPen pen;
	protected long bytesWritten;

	/**
	 * Writes text at the current cursor position of each page in the page range,
	 * using the default font.
	 * 
	 * @param text
	 * 		Text to be written on the page.
	 * @param alignment
	 * 		Text alignment.
	 * @param wrap
	 * 		Specify <b><code>true</code></b> to wrap text when the text gets longer than the 
	 * 		available width.
	 * @param pageRange
	 * 		Range of pages to write text on.
	 * @throws PdfException
	 * 		When pageRange is null or contains no valid page number.
	 * @throws IOException
	 * 		Input/Output error while reading the document(s)/font(s).
	 */
	public void writeText(String text, int alignment, boolean wrap, 
		String pageRange) throws PdfException, IOException {
	
		double curY = 0.0;
		double curX = 0.0;

		PdfPage curPage = null;
		
		Vector pagesToWriteOn;
		if (((pagesToWriteOn = getPages(pageRange)) == null) ||
			(pagesToWriteOn.isEmpty()))
				throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
		
		int pageCount;
		int[] pages = new int[pageCount = pagesToWriteOn.size()];

		int count = 0;
		int pageNumber = 1;
		for (Iterator it = pagesToWriteOn.iterator();
			 it.hasNext(); pages[count++] = ((Integer) it.next()).intValue());
		
		PdfPen oldPen;
		PdfBrush oldBrush = null;
		
		PdfTextFormatter textFormatter;
		PdfRect rect = null;
		PdfFont font;
		
		for (int i = 0; i < pageCount; i++ ) {
			pageNumber = pages[i];
			curPage = pageTree.getPage(pageNumber);

			if ((font = this.defaultFont) == null) {
				font = this.defaultFont = PdfFont.create("Arial", 10, 0);
			}
						
			// Get current Y cursor position
			curY = PdfMeasurement.convertToMeasurementUnit(
									this.measurementUnit, curPage.cursorPosY);
			curX = PdfMeasurement.convertToMeasurementUnit(
									this.measurementUnit, curPage.cursorPosX);
			textFormatter = (PdfTextFormatter)curPage.getTextFormatter().clone();
			
			while ((curY + PdfMeasurement.convertToMeasurementUnit(
									this.measurementUnit, font.getHeight())) >=			   
				   PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,
					curPage.pageHeight - (curPage.pageBottomMargin +
						curPage.pageFooterHeight + curPage.pageCropBottom))) {
						
					for (int j = i; j < pageCount; j++ )
						pages[j]++;

					curPage = getNewPdfPage(curPage);
					
					// reset to new page
					curY = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,
															curPage.cursorPosY);

					curX = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,
	                                                        curPage.cursorPosX);
	                
					pageTree.insert(pageNumber + 1, curPage);
					currentPage = ++pageNumber;
					textFormatter.setFirstLinePosition(curX);
			}
			
			rect = new PdfRect(0.0, curY, curPage.pageWidth, curPage.pageHeight);
			rect = curPage.updatePageSettings(rect, this.measurementUnit, false);

			textFormatter.setFirstLinePosition(curX);
			textFormatter.setWrap(wrap);
			textFormatter.setAlignment(alignment);
			
			// Preserve page specific graphic settings
			oldPen = curPage.pen;
			curPage.pen = (this.pen == null? new PdfPen() : 
							(PdfPen)(this.pen.clone()));
			
			oldBrush = curPage.brush;
			curPage.brush = (this.brush == null? new PdfBrush() :
									(PdfBrush)(this.brush.clone()));
									
			if (isAutoPaginate() == false) {
				curPage.moveCursor = true;
				
				curPage.writeText(text, rect, font,	textFormatter, this.measurementUnit, true);
				
				curPage.moveCursor = false;
			}
			else {
				String overFlowText = text;
				
				boolean firstPage = true;
				
				while (overFlowText != "") {	
					curPage.moveCursor = true;
					curPage.writeText(overFlowText, rect,
							                     font, textFormatter,
							                     this.measurementUnit, true);
					curPage.moveCursor = false;
					
					double xPos;
		
					xPos = PdfMeasurement.convertToPdfUnit(this.measurementUnit, curX);
					
					// Wrap Text
					overFlowText = curPage.wrapText(overFlowText, rect, xPos,
					                          font, this.measurementUnit);
		
					// Following pages are written from the top of the page
					if (firstPage) {	
						rect = new PdfRect(0.0, 0.0, curPage.pageWidth, curPage.pageHeight);

						rect = curPage.updatePageSettings(rect, this.measurementUnit, false);
					}                            
					firstPage = false;
					
					if (overFlowText != "") {
						for (int j = i; j < pageCount; j++ )
							pages[j]++;
                            
	                    // Need to add a new page
						curPage = getNewPdfPage(curPage);
						pageTree.insert(pageNumber + 1, curPage);
						currentPage = ++pageNumber;
						
						curX = PdfMeasurement.convertToMeasurementUnit(
									this.measurementUnit, curPage.cursorPosX);
									
						textFormatter.setFirstLinePosition(0.0);
						
					}
				}
			}
			
			curPage.brush = oldBrush;
			curPage.pen	  = oldPen;
		}
	}
	
	/**
	 * Writes text at the specified cursor position using the supplied font.
	 * 
	 * @param text
	 *      Text to be written on the page.
	 * @param font - object containing the font specification for the page's text.
	 * @param cursorPosition - starting point of the text to be drawn.
	 * @param wrap - boolean to indicate whether to wrap or not
	 * @param pageRange
	 * 		Range of pages to write text on.
	 * @throws PdfException
	 * 		When the text cannot be written.
	 * @throws IOException
	 * 		Input/Output error while reading the document(s)/font(s).
	 */   
	public void writeText(String text, PdfFont font, PdfPoint cursorPosition, 
	             boolean wrap, String pageRange) throws IOException, PdfException {
	
		if (pageTree == null) {
			PdfPage page;
			page = getNewPdfPage();
			this.addInitialPage(page);
		}
		writeText(text, font, cursorPosition.x, cursorPosition.y, wrap, pageRange);
	}
	
	/**
	 * Draws image on the PDF document at the specified point with the specified
	 * width and height.
	 *
	 * @param          img - the image to display
	 * @param          startPt - the top-left corner of the image to be displayed
	 * @param          width - width of the image drawn in the pdf document
	 * @param          height - height of the image drawn in the pdf document
	 * @param          pageRange - Range of pages to add the image to.
	 * 
	 * @throws PdfException
	 * 		When the image cannot be drawn.
	 * @throws IOException 
	 * 		Input/Output error while reading the document(s).
	 */     
	public void drawImage(PdfImage img, PdfPoint startPt, double width, double height,
                                                String pageRange) throws IOException, PdfException  {
		drawImage(img, startPt.x, startPt.y, width, height, pageRange, img.rotation, false);
	}
	
	private void copyDocument(PdfDocument sourceDocument)
    throws IOException, PdfException {			 	

        if (sourceDocument.catalog == null) 
            return;

        Map srcMap,destMap;
        
        destMap = null;
        if (catalog != null)
        	destMap = catalog.dict.getMap();
        srcMap = sourceDocument.catalog.dict.getMap();
		
		PdfName name = new PdfName("OpenAction");
		PdfName name2 = new PdfName("");
    
		if (srcMap.containsKey(name)) {
            if (actionList == null)
                actionList = new ArrayList();
            
            if ((!modified) && (null != destMap) && destMap.containsKey(name)) {
            	if (destMap.get(name) instanceof PdfIndirectReference) {
            		ArrayList arr = readOpenActions(this);
            		actionList.addAll(arr);
                    
            	} else if (destMap.get(name) instanceof PdfArray) {
                        PdfArray arr = (PdfArray)destMap.get(name);
                        PdfDict wrapper = new PdfDict(new HashMap());
                        
                        wrapper.map.put(new PdfName("Type"), new PdfName("Action"));
                        wrapper.map.put(new PdfName(""), new PdfName(""));
                        wrapper.map.put(new PdfName(""), new PdfArray(arr.getList()));
                        
                        updateIndirectRefs(null, 
                                           wrapper, true);
                        actionList.add(wrapper);
                }
                
                modified = true;
            }
        
            if (srcMap.get(name) instanceof PdfIndirectReference) {               

	            ArrayList arr = readOpenActions(sourceDocument);
                actionList.addAll(arr);
                    
	        } else if (srcMap.get(name) instanceof PdfArray) {
                    PdfArray arr = (PdfArray)srcMap.get(name);
                    PdfDict wrapper = new PdfDict(new HashMap());
                    
                    wrapper.map.put(new PdfName("Type"), new PdfName("Action"));
                    wrapper.map.put(new PdfName(""), new PdfName(""));
                    wrapper.map.put(new PdfName(""), new PdfArray(arr.getList()));
                    
                    updateIndirectRefs(sourceDocument, 
                                         wrapper, true);                        
                    actionList.add(wrapper);
            }
        }			
        
        if (srcMap.containsKey(name2)) {

		    PdfDict additionalActions = (PdfDict)sourceDocument.reader.resolveObject(
                                            (PdfObject)srcMap.get(name2));

            if ((!additionalActionsDone) && (null != destMap) && destMap.containsKey(name2)) {
                PdfDict dict = (PdfDict)reader.resolveObject((PdfObject)destMap.get(name2));
                if (addnDict != null) {
        	        mergeDicts(dict, addnDict);	
                } else {
		            addnDict = new PdfDict(new HashMap(dict.getMap()));
                }
                additionalActionsDone = true;
            }

            if (addnDict == null) {
                addnDict = new PdfDict((new HashMap(additionalActions.getMap())));
            } else {		            
	            mergeDicts(additionalActions, addnDict);			
            }
        }
	}
	
	/**
	 * Sets the PdfPen's dash phase.
	 * 
	 * @param          phase - dash phase
	 * 
	 */
	public synchronized void setPenDashPhase(double phase) {
		if (pen == null)
			pen = new PdfPen();
			
		pen.dashPhase = phase; 
	}
	
   	/**
     * Draws image on the current page at the specified point with the specified rotation.
     * The scaled size of the image is used where set, else its original size.
     *
     * @param          img - image to display
     * @param          startPt - top-left corner of the image to be displayed 
     * @param          rotation - the angle of rotation in degrees
     * 
     * @throws PdfException
     *      When the image cannot be drawn.
     * @throws IOException 
     * 		Input/Output error while reading the document(s).
     * 
     **/ 
    public void drawImage(PdfImage img, PdfPoint startPt, double rotation)
                                    	throws IOException, PdfException  {
		if (pageTree == null) {
			PdfPage page;
			page = getNewPdfPage();
			this.addInitialPage(page);
		}

		double width, height;

		if (img.scaledWidth <= 0)
			width = PdfMeasurement.convertToMeasurementUnit(
					this.measurementUnit, img.width);
		else width = img.scaledWidth;
		if (img.scaledHeight <= 0)
			height = PdfMeasurement.convertToMeasurementUnit(
					this.measurementUnit, img.height);
		else height = img.scaledHeight;

    	drawImage(img, startPt.x, startPt.y, width, height, Integer.toString(currentPage), 
                                                             rotation, false);
    }    
	
	/**
	 * Returns the name of the loaded PDF file, or <code>null</code> when no file is loaded.
	 * 
	 * @return The input file name along with path
	 */
	public synchronized String getInputFileName() {
		if (isLoaded())
			return reader.getInputFileName();
		else
			return null;
	}
	
	protected void writeAction() throws IOException {
    
		PdfDict dict;
		int objNum;      
    
		if (actionList != null) {
			for (int k = 0, n = actionList.size(); k < n; ++k) {
				dict = (PdfDict)actionList.get(k);
				objNum = dict.getObjectNumber();
        
	            offset[objNum] = bytesWritten;
        
	            bytesWritten += writer.writeIndirectObject(dict);
			}
		}
		
		if (addnDict != null) {
			objNum = addnDict.getObjectNumber();
            offset[objNum] = bytesWritten;
            bytesWritten += writer.writeIndirectObject(addnDict);
		}
	}

    /**
     * This method draws a line from the starting point to the end point on the current page. 
     * 
     * @param startPt - staring point 
     * @param endPt - end point
     * 
     * @throws PdfException
     *      When the line cannot be drawn.
     * @throws IOException 
     * 		Input/Output error while reading the document(s).
     * 
     */
    public void drawLine(PdfPoint startPt, PdfPoint endPt) throws IOException, PdfException {
		if (pageTree == null) {
			PdfPage page;
			page = getNewPdfPage();
			this.addInitialPage(page);
		}
        drawLine(startPt, endPt, Integer.toString(currentPage));
    }	

    protected void setObjMaps() {

		if (objMaps.isEmpty())
			return;
			
		for (Iterator r = objMaps.keySet().iterator(); r.hasNext(); ) {
		
			set((Hashtable)objMaps.get(r.next()));
		}
	}
    
	/**
	 * Moves to the next page, adding a new page to the document when there is none.
	 * 
	 * @throws PdfException
	 * 		When a new page cannot be added.
	 */
	public synchronized void addPageBreak()
		throws PdfException, IOException {
		
		PdfPage page;
		
		if ((pageTree != null) && (pageTree.getPageCount() != 0)) {
		
			if ((currentPage + 1) <= pageTree.getPageCount()) {
				++currentPage;
			}
			else {
			
				if (currentPage <= pageTree.getPageCount()) {

					if ((page = pageTree.getPage(currentPage)) != null) {
						page = getNewPdfPage(page);
						add(page, true);
					}
					else {
						page = getNewPdfPage();
						add(page, true);					
					}
				}
				else {
					page = getNewPdfPage();
					add(page, true);
				}
			}
		}	
		else {
			page = getNewPdfPage();
			add(page, true);
			page = getNewPdfPage();
			add(page, true);
		}
	}

	/**
	 * Writes text on the current page at the coordinates represented by the supplied {@link Point}.
	 *  
	 * @param text
	 *      Text to be written on the page.
	 * @param pt - starting point of the text
	 * @param alignment -  text alignment
	 * @throws PdfException
	 * 		When the text cannot be written.
	 * @throws IOException
	 * 		Input/Output error while reading the document(s)/font(s).
     */
	public void writeText(String text, Point pt, int alignment)
			throws PdfException, IOException {
		if (pageTree == null) {
			PdfPage page;
			page = getNewPdfPage();
			this.addInitialPage(page);
		}
		writeText(text, pt.x, pt.y, alignment, Integer.toString(currentPage));
	}

	/**
	 * Writes text on the current page at the specified coordinate position using the supplied font.
	 * 
	 * @param text
	 *      Text to be written on the page.
	 * @param font - object containing the font specification for the page's text.
	 * @param x - x-coord for text start
	 * @param y - y-coord for text start
	 * @param rotation - angle of rotation
	 * @throws PdfException
	 * 		When the text cannot be written.
	 * @throws IOException
	 * 		Input/Output error while reading the document(s)/font(s).
	 */
	public void writeText(String text, PdfFont font, double x, double y,
			double rotation) throws IOException, PdfException {
		if (pageTree == null) {
			PdfPage page;
			page = getNewPdfPage();
			this.addInitialPage(page);
		}
		writeText(text, font, x, y, rotation, Integer.toString(currentPage));
	}
		
	/**
	 * Writes text at the specified point using the supplied font.
	 * 
	 * @param text
	 *      Text to be written on the page.
	 * @param font
	 * 		object containing the font specification for the page's text.
	 * @param curPt  
	 * 		starting point of text
	 * @param rotation
	 * 		angle of rotation
	 * @param pageRange
	 * 		Range of pages to write text on.
	 * @throws PdfException
	 * 		When the text cannot be written.
	 * @throws IOException
	 * 		Input/Output error while reading the document(s)/font(s).
	 */	
	public void writeText(String text, PdfFont font, PdfPoint curPt, double rotation,
			String pageRange) throws IOException, PdfException {
		writeText(text, font, curPt.x, curPt.y, rotation, pageRange);
	}
	
 	/**
     * Draws image on the PDF document at <code>x</code>- and <code>y</code>-coordinates.
     * The scaled size of the image is used where set, else its original size.
     *
     * @param          img - image to display
     * @param          x - x-coordinate of the top-left corner of the image to be displayed
     * @param          y - y-coordinate of the top-left corner of the image to be displayed
     * @param          pageRange - Range of pages to add the image to.
     *
     * @throws PdfException -
     * 		When <code>img</code> is <code>null</code>.
     * @throws IOException
     * 		Input/Output error while reading the document(s).
     *
     */
	public void drawImage(PdfImage img, double x, double y, String pageRange)
			throws IOException, PdfException {
		double width, height;

		if (img == null)
			throw new PdfException(PdfMessages.getString(
					PdfSearchElement.decodeString("")));

		if (img.scaledWidth <= 0)
			width = PdfMeasurement.convertToMeasurementUnit(
					this.measurementUnit, img.width);
		else
			width = img.scaledWidth;
		if (img.scaledHeight <= 0)
			height = PdfMeasurement.convertToMeasurementUnit(
					this.measurementUnit, img.height);
		else
			height = img.scaledHeight;

		drawImage(img, x, y, width, height, pageRange, img.rotation, false);
	}

	/**
	 * Writes text on the current page inside the specified rectangle.
	 * 
	 * @param text
	 *      Text to be written on the page.
	 * @param rect
	 * 		Bounding rectangle.
	 * @param alignment
	 * 		Text alignment.
	 * @throws PdfException
	 * 		When the text cannot be written.
	 * @throws IOException
	 * 		Input/Output error while reading the document(s)/font(s).
	 */ 	
	public void writeText(String text, PdfRect rect, int alignment)
			throws PdfException, IOException {
		if (pageTree == null) {
			PdfPage page;
			page = getNewPdfPage();
			this.addInitialPage(page);
		}
		writeText(text, rect, alignment, Integer.toString(currentPage));
	}
	
	/**
	 * Writes text starting from the current cursor position on the PDF document using the 
	 * supplied font.
	 * 
	 * @param text
	 *      Text to be written on the page.
	 * @param font
	 * 		Font to use to write text.
	 * @param pageRange
	 * 		Range of pages to write text on.
	 * @throws PdfException
	 * 		When pageRange is null or contains no valid page number.
	 * @throws PdfException
	 * 		When font is null.
	 * @throws IOException
	 * 		Input/Output error while reading the document(s)/font(s).
	 */
	public void writeText(String text, PdfFont font, String pageRange) 
		throws PdfException, IOException {
	
		double curY = 0.0;
		double curX = 0.0;

		Vector pagesToWriteOn;
		if ((pagesToWriteOn = getPages(pageRange)) == null ||
					 pagesToWriteOn.isEmpty())
			throw new PdfException(PdfMessages.getString(
						PdfCCITTDecodeFilter.decodeString("")));
		if (font == null)
			throw new PdfException(PdfMessages.getString(
				PdfSearchElement.decodeString("")));
	
		PdfPage currentPage = null;
		int count = 0;
		int[] pages = new int[pagesToWriteOn.size()];
		for (Iterator it = pagesToWriteOn.iterator();
				it.hasNext();) 
				pages[count++] = ((Integer)it.next()).intValue();
		int pageCount = pages.length;
		int pageNumber = 1;
		PdfTextFormatter textFormatter;
		PdfRect rect = null;
		
		// Preserve page specific graphic settings
		PdfPen oldPen = null;
		PdfBrush oldBrush = null;
		
		// We support the writing of text over multiple pages
		for (int i = 0; i < pageCount; ++i) {

			pageNumber = pages[i];
			currentPage = pageTree.getPage(pageNumber);

			// Get current Y cursor position
			curY = PdfMeasurement.convertToMeasurementUnit(
									this.measurementUnit, 
									currentPage.cursorPosY);
			curX = PdfMeasurement.convertToMeasurementUnit(
									this.measurementUnit, 
									currentPage.cursorPosX);
			textFormatter = (PdfTextFormatter)(currentPage.getTextFormatter()).clone();

			while((curY + PdfMeasurement.convertToMeasurementUnit(
										this.measurementUnit, 
										font.getHeight())) >=
				 PdfMeasurement.convertToMeasurementUnit(
							this.measurementUnit,					
							currentPage.pageHeight - 
							(currentPage.pageBottomMargin + currentPage.pageFooterHeight + currentPage.pageCropBottom)
                            )) {
							
					for (int j = i; j < pageCount; j++ )
						pages[j]++;
						
					currentPage = getNewPdfPage(currentPage);

					// reset to new page
					curY = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, 
														currentPage.cursorPosY);
					curX = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, 
	                                                        currentPage.cursorPosX);
	                
					pageTree.insert(pageNumber + 1, currentPage);

					this.currentPage = ++pageNumber;
					textFormatter.setFirstLinePosition(curX);
				}
			
			rect = new PdfRect(0.0, curY, currentPage.pageWidth, 
		                        currentPage.pageHeight);
	
			rect = currentPage.updatePageSettings(rect, this.measurementUnit, 
                                             false);
			
			textFormatter.setFirstLinePosition(curX);
			
			// Preserve page specific graphic settings
			oldPen = currentPage.pen;
			currentPage.pen = (this.pen == null? new PdfPen() : 
							(PdfPen)(this.pen.clone()));
			
			oldBrush = currentPage.brush;
			currentPage.brush = (this.brush == null? new PdfBrush() :
									(PdfBrush)(this.brush.clone()));
			
			if (isAutoPaginate() == false) {
				currentPage.moveCursor = true;
				
				currentPage.writeText(text, rect,
				                  font, textFormatter,
				                  this.measurementUnit, true);  
				                
				currentPage.moveCursor = false;
			} else {	
				String overFlowText = text;
				
				boolean firstPage = true;
				
				while (overFlowText != "") {
					currentPage.moveCursor = true;
					
					currentPage.writeText(overFlowText, rect,
					                                 font, textFormatter,
					                                 this.measurementUnit, true);
					
					currentPage.moveCursor = false;
					
					// Wrap Text
					overFlowText = currentPage.wrapText(
					                overFlowText, rect, 
								    PdfMeasurement.convertToPdfUnit(
								    this.measurementUnit, curX),
					                font, this.measurementUnit);
					
					// Following pages are written from the top of the page
					if (firstPage) {					
						rect = new PdfRect(0.0, 0.0, currentPage.pageWidth,
								currentPage.pageHeight);

						rect = currentPage.updatePageSettings(rect,
									this.measurementUnit, false);
					}                            
					firstPage = false;
								
					if (overFlowText != "") {
						for (int j = i; j < pageCount; j++ )
							pages[j]++;
						
						// Need to add a new page
						currentPage = getNewPdfPage(currentPage);
						pageTree.insert(pageNumber + 1, currentPage);

						this.currentPage = ++pageNumber;

						curX = PdfMeasurement.convertToMeasurementUnit(
									this.measurementUnit, 
									currentPage.cursorPosX);
						textFormatter.setFirstLinePosition(0.0);
					}
				}
			}
			// Restore page specific graphic settings
			currentPage.brush = oldBrush;
			currentPage.pen = oldPen;
		}
	}
	
	/**
     * Loads the specified PDF file and merges it into this document.
     * Nothing is done when the file name is <code>null</code> or empty.
     * 
     * @param mergeFileName - 
     * 			name of the file to merge.
     * @throws IOException -
     * 			I/O error when reading the file.
     */
	public void merge(String mergeFileName) throws IOException, PdfException {
		if (mergeFileName != null && !mergeFileName.equals("")) {
			PdfDocument src = new PdfDocument();
			src.load(mergeFileName);
			addDocumentToDispose(src);
			merge(src);
		} 
	}

    public synchronized Color getBrushColor() {
		if (brush == null)
			brush = new PdfBrush();
			
		return brush.fillColor; 
	}
	
	protected void writeImages() throws IOException, PdfException {

		Object obj;
		PdfObject val;
		int objNum;

		for (Iterator i = xObjMap.keySet().iterator(); i.hasNext(); ) {
			val = (PdfObject)xObjMap.get((PdfObject)i.next());
			
			if (!(val instanceof PdfImage))
				continue;
			
			PdfImage img = (PdfImage)val;
				
			if (img.smask != null) {
	
				PdfStream ss = img.smask;
				objNum = ss.getObjectNumber();
				PdfIndirectReference smaskref = 
					new PdfIndirectReference(objNum, 0);
	
				PdfName name = new PdfName(PdfCCITTDecodeFilter.decodeString(""));
				img.streamDict.map.put(name, smaskref);
	
				offset[objNum] = bytesWritten;
				encodedData = PdfFilter.encode(ss, encodedData, 
					compressStreams, compressionLevel);
				bytesWritten += writer.writeIndirectObject(ss);
			}
				
			if ((obj = img.colorSpace) instanceof PdfArray) {
	
				PdfStream ss;
				PdfArray arr;
				List list;
	
				arr = (PdfArray)obj;
				list = arr.getList();
				
				ss = (PdfStream)list.get(3);
				objNum = ss.getObjectNumber();
				list.set(3, new PdfIndirectReference(objNum, 0));
	
				offset[objNum] = bytesWritten;
				encodedData = PdfFilter.encode(ss, encodedData,	compressStreams, compressionLevel);
				bytesWritten += writer.writeIndirectObject(ss);
			}
				
			objNum = img.getObjectNumber();
			offset[objNum] = bytesWritten;
			
			// Pre-encoded images are written as they are
			if (!(val instanceof PdfPreEncodedImage))
				encodedData = PdfFilter.encode((PdfImage)val, encodedData, 
					compressStreams, compressionLevel);
					
			bytesWritten += writer.writeIndirectObject(val);
		}
	}

	private void insertBookmark(int pageOffset, PdfBookmark bookmark) throws PdfException {
		if (bookmark == null)
			return;
		
		List actions = bookmark.getAllActions(1);
		for (int i = 0, n = actions.size(); i < n; i++) {
			PdfGotoAction action = (PdfGotoAction)actions.get(i);
			action.setPageNo(action.getPageNo() + pageOffset);
		}
	
		insertBookmark(pageOffset, bookmark.getFirstChild());
	
		if (bookmark != (bookmark = bookmark.getNext()))
			insertBookmark(pageOffset, bookmark);
	}
	
	/**
	 * Copies pages in specified range to a new PDF file.
	 * 
	 * @param extractedFilename
	 * 		Name of PDF file, to which the pages are to be written.
	 * @param pageRange
	 * 		Range of pages to extract.
	 * @param versionOfExtractedPdf
	 * 		Name of PDF version, in which the PDF file is to be saved.
	 * @param openAfterSave
	 * 		Specifies whether or not to open the extracted PDF file.
	 * @throws IOException
	 * 		Input/Output error while reading the document(s)/font(s).
	 * @throws PdfException
	 * 		When extractedFileName is null or empty.
	 * @throws PdfException
	 * 		When pageRange is null or contains no valid page number.
	 */
	public synchronized void extractPagesTo(String extractedFilename,
                                String pageRange, 
								String versionOfExtractedPdf, boolean openAfterSave)
								throws IOException, PdfException {
		if (extractedFilename == null || extractedFilename.equals(""))
			throw new PdfException(PdfMessages.getString(
					PdfSearchElement.decodeString("")));
									
		Vector pagesToSelect;
		if ((pagesToSelect = getPages(pageRange)) != null &&
					 !pagesToSelect.isEmpty()) {
			PdfDocument temp = new PdfDocument();
			
			// Key removed from the copied pages and their annotations
			PdfName ptag = new PdfName("");
	
			for (Iterator it = pagesToSelect.iterator();
					it.hasNext(); ) {
				PdfPage pg = (PdfPage)(getPage(
						((Integer)it.next()).
						intValue()).clone());

		        pg.dict.map.remove(ptag);

				if (pg.rAnnotList != null) {
		            if (pg.importedAnnotList == null) {
		            	pg.importedAnnotList = new ArrayList(); 
		            }

	                PdfName keyPtag = new PdfName("");
		            
                    for (int ii = 0, size = pg.rAnnotList.size(); 
                            ii < size; ii++) {
						PdfDict origAnnot = (PdfDict)pg.originDoc.reader.resolveObject(
                                                (PdfObject)pg.rAnnotList.get(ii));
						
		                origAnnot.map.remove(keyPtag);
		                origAnnot.map.remove(ptag);

		                pg.importedAnnotList.add(origAnnot);
		            }
		            
					pg.rAnnotList.clear();
		        }
		            
				temp.addInitialPage(pg);
			}
			if (!temp.objMaps.containsKey(this))
				temp.objMaps.put(this, new Hashtable());

			temp.setVersion(versionOfExtractedPdf);
			temp.setOpenAfterSave(openAfterSave);

			temp.save(extractedFilename);
			
			temp.close();
		}

		else // invalid / wrong range
			throw new PdfException(PdfMessages.getString(
				PdfCCITTDecodeFilter.decodeString("")));

	}
}

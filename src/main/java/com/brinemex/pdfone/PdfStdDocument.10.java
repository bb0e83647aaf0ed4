package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class PdfStdDocument implements Usable, Serializable
{	
	private int pageCount;
	private String outputFileName;
	private String outputPath;
	private boolean modified;
	
	
	private String documentSubject;
	private PdfFormFieldRenameHandler formFieldRenameHandler;
	/**
	 * The Javascript defined by the user for the keys of <code>Additional-Actions</code> for the document catalog.
	 */
	protected List additionalList;
	/**
	 * The key-value pairs consisting of Javascript defined by the user for the keys of
	* <code>Additional-Actions</code> for the document catalog.
	*/
	protected PdfDict addnDict;
	protected PdfStreamKeys bookmarkTree;
    protected int mode;
    protected PdfReader reader;
    protected Hashtable objMaps;
    protected int pageLayoutValue;
	protected PageTree pageTree;
    protected HashMap xObjMap;
    protected PdfDict infoDict;
    protected int measurementUnit;
    protected PdfPen pen;
    protected PdfBrush brush;
    protected int currentPage;
    protected PdfFont defaultFont;
	protected AcroFormObject catalog;
	protected int mergeFlags = 0;

	private static final String PRODUCER = "Example PDF Toolkit (for Java) v5.3.12";
	
	protected PdfObject processNextBookmark(PdfDict bDict, PdfBookmark parent) throws IOException, PdfException {
        if(mode != 2)
            return null;
        try{
            PdfBookmark bmk;
            PdfString title = (PdfString)reader.resolveObject(bDict.getValue(PdfBookmark.TITLE_KEY));
            PdfObject action = bDict.getValue(PdfBookmark.ACTION_KEY);
            PdfObject dest = bDict.getValue(PdfBookmark.DEST_KEY);
            PdfObject brother = bDict.getValue(PdfBookmark.NEXT_KEY);
            PdfObject child = bDict.getValue(PdfStreamKeys.firstKey);
            bmk = new PdfBookmark(title);
            bmk.originDoc = this;
            if(action == null)
            {
                PdfArray arr;
                if((arr = getDestArray(reader.resolveObject(dest))) != null)
                {
                    PdfAction ac;
                    PdfDict destDict = processDestinationForDestEntry(arr);
                    if((ac = PdfAction.createActionObject(this, destDict)) != null)
                    {
                        if(ac.getActionType() == 1)
                        {
                         // remove the automatically assigned goto action
                            bmk.removeAllActions(1);
                            bmk.pageNo = ((PdfGotoAction)ac).getPageNo();
                        }
                            bmk.addToActionList(ac);
                    }
                    else
                        bmk.addToActionList(destDict);
                }
            }
            else
            {
                PdfDict ndict;
                PdfAction ga;
                do
                {
                    PdfObject nextAc;
                    ndict= (PdfDict) reader.resolveObject(action);
                    nextAc = ndict.getValue(new PdfName(""));
                    PdfArray arr;
                    if((arr = getDestArray(reader.resolveObject(nextAc))) != null)
                        ndict.setValue(new PdfName(""), arr);
                    if((ga = PdfAction.createActionObject(this, ndict)) != null)
                    {
                        if(ga.getActionType() == 1)
                        {
                         // remove the automatically assigned goto action
                            bmk.removeAllActions(1);
                            bmk.pageNo = ((PdfGotoAction)ga).getPageNo();
                        }
                        bmk.addToActionList(ga);
                    }
                    else
                        bmk.addToActionList(ndict);
                }while((action = ndict.getValue(PdfBookmark.NEXT_KEY)) != null);
            }
            PdfObject sg = null,cg = null;
            if((sg = bDict.getValue(PdfStreamKeys.emptyKey)) != null)
                bmk.setStyle(((PdfInteger)reader.resolveObject(sg)).getInt());
            if((cg = bDict.getValue(PdfStreamKeys.emptyKeyAlt)) != null)
            {
                PdfObject clrObj;
                PdfArray clr = (PdfArray)reader.resolveObject(cg);
                List lst = clr.getList();
                double R = 0.0, G = 0.0, B = 0.0;

                if((clrObj = (PdfObject)lst.get(0)) instanceof PdfNumber)
                    R = ((PdfNumber)clrObj).getVal();
                if((clrObj = (PdfObject)lst.get(1)) instanceof PdfNumber)
                    G = ((PdfNumber)clrObj).getVal();
                if((clrObj = (PdfObject)lst.get(2)) instanceof PdfNumber)
                    B = ((PdfNumber)clrObj).getVal();
                bmk.setColor(new Color((float)R, (float)G, (float)B));
            }
            bDict = null;
            PdfBookmark tempBmk = null, tempParent = null;
            if(bookmarkTree != null)
                tempBmk = (PdfBookmark)bookmarkTree.getRootBookmark();
            tempParent = (parent == null) ? tempBmk : parent;
            addBookmarkChild(bmk, tempParent);
            if(!PdfNull.isNull(brother))
                brother = reader.resolveObject(brother);
            if(child != null)
                buildBookmarkTree((PdfDict)reader.resolveObject(child), bmk);
            return brother;
        } catch(ClassCastException cce) {
			throw new PdfBadFileException(PdfMessages.getString(PdfSearchElement.decodeString("")));
        }
    }

	/**Writes the text <code>text</code> at the current location on the
	 * current page.
	 */
	public void writeText(String text, int align, boolean wrap) throws PdfException, IOException
	{
		if(pageTree == null)
			addInitialPage(getNewPdfPage()); 
		String range = Integer.toString(currentPage);
		writeText(text, align, wrap, range);
    }
	protected void setLayout()
	{
		switch(pageLayoutValue)
		{
			case 0 :
				this.catalog.getDict().getMap().put(new PdfName("PageLayout"), new PdfName("SinglePage"));
				return;
			case 1 :
				this.catalog.getDict().getMap().put(new PdfName("PageLayout"), new PdfName("OneColumn"));
				return;
			case 2 :
				this.catalog.getDict().getMap().put(new PdfName("PageLayout"), new PdfName("TwoColumnLeft"));
				return;
			case 3 :
				this.catalog.getDict().getMap().put(new PdfName("PageLayout"), new PdfName("TwoColumnRight"));
				return;
			case 4 :
				this.catalog.getDict().getMap().put(new PdfName("PageLayout"), new PdfName("TwoPageLeft"));
				return;
			case 5 :
				this.catalog.getDict().getMap().put(new PdfName("PageLayout"), new PdfName("TwoPageRight"));
				return;
			default :
				this.catalog.getDict().getMap().put(new PdfName("PageLayout"), new PdfName("OneColumn"));
				return;
		}
	}
	public synchronized void setPenColor(Color color)
	{
		if(this.pen == null)
		{
			this.pen = new PdfPen();
		}
			this.pen.strokeColor = color;
	}

	public synchronized void insertPagesFrom(PdfStdDocument fromDoc, String range, int after)  throws IOException, PdfException
	{
		int pageNo = 0;
		PdfFormContext temp;
		Vector pageList;

		if((pageList = (fromDoc).getPages(range)) == null || pageList.isEmpty())
		{
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
		}

		if(mode == 1 && pageTree == null)
		{
			pageTree = new PageTree(this);
		}

		if(after > pageTree.getPageCount() || after < 0)
		{
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		}

		boolean retainActions = ((mergeFlags & 8) == 8 );
		boolean retainNonFormFields = ((mergeFlags & 1) == 1 );
		boolean retainFormFields = ((mergeFlags & 0x10) == 16 );

		PdfName wdget = new PdfName("Widget");
        PdfName aa = new PdfName("AA");
        PdfName action = new PdfName("");

		for( Iterator j = pageList.iterator(); j.hasNext(); )
		{
			pageNo = ((Integer) j.next()).intValue();
			temp = (PdfFormContext) (fromDoc.getPage(pageNo)).clone();

			if(!retainActions)
				temp.dict.map.remove(aa);

			if(temp.rAnnotList == null || temp.rAnnotList.size() == 0 || ((retainNonFormFields) && (retainFormFields)));
			else
            for(int m=0, n=temp.rAnnotList.size(); m<n;)
            {
                if(temp.importedAnnotList == null)
                    temp.importedAnnotList = new ArrayList();
                PdfObject obj = temp.originDoc.reader.resolveObject((PdfObject)temp.rAnnotList.get(m));
                PdfDict dict = null;
                if(obj instanceof PdfDict)
                {
                    dict = (PdfDict)obj;
                    if((dict.map).containsValue(wdget))
                    {
                        if(retainFormFields)
                        {
                            m++;
                            continue;
                        }
                        else
                       	{	
                            dict.map.remove(aa);
                            temp.importedAnnotList.add(dict);
                            n--;
                            temp.rAnnotList.remove(m);
                        }
                    }
                    else
                    if(retainNonFormFields)
                    {
                        m++;
                        continue;
                    }
                    else
                    {
                        dict.map.remove(action);
                        temp.importedAnnotList.add(dict);
                        n--;
                        temp.rAnnotList.remove(m);
                    }
                }
                else
                {
                    m++;
                    continue;
                }
            }

			if (temp.originDoc == null)
			    temp.originDoc = fromDoc;
			
			if(!this.objMaps.containsKey(fromDoc))
				this.objMaps.put(fromDoc, new Hashtable());

			if(mode == 1)
				pageTree.insert(temp);
			else
			if(mode == 2)
				pageTree.insert(++after, temp);
		}
	}


	public synchronized void drawBezierCurve(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4, boolean fill, boolean stroke) throws IOException, PdfException  
	{
		if(pageTree == null)
			addInitialPage(getNewPdfPage());
		String range = Integer.toString(currentPage);
		drawBezierCurve(x1, y1, x2, y2, x3, y3, x4, y4, fill, stroke, range);
    }


	public void writeText(String text, double x, double y) throws PdfException, IOException 
	{
		if(pageTree == null)
			addInitialPage(getNewPdfPage());
		String range = Integer.toString(currentPage);
		writeText(text, x, y, range);
    }
	

//	done to write text at specified font
	public void writeText(String data, PdfFont font, int mode, PdfPoint dest, String range) throws IOException, PdfException
	{
		writeText(data, font, mode, dest.x, dest.y, range);
	}


public void drawImage(PdfImage img, double x, double y, double w, double h, boolean keepRatio, String range) throws IOException, PdfException 
	{
		drawImage(img,x, y, w, h, range, img.rotation, keepRatio);
	}

	public void drawImage(PdfImage p, PdfRect rect) throws IOException, PdfException
	{
		if (pageTree == null)
			addInitialPage(getNewPdfPage());

		String range = Integer.toString(currentPage);
		drawImage(p, rect, range);
	}

	/**To draw header text for multiple pages
	 * @param headerText The header text you wish to write on the page header.
	 * @param textFont	The font of the header text.
	 * @param horizontalPosition Sets the horizontal position for the header text.
	 * @param underlay Set this to true if you want the header text to be written below page objects.
	 * @param pageRange A string object describing the page numbers on which specified text will be written
	 */
	public synchronized void addHeaderText(String headerText, PdfFont textFont, int horizontalPosition, boolean underlay, String pageRange) throws IOException, PdfException
	{
		Vector pageList;
		PdfFormContext temp;
		if ((pageList = getPages(pageRange)) == null || pageList.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));

		int unit;
		PdfPen temp_pen;
		PdfBrush temp_brush;
		for( Iterator j = pageList.iterator(); j.hasNext(); )
		{	
			temp = getPage(((Integer)j.next()).intValue());

			unit = temp.measurementUnit;
			temp_pen = temp.pen;
			temp_brush = temp.brush;
            temp.pen = this.pen;
            temp.brush = this.brush;

            if(temp.pageHeaderHeight != 0)
                temp.addHeaderText(headerText, textFont, horizontalPosition, underlay);


			temp.measurementUnit = unit;                
			temp.pen = temp_pen;
			temp.brush = temp_brush;
		}

	}
	public synchronized void addAction(int event, int actionType, String javascript) throws IOException, PdfException 
	{
		Map dict = new HashMap();

		if (actionType != 4)
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		
		dict.put( new PdfName("Type"), new PdfName("Action") );
		dict.put( new PdfName(""), new PdfName("JavaScript"));
		dict.put( new PdfName(""), new PdfString(javascript,true));
		
		if (additionalList== null)
			additionalList = new ArrayList();

		additionalList.add(new PdfDict(dict));

		if (addnDict == null)
			addnDict = new PdfDict(new HashMap());


		switch (event)
		{
		case 1 :
			{
				addnDict.getMap().put(new PdfName(PdfSearchElement.decodeString("")), new PdfDict(dict ));
				return;
			}
		case 2 :
			{
				addnDict.getMap().put(new PdfName(PdfSearchElement.decodeString("")), new PdfDict(dict ));
				return;
			}
		case 3 :
			{
				addnDict.getMap().put(new PdfName(""), new PdfDict(dict ));
				return;
			}
		case 4 :
			{
				addnDict.getMap().put(new PdfName(PdfCCITTDecodeFilter.decodeString("")), new PdfDict(dict ));
				return;
			}
		case 5 :
			{
				addnDict.getMap().put(new PdfName(""), new PdfDict(dict ));
				return;
			}
		default : 
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
		}
	}

	protected synchronized void addImage(PdfInteger id, PdfImage image) 
	{
		if (xObjMap == null)
			xObjMap= new HashMap();

		xObjMap.put(id, image);
	}
	
//	done to write text at specified loc
	public void writeText(String text, PdfPoint dest) throws  PdfException, IOException
	{
		if(pageTree == null)
			addInitialPage(getNewPdfPage());
		String range = Integer.toString(currentPage);
		writeText(text, dest.x, dest.y, range);
	}

	/**
	* To specify the <code>Subject</code> of the document.
	*
	* @param 	subject		subject of the document.
	*/
	public void setSubject(String subject)
	{
		if(subject == null)
			subject = "";
		this.documentSubject = subject;
		this.infoDict.getMap().put(new PdfName("Subject"), new PdfTextString(this.documentSubject, true));
	}


	public synchronized void load(FileInputStream fileName_inp) throws IOException, PdfException 
	{
		PdfReader r = PdfReader.fileStreamReader(fileName_inp);
		copyReaderContents(r);
		notifyLoaded();
	}

	//to draw an image file at specified loc
	public void drawImage(String fileName, PdfPoint dest, double w, double h, String range) throws IOException, PdfException
	{
		drawImage(fileName, dest.x, dest.y, w, h, range);
	}


	/** Adds a bookmark under the given parent bookmark.
	 */
	public synchronized PdfBookmark addBookmark(String bmark, PdfBookmark parent, int pageNo, Rectangle rectSrc) throws PdfException, IOException 
	{
		return addBookmark(bmark, parent, pageNo, rectSrc.x, rectSrc.height, rectSrc.width, rectSrc.y);
	}
	/**
	 * Appends a predefined bookmark under the given parent bookmark.
	 */
	public synchronized PdfBookmark addBookmark(int action, String title, PdfBookmark parent) throws IOException, PdfException 
	{
		PdfName name = null;
		Map dict;

		if (bookmarkTree == null)
			initBookmarks();
		if (parent == null)
			parent = (PdfBookmark) bookmarkTree.rootBookmark;
		
		PdfBookmark bmark = new PdfBookmark(title);
		dict = new HashMap();

		name = new PdfName("");
		dict.put(new PdfName(""), new PdfName("Named"));

		switch(action)
		{
			case 7:
				{
					dict.put(name,new PdfName("FirstPage"));
					break;
				}
			case 8:
				{
					dict.put(name,new PdfName("LastPage"));
					break;
				}
			case 5:
				{
					dict.put(name,new PdfName("NextPage"));
					break;
				}
			case 6:
				{
					dict.put(name,new PdfName("PrevPage"));
					break;
				}
			case 9:
				{
					dict.put(name,new PdfName("Open"));
					break;
				}
			case 10:
				{
					dict.put(name,new PdfName("Print"));
					break;
				}
			case 11:
				{
					dict.put(name,new PdfName("Find"));
					break;
				}
			case 12:
				{
					dict.put(name,new PdfName("AcroSrch:Query"));
					break;
				}
				default:
				{
					break;
				}
		}

		bmark.addToActionList(new PdfDict(dict));
			
		parent.addChild(bmark);
		return bmark;
	}


	public void writeText(String text, double x, double y, int align, boolean wrap, String range) throws IOException, PdfException
	{
		Vector pageList;
		int unit = this.measurementUnit;
		PdfRect PdfRect;
		PdfTextFormatter format;
		PdfFont font = null;
		if ((pageList = getPages(range)) == null || pageList.isEmpty())
		 throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));

		int[] pageInt = new int[pageList.size()];	
		int c = 0;
		for( Iterator i = pageList.iterator(); i.hasNext(); )
			pageInt[c++] = ((Integer) i.next()).intValue();

		PdfPage temp = null;
		int x_coord = 1;
		double pageHeight ;
		for (int index = 0 , lIndex = pageInt.length; index < lIndex; index++)
		{
			x_coord = pageInt[index];
			if (pageTree != null)
				temp  = pageTree.getPage(x_coord);
			else
 				throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));

			font = defaultFont;

			if (font == null)
			{
				defaultFont = PdfFont.create("Arial", 10, 0);
				font = defaultFont;
			}

			// vertical position on this page; reset to the top when a new page is added
			double yPosition = y;
			double temp_measurement = PdfMeasurement.convertToMeasurementUnit(unit, font.getHeight());
			pageHeight = temp.pageHeight - (temp.pageTopMargin + temp.pageCropTop + temp.pageHeaderHeight +  temp.pageBottomMargin + temp.pageFooterHeight + temp.pageCropBottom);

			if (y + temp_measurement >= PdfMeasurement.convertToMeasurementUnit(unit, pageHeight ))
			{
				for (int i = index, j = pageInt.length; i < j; i++)
				{
					pageInt[i]++;
				}
				temp = getNewPdfPage(temp);
				yPosition = 0;
				pageTree.insert(x_coord + 1, temp);
				currentPage = ++x_coord;
			}

			PdfRect = new PdfRect(x, yPosition, temp.pageWidth, temp.pageHeight);
			PdfRect = temp.updatePageSettings(PdfRect, unit, false);

			// take a copy of formatter
			format = (PdfTextFormatter)temp.getTextFormatter().clone();
			format.setWrap(wrap);
			format.setAlignment(align);

			PdfPen temp_pen_1 = temp.pen;
			temp.pen = (this.pen != null) ?(PdfPen) (this.pen.clone()) : new PdfPen();
			PdfBrush temp_brush_1 = temp.brush;
			temp.brush = (this.brush != null) ?(PdfBrush) (this.brush.clone()) : new PdfBrush();

			
			if(isAutoPaginate())
			{
				String outStr = text; // Stores how much text exceeds the current page
				boolean firstRun = true; // Has the first page been rendered?
				int pagesMade = 1; // How many pages does the method create?
				while(outStr != "")
				{
					temp.writeText(outStr,PdfRect,font,format,unit,true);
					outStr = temp.wrapText(outStr, PdfRect, 0, font, unit);
					if(firstRun)
					{
						// Set up a rectangle fo the next page beginning at top
						PdfRect = new PdfRect(x, 0, temp.pageWidth, temp.pageHeight);
						PdfRect = temp.updatePageSettings(PdfRect, unit, false);
					}
					firstRun = false;
					if(outStr != "")
					{
						// Again, edit pageInt so future text does not overwrite
						for (int i = index, j = pageInt.length; i < j; i++)
						{
							pageInt[i]++;
						}

						// Make the new page
						pagesMade ++;
						temp = getNewPdfPage(temp);
						pageTree.insert(x_coord + 1, temp);
						currentPage = ++x_coord; // Ensure writeText goes to the right page after this is called
					}
				}
			}
			else
			{
				temp.writeText(text,PdfRect,font,format,unit,true);
			}

			temp.brush = temp_brush_1;
			temp.pen = temp_pen_1;
		}
	}

	public synchronized void add(PdfPage pdfPage, boolean setCurrentPage) throws PdfException 
	{
		if(pdfPage != null)
		{
			addInitialPage(pdfPage);
			if(setCurrentPage)
				currentPage = pageTree.getPageCount();
		}
	}
	
	
//	done to write text at specified loc and angle
	public void writeText(String data, PdfPoint dest, double angle) throws IOException, PdfException
	{
			if(pageTree == null)
				addInitialPage(getNewPdfPage());
		
			String range = Integer.toString(currentPage);
		
			writeText(data, dest.x, dest.y, angle, range);
	}
	
//	done to set header text at specified rect, underlay, range
	public synchronized void addHeaderText(String headerText, PdfFont textFont, PdfRect PdfRect, int textAlignment, int firstLinePosition, int horizontalPosition,boolean underlay, String pageRange) throws IOException, PdfException
	{
		if(PdfRect == null)
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
		Vector pageList;
		PdfFormContext temp;
		if ((pageList = getPages(pageRange)) == null || pageList.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));

		int unit;
		PdfPen temp_pen;
		PdfBrush temp_brush;
		for( Iterator j = pageList.iterator(); j.hasNext(); )
		{	
			int pageNo = ((Integer)j.next()).intValue();
			temp = getPage(pageNo);

			// take a copy
			unit = temp.measurementUnit;
			temp.measurementUnit = this.measurementUnit;               
			temp_pen = temp.pen;
			temp_brush = temp.brush;
               
			temp.pen = this.pen;
			temp.brush = this.brush;
            if(temp.pageHeaderHeight != 0)
            temp.addHeaderText(headerText, textFont, PdfRect, textAlignment, firstLinePosition, horizontalPosition, underlay);
			temp.measurementUnit = unit;                
			temp.pen = temp_pen;
			temp.brush = temp_brush;
		}

		
	}


}

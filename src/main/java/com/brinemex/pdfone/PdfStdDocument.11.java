package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class PdfStdDocument implements Usable, Serializable {
	protected List additionalList;
	protected List actionList;

	protected PdfWriter writer;

	protected ObjectStream outlineStream;

	protected ObjectStream fontStream;

	protected PageTree pageTree;
	
	protected PdfDict infoDict;

	protected PdfEncryption encrypto;

	private PdfFormFieldRenameHandler formFieldRenameHandler;

	PdfAutoPageCreationHandler autoPageCreationHandler;

	protected XrefTable crossRefTable;

	protected Hashtable namedDestinations;
	protected int pageModeValue;

	protected int pageLayoutValue;

	protected int mode;
	
	protected int compressionLevel;
	
	protected AcroFormObject catalog;

	protected int objectRun;

	private boolean initialized;
	
	protected String version;
	
	protected boolean isOwner;
	protected int measurementUnit;
	protected boolean encryptDocument;
	
	protected Hashtable objMaps;
	private String documentSubject;
	private boolean printAfterSave;
	private boolean openAfterSave;

	protected PdfReader reader;
	
	protected int currentPage;
	private boolean encryptionEnabled;
	protected boolean isWritten;
	protected List pdfDocumentChangeHandlerList;
	protected boolean writingUnknownObjs;
	protected long bytesWritten;
	protected Hashtable unknownObjMaps;
	protected ArrayList unknownObjOffset;
	private static final String PRODUCER = "Example Document Toolkit (for Java) v5.3.12";
	protected PdfBrush brush;
	protected PdfPen pen;
	protected PdfArray procSet;
	protected HashMap xObjMap;
	protected HashMap fontMap;
	protected PdfStreamKeys bookmarkTree;
	protected PdfFont defaultFont;
	protected Hashtable writtenObjs;

	private boolean emailAfterSave;

	private String outputFileName;

	private String outputPath2;

	private String outputPath;
	
	
	/**
	 * Add a Bookmark Object
	 *
	 */
	public synchronized PdfBookmark addBookmark(String title, PdfBookmark parent,
			int pageNo, PdfRect rect) throws PdfException, IOException {
		return addBookmark(title, parent, pageNo, rect.x, rect.y, rect.width, rect.height);
	}	

	public void writeText(String data, PdfPoint point, int align, boolean wrapText) throws IOException, PdfException {
		if (pageTree == null) {
			addInitialPage(getNewPdfPage());
		}
		writeText(data, 
				point.x, point.y,
				align, wrapText,
				Integer.toString(currentPage));
	}	

	protected void updateIndirectRefs(PdfStdDocument doc, PdfObject obj, boolean trackUnknownObjs) throws PdfException, IOException {
		if (obj == null)
			return;
		switch(obj.objType) {
		case 1: // array
				List list = ((PdfArray)obj).getList();
				for (int i=0, n=list.size(); i<n; i++) {
					PdfObject tempObj = (PdfObject)list.get(i);
					if (tempObj != null) {
						switch(tempObj.objType) {
						case 1:
						case 3:
						case 5:
						case 10:
							updateIndirectRefs(doc, (PdfObject)list.get(i), trackUnknownObjs);
						}
					}
				}
				break;
		case 5: // reference
			if (trackUnknownObjs)
				addToUnknownObjPool(doc, obj.originalObjNo);
			int origObjNo = obj.originalObjNo;
			if (origObjNo == 0) {
				return;
			}
			obj.objNumber = getNewObjNo(doc, origObjNo);
			break;
			
		case 3: // dictionary
			Map map = ((PdfDict)obj).getMap();
			for (Iterator it = map.keySet().iterator(); it.hasNext();) {
				PdfObject key = (PdfObject)it.next();
				PdfObject tempObj = (PdfObject)map.get(key);
				if (tempObj != null) {
					switch(tempObj.objType) {
					case 1:
					case 3:
					case 5:
					case 10:
						updateIndirectRefs(doc, tempObj, trackUnknownObjs);
					}
				}
			}
			break;

		case 10: // stream
			PdfDict streamDict = ((PdfStream)obj).streamDict;
			streamDict.dictMap.remove(new PdfName("Length"));
			updateIndirectRefs(doc, streamDict, trackUnknownObjs);
		}
	}	

	/* 
	 *  No-op by default.
	 */
	protected void finalizeDigitalSigning() throws IOException, PdfException {
	}

	public void setAutoPageCreationHandler(PdfAutoPageCreationHandler handler) {
		autoPageCreationHandler = handler;
	}

	/** 
	 * Write a text string at specified position in PDF document page(s).
	 *  
	 * @param text the text to be written to the document
	 *  
	 * @param x the x co-ordinate of the point at which the text is to be written
	 *  
	 * @param y the y co-ordinate of the point at which the text is to be written
	 *  
	 * @param blnWordWrap if "true", enables wrapping of text being written 
	 *  
	 * @param rangeStr the page range within which the text is to be 
	 * output.
	 *  
	 * @throws PdfException 
	 */

	public void writeText(String text, double x, double y,
			boolean blnWordWrap, String rangeStr)
			throws PdfException, IOException {
		PdfPage pdfPage;
		Vector pages = getPages(rangeStr);
		if (pages == null || pages.isEmpty()) {
			throw new PdfException(PdfMessages
					.getString(PdfCCITTDecodeFilter.decodeText("")));
		}
		int[] array = new int[pages.size()];
		int i = 0;
		for (Iterator it = pages.iterator(); it.hasNext();) {
			array[i++] = ((Integer) it.next()).intValue();
		}
		
		double convertedX;
		double convertedY;
		PdfFont pdfFont = null;
		PdfBrush ownBrush = null;
		PdfPen ownPen = null;
	    
		int offset = 0;
		for (int j= 0; j < array.length; j++) {
			i = array[j];
			
			if (pageTree == null) {
				throw new PdfException(PdfMessages
					.getString(PdfSearchElement.decodeString("")));
			}
			pdfPage = pageTree.getPage(i);			
			pdfFont = defaultFont;
			if (pdfFont == null) {
				pdfFont = PdfFont.create("Arial", 10, 0);
				defaultFont = pdfFont;
			}
			
			convertedY = y;
			if ((y + PdfMeasurement.convertToMeasurementUnit(measurementUnit,
					pdfFont.getHeight())) >= 
				PdfMeasurement.convertToMeasurementUnit(
						measurementUnit, 
						(pdfPage.pageHeight - (pdfPage.pageTopMargin
						 + pdfPage.pageCropTop
						 + pdfPage.pageHeaderHeight
						 + pdfPage.pageBottomMargin
						 + pdfPage.pageFooterHeight
						 + pdfPage.pageCropBottom)))) {
				offset = 1;
				for (int k = j; k < array.length; k++) {
					array[k] += offset;
				}
				pdfPage = getNewPdfPage(pdfPage);
				convertedY = 0;
				pageTree.insert(i + offset, pdfPage);
				currentPage = i + offset;
				i = currentPage;
			}
		
			convertedX = x;
			PdfRect pdfRect = new PdfRect(convertedX, convertedY,
					pdfPage.pageWidth, pdfPage.pageHeight);
			pdfRect = pdfPage.updatePageSettings(pdfRect, measurementUnit,
					false);
			
			PdfTextFormatter txtFormatter = (PdfTextFormatter) pdfPage
					.getTextFormatter().clone();
			txtFormatter.setWrap(blnWordWrap);
			ownPen = pdfPage.pen;
			pdfPage.pen = pen != null ? (PdfPen) pen.clone() : new PdfPen();
			ownBrush = pdfPage.brush;
			pdfPage.brush = brush != null ? (PdfBrush) brush.clone()
					: new PdfBrush();
		
			if (isAutoPaginate()) {
				String remainingText = text;
				boolean isNoSplitText = true;
				while (remainingText != "") {
					pdfPage.writeText(remainingText, pdfRect, pdfFont,
							txtFormatter, measurementUnit, true);
					remainingText = pdfPage.wrapText(remainingText, pdfRect, 0,
							pdfFont, measurementUnit);
					if (isNoSplitText) {
						pdfRect = new PdfRect(convertedX, 0, pdfPage.pageWidth,
								pdfPage.pageHeight);
						pdfRect = pdfPage.updatePageSettings(pdfRect,
								measurementUnit, false);
					}
					isNoSplitText = false;
					if (remainingText == "") {
						break;
					}
					for (int k = j; k < array.length; k++) {
						array[k] += 1;
					}
					offset++;
					pdfPage = getNewPdfPage(pdfPage);
					i++;
					pageTree.insert(i, pdfPage);
					currentPage = i;
				}
			} else {
				pdfPage.writeText(text, pdfRect, pdfFont, txtFormatter,
						measurementUnit, true);
			}
			pdfPage.brush = ownBrush;
			pdfPage.pen = ownPen;
		}
	}

	private Date parseDate(String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		str = str.substring(2);
		StringBuffer sBuf = new StringBuffer();
		if (str.indexOf("") != -1) {
			String temp;
			int j = 0;
			temp = str;
			int i = -1;
			for (; (i = temp.indexOf("", j)) != -1; j = i + 1) {
				sBuf.append(temp.substring(j, i));
				temp = str;
			}
		} else {
			sBuf = sBuf.append(str.toString());
		}
		if (sBuf.indexOf(PdfCCITTDecodeFilter.decodeText("")) != -1) {
			String temp = sBuf.toString();
			temp = temp.replace('Z', '+');
			sBuf = sBuf.delete(0, sBuf.length());
			sBuf = sBuf.append(temp.toString());
		} else {
			if ((sBuf.indexOf(PdfSearchElement.decodeString("")) == -1)
					&& (sBuf.indexOf(PdfCCITTDecodeFilter.decodeText("")) == -1)) {
				sBuf.append(PdfSearchElement.decodeString(""));
			}
		}
		if (sBuf.toString().endsWith(PdfCCITTDecodeFilter.decodeText(""))) {
			sBuf.append(PdfDateUtil.currentDateText());
		}
		try {
			return PdfDateUtil.parseDate(sBuf.toString());
		} catch (ParseException e) {
			return null;
		}
	}

	public boolean removePdfDocumentChangeHandler(
			PdfDocumentChangeHandler handler) {
		if (pdfDocumentChangeHandlerList != null) {
			return pdfDocumentChangeHandlerList.remove(handler);
		}
		return false;
	}

    public synchronized long save(OutputStream dest) throws IOException, PdfException {
    	if (reader != null) {
    		reader.setOutputStream(dest);
    	} else {
    		writer = PdfWriter.streamWriter(dest);
    	}
    	return writeDocument();
    }

	/**
	 * Add a Bookmark
	 * 
	 * Only fit type 4 is supported; any other fit type throws a PdfException.
	*/
	public synchronized PdfBookmark addBookmark(String str, PdfBookmark parent, int pageNo, int fit) throws PdfException, IOException {

		if (pageTree == null)
			return null;
		
		if ((pageNo > pageTree.getPageCount()) || (pageNo <= 0))
			return null;

		if (bookmarkTree == null) 
			initBookmarks();
			
		if (parent == null)
			parent = (PdfBookmark)bookmarkTree.rootNode;
		
		PdfBookmark bk = new PdfBookmark(str, pageNo);
		
		ArrayList temp = new ArrayList();
		switch (fit) {
			case 4:
				temp.add(new PdfName(""));
				HashMap hash_src = new HashMap();
				hash_src.put(new PdfName("Type"), new PdfName("Action"));
				hash_src.put(new PdfName(""), new PdfName(""));
				hash_src.put(new PdfName(""), new PdfArray(temp));
				bk.addToActionList(new PdfDict(hash_src)); 
					
				break;
			default:
				throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		}

		parent.addChild(bk);
			
		return bk;
	}

	public void writeText(String str, PdfFont f, PdfPoint point, boolean wordWrap) throws IOException, PdfException {
			if (pageTree == null) {
				addInitialPage(getNewPdfPage());
			}
			writeText(str, f, point.x, point.y, wordWrap, Integer.toString(currentPage));
	}

	/**
	 * Draw Rectangle in PDF document at specified position and size.
	 *  
	 * @param rectangle the position at which the rectangle is to be drawn and 
	 * its size.
	 *  
	 * @param rangeStr the page range within which the rectangle is to be 
	 * drawn.
	 *  
	 * @throws PdfException
	 * @throws IOException
	 */
	public void drawRect(Rectangle rectangle, String rangeStr)
			throws IOException, PdfException {

		drawRect(rectangle.getX(), rectangle.getY(), rectangle.getWidth(),
				rectangle.getHeight(), false, true, rangeStr);
	}	

	public synchronized void setEmailAfterSave(boolean emailAfterSave) {
		this.emailAfterSave = emailAfterSave;
	}

	private void reset() {
		mode = 1;
		initialized = false;
		objMaps = new Hashtable();
		bytesWritten = 0;
		objectRun = 1;
		catalog = null;
		crossRefTable = null;
		procSet = null;
		fontMap = null;
		xObjMap = null;
		pageTree = null;
		bookmarkTree = null;
		actionList = null;
		additionalList = null;
		namedDestinations = null;
		outlineStream = null;
		fontStream = null;
		pageModeValue = 0;
		pageLayoutValue = 1;
		openAfterSave = false;
		printAfterSave = false;
		encryptDocument = false;
		encryptionEnabled = false;
		encrypto = null;
		measurementUnit = 1;
		compressionLevel = 9;
		version = "";
		infoDict = new PdfDict(new HashMap());
		setAutoPaginate(true);
		currentPage = 1;
		isOwner = true;
		try {
			defaultFont = PdfFont.create("Arial", 10, 0);
		} catch (Exception e) {
			defaultFont = null;
		}
	}

	public synchronized void setReader(PdfReader reader) throws IOException, PdfException {
		if (reader == null)
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeText("")));

		if (mode == 1)
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));

		this.reader = reader;
		this.mode = 2;
		
		isWritten = false;
		bytesWritten = 0;
		objectRun = 1;
		catalog = null;
		crossRefTable = null;
		procSet = null;
		fontMap = null;
		xObjMap = null;
		pageTree = null;
		bookmarkTree = null;
		actionList = null;
		additionalList = null;
		namedDestinations = null;
		outlineStream = null;
		fontStream = null;
		pageModeValue = 0;
		pageLayoutValue = 1;
		openAfterSave = false;
		encryptDocument = false;
		measurementUnit = 1;
		compressionLevel = 9;
		setAutoPaginate(true);
		currentPage = 1;
		
		unknownObjOffset = null;
		unknownObjMaps = null;
		writtenObjs = null;
		objMaps = new Hashtable();
		if (writer != null) 
			writer.writtenObjs = null;
		
		read();
	}

	protected synchronized int getNewObjNo(PdfStdDocument doc, int objNo) throws PdfException, IOException {
		int newObjNo=0;
		if (doc == null) {
			doc = this;
			if (objMaps != null && objMaps.get(doc) == null)
				objMaps.put(doc, new Hashtable());
		}
		if (objMaps.get(doc) == null)
			objMaps.put(doc, new Hashtable());
		Hashtable ht = (Hashtable)objMaps.get(doc);
		PdfInteger keyInt = new PdfInteger(objNo);
		if(ht.get(keyInt) != null) {
			newObjNo = ((PdfInteger)ht.get(keyInt)).getInt();
		}

		if (newObjNo == 0) {
			newObjNo = objectRun;
			objectRun++;
			addToObjMaps(doc, objNo, newObjNo);

			if (writingUnknownObjs) {
				int n = 0;
				if (objNo != 0)
					n = getNewObjNo(doc, objNo);
				
				if (!writtenObjs.containsKey(new PdfInteger(n)) && n != 0) {
					PdfObject obj = doc.reader.getIndirectObject(objNo);
					updateIndirectRefs(doc, obj, false);
					obj.objNumber = n;
					markObjectOffset(obj.objNumber);
					bytesWritten += writer.writeIndirectObject(obj);
				}
			}
		}
		return newObjNo;
	}

	protected synchronized void addFont(String key, PdfDict fontDict) {
		if(fontMap == null)
			fontMap = new HashMap();
		fontMap.put(new PdfName(key), fontDict);
	}

	protected void buildBookmarkTree(PdfDict baseDict, PdfBookmark root) throws IOException, PdfException {
		if (mode != 2)
			return;
		
		try {
			PdfString titleStr = (PdfString)reader.resolveObject(baseDict.getValue(PdfBookmark.titleKey));
			PdfObject dest = baseDict.getValue(PdfBookmark.actionKey);

			PdfObject sDictRef = baseDict.getValue(PdfBookmark.destKey);

			PdfObject nextRef = baseDict.getValue(PdfBookmark.nextKey);

			PdfObject firstRef = baseDict.getValue(PdfStreamKeys.firstKey);

			PdfBookmark outline = new PdfBookmark(titleStr);
			outline.originDoc = this;

			if (dest == null) {
				PdfArray destArray = getDestArray(reader.resolveObject(sDictRef));
				if (destArray != null) {
					PdfDict destDict = processDestinationForDestEntry(destArray);
					PdfAction action = PdfAction.createActionObject(this, destDict);
					// A goto action replaces earlier goto actions and sets the bookmark's page.
					if (action != null) {  
						if (action.getActionType() == 1) {
							PdfGotoAction gotoAction = (PdfGotoAction) action;
							outline.removeAllActions(1);
							outline.pageNo = gotoAction.getPageNo();
						}
						outline.addToActionList(action);
					} else {
						outline.addToActionList(destDict);
					}
				}
			} else {
				PdfObject nextElement = null;
				while (true) {
					nextElement = reader.resolveObject(dest);
					PdfObject destRef = ((PdfDict) nextElement).getValue(new PdfName(""));
					PdfArray destArray = getDestArray(reader.resolveObject(destRef));
					if (destArray != null) {
						((PdfDict) nextElement).setValue(new PdfName(""), destArray);
					}
					PdfAction action = PdfAction.createActionObject(this, (PdfDict) nextElement);
					// A goto action replaces earlier goto actions and sets the bookmark's page.
					if (action != null) {
						if (action.getActionType() == 1) {
							PdfGotoAction gotoAction = (PdfGotoAction) action;
							outline.removeAllActions(1);
							outline.pageNo = gotoAction.getPageNo();
						}
						outline.addToActionList(action);
					} else {
						outline.addToActionList((PdfDict) nextElement);
					}
					dest = ((PdfDict) nextElement).getValue(PdfBookmark.nextKey);
					if (dest == null) {
						break;
					}
				}
			}

			PdfObject styleRef = baseDict.getValue(PdfStreamKeys.styleKey);
			if (styleRef != null) {
				PdfObject style = reader.resolveObject(styleRef);
				int fontStyle = ((PdfInteger)style).getInt();
				outline.setStyle(fontStyle);
			}

			PdfObject colorArray = baseDict.getValue(PdfStreamKeys.emptyKeyAlt);
			if (colorArray != null) {
				PdfObject obj = reader.resolveObject(colorArray);
				List l = ((PdfArray)obj).getList();
				double r=0, g=0, b=0;
				PdfObject tempObj = (PdfObject)l.get(0);
				if (tempObj instanceof PdfNumber)
					r = ((PdfNumber)tempObj).getVal();
				tempObj = (PdfObject)l.get(1);
				if (tempObj instanceof PdfNumber)
					g = ((PdfNumber)tempObj).getVal();
				tempObj = (PdfObject)l.get(2);
				if (tempObj instanceof PdfNumber)
					b = ((PdfNumber)tempObj).getVal();
				
				Color c = new Color((float)r, (float)g, (float)b);
				outline.setColor(c);
			}
			baseDict = null;
			
			PdfBookmark tmpRootBk = bookmarkTree != null ? (PdfBookmark) bookmarkTree.getRootBookmark() : null;
			
			addBookmarkChild(outline, root == null ? tmpRootBk : root);
				
			while (!PdfNull.isNull(nextRef)) {
				baseDict = (PdfDict) reader.resolveObject(nextRef);
				nextRef = processNextBookmark(baseDict, root);
			}
			if (firstRef == null) {
				return;
			}
			baseDict = (PdfDict) reader.resolveObject(firstRef);
			buildBookmarkTree(baseDict, outline);
		} catch (ClassCastException e) {
			throw new PdfBadFileException(PdfMessages
					.getString(PdfCCITTDecodeFilter.decodeText("")));
		}
	}
	
}

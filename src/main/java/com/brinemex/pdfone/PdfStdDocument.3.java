package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PdfStdDocument implements Usable, Serializable
{
	protected PdfArray procSet;

	protected void writeProcSet() throws IOException
	{
        int objectNumber = procSet.getObjectNumber();
        offset[objectNumber] = bytesWritten;
        bytesWritten += writer.writeIndirectObject(procSet);
	}
	  
	public void writeText(String text, PdfFont font, PdfPoint position, String pageRange) throws PdfException, IOException
	{
		writeText(text, font, position.x, position.y, pageRange);
	}

	public void writeText(String text, PdfFont font, int alignment, boolean wrap,
			String pageRange) throws PdfException, IOException
	{
		Vector pages = getPages(pageRange);
		if (pages == null || pages.isEmpty())
		{
			throw new PdfException(
					PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
		}

		int i = 0;
		int[] pageNumbers = new int[pages.size()];

		int pageNo = 1;
		PdfPage pdfPage = null;
		for (Iterator iter = pages.iterator(); iter.hasNext();)
		{
			pageNumbers[i++] = ((Integer) iter.next()).intValue();
		}

		if (font == null)
		{
			throw new PdfException(
					PdfMessages.getString(PdfSearchElement.decodeString("")));
		}

		double lineHeight = 0.0;
		double realPosX = 0D;
		double realPosY = 0D;

		PdfPen tmpPen = null;
		PdfBrush tmpBrush = null;

		for (int index = 0; index < pageNumbers.length; index++)
		{
			pageNo = pageNumbers[index];

			pdfPage = pageTree.getPage(pageNo);
			
			realPosY = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pdfPage.cursorPosY);;
			realPosX = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pdfPage.cursorPosX);

			lineHeight = PdfMeasurement.convertToMeasurementUnit(
					measurementUnit, font.getHeight());
			PdfTextFormatter textFormatter = (PdfTextFormatter) pdfPage
					.getTextFormatter().clone();

			// move to a new page while the first line would not fit above the bottom margin
			while ((realPosY + lineHeight) >= PdfMeasurement.convertToMeasurementUnit(measurementUnit, pdfPage.pageHeight-(pdfPage.pageBottomMargin+pdfPage.pageFooterHeight+pdfPage.pageCropBottom)))

			{
				for (int i1 = index; i1 < pageNumbers.length; i1++)
				{
					pageNumbers[i1] = pageNumbers[i1] + 1;
				}

				pdfPage = getNewPdfPage(pdfPage);
				realPosY = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pdfPage.cursorPosY);
				realPosX = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pdfPage.cursorPosX);
				pageTree.insert(pageNo + 1, pdfPage);
				currentPage = pageNo + 1;
				pageNo += 1;
				
				
				textFormatter.setFirstLinePosition(realPosX);
				
				
			}

			PdfRect rect = new PdfRect(0.0d, realPosY, pdfPage.pageWidth,
					pdfPage.pageHeight);

			rect = pdfPage.updatePageSettings(rect, measurementUnit, false);
			textFormatter.setFirstLinePosition(realPosX);
			textFormatter.setWrap(wrap);
			textFormatter.setAlignment(alignment);
			tmpPen = pdfPage.pen;

			pdfPage.pen = pen != null ? (PdfPen) pen.clone() : new PdfPen();
			tmpBrush = pdfPage.brush;
			pdfPage.brush = brush != null ? (PdfBrush) brush.clone()
					: new PdfBrush();
			if (isAutoPaginate() == true)
			{
				int pCount = 1;
				String tmpText = text;
				boolean firstTime = true;
				boolean textLeftOut = (tmpText != "");
				boolean writeCursor  = true;
				while (textLeftOut)
				{
					pdfPage.moveCursor = true;
					pdfPage.writeText(tmpText, rect, font,  textFormatter,  measurementUnit ,writeCursor);
					pdfPage.moveCursor = false;
					tmpText = pdfPage.wrapText(tmpText, rect,
							PdfMeasurement.convertToPdfUnit(measurementUnit,
									realPosX), font, measurementUnit);
					if (firstTime)
					{
						rect = new PdfRect(0.0d, 0.0d, pdfPage.pageWidth,
								pdfPage.pageHeight);
						rect = pdfPage.updatePageSettings(rect,
								measurementUnit, false);
						firstTime = false;
					}
					textLeftOut = (tmpText != "");
					writeCursor =true;
					if (textLeftOut)
					{
						for (int i1 = index; i1 < pageNumbers.length; i1++)
						{
							pageNumbers[i1] = pageNumbers[i1] + 1;
						}
						pCount++;
						pdfPage = getNewPdfPage(pdfPage);
						pageTree.insert(pageNo + 1, pdfPage);
						currentPage = pageNo + 1;
						pageNo += 1;
						
						realPosX = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pdfPage.cursorPosX);	
						textFormatter.setFirstLinePosition(0);
					}
				}
			}
			else
			{
				pdfPage.moveCursor = true;
				pdfPage.writeText(text, rect, font,  textFormatter,  measurementUnit ,true);
				pdfPage.moveCursor = false;
			}

			pdfPage.brush = tmpBrush;
			pdfPage.pen = tmpPen;
		}
	}
	
	public void drawImage(PdfImage image, PdfPoint point, String pageRange) throws IOException, PdfException
	{
		drawImage (image, point.x, point.y, pageRange);
	}

	private String documentTitle;

	private String documentSubject;

	protected PdfFont defaultFont;

	protected PdfPen pen;

	protected PdfBrush brush;

	protected int measurementUnit;

	protected PdfWriter writer;

	protected PdfReader reader;

	protected int currentPage;

	protected ArrayList pageIndRefNos;

	protected PageTree pageTree;

	protected PdfStreamKeys bookmarkTree;

	protected ArrayList acroFormsToMerge = null;

	private boolean modified;	

	protected long bytesWritten;

	private boolean additionalActionsDone;
	
	private PdfFormFieldRenameHandler formFieldRenameHandler;

	boolean compressStreams = true;

	
	public PdfStdDocument(PdfReader reader)
			throws IOException, PdfException
	{

		this.writer = null;
		this.reader = null;

		mode = 0;
		creationDateSet = false;
		closed = false;
		documentTitle = "";
		if (reader == null)
		{
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
		}

		else if (mode == 1)
		{
			throw new PdfException(
					PdfMessages.getString(PdfSearchElement.decodeString("")));
		}
		copyReaderContents(reader);

	}
	
	
	public void drawImage(PdfImage image, PdfRect rect, String pageRange) throws IOException, PdfException {
        drawImage(image, rect.x, rect.y, rect.width, rect.height, pageRange, image.rotation, false);
    }
	
	public void writeText(String text, Point point, int alignment, String pageRange) throws PdfException, IOException
	{
		writeText(text, point.x, point.y, alignment, pageRange);
	}

	public synchronized PdfBookmark addBookmark(String bookmarkTitle,
			PdfBookmark parentBookmark, int destPage, double destTop, int zoom)
			throws PdfException, IOException
	{
		if (pageTree == null)
			return null;
		if (destPage > pageTree.getPageCount() || destPage <= 0)
			return null;
		if (bookmarkTree == null)
		{
			initBookmarks();
		}
		if (parentBookmark == null)
		{
			parentBookmark = (PdfBookmark) bookmarkTree.root;
		}
		PdfBookmark bookmark = new PdfBookmark(bookmarkTitle, destPage);

		HashMap hash;
		ArrayList destArray = new ArrayList();
		switch (zoom)
		{
		case 0:
			destArray.add(new PdfName(""));
			break;
		case 1:
			destArray.add(new PdfName(""));
			break;
		case 2:
			destArray.add(new PdfName(""));
			break;
		case 3:
			destArray.add(new PdfName(""));
			break;
		default:
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
		}
		destArray.add(new PdfFloat((float) destTop));

		hash = new HashMap();
		hash.put(new PdfName("Type"), new PdfName("Action"));
		hash.put(new PdfName(""), new PdfName(""));
		hash.put(new PdfName(""), new PdfArray(destArray));
		bookmark.addToActionList(new PdfDict(hash));
		parentBookmark.addChild(bookmark);

		return bookmark;

	}
	
	public synchronized PdfBookmark addBookmark(String bookmarkTitle,
			PdfBookmark parentBookmark, final int destPage,
			double destLeft, double destTop, double destRight, double destBottom)
			throws IOException, PdfException

	{
		if (pageTree == null)
			return null;
		if (destPage > pageTree.getPageCount() || destPage <= 0)
			return null;
		if (bookmarkTree == null)
		{
			initBookmarks();
		}
		if (parentBookmark == null)
		{
			parentBookmark = (PdfBookmark) bookmarkTree.root;
		}
		PdfBookmark bookmark = new PdfBookmark(bookmarkTitle, destPage);

		HashMap hash;
		ArrayList destArray = new ArrayList();
		destArray.add(new PdfName(""));
		destArray.add(new PdfFloat((float) destLeft));
		destArray.add(new PdfFloat((float) destBottom));
		destArray.add(new PdfFloat((float) destRight));
		destArray.add(new PdfFloat((float) destTop));

		hash = new HashMap();
		hash.put(new PdfName("Type"), new PdfName("Action"));
		hash.put(new PdfName(""), new PdfName(""));
		hash.put(new PdfName(""), new PdfArray(destArray));
		bookmark.addToActionList(new PdfDict(hash));

		parentBookmark.addChild(bookmark);

		return bookmark;
	}
	
	public void drawImage(PdfImage image, double x, double y, double destdocWidth, double destdocHeight, double rotation)
	throws IOException, PdfException
	{
		if (pageTree == null)
		{
			addInitialPage(getNewPdfPage());
		}
	    drawImage(image, x, y, destdocWidth, destdocHeight, Integer.toString(currentPage), rotation, false);
	}
	
	public void drawRect(double x, double y, double width, double height, String pageRange) throws IOException, PdfException {
		drawRect(x, y, width, height, false, true, pageRange);
	}
	
	protected void writePages() throws IOException, PdfException
	{
		pageTree.write(pageTree.root);
	}

	
	
	synchronized PdfBookmark addBookmarkChild(PdfBookmark bookmark,
			PdfBookmark parentBookmark) throws PdfException
	{
		if(bookmarkTree == null)
			bookmarkTree = new PdfStreamKeys(this);
		if (parentBookmark == null)
			parentBookmark = (PdfBookmark) bookmarkTree.root;
		parentBookmark.addChild(bookmark);
		
		return bookmark;

	}
	
	protected void buildPageTree(BookmarkNode2 bNode) throws IOException, PdfException {
		try {
			BookmarkNode2 child = null;
			PdfIndirectReference indRef = null;
			PdfObject tempObj = null;
			PdfObject kidsObj = bNode.dict.getValue(new PdfName("Kids"));

			if (kidsObj != null) {
				ArrayList kids = (ArrayList) ((PdfArray) (tempObj = reader
						.resolveObject(kidsObj))).getList();
				for (Iterator kidsIter = kids.iterator(); kidsIter.hasNext();) {
					tempObj = (PdfObject) kidsIter.next();
					indRef = (tempObj instanceof PdfIndirectReference) ? (PdfIndirectReference) tempObj
							: null;
					if (PdfNull.isNull(tempObj = reader.resolveObject(tempObj))) {
						continue;
					}

					PdfObject tempObj2 = ((PdfDict) tempObj)
							.getValue(PdfBookmark.TYPE);
					if ((tempObj2 = reader.resolveObject(tempObj2)) != null) {
						if (((PdfName) tempObj2).getString().equalsIgnoreCase(
								"Pages")) {
							child = new PageTreeNode();
						} else if (((PdfName) tempObj2).getString()
								.equalsIgnoreCase("Page")) {
							child = new PdfPage();

							if (pageIndRefNos == null)
								pageIndRefNos = new ArrayList();

							if (indRef != null)
								pageIndRefNos.add(indRef);
						}
						child.dict = (PdfDict) tempObj;
						bNode.addChild(child);
					} else if (!PdfNull
							.isNull(tempObj2 = ((PdfDict) tempObj)
									.getValue(new PdfName("Kids")))) // no type entry: a node with kids is an intermediate node
					{

						child = new PageTreeNode();
						child.dict = (PdfDict) tempObj;
						child.originDoc = this;
						bNode.addChild(child);

					}
					if (child instanceof PdfFormContext) {
						((PdfFormContext) child).state = 2;
						((PdfFormContext) child).originDoc = this;

					}
					buildPageTree(child);
				}
			}
		} catch (ClassCastException e) {
			throw new PdfBadFileException(PdfMessages
					.getString(PdfSearchElement.decodeString("")));
		}
	}
	
	public void writeText(String text, boolean wrap,
			String pageRange) throws PdfException, IOException
	{
		Vector pages = getPages(pageRange);
		if (pages == null || pages.isEmpty())
		{
			throw new PdfException(
					PdfMessages.getString(PdfSearchElement.decodeString("")));
		}

		int i = 0;
		int[] pageNumbers = new int[pages.size()];

		int pageNo = 1;
		PdfPage pdfPage = null;
		for (Iterator iter = pages.iterator(); iter.hasNext();)
		{
			pageNumbers[i++] = ((Integer) iter.next()).intValue();
		}

		PdfFont font = null;

		double lineHeight = 0.0;
		double realPosX = 0D;
		double realPosY = 0D;

		PdfPen tmpPen = null;

		PdfBrush tmpBrush = null;

		for (int index = 0; index < pageNumbers.length; index++)
		{
			pageNo = pageNumbers[index];
			pdfPage = pageTree.getPage(pageNo);
			if ((font = defaultFont) == null)
			{
				defaultFont = PdfFont.create("Arial", 10, 0);
				font = defaultFont;

			}
			lineHeight = PdfMeasurement.convertToMeasurementUnit(
					measurementUnit, font.getHeight());
			realPosY = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
					pdfPage.cursorPosY);
			realPosX = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
					pdfPage.cursorPosX);

			PdfTextFormatter textFormatter = (PdfTextFormatter) pdfPage
					.getTextFormatter().clone();

			// move to a new page while the first line would not fit above the bottom margin
			while ((realPosY + lineHeight) >= PdfMeasurement.convertToMeasurementUnit(measurementUnit, pdfPage.pageHeight-(pdfPage.pageBottomMargin+pdfPage.pageFooterHeight+pdfPage.pageCropBottom) ))
			{
				for (int i1 = index; i1 < pageNumbers.length; i1++)
				{
					pageNumbers[i1] = pageNumbers[i1] + 1;
				}

				pdfPage = getNewPdfPage(pdfPage);
				realPosY = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pdfPage.cursorPosY);
				realPosX = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pdfPage.cursorPosX);
				pageTree.insert(pageNo + 1, pdfPage);
				currentPage = pageNo + 1;
				pageNo += 1;
				
				
				textFormatter.setFirstLinePosition(realPosX);
				
				
			}

			PdfRect rect = new PdfRect(0.0d, realPosY, pdfPage.pageWidth,
					pdfPage.pageHeight);
			rect = pdfPage.updatePageSettings(rect, measurementUnit, false);
			textFormatter.setFirstLinePosition(realPosX);
			textFormatter.setWrap(wrap);

			tmpPen = pdfPage.pen;

			pdfPage.pen = pen != null ? (PdfPen) pen.clone() : new PdfPen();
			tmpBrush = pdfPage.brush;
			pdfPage.brush = brush != null ? (PdfBrush) brush.clone()
					: new PdfBrush();
			if (isAutoPaginate() == true)
			{
				int pCount = 1;
				String tmpText = text;
				boolean firstTime = true;
				boolean textLeftOut = (tmpText != "");
				boolean writeCursor = true;
				while (textLeftOut)
				{
					pdfPage.moveCursor = true;
					pdfPage.writeText(tmpText, rect, font,  textFormatter,  measurementUnit,writeCursor);
					pdfPage.moveCursor = false;
					tmpText = pdfPage.wrapText(tmpText, rect,
							PdfMeasurement.convertToPdfUnit(measurementUnit,
									realPosX), font, measurementUnit);
					
					if (firstTime)
					{
						rect = new PdfRect(0.0d, 0.0d, pdfPage.pageWidth,
								pdfPage.pageHeight);
						rect = pdfPage.updatePageSettings(rect,
								measurementUnit, false);
						firstTime = false;
					}
					textLeftOut = (tmpText != "");
					writeCursor=true;
					
					if (textLeftOut)
					{
						for (int i1 = index; i1 < pageNumbers.length; i1++)
						{
							pageNumbers[i1] = pageNumbers[i1] + 1;
						}
						pCount++;
						pdfPage = getNewPdfPage(pdfPage);
						pageTree.insert(pageNo + 1, pdfPage);
						currentPage = pageNo + 1;
						pageNo += 1;
						
						realPosX = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pdfPage.cursorPosX);	
						textFormatter.setFirstLinePosition(0);
					}
				}
			}
			else
			{
				pdfPage.moveCursor = true;
				pdfPage.writeText(text, rect, font,  textFormatter,  measurementUnit ,true);
				pdfPage.moveCursor = false;
			}
			pdfPage.brush = tmpBrush;
			pdfPage.pen = tmpPen;
		}
	}

	protected Vector getPages(String pageRange) throws PdfException
	{
		if (pageRange == null || pageRange == "")
		{
			return null;
		}
		pageRange = pageRange.trim();
		Matcher matcher = Pattern.compile(PdfCCITTDecodeFilter.decodeString(""))
				.matcher(pageRange.subSequence(0, pageRange.length()));
		Vector pages = new Vector();
		int pageCount = pageTree != null ? pageTree.getPageCount() : 0;

		if (pageRange.toUpperCase().equals(PdfSearchElement.decodeString("")))
		{
			// every second page, starting with the first
			for (int pageNo = 1; pageNo <= pageCount; pageNo += 2)
			{
				pages.add(new Integer(pageNo));
			}
		}
		else if (pageRange.toUpperCase().equals(PdfCCITTDecodeFilter.decodeString("")))
		{
			// every second page, starting with the second
			for (int pageNo = 2; pageNo <= pageCount; pageNo += 2)
			{
				pages.add(new Integer(pageNo));
			}
		}
		else if (pageRange.toUpperCase().equals("ALL"))
		{
			for (int pageNo = 1; pageNo <= pageCount; pageNo++)
			{
				pages.add(new Integer(pageNo));
			}
		}
		else
		{
			while (matcher.find())
			{
				Integer start = matcher.group(1) != null ? new Integer(1)
						: matcher.group(3) != null ? new Integer(Integer.parseInt(matcher.group(4)))
						: matcher.group(6) != null ? new Integer(Integer.parseInt(matcher.group(7)))
						: matcher.group(8) != null ? new Integer(Integer.parseInt(matcher.group(8)))
						: matcher.group(9) != null ? new Integer(1) : null;
				Integer end = matcher.group(1) != null ? new Integer(Integer.parseInt(matcher.group(2)))
						: matcher.group(3) != null ? new Integer(Integer.parseInt(matcher.group(5)))
						: matcher.group(6) != null ? new Integer(pageCount)
						: matcher.group(9) != null ? new Integer(pageCount) : null;
				int from = start != null ? Math.abs(start.intValue()) : 0;
				int to = end != null ? Math.abs(end.intValue()) : 0;
				if (to < from && to != 0)
				{
					int tmp = from;
					from = to;
					to = tmp;
				}
				do
				{
					if (from != 0)
					{
						Integer pageNo = new Integer(from);
						if (!pages.contains(pageNo) && pageNo.intValue() <= pageCount)
						{
							pages.add(pageNo);
						}
					}
				}
				while (++from <= to);
			}
		}
		return pages;
	}
	
	protected void invokeRenameField(PdfObject fldDict) throws PdfException
	{
		
		try
		{
			
      //only dictionaries can carry a field name
			if(!(fldDict instanceof PdfDict))
			{
				return;
			}

			if(!((PdfDict)fldDict).entries.containsKey(new PdfName("")))
			{
				return;
			}
			
			PdfString strObj = (PdfString)((PdfDict)fldDict).getValue(new PdfName(""));
			
			if(strObj == null || formFieldRenameHandler == null)
			{
				return;
			}
			
			String strRes = strObj.getString();
			
			boolean rnmd[] = new boolean[1];
			rnmd[0] = false;

      StringBuffer renamedFieldName = new StringBuffer();
			formFieldRenameHandler.onRenameField((PdfDocument)this, strRes, renamedFieldName, rnmd);
			
			if(rnmd[0] == false)
			{
				return;
			}
				
			((PdfDict)fldDict).entries.put(new PdfName(""), new PdfString(renamedFieldName.toString()));
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
		}
	}
	
	String getFileName(PdfDocument doc)
	{
		return doc.reader.file.getName();
	}

	public synchronized long save (File file) throws IOException, PdfException
    {
        if (reader != null)
        {
            reader.setOutFile(file);
        }
        else 
        {
            writer = PdfWriter.fileWriter(file);        	
        }
           
        return writeDocument();
    }

	public synchronized PdfPage getPage(int pageNumber)
			throws PdfException,IOException
	{
       return pageTree.getPage(pageNumber);
	}

	public synchronized java.awt.Color getPenColor() 
	{
		if (pen == null) 
		{
			pen = new PdfPen();
		}
		return pen.strokeColor;
	}
	
	/**
	* 	Returns the input file path, or null if no document is loaded.
	*/
	public synchronized String getInputFilePath()
	{
		if (isLoaded()) {
			return reader.getInputFilepath();
		} else {
			return null;
		}
	}
	
    private boolean closed;
    protected int mode;
    private boolean creationDateSet;

    private String outputPath2;
    private String outputFileName;
    private boolean emailAfterSave;
	private int pageOffset;
	protected long[] offset;

}

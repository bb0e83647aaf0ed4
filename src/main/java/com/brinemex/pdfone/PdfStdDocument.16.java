package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;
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
import java.util.Vector;

class PdfStdDocument implements Usable, Serializable {

    protected PdfWriter writer;
    protected PdfReader reader;
    protected int currentPage;
    protected int mode;
    protected PdfBrush brush;
    protected PdfPen pen;
    protected PdfFont defaultFont;
    protected int measurementUnit;
    protected PdfDict infoDict;
    protected List pdfDocumentChangeHandlerList;
    protected PdfStreamKeys bookmarkTree;

    private PdfEmailHandler emailHandler;

    private int pageCount;
    ArrayList encodedData;
    protected Hashtable unknownObjMaps;
    protected PageTree pageTree;

    private String outputFileName;
    private String outputPath;
    private String outputPath2;
    private String filePath;
    private String documentTitle;
    private String documentSubject;

    private PdfFormFieldRenameHandler formFieldRenameHandler;

    private boolean initialized;
    private boolean closed;
    private boolean modified;
    private boolean emailAfterSave;
    private boolean additionalActionsDone;
    private boolean creationDateSet;

    protected ArrayList acroFormsToMerge;

    private PdfNeedFileNameHandler fileNameHandler;
    private PdfEmailSettings emailSettings;

    boolean compressStreams;

    public void split(int count) throws IOException, PdfException {
        int old_count;
        if ((old_count = getPageCount()) <= 0 || count <= 0) return;
        int no = 0, number = 1;
        int cur_count = old_count - no;
        for (int i = number; i <= old_count; i = number) {
            String fName = number + PdfCCITTDecodeFilter.decodeString("");
            if (cur_count < count)
                no = (number += cur_count - 1);
            else no = (number += count - 1);
            cur_count = old_count - no;
            fName += number++;
            StringBuffer stringBuffer  = new StringBuffer(fName + PdfSearchElement.decodeString(""));
            if(fileNameHandler != null)
                fileNameHandler.onNeedFileName((PdfDocument)this, stringBuffer);
            String actName = stringBuffer.toString();
            extractPagesTo(actName, fName);
        }
    }

    public synchronized PdfBookmark addBookmark(String title, PdfBookmark parent, int pageNo) throws PdfException, IOException {
        if (pageTree == null || pageNo > pageTree.getPageCount() || pageNo <= 0) {
            return null;
        }
        if (bookmarkTree == null) {
            initBookmarks();
        }
        PdfBookmark node;
        if (parent == null) {
            node = (PdfBookmark) (bookmarkTree.root);
        }
        else {
            node = parent;
        }
        PdfBookmark newBookmark = new PdfBookmark(title, pageNo);
        ArrayList pagesArray = new ArrayList();
        pagesArray.add(new PdfName(""));
        HashMap mapDict = new HashMap();
        mapDict.put(new PdfName("Type"),new PdfName("Action"));
        mapDict.put(new PdfName(""),new PdfName(""));
        mapDict.put(new PdfName(""),new PdfArray(pagesArray));
        PdfDict goToDirectionDict = new PdfDict(mapDict);
        newBookmark.addToActionList(goToDirectionDict);
        node.addChild(newBookmark);
        return newBookmark;
    }

    public void writeText(String text, PdfRect bbox, double rotate, double firstLinePosition, String pageRange) throws IOException, PdfException {
        Vector pageNumbers = getPages(pageRange);
        if (pageNumbers == null || pageNumbers.isEmpty()) {
            throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
        }
        int pageNo = 1;
        final int arrCount = pageNumbers.size();
        int[] pageArray = new int[arrCount];
        {
            int i = 0;
            for(final Iterator iter=pageNumbers.iterator();iter.hasNext();i++) pageArray[i] = ((Integer) iter.next()).intValue();
        }
        PdfPen pagePen = null;
        PdfBrush pageBrush = null;
        double startY = bbox.y;
        for (int i=0;i<arrCount;) {
            pageNo = pageArray[i];
            PdfPage page = pageTree.getPage(pageNo);
            PdfFont newFont = defaultFont;
            if (newFont == null) {
                defaultFont = PdfFont.create("Arial", 10, 0);
                newFont = defaultFont;
            }
            // check bottom exhaust
            bbox.y = startY;
            if (bbox.y + PdfMeasurement.convertToMeasurementUnit(measurementUnit, newFont.getHeight()) >= PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight -
                    (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight +
                            page.pageBottomMargin + page.pageFooterHeight +
                            page.pageCropBottom))) {
                for (int loc = i; loc < arrCount; loc++) {
                    pageArray[loc] = pageArray[loc] + 1;
                }
                // create a new page at pageNo +1
                page = getNewPdfPage(page); //based on the previous page
                bbox.y = 0;
                pageTree.insert(pageNo + 1, page);
                currentPage = ++pageNo; //move page number
            }
            PdfRect rect = new PdfRect(bbox.x, bbox.y, bbox.width, bbox.height);
            rect = page.updatePageSettings(rect, measurementUnit, true);
            PdfTextFormatter newFormatter = (PdfTextFormatter) page.getTextFormatter().clone();
            newFormatter.applyRotation(rotate);
            newFormatter.setFirstLinePosition(firstLinePosition);
            pagePen = page.pen;
            page.pen = pen != null ? (PdfPen) pen.clone() : new PdfPen();
            pageBrush = page.brush;
            page.brush = brush != null ? (PdfBrush) brush.clone() : new PdfBrush();
            page.writeText(text, rect, newFont, newFormatter, measurementUnit, true);
            page.brush = pageBrush;
            page.pen = pagePen;
            i++;
        }
    }

    public void drawImage(PdfImage image, PdfPoint coord, double width, double height, double angle) throws IOException, PdfException {
        if (pageTree == null) {
            addInitialPage(getNewPdfPage());
        }
        drawImage(image, coord.x, coord.y, width, height, Integer.toString(currentPage), angle, false);
    }

    public boolean isLoaded() {
        return initialized;
    }

    public void writeText(final String _text, final double _left, final double _bottom, final double _angle, final String _pages) throws IOException, PdfException {
        final Vector vecPageNos = getPages(_pages);
        if (vecPageNos == null || vecPageNos.isEmpty()) {
            throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
        }
        int pageNo = 1;
        final int arrCount = vecPageNos.size();
        int[] arrCountArray = new int[arrCount];
        {
            int i = 0;
            for(final Iterator iter=vecPageNos.iterator();iter.hasNext();i++) arrCountArray[i] = ((Integer) iter.next()).intValue();
        }
        PdfPen pagePen = null;
        PdfBrush pageBrush = null;
        for (int i=0;i<arrCount;) {
            pageNo = arrCountArray[i];
            if (pageTree == null) {
                throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
            }
            PdfPage page = pageTree.getPage(pageNo);
            PdfFont newFont = this.defaultFont;
            if (newFont == null) {
                this.defaultFont = PdfFont.create("Arial", 10, 0);
                newFont = this.defaultFont;
            }
            // check bottom exhaust
            double _bottom2 = _bottom;
            if (_bottom2 + PdfMeasurement.convertToMeasurementUnit(measurementUnit, newFont.getHeight()) >= PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight -
                    (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight +
                            page.pageBottomMargin + page.pageFooterHeight +
                            page.pageCropBottom))) {
                for (int loc = i; loc < arrCount; loc++) {
                    arrCountArray[loc] = arrCountArray[loc] + 1;
                }

                // create a new page at pageNo +1
                page = getNewPdfPage(page); //based on the previous page
                _bottom2 = 0;
                pageTree.insert(pageNo + 1, page);
                currentPage = ++pageNo; //move page number
            }
            double actualRectWidth = newFont.getWidth(_text, 1);
            double actualRectHeight = newFont.getHeight();
            PdfRect _rect = new PdfRect(_left, _bottom2,
                    actualRectWidth, actualRectHeight);
            _rect = page.updatePageSettings(_rect,
                    measurementUnit,false);
            PdfTextFormatter newFormatter = (PdfTextFormatter) page.getTextFormatter().clone();
            newFormatter.applyRotation(_angle);
            pagePen = page.pen;
            page.pen = (pen != null) ? ((PdfPen) pen.clone()) : (new PdfPen());
            pageBrush = page.brush;
            page.brush = (brush != null) ? ((PdfBrush) brush.clone()) : (new PdfBrush());
            page.writeText(_text, _rect, newFont, newFormatter, measurementUnit, true);
            page.brush = pageBrush;
            page.pen = pagePen;
            i++;
        }
    }

    public PdfEmailSettings getEmailSettings() throws PdfEmailException {
        if(emailSettings == null) {
            emailSettings = new PdfEmailSettings();
        }
        return emailSettings;
    }

    public void setTitle(String value) {
        String strValue = (value == null) ? "" : value;
        filePath = strValue;
        infoDict.getMap().put(new PdfName("Title"), new PdfTextString(filePath, true));
    }

    private static boolean bytesMatch(byte[] bytes1, byte[] bytes2, int l) {
        for (int i = 0; i < l; i++) {
            if (bytes1[i] != bytes2[i]) return false;
        }
        return true;
    }

    public synchronized void addToFiltersList(int filter) {
        if (encodedData == null)
            encodedData = new ArrayList();
        encodedData.add(new PdfInteger(filter));
    }

    protected void addToUnknownObjPool(PdfStdDocument doc, int objNo) {
        if (unknownObjMaps == null)
            unknownObjMaps = new Hashtable();
        if (doc == null)
            doc = this;
        if (unknownObjMaps.get(doc) == null)
            unknownObjMaps.put(doc, new Hashtable());
        ((Hashtable)unknownObjMaps.get(doc)).put(new PdfInteger(objNo), PdfInteger.DUMMY);
    }

    public void drawImage(String fName, PdfPoint coord) throws IOException, PdfException {
        if (pageTree == null) {
            addInitialPage(getNewPdfPage());
        }
        drawImage(fName, coord.x, coord.y, Integer.toString(currentPage));
    }

    public void writeText(String text, boolean replicateWrapping) throws PdfException, IOException {
        if (pageTree == null) {
            addInitialPage(getNewPdfPage());
        }
        writeText(text, replicateWrapping, Integer.toString(currentPage));
    }

    public void setOnRenameField(PdfFormFieldRenameHandler handler) {
        formFieldRenameHandler = handler;
    }

    public void writeText(String text, PdfFont pdfFont, double posLeft, double pageBottom) throws PdfException, IOException {
        if (pageTree == null) {
            addInitialPage(getNewPdfPage());
        }
        writeText(text, pdfFont, posLeft, pageBottom, Integer.toString(currentPage));
    }

    public synchronized void drawRect(double rectLeft, double rectTop, double rectWidth,
                                      double rectHeight, boolean isFill, boolean isStroke)
            throws IOException, PdfException {
        if (pageTree == null) {
            addInitialPage(getNewPdfPage());
        }
        drawRect(rectLeft, rectTop, rectWidth, rectHeight, isFill, isStroke, Integer.toString(currentPage));
    }

    public void writeText(String toWriteText, PdfFont pdfFont, PdfRect rect, int horizontalAlignment, double rotation, double firstLinePosition) throws IOException, PdfException {
        if (pageTree == null) {
            addInitialPage(getNewPdfPage());
        }
        writeText(toWriteText, pdfFont, rect, horizontalAlignment, rotation, firstLinePosition, Integer.toString(currentPage));
    }

    public synchronized void drawLine(double pos1, double pos2, double endPos1, double endPos2, String pageRange) throws IOException, PdfException {
        Vector pageNumbers = getPages(pageRange);
        if (pageNumbers == null || pageNumbers.isEmpty()) {
            throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
        }
        int pageNo = 1;
        for(final Iterator iter=pageNumbers.iterator();iter.hasNext();) {
            pageNo = ((Integer) iter.next()).intValue();
            PdfPage page = pageTree.getPage(pageNo);
            PdfPage oldPage = page;
            int oldMeasurementUnit = oldPage.measurementUnit;
            page.measurementUnit = this.measurementUnit;

            PdfPen oldPen = null;
            PdfBrush oldBrush = null;

            oldPen = oldPage.pen;
            page.pen = (pen != null) ? ((PdfPen) pen.clone()) : null;

            oldBrush = oldPage.brush;
            oldPage.brush = (brush != null) ? ((PdfBrush) brush.clone()) : null;
            
            PdfPoint start = new PdfPoint(pos1, pos2);
            start = oldPage.updatePageSettings(start);
            double from1=0, from2=0;
            from1 = PdfMeasurement.convertToPdfUnit(this.measurementUnit, start.x);
            from2 = PdfMeasurement.convertToPdfUnit(this.measurementUnit, start.y);
            from2 = oldPage.pageHeight - from2;

            StringBuffer content = new StringBuffer();
            appendText(content);
            content.append(oldPage.setPenBrush(false, true));
            content.append(PdfWriter.formatNumber(from1)
            		+ " " + PdfWriter.formatNumber(from2) + PdfCCITTDecodeFilter.decodeString(""));
            content.append(oldPage.drawInternalLine(endPos1, endPos2));
            content.append(PdfSearchElement.decodeString(""));
            appendBlank(content);

            if (oldPage.contentStream == null)
                oldPage.contentStream = new PdfByteOutputStream();
            oldPage.contentStream.write(content.toString().getBytes());
            oldPage.measurementUnit = oldMeasurementUnit;
            oldPage.brush = oldBrush;
            oldPage.pen = oldPen;
        }
    }

    private void notifyLoaded() throws PdfException, IOException {
        if (pdfDocumentChangeHandlerList != null) {
            for (int i = 0, size = pdfDocumentChangeHandlerList.size(); i < size; i++) {
                PdfDocumentChangeHandler handler =
                        (PdfDocumentChangeHandler)pdfDocumentChangeHandlerList.get(i);
                if (handler != null) handler.onLoad();
            }
        }
    }

    public PdfStdDocument(PdfWriter writer) throws PdfException {
        acroFormsToMerge = null;
        modified = false;
        additionalActionsDone = false;
        compressStreams = true;
        this.writer = null;
        reader = null;
        mode = 0;
        creationDateSet = false;
        closed = false;
        documentTitle = "";
        if (writer == null) {
            throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
        }
        if(writer.inUse)
            throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));

        if (mode == 2) {
            throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
        }
        this.writer = writer;
        writer.inUse = true;
        reset();
    }
    
	public void drawSquare(final double _left, final double _bottom, final double _width, final String _pages) throws IOException, PdfException {
		drawRect(_left, _bottom, _width, _width, false, true, _pages);
	}

	public void writeText(String text, PdfFont pdfFont, PdfPoint pos) throws PdfException, IOException {
        if (pageTree == null) {
            addInitialPage(getNewPdfPage());
        }
        writeText(text, pdfFont, pos, Integer.toString(currentPage));
	}

    public void drawImage(PdfImage img, double x, double y, double width, double height, double angle, String pageRange) throws IOException, PdfException {
		drawImage(img, x, y, width, height, angle, pageRange, 34);
	}

    public PdfEmailHandler getEmailHandler(){
        return emailHandler;
    }

    public void writeText(String _text, String _pages) throws PdfException, IOException {
        Vector vecPageNos = getPages(_pages);
        if (vecPageNos == null || vecPageNos.isEmpty()) {
            throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
        }
        int pageNo = 1;
        double xKeep = 0;
        final int arrCount = vecPageNos.size();
        int[] arrCountArray = new int[arrCount];
        {
            int i = 0;
            for(final Iterator iter=vecPageNos.iterator();iter.hasNext();i++) arrCountArray[i] = ((Integer) iter.next()).intValue();
        }
        PdfPen pagePen = null;
        PdfBrush pageBrush = null;
        for (int i=0;i<arrCount;) {
            pageNo = arrCountArray[i];
            PdfPage page = pageTree.getPage(pageNo);
            PdfFont newFont = this.defaultFont;
            if (newFont == null) {
                this.defaultFont = PdfFont.create("Arial", 10, 0);
                newFont = this.defaultFont;
            }
            // check bottom exhaust
            double _bottom2 =  PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, page.cursorPosY);
            xKeep =  PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, page.cursorPosX);
            final PdfTextFormatter formatter = (PdfTextFormatter) page.getTextFormatter().clone();
            while (_bottom2 + PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, newFont.getHeight()) >= PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, page.pageHeight -
                    (page.pageBottomMargin + page.pageFooterHeight +
                            page.pageCropBottom))) {
                for (int loc = i; loc < arrCount; loc++) {
                    arrCountArray[loc] = arrCountArray[loc] + 1;
                }
                
                // create a new page at pageNo +1
                page = getNewPdfPage(page); //based on the previous page
                _bottom2 = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,page.cursorPosY);
                xKeep = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,page.cursorPosX);
                pageTree.insert(pageNo + 1, page);
                currentPage = ++pageNo; //move page number
                formatter.setFirstLinePosition(xKeep);
            }
            PdfRect _rect = new PdfRect(0, _bottom2,
                    page.pageWidth,page.pageHeight);
            _rect = page.updatePageSettings(_rect,
                    measurementUnit,false);
            formatter.setFirstLinePosition(xKeep);
            pagePen = page.pen;
            page.pen = (pen != null) ? ((PdfPen) pen.clone()) : (new PdfPen());
            pageBrush = page.brush;
            page.brush = (brush != null) ? ((PdfBrush) brush.clone()) : (new PdfBrush());
            if (isAutoPaginate()) {
                String keepStr = _text;
                boolean firstTime = true;
                int count = 1;
                while (keepStr != "") {
                    page.moveCursor = true;
                    page.writeText(keepStr, _rect, newFont, formatter, measurementUnit, true);
                    page.moveCursor = false;
                    double xKeepPdf = PdfMeasurement.convertToPdfUnit(this.measurementUnit, xKeep);
                    keepStr = page.wrapText(keepStr, _rect, xKeepPdf, newFont, measurementUnit);
                    if (firstTime) {
                        _rect = new PdfRect(0, 0, page.pageWidth, page.pageHeight);
                        _rect = page.updatePageSettings(_rect,
                                measurementUnit, false);
                    }
                    firstTime = false;
                    if (keepStr != "") {
                        for (int loc = i; loc < arrCount; loc++) {
                            arrCountArray[loc] = arrCountArray[loc] + 1;
                        }
                        
                        // create a new page at pageNo +1
                        count++;
                        page = getNewPdfPage(page); //based on the previous page
                        pageTree.insert(pageNo + 1, page);
                        currentPage = ++pageNo; //move page number
                        xKeep = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,page.cursorPosX);
                        formatter.setFirstLinePosition(0);
                    }
                }
            }
            else {
                page.moveCursor = true;
                page.writeText(_text, _rect, newFont, formatter, measurementUnit, true);
                page.moveCursor = false;
            }
            i++;
            page.brush = pageBrush;
            page.pen = pagePen;
        }
    }

    public synchronized void addWatermarkText(String text, PdfFont watermarkFont, int position, boolean applyPageMargins, double angle, boolean underlay, String pageRange) throws IOException, PdfException {
        Vector pageNumbers = getPages(pageRange);
        if (pageNumbers == null || pageNumbers.isEmpty()) {
            throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
        }
        for(final Iterator iter=pageNumbers.iterator();iter.hasNext();) {
            final int pageNo = ((Integer) iter.next()).intValue();
            PdfFormContext page = this.getPage(pageNo);
            int oldMeasurementUnit = page.measurementUnit;
            page.measurementUnit = this.measurementUnit;
            PdfPen oldPen = page.pen;
            PdfBrush oldBrush = page.brush;
            page.pen = this.pen;
            page.brush = this.brush;
            page.addWatermarkText(text, watermarkFont, position, angle, underlay);
            page.measurementUnit = oldMeasurementUnit;
            page.pen = oldPen;
            page.brush = oldBrush;
        }
    }
}

package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class PdfStdDocument
  implements Usable, Serializable
{
    private String outputFileName;
    private String outputPath;
    private String outputPath2;
    protected boolean isWritten;
    protected PdfWriter writer;
    protected PdfReader reader;
    protected int mode;
    protected int objectRun;
    protected XrefTable crossRefTable;
    protected PdfDict infoDict;
    private boolean creationDateSet;
    protected String version;
    protected Hashtable objMaps;
    protected PageTree pageTree;
    protected boolean isBookmarksRead;
    protected PdfStreamKeys bookmarkTree;
    protected boolean isNamesTreeRead;
    protected AcroFormObject catalog;
    protected List actionList;
    protected List newOpenActionList;
    protected List additionalList;
    protected ObjectStream fontStream;
    protected ObjectStream outlineStream;
    protected int pageModeValue;
    protected int pageLayoutValue;
    private boolean openAfterSave;
    private boolean printAfterSave;
    private boolean emailAfterSave;
    protected boolean encryptDocument;
    private boolean encryptionEnabled;
    protected PdfEncryption encrypto;
    protected Hashtable namedDestinations;
    protected int measurementUnit;
    protected int compressionLevel;
    private boolean closed;
    protected int versionId;
    protected ArrayList pageIndRefNos;
    protected PdfBrush brush;
    protected PdfPen pen;
    protected HashMap fontMap;
    protected HashMap baseFontNamesMap;
    protected HashMap xObjMap;
    protected boolean isOwner;
    private PdfFormFieldRenameHandler formFieldRenameHandler;
    protected PdfArray procSet;
    protected PdfFont defaultFont;
    protected int mergeFlags = 0;
    protected int currentPage;
    protected long bytesWritten;
    
    public synchronized boolean isPrintAfterSave() {
        return this.printAfterSave;
    }
    
    public Date getModifiedDate() {
        final Object obj;
        if ((obj = this.infoDict.getMap().get(new PdfName(""))) == null) {
            return null;
        }
        String str = null;
        if (obj instanceof PdfTextString) {
            str = ((PdfTextString)obj).getString();
        }
        else {
            str = ((PdfString)obj).getString();
        }
        return this.parseDate(str);
    }
    
    protected void resetOnClose() throws IOException, PdfException {
        this.writer = null;
        this.reader = null;
        this.mode = 1;
        this.objMaps = new Hashtable();
        this.bytesWritten = 0L;
        this.isWritten = false;
        this.objectRun = 1;
        this.catalog = null;
        this.crossRefTable = null;
        this.procSet = null;
        this.fontMap = null;
        this.xObjMap = null;
        this.pageTree = null;
        this.pageIndRefNos = new ArrayList();
        this.bookmarkTree = null;
        this.isBookmarksRead = false;
        this.isNamesTreeRead = false;
        this.actionList = null;
        this.newOpenActionList = null;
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
        this.version = "";
        this.creationDateSet = false;
        this.closed = false;
        this.setAutoPaginate(true);
        this.currentPage = 1;
        this.isOwner = true;
        this.defaultFont = PdfFont.create("", 10, 0);
        if (this.baseFontNamesMap != null) {
            for (final Object key : this.baseFontNamesMap.keySet()) {
                if (key instanceof PdfFont) {
                    ((PdfFont)key).dispose();
                }
            }
            this.baseFontNamesMap.clear();
            this.baseFontNamesMap = null;
        }
    }
    
    public void setFont(final PdfFont defaultFont) throws PdfException {
        if (defaultFont == null) {
            throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
        }
        this.defaultFont = defaultFont;
    }
    
    public void setCropBox(final double cropLeft, final double cropTop, final double cropRight, final double cropBottom, final int unit, final String pageRange) throws PdfException, IOException {
        final Vector pages;
        if ((pages = this.getPages(pageRange)) != null && !pages.isEmpty()) {
            for (final Iterator iterator = pages.iterator(); iterator.hasNext();) {
                final PdfPage page = this.getPage((Integer)iterator.next());
                page.setCropBox(cropLeft, cropTop, cropRight, cropBottom, unit);
            }
            return;
        }
        throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
    }
    
    public synchronized void addWatermarkText(final String text, final PdfFont font, final int position, final double angle, final boolean underlay, final String pageRange) throws IOException, PdfException {
        final Vector pages;
        if ((pages = this.getPages(pageRange)) != null && !pages.isEmpty()) {
            for (final Object pageNum : pages) {
                final PdfFormContext page = this.getPage((Integer)pageNum);
                final int units = page.measurementUnit;
                page.measurementUnit = this.measurementUnit;
                final PdfPen pen = page.pen;
                final PdfBrush b = page.brush;
                page.pen = this.pen;
                page.brush = this.brush;
                page.addWatermarkText(text, font, position, angle, underlay);
                page.measurementUnit = units;
                page.pen = pen;
                page.brush = b;
            }
            return;
        }
        throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
    }
    
    public synchronized void drawRoundRect(final double x, final double y, final double width, final double height, final double arcWidth, final double arcHeight, final boolean isFill, final boolean isStroke) throws IOException, PdfException {
        if (this.pageTree == null) {
            this.addInitialPage(this.getNewPdfPage());
        }
        this.drawRoundRect(x, y, width, height, arcWidth, arcHeight, isFill, isStroke, Integer.toString(this.currentPage));
    }
    
    public void writeText(final String str, final PdfFont f, final PdfRect rectangle) throws PdfException, IOException {
        if (this.pageTree == null) {
            this.addInitialPage(this.getNewPdfPage());
        }
        this.writeText(str, f, rectangle, Integer.toString(this.currentPage));
    }
    
    public PdfFont getFont() {
        return this.defaultFont;
    }
    
    public synchronized void drawBezierCurve(final double startX, final double startY, final double ctrlX, final double ctrlY, final double endX, final double endY, final boolean isFill, final boolean isStroke) throws IOException, PdfException {
        if (this.pageTree == null) {
            this.addInitialPage(this.getNewPdfPage());
        }
        this.drawBezierCurve(startX, startY, ctrlX, ctrlY, endX, endY, isFill, isStroke, Integer.toString(this.currentPage));
    }
    
    public void writeText(final String str, final PdfFont f, final PdfPoint pt, final double rotation) throws IOException, PdfException {
        if (this.pageTree == null) {
            this.addInitialPage(this.getNewPdfPage());
        }
        this.writeText(str, f, pt.x, pt.y, rotation, Integer.toString(this.currentPage));
    }
    
    public synchronized PdfEncryption getEncryptor() {
        if (this.encrypto == null) {
            this.encrypto = new PdfEncryption();
        }
        return this.encrypto;
    }
    
    public void drawImage(final String path, final double x, final double y, final double width, final double height, final double rotation) throws IOException, PdfException {
        if (this.pageTree == null) {
            this.addInitialPage(this.getNewPdfPage());
        }
        this.drawImage(path, x, y, width, height, rotation, Integer.toString(this.currentPage));
    }
    
    public void writeText(final String str, final PdfRect rectangle, final int alignment, final String pageRange) throws PdfException, IOException {
        final Vector pages;
        if ((pages = this.getPages(pageRange)) != null && !pages.isEmpty()) {
            final int vSize = pages.size();
            final int[] pageNums = new int[vSize];
            int j = 0;
            for (final Object pageNo : pages) {
                pageNums[j++] = (int)pageNo;
            }
            int pageNum = 1;
            PdfPen oldpen = null;
            PdfBrush oldbrush = null;
            final double posY = rectangle.y;
            int vIdx;
            for (j = (vIdx = 0); j < vSize; j = ++vIdx) {
                pageNum = pageNums[vIdx];
                PdfPage page = this.pageTree.getPage(pageNum);
                PdfFont pFont;
                if ((pFont = this.defaultFont) == null) {
                    this.defaultFont = PdfFont.create("", 10, 0);
                    pFont = this.defaultFont;
                }
                rectangle.y = posY;
                if (rectangle.y + PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, pFont.getHeight()) >= PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom))) {
                    // every remaining target page moves down by one
                    for (int newPgs = vIdx; newPgs < vSize; ++newPgs) {
                        final int[] array = pageNums;
                        final int n = newPgs;
                        ++array[n];
                    }
                    page = this.getNewPdfPage(page);
                    rectangle.y = 0.0;
                    this.pageTree.insert(pageNum + 1, page);
                    this.currentPage = pageNum + 1;
                    pageNum = ++pageNum;
                }
                PdfRect rect = new PdfRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
                rect = page.updatePageSettings(rect, this.measurementUnit, true);
                PdfTextFormatter textFormatter = page.getTextFormatter();
                textFormatter = (PdfTextFormatter)textFormatter.clone();
                textFormatter.setAlignment(alignment);
                oldpen = page.pen;
                page.pen = ((this.pen != null) ? ((PdfPen)this.pen.clone()) : new PdfPen());
                oldbrush = page.brush;
                page.brush = ((this.brush != null) ? ((PdfBrush)this.brush.clone()) : new PdfBrush());
                if (this.isAutoPaginate()) {
                    String textStr;
                    String buf;
                    for (textStr = str; textStr != ""; textStr = buf) {
                        // set anew on every pass, so the first-line indent is cleared after each write
                        boolean isFirst = true;
                        page.writeText(textStr, rect, pFont, textFormatter, this.measurementUnit, true);
                        buf = page.wrapText(textStr, rect, textFormatter.getFirstLinePosition(), pFont, this.measurementUnit);
                        if (isFirst) {
                            textFormatter.setFirstLinePosition(0.0);
                        }
                        isFirst = false;
                        if (buf != "") {
                            for (int newPgs2 = vIdx; newPgs2 < vSize; ++newPgs2) {
                                final int[] array2 = pageNums;
                                final int n2 = newPgs2;
                                ++array2[n2];
                            }
                            page = this.getNewPdfPage(page);
                            this.pageTree.insert(pageNum + 1, page);
                            this.currentPage = pageNum + 1;
                            pageNum = ++pageNum;
                        }
                    }
                }
                else {
                    page.writeText(str, rect, pFont, textFormatter, this.measurementUnit, true);
                }
                page.brush = oldbrush;
                page.pen = oldpen;
            }
            return;
        }
        throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
    }
    
    public void drawImage(final String path, final double x, final double y) throws IOException, PdfException {
        if (this.pageTree == null) {
            this.addInitialPage(this.getNewPdfPage());
        }
        this.drawImage(path, x, y, Integer.toString(this.currentPage));
    }
    
    public synchronized void addAction(final int actionType, final int pageNum, final float x, final float y, final float zoomPercentage) throws IOException, PdfException {
        if (actionType == 1) {
            final PdfGotoAction action = new PdfGotoAction(pageNum, x, y, zoomPercentage);
            if (this.newOpenActionList == null) {
                this.newOpenActionList = new ArrayList();
            }
            this.newOpenActionList.add(action);
            return;
        }
        throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
    }
    
    public void writeText(final String str, final double x, final double y, final String pageRange) throws PdfException, IOException {
        final Vector pages;
        if ((pages = this.getPages(pageRange)) != null && !pages.isEmpty()) {
            final int vSize = pages.size();
            final int[] pageNums = new int[vSize];
            int j = 0;
            for (final Object pageNo : pages) {
                pageNums[j++] = (int)pageNo;
            }
            int pageNum = 1;
            PdfBrush oldbrush = null;
            int vIdx;
            for (j = (vIdx = 0); j < vSize; j = ++vIdx) {
                pageNum = pageNums[vIdx];
                if (this.pageTree == null) {
                    throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
                }
                PdfPage page = this.pageTree.getPage(pageNum);
                PdfFont pFont;
                if ((pFont = this.defaultFont) == null) {
                    this.defaultFont = PdfFont.create("", 10, 0);
                    pFont = this.defaultFont;
                }
                double posY = y;
                if (y + PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, pFont.getHeight()) >= PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom))) {
                    // every remaining target page moves down by one
                    for (int newPgs = vIdx; newPgs < vSize; ++newPgs) {
                        final int[] array = pageNums;
                        final int n = newPgs;
                        ++array[n];
                    }
                    page = this.getNewPdfPage(page);
                    posY = 0.0;
                    this.pageTree.insert(pageNum + 1, page);
                    this.currentPage = pageNum + 1;
                    pageNum = ++pageNum;
                }
                PdfRect rect = new PdfRect(x, posY, page.pageWidth, page.pageHeight);
                rect = page.updatePageSettings(rect, this.measurementUnit, false);
                final PdfTextFormatter textFormatter = page.getTextFormatter();
                final PdfPen oldpen = page.pen;
                page.pen = ((this.pen != null) ? ((PdfPen)this.pen.clone()) : new PdfPen());
                oldbrush = page.brush;
                page.brush = ((this.brush != null) ? ((PdfBrush)this.brush.clone()) : new PdfBrush());
                if (this.isAutoPaginate()) {
                    boolean isFirst = true;
                    String textStr = str;
                    while (textStr != "") {
                        page.writeText(textStr, rect, pFont, textFormatter, this.measurementUnit, true);
                        textStr = page.wrapText(textStr, rect, 0.0, pFont, this.measurementUnit);
                        if (isFirst) {
                            rect = new PdfRect(x, 0.0, page.pageWidth, page.pageHeight);
                            rect = page.updatePageSettings(rect, this.measurementUnit, false);
                        }
                        isFirst = false;
                        if (textStr != "") {
                            for (int newPgs2 = vIdx; newPgs2 < vSize; ++newPgs2) {
                                final int[] array2 = pageNums;
                                final int n2 = newPgs2;
                                ++array2[n2];
                            }
                            page = this.getNewPdfPage(page);
                            this.pageTree.insert(pageNum + 1, page);
                            this.currentPage = pageNum + 1;
                            pageNum = ++pageNum;
                        }
                    }
                }
                else {
                    page.writeText(str, rect, pFont, textFormatter, this.measurementUnit, true);
                }
                page.brush = oldbrush;
                page.pen = oldpen;
            }
            return;
        }
        throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
    }
    
    public synchronized void removeBookmarkRoot() {
        this.isNamesTreeRead = true;
        this.isBookmarksRead = true;
        this.bookmarkTree = null;
        if (this.pageModeValue == 1) {
            this.pageModeValue = 0;
        }
    }
    
    public void writeText(final String str, final int alignment, final String pageRange) throws PdfException, IOException {
        final Vector pages;
        if ((pages = this.getPages(pageRange)) != null && !pages.isEmpty()) {
            final int vSize = pages.size();
            final int[] pageNums = new int[vSize];
            int j = 0;
            for (final Object pageNo : pages) {
                pageNums[j++] = (int)pageNo;
            }
            int pageNum = 1;
            PdfPen oldpen = null;
            PdfBrush oldbrush = null;
            double posX = 0.0;
            int vIdx;
            for (int i = vIdx = 0; i < vSize; i = ++vIdx) {
                pageNum = pageNums[vIdx];
                PdfPage page = this.pageTree.getPage(pageNum);
                PdfFont pFont;
                if ((pFont = this.defaultFont) == null) {
                    this.defaultFont = PdfFont.create("", 10, 0);
                    pFont = this.defaultFont;
                }
                double posY = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, page.cursorPosY);
                posX = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, page.cursorPosX);
                PdfTextFormatter textFormatter = page.getTextFormatter();
                textFormatter = (PdfTextFormatter)textFormatter.clone();
                double loopY;
                // start new pages until the cursor leaves room for one line
                for (loopY = posY; loopY + PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, pFont.getHeight()) >= PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, page.pageHeight - (page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom)); loopY = posY, textFormatter.setFirstLinePosition(posX)) {
                    for (int newPgs = vIdx; newPgs < vSize; ++newPgs) {
                        final int[] array = pageNums;
                        final int n = newPgs;
                        ++array[n];
                    }
                    page = this.getNewPdfPage(page);
                    posY = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, page.cursorPosY);
                    posX = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, page.cursorPosX);
                    this.pageTree.insert(pageNum + 1, page);
                    this.currentPage = pageNum + 1;
                    pageNum = ++pageNum;
                }
                PdfRect rect = new PdfRect(0.0, loopY, page.pageWidth, page.pageHeight);
                rect = page.updatePageSettings(rect, this.measurementUnit, false);
                textFormatter.setFirstLinePosition(posX);
                textFormatter.setAlignment(alignment);
                oldpen = page.pen;
                page.pen = ((this.pen != null) ? ((PdfPen)this.pen.clone()) : new PdfPen());
                oldbrush = page.brush;
                page.brush = ((this.brush != null) ? ((PdfBrush)this.brush.clone()) : new PdfBrush());
                if (this.isAutoPaginate()) {
                    boolean isFirst = true;
                    boolean hasMoreText = true;
                    String textStr;
                    for (textStr = str; textStr != "";) {
                        page.moveCursor = true;
                        page.writeText(textStr, rect, pFont, textFormatter, this.measurementUnit, hasMoreText);
                        page.moveCursor = false;
                        final double tempPosX = PdfMeasurement.convertToPdfUnit(this.measurementUnit, posX);
                        textStr = page.wrapText(textStr, rect, tempPosX, pFont, this.measurementUnit);
                        if (isFirst) {
                            rect = new PdfRect(0.0, 0.0, page.pageWidth, page.pageHeight);
                            rect = page.updatePageSettings(rect, this.measurementUnit, false);
                        }
                        isFirst = false;
                        if (textStr != "") {
                            for (int newPgs2 = vIdx; newPgs2 < vSize; ++newPgs2) {
                                final int[] array2 = pageNums;
                                final int n2 = newPgs2;
                                ++array2[n2];
                            }
                            page = this.getNewPdfPage(page);
                            this.pageTree.insert(pageNum + 1, page);
                            this.currentPage = pageNum + 1;
                            pageNum = ++pageNum;
                            posX = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, page.cursorPosX);
                            textFormatter.setFirstLinePosition(0.0);
                        }
                    }
                }
                else {
                    page.moveCursor = true;
                    page.writeText(str, rect, pFont, textFormatter, this.measurementUnit, true);
                    page.moveCursor = false;
                }
                page.brush = oldbrush;
                page.pen = oldpen;
            }
            return;
        }
        throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
    }
    
    public synchronized void addHeaderImage(final PdfImage img, final int position, final boolean underlay, final String pageRange) throws IOException, PdfException {
        final Vector pages;
        if ((pages = this.getPages(pageRange)) != null && !pages.isEmpty()) {
            for (final Object pageNum : pages) {
                final PdfFormContext page = this.getPage((Integer)pageNum);
                final int units = page.measurementUnit;
                page.measurementUnit = this.measurementUnit;
                if (page.pageHeaderHeight != 0.0) {
                    page.addHeaderImage(img, position, underlay);
                }
                page.measurementUnit = units;
            }
            return;
        }
        throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
    }
    
    protected void writeBookmarks() throws IOException, PdfException {
        if (this.versionId > 4) {
            this.bookmarkTree.writeObjStreamOutlines(this.outlineStream);
        }
        else {
            this.bookmarkTree.writeOutlines();
        }
    }
    
    public void drawImage(final String path, final PdfPoint pt, final double width, final double height, final double rotation) throws IOException, PdfException {
        if (this.pageTree == null) {
            this.addInitialPage(this.getNewPdfPage());
        }
        this.drawImage(path, pt.x, pt.y, width, height, rotation, Integer.toString(this.currentPage));
    }
    
    public void writeText(final String str, final PdfRect rectangle, final double rotation, final double firstLinePosition) throws IOException, PdfException {
        if (this.pageTree == null) {
            this.addInitialPage(this.getNewPdfPage());
        }
        this.writeText(str, rectangle, rotation, firstLinePosition, Integer.toString(this.currentPage));
    }
    
    public void merge(final String path, final int mergeOptions) throws IOException, PdfException {
        if (path != null && !path.equals("")) {
            if (mergeOptions >= 1 && mergeOptions <= 31) {
                this.mergeFlags = mergeOptions;
                final PdfDocument newDoc = new PdfDocument();
                newDoc.load(path);
                this.addDocumentToDispose(newDoc);
                this.merge(newDoc);
                return;
            }
            throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")) + 31);
        }
    }
    
    public void writeText(final String str, final double x, final double y, final double rotation) throws IOException, PdfException {
        if (this.pageTree == null) {
            this.addInitialPage(this.getNewPdfPage());
        }
        this.writeText(str, x, y, rotation, Integer.toString(this.currentPage));
    }
    
    protected void prepareForDigitalSigning() {
    }
}

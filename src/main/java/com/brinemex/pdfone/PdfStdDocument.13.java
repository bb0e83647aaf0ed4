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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class PdfStdDocument implements Usable, Serializable {

    private String documentTitle;
    private String documentSubject;
    private String outputPath;
    private String outputPath2;
    private String outputFileName;

    protected PdfWriter writer;
    protected PdfReader reader;
    protected long[] offset;
    protected long bytesWritten;
    protected int compressionLevel;
    protected PdfStreamKeys bookmarkTree;
    protected AcroFormObject catalog;
    ArrayList encodedData;
    protected int objectRun;
    boolean compressStreams;

    protected PdfDict infoDict;

    protected int measurementUnit;
    protected int currentPage;
    protected PdfBrush brush;
    protected PdfPen pen;
    private boolean autoPaginate;

    protected int mode;
    protected int versionId;

    private boolean emailAfterSave;
    private boolean printAfterSave;
    private boolean modified;
    private boolean additionalActionsDone;

    protected List actionList;

    protected boolean isBookmarksRead;
    protected boolean isNamesTreeRead;

    private PdfObjectWriteListener writeListener;
    private int accessMode;

    PdfCustomPlaceholderHandler placeholderHandler;

    private PdfFormFieldRenameHandler formFieldRenameHandler;

    private boolean creationDateSet;

    protected ArrayList acroFormsToMerge;

    protected int mergeFlags = 0;

    private boolean closed;

    protected ObjectStream outlineStream;
    protected PageTree pageTree;

    protected HashMap baseFontNamesMap;
    protected HashMap fontMap;

    void registerFont(PdfStdDocument doc, Map fontMapToUpdate, PdfObject fontName,
                      PdfFont fontObj) throws IOException, PdfException {
        HashMap dict = new HashMap();
        dict.put(new PdfName("Type"), new PdfName("Font"));
        fontObj.getData(dict);
        Map descriptorDict = null;
        int type = fontObj.getType();
        switch (type) {
            case 1:
                if (0 == 0) {
                    PdfName descriptorKey = new PdfName("FontDescriptor");
                    descriptorDict = null;
                    if (dict.containsKey(descriptorKey)) {
                        descriptorDict = (Map) ((PdfDict) dict.get(descriptorKey)).getMap();
                        ((PdfDict) dict.get(descriptorKey)).setObjectNumber(doc.objectRun++);
                    }
                    PdfName embeddedKey = new PdfName("Rubicon_Embedded");
                    if (dict.containsKey(embeddedKey)) {
                        ((PdfStream) dict.get(embeddedKey)).setObjectNumber(doc.objectRun++);
                        PdfIndirectReference pdi = new PdfIndirectReference(((PdfStream) dict.get(embeddedKey)).objNumber, 0);
                        descriptorDict.put(new PdfName("FontFile"), pdi);
                    }
                    break;
                }
            case 2: {
                PdfName descriptorKey = new PdfName("FontDescriptor");
                descriptorDict = null;
                if (dict.containsKey(descriptorKey)) {
                    descriptorDict = (Map) ((PdfDict) dict.get(descriptorKey)).getMap();
                    ((PdfDict) dict.get(descriptorKey)).setObjectNumber(doc.objectRun++);
                }
                PdfName embeddedKey = new PdfName("Rubicon_Embedded");
                if (dict.containsKey(embeddedKey)) {
                    ((PdfStream) dict.get(embeddedKey)).setObjectNumber(doc.objectRun++);
                    PdfIndirectReference pdi = new PdfIndirectReference(((PdfStream) dict.get(embeddedKey)).objNumber, 0);
                    descriptorDict.put(new PdfName("FontFile2"), pdi);
                }
                break;
            }
            case 4: {
                descriptorDict = null;
                Map childDict = null;
                PdfName descendantKey = new PdfName("DescendantFonts");
                if (dict.containsKey(descendantKey)) {
                    ((PdfDict) dict.get(descendantKey)).setObjectNumber(doc.objectRun++);
                    // the descendant font's backing map is read directly
                    childDict = ((PdfDict) dict.get(descendantKey)).map;
                    PdfName descriptorKey = new PdfName("FontDescriptor");
                    if (childDict.containsKey(descriptorKey)) {
                        descriptorDict = (Map) ((PdfDict) childDict.get(descriptorKey)).getMap();
                        ((PdfDict) childDict.get(descriptorKey)).setObjectNumber(doc.objectRun++);
                    }
                    PdfName embeddedKey = new PdfName("Rubicon_Embedded");
                    if (childDict.containsKey(embeddedKey)) {
                        ((PdfStream) childDict.get(embeddedKey)).setObjectNumber(doc.objectRun++);
                        PdfIndirectReference pdi = new PdfIndirectReference(((PdfStream) childDict.get(embeddedKey)).objNumber, 0);
                        descriptorDict.put(new PdfName("FontFile2"), pdi);
                    }
                }
                PdfName toUnicodeKey = new PdfName("ToUnicode");
                if (dict.containsKey(toUnicodeKey)) {
                    ((PdfStream) dict.get(toUnicodeKey)).setObjectNumber(doc.objectRun++);
                }
                break;
            }
            default:
                break;
        }
        dict.put(new PdfName("Name"), new PdfName(((PdfName) fontName).getString()));
        PdfDict pdfFontDict = new PdfDict(dict);
        pdfFontDict.setObjectNumber(doc.objectRun++);
        doc.addFont(((PdfName) fontName).getString(), pdfFontDict);
        PdfIndirectReference pdfIndirectReference = new PdfIndirectReference(pdfFontDict.getObjectNumber(), 0);
        fontMapToUpdate.put(fontName, pdfIndirectReference);
        if (doc.baseFontNamesMap == null) {
            doc.baseFontNamesMap = new HashMap();
        }
        doc.baseFontNamesMap.put(fontObj, pdfIndirectReference);
    }

    public void setCreator(String s) {
        if (s == null) {
            s = "";
        }

        this.outputPath2 = s;
        this.infoDict.getMap().put(new PdfName("Creator"), new PdfTextString(this.outputPath2, true));
    }

    public void setCph(PdfCustomPlaceholderHandler cph) throws PdfException {
        this.placeholderHandler = cph;
        int count = getPageCount();
        if (count == 0) {
            return;
        }

        for (int i = 1; i <= count; ++i) {
            PdfPage page = pageTree.getPageWithoutPageRead(i);
            if (page != null && page.cph == null) {
                page.cph = cph;
            }
        }

    }

    public void drawRect(PdfRect r, String pageRange) throws IOException, PdfException {
        this.drawRect(r.getX(), r.getY(), r.width, r.height, false, true, pageRange);
    }

    public void drawImage(String path, PdfPoint pt, double width, double height)
        throws IOException, PdfException {
        if (pageTree == null) {
            addInitialPage(getNewPdfPage());
        }

        this.drawImage(path, pt.x, pt.y, width, height, Integer.toString(this.currentPage));
    }

    public synchronized void drawPolyline(double[] xPoints, double[] yPoints, int nPoints, String pageRange)
        throws IOException, PdfException {
        Vector pages = getPages(pageRange);
        if (pages == null || pages.isEmpty()) {
            throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
        }

        Iterator iter = pages.iterator();
        while (iter.hasNext()) {
            int pageNo = (Integer) iter.next();
            double[] x = new double[xPoints.length];
            double[] y = new double[yPoints.length];

            int i;
            for (i = 0; i < xPoints.length; ++i) {
                x[i] = xPoints[i];
            }

            for (i = 0; i < yPoints.length; ++i) {
                y[i] = yPoints[i];
            }

            PdfPage page = this.pageTree.getPage(pageNo);
            int prevMeasurementUnit = page.measurementUnit;
            PdfPen prevPen = page.pen;
            PdfBrush prevBrush = page.brush;
            page.measurementUnit = this.measurementUnit;
            page.pen = this.pen != null ? (PdfPen) this.pen.clone() : new PdfPen();
            page.brush = this.brush != null ? (PdfBrush) this.brush.clone() : new PdfBrush();
            page.drawPolyline(x, y, nPoints);
            page.measurementUnit = prevMeasurementUnit;
            page.brush = prevBrush;
            page.pen = prevPen;
        }

    }

    public synchronized void setPrintAfterSave(boolean printAfterSave) {
        this.printAfterSave = printAfterSave;
    }

    protected void writeFonts() throws IOException, PdfException {
        PdfName kidsName = new PdfName("DescendantFonts");
        Iterator iterator = this.fontMap.keySet().iterator();

        while (true) {
            while (iterator.hasNext()) {
                Object pdo = iterator.next();
                PdfDict fontDict = (PdfDict) fontMap.get(pdo);
                PdfDict fontDescDict = (PdfDict) fontDict.getValue(kidsName);

                int i;
                if (fontDescDict != null) {
                    ArrayList valList = new ArrayList();
                    valList.add(new PdfIndirectReference(fontDescDict.objNumber, 0));
                    fontDict.getMap().put(kidsName, new PdfArray(valList));
                    PdfName actualFont = new PdfName("Rubicon_Embedded");
                    PdfObject obj = fontDescDict.getValue(actualFont);
                    if (obj != null) {
                        this.encodedData =
                            PdfFilter.encode(
                                (PdfStream) obj,
                                this.encodedData,
                                this.compressStreams,
                                this.compressionLevel);
                        i = obj.objNumber;
                        this.offset[i] = this.bytesWritten;
                        this.bytesWritten += this.writer.writeIndirectObject(obj);
                        fontDescDict.map.remove(actualFont);
                    }
                    obj = fontDescDict.getValue(PdfFont.FONT_DESCRIPTOR);
                    if (obj != null) {
                        fontDescDict.getMap().put(PdfFont.FONT_DESCRIPTOR, new PdfIndirectReference(obj.objNumber, obj.genNumber));
                        i = obj.objNumber;
                        this.offset[i] = this.bytesWritten;
                        this.bytesWritten += this.writer.writeIndirectObject(obj);
                    }

                    i = fontDescDict.objNumber;
                    this.offset[i] = this.bytesWritten;
                    this.bytesWritten += this.writer.writeIndirectObject(fontDescDict);
                    PdfName font = new PdfName("ToUnicode");
                    obj = fontDict.getValue(font);
                    if (obj != null) {
                        this.encodedData =
                            PdfFilter.encode(
                                (PdfStream) obj,
                                this.encodedData,
                                this.compressStreams,
                                this.compressionLevel);
                        i = obj.objNumber;
                        this.offset[i] = this.bytesWritten;
                        this.bytesWritten += this.writer.writeIndirectObject(obj);
                        fontDict.map.put(font, new PdfIndirectReference(obj.objNumber, 0));
                    }
                } else {
                    PdfObject obj = fontDict.getValue(PdfFont.FONT_DESCRIPTOR);
                    if (obj != null) {
                        fontDict.getMap().put(PdfFont.FONT_DESCRIPTOR, new PdfIndirectReference(obj.objNumber, obj.genNumber));
                        i = obj.objNumber;
                        this.offset[i] = this.bytesWritten;
                        this.bytesWritten += this.writer.writeIndirectObject(obj);
                    }

                    PdfName font = new PdfName("Rubicon_Embedded");
                    obj = fontDict.getValue(font);
                    if (obj != null) {
                        this.encodedData =
                            PdfFilter.encode(
                                (PdfStream) obj,
                                this.encodedData,
                                this.compressStreams,
                                this.compressionLevel);
                        i = obj.objNumber;
                        this.offset[i] = this.bytesWritten;
                        this.bytesWritten += this.writer.writeIndirectObject(obj);
                        fontDict.map.remove(font);
                    }
                }

                i = fontDict.getObjectNumber();
                this.offset[i] = this.bytesWritten;
                this.bytesWritten += this.writer.writeIndirectObject(fontDict);
            }

            return;
        }
    }

    public synchronized void addAction(int actionType, String javascriptOrURI) throws IOException, PdfException {
        if (actionType == 3) {
            HashMap payLoad = new HashMap();
            payLoad.put(new PdfName("Type"), new PdfName("Action"));
            payLoad.put(new PdfName(""), new PdfName("URI"));
            payLoad.put(new PdfName("URI"), new PdfString(javascriptOrURI, true));
            if (this.actionList == null) {
                this.actionList = new ArrayList();
            }

            this.actionList.add(new PdfDict(payLoad));
        } else {
            if (actionType != 4) {
                throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
            }

            HashMap payLoad = new HashMap();
            payLoad.put(new PdfName("Type"), new PdfName("Action"));
            payLoad.put(new PdfName(""), new PdfName("JavaScript"));
            payLoad.put(new PdfName(""), new PdfString(javascriptOrURI, true));
            if (this.actionList == null) {
                this.actionList = new ArrayList();
            }

            this.actionList.add(new PdfDict(payLoad));
        }

    }

    public void drawImage(PdfImage img, PdfRect rect, double rotation) throws IOException, PdfException {
        if (pageTree == null) {
            addInitialPage(getNewPdfPage());
        }

        this.drawImage(
            img,
            rect.x,
            rect.y,
            rect.width,
            rect.height,
            Integer.toString(this.currentPage),
            rotation,
            false);
    }

    public synchronized void disableAllMargins(String pageRange) throws PdfException {
        Vector pages = getPageObjects(pageRange);

        int count = pages.size();
        for (int i = 0; i < count; ++i) {
            ((PdfFormContext) pages.get(i)).disableAllMargins();
        }

    }

    public void drawImage(PdfImage img, double x, double y, double width, double height, boolean preserveAspectRatio)
        throws IOException, PdfException {
        if (this.pageTree == null) {
            addInitialPage(this.getNewPdfPage());
        }

        this.drawImage(
            img,
            x,
            y,
            width,
            height,
            Integer.toString(this.currentPage),
            img.rotation,
            preserveAspectRatio);
    }

    protected void setBookmarks() throws IOException, PdfException {
        bookmarkTree.setChildObjectNumbers(bookmarkTree.rootNode);
        if (versionId > 4) {
            this.outlineStream = new ObjectStream();
            outlineStream.stream.setObjectNumber(objectRun++);
        }

    }

    public void setAutoPaginate(boolean autoPaginate) {
        this.autoPaginate = autoPaginate;
    }

    public void drawImage(
        PdfImage img,
        PdfRect rect,
        double rotation,
        boolean preserveAspectRatio)
        throws IOException, PdfException {
        if (this.pageTree == null) {
            addInitialPage(this.getNewPdfPage());
        }

        this.drawImage(
            img,
            rect.x,
            rect.y,
            rect.width,
            rect.height,
            Integer.toString(this.currentPage),
            rotation,
            preserveAspectRatio);
    }

    public synchronized void drawEllipse(double x1, double y1, double x2, double y2,
                                            boolean isFill, boolean isStroke, String pageRange)
        throws IOException, PdfException {
        if (pageTree == null) {
            addInitialPage(getNewPdfPage());
        }

        Vector pages = getPages(pageRange);
        if (pages == null || pages.isEmpty()) {
            throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
        }

        Iterator iter = pages.iterator();
        while (iter.hasNext()) {
            int pageNo = (Integer) iter.next();
            PdfPage page = this.pageTree.getPage(pageNo);
            int prevMeasurementUnit = page.measurementUnit;
            PdfPen prevPen = page.pen;
            PdfBrush prevBrush = page.brush;
            page.measurementUnit = this.measurementUnit;
            page.pen = this.pen == null ? new PdfPen() : (PdfPen) this.pen.clone();
            page.brush = this.brush == null ? new PdfBrush() : (PdfBrush) this.brush.clone();
            page.drawEllipse(x1, y1, x2, y2, isFill, isStroke);
            page.measurementUnit = prevMeasurementUnit;
            page.brush = prevBrush;
            page.pen = prevPen;
        }

    }

    public void drawImage(PdfImage img, PdfRect rect,
                          boolean preserveAspectRatio, String pageRange)
        throws IOException, PdfException {
        this.drawImage(img, rect.x, rect.y, rect.width, rect.height, pageRange, img.rotation,
            preserveAspectRatio);
    }

    public void drawRect(double x, double y, double width, double height)
        throws IOException, PdfException {
        if (pageTree == null) {
            addInitialPage(getNewPdfPage());
        }
        this.drawRect(x, y, width, height, Integer.toString(this.currentPage));
    }

    public void setPdfObjectWriteListener(PdfObjectWriteListener pdfObjectWriteListener, int objectType) {
        writeListener = pdfObjectWriteListener;
        accessMode = objectType;
    }

    protected void loadBookmarks() throws IOException, PdfException {
        if (!this.isNamesTreeRead) {
            loadNamesTree();
        }

        if (!this.isBookmarksRead) {
            this.readBookmarks();
            this.isBookmarksRead = true;
        }

    }

    public void drawSquare(double x, double y, double length,
                           boolean isFill, boolean isStroke)
        throws IOException, PdfException {
        if (pageTree == null) {
            addInitialPage(getNewPdfPage());
        }
        this.drawSquare(x, y, length, isFill, isStroke,
            Integer.toString(this.currentPage));
    }

    private ArrayList readOpenActions(PdfStdDocument doc)
        throws IOException, PdfException {
        Map catalogDict = doc.catalog.dict.getMap();
        ArrayList openActionList = new ArrayList();
        PdfName nextKey = new PdfName("Next");
        PdfObject obj = doc.reader.resolve((PdfObject) catalogDict.get(new PdfName("OpenAction")));
        if (obj instanceof PdfDict) {
            HashMap actDict = new HashMap(((PdfDict) obj).getMap());
            PdfObject nextValue;
            do {
                nextValue = (PdfObject) actDict.remove(nextKey);
                openActionList.add(new PdfDict(actDict));
                if (nextValue == null) {
                    break;
                }
                actDict = new HashMap(((PdfDict) doc.reader.resolve(nextValue)).getMap());
            } while (true);
        } else if (obj instanceof PdfArray) {
            PdfArray ref = (PdfArray) obj;
            HashMap actionMap = new HashMap();
            actionMap.put(new PdfName("Type"), new PdfName("Action"));
            actionMap.put(new PdfName(""), new PdfName(""));
            actionMap.put(new PdfName(""), ref);
            PdfDict dict = new PdfDict(actionMap);
            this.updateIndirectRefs(doc, dict, true);
            openActionList.add(dict);
        }

        return openActionList;
    }

    public PdfStdDocument() {
        this.acroFormsToMerge = null;
        this.modified = false;
        this.additionalActionsDone = false;
        this.compressStreams = true;
        this.writer = null;
        this.reader = null;
        this.mode = 0;
        this.creationDateSet = false;
        this.closed = false;
        this.documentTitle = "";
        this.reset();
    }

    public void addWatermarkImage(
        String path,
        int position,
        double angle,
        boolean underlay,
        String pageRange) throws IOException, PdfException {
        Vector pages = getPages(pageRange);
        if (pages == null || pages.isEmpty()) {
            throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
        }

        for (Iterator iter = pages.iterator(); iter.hasNext(); ) {
            PdfFormContext page = this.getPage((Integer) iter.next());
            int prevMeasurementUnit = page.measurementUnit;
            page.measurementUnit = this.measurementUnit;
            PdfImage image = PdfImage.create(path);
            page.addWatermarkImage(image, position, angle, underlay);
            page.measurementUnit = prevMeasurementUnit;
        }

    }

    public void setCropBox(double cropLeft, double cropTop, double cropRight, double cropBottom, String pageRange)
        throws PdfException, IOException {
        Vector pages = getPages(pageRange);
        if (pages == null || pages.isEmpty()) {
            throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
        }

        for (Iterator iter = pages.iterator(); iter.hasNext(); ) {
            PdfPage page = this.getPage((Integer) iter.next());
            page.setCropBox(cropLeft, cropTop, cropRight, cropBottom);
        }

    }

    public synchronized PdfBookmark addBookmark(
        String title,
        PdfBookmark parent,
        String javascriptOrURI,
        int actionType) throws PdfException, IOException {
        if (this.bookmarkTree == null) {
            this.initBookmarks();
        }
        if (parent == null) {
            parent = (PdfBookmark) this.bookmarkTree.rootNode;
        }

        PdfBookmark newChild = new PdfBookmark(title);
        HashMap actionDict = new HashMap();
        switch (actionType) {
            case 3:
                if (0 == 0) {
                    actionDict.put(new PdfName("Type"), new PdfName("Action"));
                    actionDict.put(new PdfName(""), new PdfName("URI"));
                    actionDict.put(new PdfName("URI"), new PdfString(javascriptOrURI, true));
                    break;
                }
            case 4:
                actionDict.put(new PdfName("Type"), new PdfName("Action"));
                actionDict.put(new PdfName(""), new PdfName("JavaScript"));
                actionDict.put(new PdfName(""), new PdfString(javascriptOrURI, true));
                break;
            default:
                throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
        }

        newChild.addToActionList(new PdfDict(actionDict));
        parent.addChild(newChild);
        return newChild;
    }

    public synchronized void merge(List docList, int mergeOptions) throws IOException, PdfException {
        if (mergeOptions < 1 || mergeOptions > 31) {
            throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")) + 31);
        }

        this.mergeFlags = mergeOptions;
        this.merge(docList);
    }

}

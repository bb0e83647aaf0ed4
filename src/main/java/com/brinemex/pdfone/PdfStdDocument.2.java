package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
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

class PdfStdDocument implements Usable, Serializable {

    protected ArrayList docsToDispose;
    protected int mode;
    protected PdfWriter writer;
    protected PdfReader reader;
    private int pageCount;
    protected PageTree pageTree;
    protected AcroFormObject catalog;
    protected PdfDict infoDict;
    protected PdfStreamKeys bookmarkTree;
    protected Hashtable objMaps;
    protected int objectRun;
    private String outputFileName;
    protected boolean isWritten;
    protected PdfArray procSet;
    protected int pageLayoutValue;
    protected int measurementUnit;
    protected int currentPage;
    protected PdfBrush brush;
    protected PdfPen pen;
    private PdfFormFieldRenameHandler formFieldRenameHandler;
    private String outputPath;
    private String outputPath2;
    private String documentSubject;
    private boolean emailAfterSave;
    protected List actionList;
    boolean compressStreams;
    ArrayList encodedData;

    protected void setProcSet() {
        if (procSet == null) {
            ArrayList timer = new ArrayList();
            timer.add(new PdfName("PDF"));
            timer.add(new PdfName("Text"));
            timer.add(new PdfName("ImageC"));
            timer.add(new PdfName("ImageI"));
            timer.add(new PdfName("ImageB"));
            procSet = new PdfArray(timer);
        }
        procSet.setObjectNumber(objectRun++);
    }

    protected void readPageDicts() throws IOException, PdfException {
        if (mode == 2) {
            PdfObject temp;
            if ((temp = catalog.getDict().getValue(new PdfName("Pages")))
                    == null) {
                return;
            }
            PdfObject test;
            if (!((test = reader.resolveObject(temp)) instanceof PdfDict)) {
                throw new PdfBadFileException(PdfMessages
                        .getString(PdfCCITTDecodeFilter.decodeString("")));
            }
            synchronized (this) {
                if (pageTree == null) {
                    pageTree = new PageTree(this);
                    pageTree.root = new PageTreeNode();
                    pageTree.root.dict = (PdfDict) test;
                }
            }
            buildPageTree(pageTree.root);
            pageTree.update();
        }
    }

    protected synchronized void decompress() {
        encodedData = null;
        compressStreams = false;
        if (mode == 1) {
            writer.decompressed = true;
        }
    }

    public synchronized PdfReader getReader() {
        return reader;
    }

    public synchronized void drawPolygon(double xPoints[], double yPoints[],
            int nPoints, boolean fill, boolean stroke, String pageRange)
            throws IOException, PdfException {
        if (pageTree == null) addInitialPage(getNewPdfPage());
        Vector v;
        Iterator j;
        PdfPen ex1 = null;
        PdfBrush ex2 = null;
        if ((v = getPages(pageRange)) == null || v.isEmpty()) throw new 
                PdfException(PdfMessages.getString(PdfSearchElement.decodeString
                ("")));
        j = v.iterator();
        while (j.hasNext()) {
            int p = ((Integer) j.next()).intValue();
            int k = xPoints.length;
            double e[] = new double[k];
            k = yPoints.length;
            double f[] = new double[k];
            int count = 0;
            for (int i = count; i < xPoints.length; i++) {
                e[i] = xPoints[count++];
            }
            for (int i = count = 0; i < yPoints.length; i++) {
                f[i] = yPoints[count++];
            }
            PdfPage c = pageTree.getPage(p);
            int measureTemp = c.measurementUnit;
            c.measurementUnit = measurementUnit;
            ex1 = c.pen;
            c.pen = pen != null ? (PdfPen) pen.clone() : new PdfPen();
            ex2 = c.brush;
            c.brush = brush != null ? (PdfBrush) brush.clone() : new 
                    PdfBrush();
            c.drawPolygon(e, f, nPoints, fill, stroke);
            c.measurementUnit = measureTemp;
            c.brush = ex2;
            c.pen = ex1;
        }
    }

    private void appendBlank(StringBuffer s) {
        s.append(PdfCCITTDecodeFilter.decodeString(""));
    }

    protected void mergeResources(PdfDict sourceResources,
            PdfDict appendResources, PdfDocument sourceDoc)
            throws IOException, PdfException {
        Map srcMap = sourceResources.getMap();
        Map apnMap = appendResources.getMap();
        Iterator it = srcMap.keySet().iterator();
        for (; it.hasNext();) {
            PdfName key = (PdfName) it.next();
            if (key.getString().equals("ProcSet")) {
                continue;
            }
            PdfDict value = (PdfDict) sourceDoc.reader.resolveObject(
                    (PdfObject) srcMap.get(key));
            if (apnMap.containsKey(key)) {
                PdfDict mergeD = (PdfDict) reader
                        .resolveObject((PdfObject) apnMap.get(key));
                Iterator mrgIt = value.getMap().keySet().iterator();
                for (; mrgIt.hasNext();) {
                    Object tmpKey = mrgIt.next();
                    if (!mergeD.getMap().containsKey(tmpKey)) {
                        mergeD.getMap().put(tmpKey, value.getMap().get(tmpKey));
                    }
                }
            } else {
                apnMap.put(key, value);
            }
        }
    }

    public void addWatermarkImage(String file, int position,
            boolean applyPageMargins, double rotation, boolean underlay,
            String pageRange) throws IOException, PdfException {
        Vector v;
        if ((v = getPages(pageRange)) == null || v.isEmpty()) throw new 
                PdfException(PdfMessages.getString(PdfSearchElement.decodeString
                ("")));
        for (Iterator i = v.iterator(); i.hasNext();) {
            PdfFormContext p = getPage((
                    (Integer) i.next()).intValue());
            int j = p.measurementUnit;
            p.measurementUnit = measurementUnit;
            PdfImage img = PdfImage.create(file);
            p.addWatermarkImage(img, position, applyPageMargins, rotation,
                    underlay);
            p.measurementUnit = j;
        }
    }

    public synchronized PdfWriter getWriter() {
        return writer;
    }

    public synchronized File getWriterOutputFile() {
        return writer.file;
    }

    public void drawImage(PdfImage image, double X, double Y,
            boolean scaleToFit, boolean stretch, String pageRange)
            throws IOException, PdfException {
        if (pageTree == null) addInitialPage(getNewPdfPage());
        double w = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                image.width);
        double h = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                image.height);
        drawImage(image, X, Y, w, h, pageRange, 0, scaleToFit,
                stretch);
    }

    public void setAuthor(String textEntry) {
        if (textEntry == null) textEntry = "";
        outputPath = textEntry;
        infoDict.getMap().put(new PdfName("Author"), new PdfTextString(
                outputPath, true));
    }

    public void writeText(String s, PdfPoint movePoint, boolean wrap)
            throws PdfException, IOException {
        if (pageTree == null) addInitialPage(getNewPdfPage());
        writeText(s, movePoint.x, movePoint.y, wrap, Integer
                .toString(currentPage));
    }

    public void drawImage(PdfImage image, double X, double Y, double rotation,
            String pageRange) throws IOException, PdfException {
        if (image == null) throw new PdfException(PdfMessages.getString(
                PdfCCITTDecodeFilter.decodeString("")));
        double w = 0;
        double h = 0;
        if (image.scaledWidth <= 0) w = PdfMeasurement.convertToMeasurementUnit
                (measurementUnit, image.width);
        else w = image.scaledWidth;
        if (image.scaledHeight <= 0) h = 
                PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                image.height);
        else h = image.scaledHeight;
        drawImage(image, X, Y, w, h, pageRange, rotation, false);
    }

    public void writeText(String s, PdfFont f, double x, double y,
            double rotationAngle, String pageRange, int rotationAxis)
            throws IOException, PdfException {
        Vector v;
        if ((v = getPages(pageRange)) == null || v.isEmpty()) throw new 
                PdfException(PdfMessages.getString(PdfSearchElement.decodeString
                ("")));
        int pageNumber = 1;
        if (f == null) throw new PdfException(PdfMessages.getString
                (PdfCCITTDecodeFilter.decodeString("")));
        int pages[] = new int[v.size()];
        int z = 0;
        for (Iterator i = v.iterator(); i.hasNext();)
            pages[z++] = ((Integer) i.next()).intValue();
        PdfPage p = null;
        PdfPen ex1 = null;
        PdfBrush ex2 = null;
        for (int j = 0; j < pages.length; j++) {
            pageNumber = pages[j];
            if (pageTree == null) throw new PdfException(PdfMessages.getString
                    (PdfSearchElement.decodeString("")));
            p = pageTree.getPage(pageNumber);
            double top = y;
            double pageMaxHeight = PdfMeasurement.convertToMeasurementUnit(
                    measurementUnit, (p.pageHeight - (p.pageTopMargin
                    + p.pageCropTop + p.pageHeaderHeight 
                    + p.pageBottomMargin + p.pageFooterHeight + p
                    .pageCropBottom)));
            // Text that does not fit goes to a new page inserted after this one
            if (y + PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                    f.getHeight()) >= pageMaxHeight) {
                for (int l = j; l < pages.length; l++) pages[l]++;
                p = getNewPdfPage(p);
                top = 0;
                pageTree.insert(pageNumber + 1, p);
                pageNumber++;
                currentPage = pageNumber;
            }
            double w = f.getWidth(s, 1);
            double h = f.getHeight();
            PdfRect textRect = new PdfRect(x, top, w, h);
            textRect = p.updatePageSettings(textRect, measurementUnit, false);
            PdfTextFormatter textFormat = p.getTextFormatter();
            textFormat = (PdfTextFormatter) textFormat.clone();
            textFormat.setRotation(rotationAngle);
            textFormat.setRotationPosition(rotationAxis);
            ex1 = p.pen;
            p.pen = pen != null ? (PdfPen) pen.clone() : new PdfPen();
            ex2 = p.brush;
            p.brush = brush != null ? (PdfBrush) brush.clone() : new 
                    PdfBrush();
            p.writeText(s, textRect, f, textFormat, measurementUnit, true);
            p.brush = ex2;
            p.pen = ex1;
        }
    }

    public synchronized void appendPagesFrom(PdfDocument document,
            String pageRange) throws IOException, PdfException {
        if ((mode == 1) && (pageTree == null)) {
            pageTree = new PageTree(this);
        }
        insertPagesFrom(document, pageRange, pageTree.getPageCount());
    }

    public void writeText(String s, int alignment)
            throws PdfException, IOException {
        if (pageTree == null) addInitialPage(getNewPdfPage());
        writeText(s, alignment, Integer.toString(currentPage));
    }

    public synchronized void addAction(int type) {
        HashMap dictMap = new HashMap();
        dictMap.put(new PdfName(""), new PdfName("Named"));
        switch (type) {
            case 5:
                dictMap.put(new PdfName(""), new PdfName("NextPage"));
                break;
            case 6:
                dictMap.put(new PdfName(""), new PdfName("PrevPage"));
                break;
            case 7:
                dictMap.put(new PdfName(""), new PdfName("FirstPage"));
                break;
            case 8:
                dictMap.put(new PdfName(""), new PdfName("LastPage"));
                break;
            case 9:
                dictMap.put(new PdfName(""), new PdfName("Open"));
                break;
            case 10:
                dictMap.put(new PdfName(""), new PdfName("Print"));
                break;
            case 11:
                dictMap.put(new PdfName(""), new PdfName("Find"));
                break;
            case 12:
                dictMap.put(new PdfName(""), new PdfName("AcroSrch:Query"));
                break;
            default:
                return;
        }
        if (actionList == null) actionList = new ArrayList();
        actionList.add(new PdfDict(dictMap));
    }

    public void writeText(String s, PdfFont f, double x, double y,
            String pageRange) throws PdfException, IOException {
        Vector v;
        int pageNumber = 1;
        if ((v = getPages(pageRange)) == null || v.isEmpty()) throw new 
                PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString
                ("")));
        if (f == null) throw new PdfException(PdfMessages
                .getString(PdfSearchElement.decodeString("")));
        int pages[] = new int[v.size()];
        int z = 0;
        for (Iterator i = v.iterator(); i.hasNext();) {
            pages[z++] = ((Integer) i.next()).intValue();
        }
        PdfPage p = null;
        PdfPen ex1 = null;
        PdfBrush ex2 = null;
        for (int j = 0; j < pages.length; j++) {
            pageNumber = pages[j];
            if (pageTree == null) throw new PdfException(PdfMessages.getString
                    (PdfCCITTDecodeFilter.decodeString("")));
            p = pageTree.getPage(pageNumber);
            double top = y;
            double pageMaxHeight = PdfMeasurement.convertToMeasurementUnit(
                    measurementUnit, (p.pageHeight - (p.pageTopMargin
                    + p.pageCropTop + p.pageHeaderHeight 
                    + p.pageBottomMargin + p.pageFooterHeight + p.pageCropBottom
                    )));
            if (y + PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                    f.getHeight()) >= pageMaxHeight) {
                for (int l = j; l < pages.length; l++) pages[l]++;
                p = getNewPdfPage(p);
                top = 0;
                pageTree.insert(pageNumber + 1, p);
                pageNumber++;
                currentPage = pageNumber;
            }
            PdfRect textRect = new PdfRect(x, top, p.pageWidth, p.pageHeight);
            textRect = p.updatePageSettings(textRect, measurementUnit, false);
            PdfTextFormatter textFormat = p.getTextFormatter();
            ex1 = p.pen;
            p.pen = pen != null ? (PdfPen) pen.clone() : new PdfPen();
            ex2 = p.brush;
            p.brush = brush != null ? (PdfBrush) brush.clone() : new 
                    PdfBrush();
            if (isAutoPaginate()) {
                String textRemains = s;
                int pagesUsed = 1;
                boolean firstPass = true;
                while (textRemains != "") {
                    p.writeText(textRemains, textRect, f, textFormat, 
                            measurementUnit, true);
                    textRemains = p.wrapText(textRemains, textRect, 0, f,
                            measurementUnit);
                    // Text continued on following pages starts at the top
                    if (firstPass) {
                        textRect = new PdfRect(x, 0, p.pageWidth, p.pageHeight);
                        textRect = p.updatePageSettings(textRect, measurementUnit,
                                false);
                    }
                    firstPass = false;
                    if (textRemains != "") {
                        for (int l = j; l < pages.length; l++) pages[l]++;
                        pagesUsed++;
                        p = getNewPdfPage(p);
                        pageTree.insert(pageNumber + 1, p);
                        pageNumber++;
                        currentPage = pageNumber;
                    }
                }
            } else {
                p.writeText(s, textRect, f, textFormat, measurementUnit, true);
            }
            p.brush = ex2;
            p.pen = ex1;
        }
    }

    public synchronized void addFooterText(String s, PdfFont f,
            int position, boolean underlay, String pageRange)
            throws IOException, PdfException {
        Vector v;
        if ((v = getPages(pageRange)) == null || v.isEmpty()) throw new 
                PdfException(PdfMessages.getString(PdfSearchElement.decodeString
                ("")));
        for (Iterator i = v.iterator(); i.hasNext();) {
            PdfFormContext p = getPage((
                    (Integer) i.next()).intValue());
            int measureTemp = p.measurementUnit;
            p.measurementUnit = measurementUnit;
            PdfPen ex1 = p.pen;
            PdfBrush ex2 = p.brush;
            p.pen = pen;
            p.brush = brush;
            if (p.pageFooterHeight != 0) p.addFooterText(s, f, position,
                    underlay);
            p.measurementUnit = measureTemp;
            p.pen = ex1;
            p.brush = ex2;
        }
    }

    protected void addToObjMaps(PdfStdDocument doc, int inObjNo, int outObjNo) {
        if (inObjNo == 0) return;
        if (doc == null) doc = this;
        if (objMaps.get(doc) == null)
            objMaps.put(doc, new Hashtable());
        ((Hashtable) objMaps.get(doc)).put(new PdfInteger(inObjNo)
                , new PdfInteger(outObjNo));
    }

    public void writeText(String s, PdfPoint movePoint, String pageRange)
            throws PdfException, IOException {
        if (pageTree == null) addInitialPage(getNewPdfPage());
        writeText(s, movePoint.x, movePoint.y, pageRange);
    }

    public void drawImage(PdfImage image, double X, double Y, double w,
            double h, double rotation, boolean keepAspectRatio)
            throws IOException, PdfException {
        if (pageTree == null) addInitialPage(getNewPdfPage());
        drawImage(image, X, Y, w, h, Integer.toString(currentPage), rotation
                , keepAspectRatio);
    }

    public void writeText(String s, PdfFont f, double x, double y,
            boolean wrap) throws IOException, PdfException {
        if (pageTree == null) addInitialPage(getNewPdfPage());
        writeText(s, f, x, y, wrap, Integer.toString(currentPage));
    }

    private void addDocumentToDispose(PdfDocument doc) {
        if (docsToDispose == null) {
            docsToDispose = new ArrayList();
        }
        docsToDispose.add(doc);
    }

    private void initBookmarks() throws IOException, PdfException {
        loadBookmarks();
        if (bookmarkTree == null) {
            bookmarkTree = new PdfStreamKeys(this);
        }
    }

    public synchronized PdfBookmark addBookmark(String title,
            PdfBookmark parent, int pageNumber,
            double x,
            double y, double zoom) throws PdfException, IOException {
        if (pageTree == null || pageNumber > pageTree.getPageCount()
                || pageNumber <= 0) {
            return null;
        }
        if (bookmarkTree == null) {
            initBookmarks();
        }
        if (parent == null) {
            parent = (PdfBookmark) bookmarkTree.root;
        }
        PdfBookmark bookmark = new PdfBookmark(title, pageNumber);
        ArrayList array = new ArrayList();
        array.add(new PdfName(""));
        array.add(new PdfFloat((float) x));
        array.add(new PdfFloat((float) y));
        if (zoom <= 0) {
            array.add(new PdfNull());
        } else {
            array.add(new PdfFloat((float) (zoom / 100)));
        }
        HashMap actionMap = new HashMap();
        actionMap.put(new PdfName("Type"), new PdfName("Action"));
        actionMap.put(new PdfName(""), new PdfName(""));
        actionMap.put(new PdfName(""), new PdfArray(array));
        bookmark.addToActionList(new PdfDict(actionMap));
        parent.addChild(bookmark);
        return (bookmark);
    }

    public void drawImage(String file, double X, double Y, double w,
            double h) throws IOException, PdfException {
        if (pageTree == null) addInitialPage(getNewPdfPage());
        drawImage(file, X, Y, w, h, Integer.toString(currentPage));
    }

    public void drawImage(String file, double X, double Y, double w, double h,
            double rotation, String pageRange, int rotationAxis)
            throws IOException, PdfException {
        if (file == null || file.equals("")) throw new 
                PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
        PdfImage image = PdfImage.create(file);
        drawImage(image, X, Y, w, h, pageRange, rotation, false
                , rotationAxis);
    }

    public synchronized void setWriter(PdfWriter writer) throws PdfException {
        if (writer == null) throw new PdfException(PdfMessages.getString
                (PdfSearchElement.decodeString("")));
        if (writer.inUse) throw new PdfException(PdfMessages.getString
                (PdfCCITTDecodeFilter.decodeString("")));
        if (mode == 2) throw new 
                PdfException(PdfMessages
                .getString(PdfSearchElement.decodeString
                ("")));
        objMaps = new Hashtable();
        this.writer = writer;
        writer.inUse = true;
        mode = 1;
        isWritten = false;
    }

    public void writeText(String s, double x, double y, int alignment,
            boolean wrap) throws IOException, PdfException {
        if (pageTree == null) addInitialPage(getNewPdfPage());
        writeText(s, x, y, alignment, wrap, Integer
                .toString(currentPage));
    }

    public synchronized int getPageLayout() {
        return pageLayoutValue;
    }
}

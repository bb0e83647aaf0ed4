package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * PdfStdDocument class represents the in memory pdf document.<br>
 * It provides methods to load, create and merge PDF documents and to draw on their pages.
 */

class PdfStdDocument implements Usable, Serializable {
    private boolean exported;
    protected PdfPen pen;
    protected PdfBrush brush;
    protected PdfFont defaultFont;
    protected PdfEncryption encrypto;
    protected boolean encryptDocument;
    protected int pageModeValue;
    protected int pageLayoutValue;
    /*
     * file identifier written to the trailer
     */
    protected PdfArray fileID;
    protected XrefTable crossRefTable;
    protected int objectRun, mode, versionId;
    protected PageTree pageTree;
    private int pageCount;
    protected boolean isBookmarksRead;   // whether the bookmarks have been read
    protected boolean isNamesTreeRead;   // whether the names tree has been read
    private boolean printAfterSave;
    private String outputPath;
    private String outputPath2;
    private String outputFileName;
    private boolean emailAfterSave;
    protected String version;
    protected PdfBookmarkMergeHandler pbmh;  // holds instance of created PdfbookmarkMergeHandler object for notification about bookmark merge
    protected AcroFormObject catalog;
    protected PdfDict infoDict;
    protected PdfDict encryptDict, addnDict;
    protected int measurementUnit;
    protected int currentPage;
    protected CrossRefStream crossRefStream;
    /*
     * Merge related variables
     */
    protected ArrayList acroFormsToMerge;
    protected PdfStreamKeys bookmarkTree;
    protected ArrayList modifiedBookmarkDocs;
    protected int mergeFlags = 0;
    protected PdfReader reader;

    /*
     * Set Trailer dictionary with values updated so far
     */
    protected void setTrailerDict(int refNo) {
        int fileRefNo = -1;

        if (encryptDict != null) {
            fileRefNo = encryptDict.getObjectNumber();
        }
        if (mode == 2) {
            if (encrypto != null) {
                fileID = new PdfArray(encrypto.getFileID());
            } else {
                String temp = PdfString.fromBytes(PdfEncryption.createDocumentId());
                ArrayList tempArr = new ArrayList();
                if (reader.originalFileId != null) {
                    tempArr.add(new PdfString(reader.originalFileId, true));
                } else {
                    tempArr.add(new PdfString(temp, true));
                }
                tempArr.add(new PdfString(temp, true));
                fileID = new PdfArray(tempArr);
            }
        } else if (mode == 1) {
            if (!encryptDocument) {
                String temp = PdfString.fromBytes(PdfEncryption.createDocumentId());
                ArrayList tempArr = new ArrayList();
                tempArr.add(new PdfString(temp, true));
                tempArr.add(new PdfString(temp, true));
                fileID = new PdfArray(tempArr);
            } else {
                fileID = new PdfArray(encrypto.getFileID());
            }
        }
        if (refNo != -1) {
            crossRefTable.set(objectRun, catalog.getObjectNumber(), infoDict.getObjectNumber(), fileRefNo, fileID);
        } else {
            crossRefTable.set(objectRun, refNo, infoDict.getObjectNumber(), fileRefNo, fileID);
        }
    }

    /**
     * Reads the content of the page with the specified number of a loaded document.
     *
     * @throws IOException        If any I/O error occurs during the operation.
     * @throws PdfException       If any document or operation error occurs
     *                            during the operation.
     */

    protected synchronized ArrayList readPageStream(int pageNo) throws IOException, PdfException {
        if (pageTree != null) {
            if (mode == 2) {
                PdfPage tmpPage = getPage(pageNo);
                return readPageStream(tmpPage);
            }
        }
        return null;
    }

    /**
     * Sets the measurement unit for the pdf document.
     *
     * @param measurementUnit integer
     */

    public synchronized void setMeasurementUnit(int measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    /**
     * Writes text in the specified <i>str</i> parameter, starting at the position
     * specified by the <i>x</i> and <i>y</i> parameters, using the specified <i>
     * font</i> on the specified page(s) using <i>pageRange</i> parameter.
     *
     * @param str         a string that needs to be written onto the page
     * @param f           which needs to be set when the text is written to the page. This value
     *                    can be retrieved from the PdfFont.create() method.
     * @param x           value for the x co-ordinate
     * @param y           value for the y co-ordinate
     * @param wrap        whether the text is to be wrapped
     * @param pageRange   a page number or range of pages on which the text is to
     *                    come. <b>Single Page:</b><br>
     *                    To write the specified text on a single page of the document, pass the
     *                    page number as a string. For example, to write only on the first page
     *                    the argument would be "1".<br>
     *                    <b>Consecutive pages:</b><br>
     *                    To write the specified text on consecutive pages of the document, pass
     *                    the <i>pageRange</i> argument as specified below:<br> A range of
     *                    pages starting from one number and ending with another with the two
     *                    numbers separated by a hyphen. For example, to write only on the first
     *                    to fifth page of the document, the argument would be "1-5".<br>
     *                    <b>Unique pages:</b><br>
     *                    To write the specified text on various unique pages of the document,
     *                    pass the <i>pageRange</i> argument as specified below:<br>
     *                    A comma separated list of pages, consisting of a number or a range, such
     *                    as, "1,3,5,7-10,12".
     */
    public void writeText(String str, PdfFont f, double x,
                          double y, boolean wrap, String pageRange)
            throws IOException, PdfException {
        Vector pages = getPages(pageRange);
        if (pages == null || pages.isEmpty()) {
            throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
        }
        if (f == null) {
            throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
        }
        int pageNo = 0;
        Iterator pageIter = pages.iterator();
        int[] pnos = new int[pages.size()];
        int ctr = 0;
        while (pageIter.hasNext()) {
            pnos[ctr++] = ((Integer) pageIter.next()).intValue();
        }
        int size = pnos.length;
        PdfPen localpen = null;
        PdfBrush localBrush = null;
        int index = 0;
        PdfTextFormatter textFormatter;
        while (index < size) {
            pageNo = pnos[index];
            PdfPage pdfPage;
            if (pageTree != null) {
                pdfPage = pageTree.getPage(pageNo);
            } else {
                throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
            }
            double top = y;
            if ((y + PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                    f.getHeight())) >= PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                    (pdfPage.pageHeight - (pdfPage.pageTopMargin
                            + pdfPage.pageCropTop + pdfPage.pageHeaderHeight + pdfPage.pageBottomMargin
                            + pdfPage.pageFooterHeight + pdfPage.pageCropBottom)))) {
                /*
                 * insert a new page
                 */
                for (int i = index; i < size; i++) {
                    pnos[i]++;
                }
                pdfPage = getNewPdfPage(pdfPage);
                top = 0;
                pageTree.insert(pageNo + 1, pdfPage);
                pageNo++;
                currentPage = pageNo;
            }
            PdfRect rect = new PdfRect(x, top, pdfPage.pageWidth, pdfPage.pageHeight);
            rect = pdfPage.updatePageSettings(rect, measurementUnit, false);
            textFormatter = (PdfTextFormatter) pdfPage.getTextFormatter().clone();
            textFormatter.setWrap(wrap);
            localpen = pdfPage.pen;
            if (pen != null) {
                pdfPage.pen = (PdfPen) pen.clone();
            } else {
                pdfPage.pen = new PdfPen();
            }
            localBrush = pdfPage.brush;
            if (brush != null) {
                pdfPage.brush = (PdfBrush) brush.clone();
            } else {
                pdfPage.brush = new PdfBrush();
            }

            if (isAutoPaginate()) {
                boolean isFirst = true;
                String tmpStr = str;
                while (tmpStr != "") {
                    pdfPage.writeText(tmpStr, rect, f, textFormatter, measurementUnit, true);
                    tmpStr = pdfPage.wrapText(tmpStr, rect, 0, f, measurementUnit);
                    if (isFirst) {
                        rect = new PdfRect(x, 0, pdfPage.pageWidth, pdfPage.pageHeight);
                        rect = pdfPage.updatePageSettings(rect, measurementUnit, false);
                    }
                    isFirst = false;
                    if (tmpStr != "") {
                        for (int i = index; i < size; i++) {
                            pnos[i]++;
                        }
                        pdfPage = getNewPdfPage(pdfPage);
                        pageTree.insert(pageNo + 1, pdfPage);
                        pageNo++;
                        currentPage = pageNo;
                    }
                }
            } else {
                pdfPage.writeText(str, rect, f, textFormatter, measurementUnit, true);
            }
            pdfPage.brush = localBrush;
            pdfPage.pen = localpen;
            index++;
        }
    }

    /**
     * Returns the current page mode setting for the Document.
     *
     * @return integer, an integer value corresponding to the page
     * mode for the document.
     */

    public synchronized int getPageMode() {
        return pageModeValue;
    }

    /**
     * Removes the Root for all the page labels on all the pages in the document.<br>
     * This operation is performed immediately.
     */

    public synchronized void removePageLabelsRoot() {
        if ((catalog != null) && (catalog.dict != null)) {
            catalog.dict.entries.remove(new PdfName(""));
        }
    }

    /**
     * Sets all PDF objects of the document.
     *
     * @throws IOException  If any I/O error occurs during the operation.
     * @throws PdfException If any document or operation error occurs during the operation.
     */

    protected synchronized void setObjects() throws IOException, PdfException {
        versionId = Integer.parseInt((version.substring(version
                .indexOf(PdfSearchElement.decodeString("")) + 1, version.length())));

        if (pageTree != null) {
            setPageTree();
            setProcSet();
        }
        setObjMaps();

        PdfBookmark b = (bookmarkTree != null) ? (PdfBookmark) bookmarkTree.getRootBookmark() : null;
        if ((b != null) && (b.getChildList().size() == 0)) {
            bookmarkTree = null;
        }

        if (bookmarkTree != null) {
            setBookmarks();
        } else if ((mode == 2) && !isBookmarksRead) {
            PdfName name = new PdfName("");
            updateIndirectRefs(this, catalog.getDict().getValue(name), true);
        }
        if (addnDict != null) {
            setAddnAction();
        }
        setCatalog();
        setMode();
        setLayout();
        setDocInfo();
        if (encryptDict != null) {
            setEncryptDict();
        }
        if (versionId > 4) {
            crossRefStream = new CrossRefStream();
        }
    }

    /**
     * Draws the specified PdfImage on the current page, starting from the top-left
     * corner of the image.
     *
     * @param img             image to drawn
     * @param pt              point at which the image is drawn
     * @throws PdfException   If any document or operation error occurs
     *                        during the operation.
     * @throws java.io.IOException       If any I/O error occurs during the operation.
     */
    public void drawImage(PdfImage img, PdfPoint pt) throws IOException, PdfException {
        if (pageTree == null) {
            PdfPage pdfPage = getNewPdfPage();
            addInitialPage(pdfPage);
        }
        String pageNo = Integer.toString(currentPage);
        drawImage(img, pt.x, pt.y, pageNo);
    }

    /**
     * Loads the pdf document from the specified file path.
     *
     * @param strFilePath string to be specified as the filePath to be loaded
     * @throws IOException  If any I/O error occurs during the operation.
     * @throws PdfException If any document or operation error occurs during the operation.
     */
    public synchronized void load(String strFilePath)
            throws IOException, PdfException {
        PdfReader reader = PdfReader.fileReader(strFilePath);
        copyReaderContents(reader);
        notifyLoaded();

    }

    /**
     * Merges a list of PDF documents specified in the argument
     * into the existing document.
     * <p/>
     * Bookmarks, ACRO forms and contents may or may not be included based on the value
     * of the merge flags set using setMergeFlags method. If no merge flags are set,
     * all of them are used. The merge flags are reset after the merge.
     * The list may contain file paths (String), File, FileInputStream and byte[]
     * objects, from which a PdfDocument is created and loaded, and PdfDocument objects.
     * </p>
     * Bookmark Handling :
     * If existing document has a bookmark, then the merged
     * document will have appended bookmarks depending on the children of the
     * root bookmark. Programmer may merge the bookmarks by setting a bookmark merge
     * handler. In case, the existing document does not have a bookmark but a merged
     * document has it, then the resultant document will have the bookmarks from
     * the merged document.
     * </p>
     *
     * @param docList List of documents to be merged
     * @throws java.io.IOException       If any I/O error occurs during the operation
     * @throws PdfException If any document or operation error
     *                          occurs during the operation.
     */

    public synchronized void merge(List docList)
            throws IOException, PdfException {
        if (docList == null) {
            return;
        }
        if (mergeFlags == 0) {
            mergeFlags = 31;
        }
        PdfDocument newDoc = null;
        try {
            boolean bFlag = ((mergeFlags & 2) == 2);
            boolean cFlag = ((mergeFlags & 4) == 4);
            boolean aFlag = ((mergeFlags & 0x10) == 16);
            int pgCount;
            loadBookmarks();

            if ((bFlag) && (pbmh != null) && (bookmarkTree != null)) {
                PdfBookmark rootBookmark = new PdfBookmark();
                pbmh.onBookmarkMerge((PdfDocument) this, rootBookmark);
                int s = bookmarkTree.root.childList.size();
                for (int i = 0; i < s; i++) {
                    rootBookmark.addChild((BookmarkNode2) bookmarkTree.root.childList.get(i));
                }
                bookmarkTree.root.childList = new ArrayList();
                bookmarkTree.root.addChild(rootBookmark);
            }
            if (mode == 1 && pageTree == null) {
                pageTree = new PageTree(this);
            }
            Iterator itr = docList.iterator();
            while (itr.hasNext()) {
                Object obj = itr.next();
                if (obj instanceof String) {
                    newDoc = new PdfDocument();
                    newDoc.load((String) obj);
                    addDocumentToDispose(newDoc);
                } else if (obj instanceof File) {
                    newDoc = new PdfDocument();
                    newDoc.load((File) obj);
                    addDocumentToDispose(newDoc);
                } else if (obj instanceof FileInputStream) {
                    newDoc = new PdfDocument();
                    newDoc.load((FileInputStream) obj);
                } else if (obj instanceof byte[]) {
                    newDoc = new PdfDocument();
                    newDoc.load((byte[]) obj);
                    addDocumentToDispose(newDoc);
                } else if (obj instanceof PdfDocument) {
                    newDoc = (PdfDocument) obj;
                } else {
                    throw new PdfException(PdfMessages
                            .getString(PdfCCITTDecodeFilter.decodeString("")));
                }
                pgCount = getPageCount();
                insertPagesFrom(newDoc, PdfSearchElement.decodeString(""), getPageCount());
                if (bFlag) {
                    newDoc.loadBookmarks();
                    if (bookmarkTree == null) {
                        if ((newDoc.bookmarkTree != null) && (pgCount > 0)) {
                            PdfBookmark tmpBookmark = (PdfBookmark) newDoc.bookmarkTree.getRootBookmark().getChild(0);
                            insertBookmark(pgCount, tmpBookmark);
                            if (modifiedBookmarkDocs == null) {
                                modifiedBookmarkDocs = new ArrayList();
                            }
                            modifiedBookmarkDocs.add(newDoc);
                        }
                        bookmarkTree = newDoc.bookmarkTree;
                        if (bookmarkTree != null) {
                            bookmarkTree.document = this;
                        }

                        if ((bookmarkTree != null) && (pbmh != null)) {
                            PdfBookmark rootBookmark = new PdfBookmark();
                            pbmh.onBookmarkMerge((PdfDocument) this, rootBookmark);
                            int s = bookmarkTree.root.childList.size();
                            for (int i = 0; i < s; i++) {
                                rootBookmark.addChild((BookmarkNode2) bookmarkTree.root.childList.get(i));
                            }
                            bookmarkTree.root.childList = new ArrayList();
                            bookmarkTree.root.addChild(rootBookmark);
                        }
                    } else {
                        if (newDoc.bookmarkTree != null) {
                            PdfBookmark tmpBookmark = (PdfBookmark) newDoc.bookmarkTree.getRootBookmark().getChild(0);
                            insertBookmark(pgCount, tmpBookmark);
                            if (modifiedBookmarkDocs == null) {
                                modifiedBookmarkDocs = new ArrayList();
                            }
                            modifiedBookmarkDocs.add(newDoc);
                            if (pbmh != null) {
                                bookmarkTree.mergeDocumentBookmarks(newDoc);
                            } else {
                                bookmarkTree.attachTo(newDoc.bookmarkTree);
                            }
                        }
                    }
                }
                if (cFlag) {
                    copyDocument(newDoc);
                }
                if (aFlag) {
                    if ((newDoc.catalog != null) && (newDoc.catalog.existingForm != null)) {
                        if (acroFormsToMerge == null) {
                            acroFormsToMerge = new ArrayList();
                        }
                        acroFormsToMerge.add(newDoc);
                    }
                }
            }
        } catch (ClassCastException e) {
            throw new PdfException(PdfMessages
                    .getString(PdfCCITTDecodeFilter.decodeString("")));
        }
        // Reset merge flags to 0
        mergeFlags = 0;
    }

    /**
     * Sets the Pdf page layout for the Pdf document.
     * This mode determines how pages are displayed in the PDF viewer when opened.
     *
     * @param value integer value representing a configuration setting for the
     *              page layout.
     */

    public synchronized void setPageLayout(int value) {
        pageLayoutValue = value;
    }

    /**
     * Draws the image at the specified path at the specified
     * x, y locations, with a defined height and width on the specified page
     * (or series of pages).
     * The width and the height of the image can be
     * specified based on the <i>preserveAspectRatio</i> argument.
     * <p/>
     * The specified position
     * of x and y should lie on the specified page.
     * <p/>
     * If the <i>path</i> argument is null or a zero length string
     * an exception is thrown.
     * <p/>
     * For information on <i>pageRange</i> arguments refer to the same
     * under {@link com.brinemex.pdfone.PdfDocument#writeText(String, com.brinemex.pdfone.PdfRect, String)
     * writeText} method.
     *
     * @param path                  path identifying an image source.
     * @param x                     for an x co-ordinate.
     * @param y                     for a y co-ordinate.
     * @param width                 for the width of the image.
     * @param height                for the height of the image.
     * @param preserveAspectRatio   true or false argument.
     * @param pageRange             value required to identify the page(s)
     *                              onto which the image is to be drawn.
     * @throws IOException          If any I/O error occurs during the operation.
     * @throws PdfException         If any document or operation error occurs during
     *                              the operation.
     */
    public void drawImage(String path, double x, double y, double width,
                          double height, boolean preserveAspectRatio, String pageRange)
            throws IOException, PdfException {

        if ((path == null) || (path.equals(""))) {
            throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
        }
        PdfImage image = PdfImage.create(path);
        drawImage(image, x, y, width, height, pageRange,
                image.rotation, preserveAspectRatio);
    }

    /**
     * Loads the pdf document from the specified input stream.
     *
     * @param inputStream an object of the InputStream class encapsulates the contents
     *                    of the document to be loaded
     * @throws IOException  If any I/O error occurs during the operation.
     * @throws PdfException If any document or operation error occurs during the operation.
     */

    public synchronized void load(InputStream inputStream)
            throws IOException, PdfException {
        PdfReader reader = PdfReader.fileStreamReader(inputStream);
        copyReaderContents(reader);
        notifyLoaded();
    }

    /**
     * Writes text in the specified <i>str</i> parameter, in the boundaries of
     * the specified rectangle, on the specified
     * page(s), using the default font.
     * <p/>
     * The text starts from the top-left corner of the rectangle, and continues
     * in the horizontal direction towards the next line until the boundary
     * of the rectangle is reached.
     *
     * @param str       a string for the text that needs to be written onto the specified
     *                  rectangle.
     * @param rectangle the specific height and width of the rectangular area.
     * @param pageRange a page number or range of pages on which the text is to
     *                  be written.<br> <b>Single Page:</b><br>
     *                  To write the specified text on a single page of the document, pass the
     *                  page number as a string. For example, to write only on the first page
     *                  the argument would be "1".<br>
     *                  <b>Consecutive pages:</b><br>
     *                  To write the specified text on consecutive pages of the document, pass
     *                  the <i>pageRange</i> argument as specified below:<br>
     *                  A range of
     *                  pages starting from one number and ending with another with the two
     *                  numbers separated by a hyphen. For example, to write only on the first
     *                  to fifth page of the document, the argument would be "1-5".<br>
     *                  <b>Unique pages:</b><br> To write the specified text on various unique
     *                  pages of the document, pass the <i>pageRange</i> argument as specified
     *                  below:<br>
     *                  A comma separated list of pages, consisting of a number or a
     *                  range, such as, "1,3,5,7-10,12".
     * @throws IOException  If any I/O error occurs during the
     *                      operation.
     * @throws PdfException If any document or operation error occurs during the
     *                      operation.
     */
    public void writeText(String str, PdfRect rectangle,
                          String pageRange) throws PdfException, IOException {

        Vector pages = getPages(pageRange);
        if (pages == null || pages.isEmpty()) {
            throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
        }
        int pageNo = 0;
        Iterator pageIter = pages.iterator();
        int[] pnos = new int[pages.size()];
        int ctr = 0;
        while (pageIter.hasNext()) {
            pnos[ctr++] = ((Integer) pageIter.next()).intValue();
        }
        int size = pnos.length;
        PdfPen localpen = null;
        PdfBrush localBrush = null;
        PdfFont font = null;
        PdfTextFormatter textFormatter;
        double y = rectangle.y;

        int index = 0;
        while (index < size) {
            pageNo = pnos[index];
            PdfPage pdfPage = pageTree.getPage(pageNo);
            if ((font = defaultFont) == null) {
                font = PdfFont.create("", 10, 0);
                defaultFont = font;
            }
            rectangle.y = y;  // restore the original top for each page

            if ((rectangle.y + PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                    font.getHeight())) >= PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                    (pdfPage.pageHeight - (pdfPage.pageTopMargin
                            + pdfPage.pageCropTop + pdfPage.pageHeaderHeight + pdfPage.pageBottomMargin
                            + pdfPage.pageFooterHeight + pdfPage.pageCropBottom)))) {
                /*
                 * insert a new page
                 */
                for (int i = index; i < size; i++) {
                    pnos[i]++;
                }
                pdfPage = getNewPdfPage(pdfPage);
                rectangle.y = 0;
                pageTree.insert(pageNo + 1, pdfPage);
                pageNo++;
                currentPage = pageNo;
            }
            PdfRect localRect = new PdfRect(rectangle.x, rectangle.y,
                    rectangle.width, rectangle.height);
            localRect = pdfPage.updatePageSettings(localRect, measurementUnit, true);
            textFormatter = (PdfTextFormatter) pdfPage.getTextFormatter().clone();
            localpen = pdfPage.pen;
            if (pen != null) {
                pdfPage.pen = (PdfPen) pen.clone();
            } else {
                pdfPage.pen = new PdfPen();
            }
            localBrush = pdfPage.brush;
            if (brush != null) {
                pdfPage.brush = (PdfBrush) brush.clone();
            } else {
                pdfPage.brush = new PdfBrush();
            }
            if (isAutoPaginate()) {
                String tmpStr = str;
                while (tmpStr != "") {
                    boolean isFirst = true;
                    pdfPage.writeText(tmpStr, localRect, font, textFormatter, measurementUnit, true);
                    tmpStr = pdfPage.wrapText(tmpStr, localRect, textFormatter.getFirstLinePosition(), font, measurementUnit);
                    if (isFirst) {
                        textFormatter.setFirstLinePosition(0);
                    }
                    isFirst = false;
                    if (tmpStr != "") {
                        for (int i = index; i < size; i++) {
                            pnos[i]++;
                        }
                        pdfPage = getNewPdfPage(pdfPage);
                        pageTree.insert(pageNo + 1, pdfPage);
                        pageNo++;
                        currentPage = pageNo;
                    }
                }
            } else {
                pdfPage.writeText(str, localRect, font, textFormatter, measurementUnit, true);
            }
            pdfPage.brush = localBrush;
            pdfPage.pen = localpen;
            index++;
        }
    }

    /**
     * Draws a rectangle filled with the current brush at the size and location
     * specified by the arguments i.e. <i>x</i> and <i>y</i> parameters represent
     * the location where the rectangle should be drawn and <i>width</i> and <i>height
     * </i> parameters specify the dimensions of the rectangle that should be
     * drawn. Instead of filling the rectangle with a brush, the rectangle
     * can be stroked using a pen when the <i>isStroke</i> parameter is true.
     * The rectangle can be filled with the current brush as well as stroked
     * with the current pen, when the <i>isFill</i> as well as the <i>isStroke
     * </i> parameters are set to true.
     *
     * @param x            X-co-ordinate of the location where the rectangle is to be drawn
     * @param y            Y-co-ordinate of the location where the rectangle is to be drawn
     * @param width        width of the rectangle
     * @param height       height of the rectangle
     * @param isFill       true or false to fill the rectangle with a color
     * @param isStroke     true or false to stroke the rectangle with a specified pen color.
     * @param pageRange    range of pages or a particular page number on which the rectangle
     *                     is to be drawn.<b>Single Page:</b><br> To draw on a
     *                     single page of the document, pass the page number as a string. For
     *                     example, to draw only on the first page the argument would be "1".<br>
     *                     <b>Consecutive pages:</b><br> To draw on
     *                     consecutive pages of the document, pass the <i>pageRange</i>
     *                     argument as specified below:<br> A range of pages starting from one
     *                     number and ending with another with the two numbers separated by a
     *                     hyphen. For example, to draw only on the first to fifth page of the
     *                     document, the argument would be "1-5".<br> <b>Unique pages:</b><br> To
     *                     draw on various unique pages of the document, pass
     *                     the <i>pageRange</i> argument as specified below:<br> A comma
     *                     separated list of pages, consisting of a number or a range, such as,
     *                     "1,3,5,7-10,12".
     * @throws IOException If any I/O error occurs during the operation.
     */
    public synchronized void drawRect(double x, double y, double width, double height,
                                      boolean isFill, boolean isStroke, String pageRange)
            throws IOException, PdfException {
        PdfPage pdfPage;
        PdfPen localpen = null;
        PdfBrush localBrush = null;
        Vector pages = getPages(pageRange);
        if (pages == null || pages.isEmpty()) {
            throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
        }
        int pageNo;
        for (Iterator pageIter = pages.iterator(); pageIter.hasNext(); ) {
            pageNo = ((Integer) pageIter.next()).intValue();
            pdfPage = pageTree.getPage(pageNo);
            boolean fill = isFill;
            int prevMeasurementUnit = pdfPage.measurementUnit;
            pdfPage.measurementUnit = measurementUnit;
            localpen = pdfPage.pen;
            if (pen != null) {
                pdfPage.pen = (PdfPen) pen.clone();
            } else {
                pdfPage.pen = new PdfPen();
            }
            localBrush = pdfPage.brush;
            if (brush != null) {
                pdfPage.brush = (PdfBrush) brush.clone();
            } else {
                pdfPage.brush = new PdfBrush();
            }
            PdfRect localRect = new PdfRect(x, y, width, height);
            localRect = pdfPage.updatePageSettings(localRect, true);
            double tmp_x = PdfMeasurement.convertToPdfUnit(measurementUnit, localRect.x) + pdfPage.negOffsetX;
            double tmp_y = PdfMeasurement.convertToPdfUnit(measurementUnit, localRect.y);
            double tmp_width = PdfMeasurement.convertToPdfUnit(measurementUnit, localRect.width);
            double tmp_height = PdfMeasurement.convertToPdfUnit(measurementUnit, localRect.height);
            tmp_y = (pdfPage.pageHeight - tmp_y) - tmp_height - pdfPage.negOffsetY;
            StringBuffer content = new StringBuffer();
            appendText(content);
            content.append(pdfPage.setPenBrush(fill, isStroke));
            if (pdfPage.prevBrush != pdfPage.brush && fill) {
                pdfPage.setPattern();
            }
            if (fill && pdfPage.brush.brushPattern != 7) {
                content.append(pdfPage.setFillPattern());
                content.append((new StringBuffer()).insert(0, PdfWriter.formatNumber(tmp_x)).append(' ').append(PdfWriter.formatNumber(tmp_y)).append(' ').append(PdfWriter.formatNumber(tmp_width)).append(' ').append(PdfWriter.formatNumber(tmp_height)).append(PdfCCITTDecodeFilter.decodeString("")).toString());
                fill = false;
            }
            content.append((new StringBuffer()).insert(0, PdfWriter.formatNumber(tmp_x)).append(' ').append(PdfWriter.formatNumber(tmp_y)).append(' ').append(PdfWriter.formatNumber(tmp_width)).append(' ').append(PdfWriter.formatNumber(tmp_height)).append(PdfSearchElement.decodeString("")).toString());
            if (fill && !isStroke) {
                content.append(PdfCCITTDecodeFilter.decodeString(""));
            } else if (!fill && isStroke) {
                content.append(PdfSearchElement.decodeString(""));
            } else if (fill && isStroke) {
                content.append(PdfCCITTDecodeFilter.decodeString(""));
            } else {
                content.append(PdfSearchElement.decodeString(""));
            }
            appendBlank(content);
            if (pdfPage.contentStream == null) {
                pdfPage.contentStream = new PdfByteOutputStream();
            }
            pdfPage.contentStream.write(content.toString().getBytes());
            pdfPage.brush = localBrush;
            pdfPage.pen = localpen;
            pdfPage.measurementUnit = prevMeasurementUnit;
        }
    }

    /**
     * Draws the specified image identified by path on the current page from the
     * starting point (x,y), at an angle to the horizontal axis specified by the <i>
     * rotation</i>, in clockwise degrees, specified in decimals as a floating point
     * number.
     *
     * @param path     path identifying an image source
     * @param x        value for the x co-ordinate.
     * @param y        value for the y co-ordinate.
     * @param rotation value for the rotation in clockwise decimals.
     * @throws IOException          If any I/O error occurs during the operation.
     * @throws PdfException  If any document or operation error occurs during the operation.
     *
     */
    public void drawImage(String path, double x, double y, double rotation)
            throws IOException, PdfException {
        if (pageTree == null) {
            PdfPage pdfPage = getNewPdfPage();
            addInitialPage(pdfPage);
        }
        String pageNo = Integer.toString(currentPage);
        drawImage(path, x, y, rotation, pageNo);
    }

    /**
     * Reads names related objects.
     *
     * @throws java.io.IOException   If any I/O error occurs during the operation.
     * @throws PdfException If any document or operation error occurs during the operation.
     */
    protected void loadNamesTree() throws IOException, PdfException {
        if (!isNamesTreeRead) {
            readNames();
            isNamesTreeRead = true;
        }
    }


    /**
     * Draws the image with the specified starting points x and y coordinates,
     * with a defined <i>height</i> and <i>width</i>, and an
     * angle to the horizontal axis specified by the <i>rotation</i>, in clockwise degrees.
     * The <i>pageRange</i> argument specify on which
     * pages of the document the image is to be placed at the specified location.
     * For the format of <i>pageRange</i> attribute refer to the
     * same under {@link com.brinemex.pdfone.PdfDocument#writeText(String, com.brinemex.pdfone.PdfRect, String)
     * writeText} method.
     *
     * @param img                  image that has to be drawn on the page
     * @param x                    value for the x co-ordinate
     * @param y                    value for the y co-ordinate
     * @param width                the width of the image
     * @param height               specifies the height of the image
     * @param rotation             in clockwise decimals
     * @param preserveAspectRatio  whether the aspect ratio of the image is preserved
     * @param pageRange            specifies the page number on which the image is to be drawn
     * @param positionOfRotation   position about which the image is rotated
     * @throws java.io.IOException   If any I/O error occurs during the operation
     * @throws PdfException If any document or operation error occurs
     *                          during the operation
     */
    public void drawImage(PdfImage img, double x, double y, double width,
                          double height, double rotation, boolean preserveAspectRatio, String pageRange,
                          int positionOfRotation)
            throws IOException, PdfException {
        if (pageTree == null) {
            PdfPage pdfPage = getNewPdfPage();
            addInitialPage(pdfPage);
        }
        drawImage(img, x, y, width, height, pageRange, rotation, preserveAspectRatio, positionOfRotation);
    }

}

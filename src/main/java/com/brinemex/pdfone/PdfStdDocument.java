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
import java.util.Map;
import java.util.Vector;

class PdfStdDocument implements Usable, Serializable
{
    private static final long serialVersionUID = 1L;

    public static final String VERSION_1_4 = "1.4",
                               VERSION_1_5 = "1.5",
                               VERSION_1_6 = "1.6",
                               VERSION_1_7 = "1.7";

    /* Flags for merge() method */
    public static final int MERGE_INCLUDE_ANNOTATIONS      = 0x01,
                            MERGE_INCLUDE_BOOKMARKS        = 0x02,
                            MERGE_INCLUDE_DOCUMENT_ACTIONS = 0x04,
                            MERGE_INCLUDE_PAGE_ACTIONS     = 0x08,
                            MERGE_INCLUDE_FORMFIELDS       = 0x10,
                            MERGE_INCLUDE_ALL              = MERGE_INCLUDE_ANNOTATIONS |
                                                             MERGE_INCLUDE_BOOKMARKS |
                                                             MERGE_INCLUDE_DOCUMENT_ACTIONS |
                                                             MERGE_INCLUDE_PAGE_ACTIONS |
                                                             MERGE_INCLUDE_FORMFIELDS;

    protected static final int  WRITING_MODE        = 1,
                                READING_MODE        = 2;

    private static final String PRODUCER            = "Acme PdfKit (for Java) v5.3.12";

    private boolean     encryptionEnabled;

    protected XrefTable         crossRefTable;
    protected XrefStream        crossRefStream;
    protected long[]            offset;
    protected Hashtable         objMaps;
    protected int               objectRun;
    protected PdfWriter         writer;
    protected PdfReader         reader;
    protected int               mode;
    protected ArrayList         unknownObjOffset;
    protected Hashtable         writtenObjs;
    protected PdfEncryption     encrypto;

    protected ObjectStream      outlineStream;
    protected DocumentCatalog   catalog;
    protected Hashtable         namedDestinations;
    protected Hashtable         unknownObjMaps;

    protected HashMap fontMap,
                            xObjMap,
                            baseFontNamesMap;
    protected ObjectStream  fontStream;
    protected int           currentPage;
    protected PageTree      pageTree;
    protected String        version;
    protected PdfDict       infoDict,
                            addnDict,
                            encryptDict;
    protected PdfArray      fileID;
    protected PdfArray      procSet;
    protected int           versionId;

    private   boolean       autoPaginate;
    protected boolean       writingUnknownObjs;
    protected boolean       isOwner;

    // Flow related vars
    private   String      filePath,
                    outputPath,
                    tempFilePath;
    private   boolean     modified,
                    initialized;
    protected boolean           encryptDocument;
    private   boolean     printAfterSave, emailAfterSave;
    private   boolean     openAfterSave;
    private   boolean     creationDateSet;
    private   int         pageCount;
    boolean     compressStreams;
    protected int               compressionLevel,
                                measurementUnit;
    protected boolean           isWritten;
    protected long              bytesWritten;
    protected PdfBrush          brush;
    protected PdfPen            pen;
    private   String                  outputFileName;
    PdfCustomPlaceholderHandler placeholderHandler;
    protected PdfPageReadHandler onPageReadHandler;
    PdfAutoPageCreationHandler autoPageCreationHandler;
    protected PdfPasswordHandler  onPasswordHandler;
    private PdfNeedFileNameHandler  fileNameHandler;
    protected List                  pdfDocumentChangeHandlerList;

    protected PdfFont defaultFont;

    protected int               pageModeValue, pageLayoutValue;

    private boolean useIncrementalSave;
    protected ArrayList  pageIndRefNos;

    protected List additionalList;

    private int accessMode;
    private boolean[] optionFlags;

    protected Hashtable         objStreamId,
                                objStreamPos;
    ArrayList                   trailerDicts;
    protected boolean           isNamesTreeRead,
                                isBookmarksRead;
    protected PdfStreamKeys     bookmarkTree;

    protected ArrayList transparentObjs;
    private boolean preservePdfA;
    private PdfEmailHandler emailHandler;
    private PdfEmailSettings emailSettings;
    private PdfFormFieldRenameHandler formFieldRenameHandler;
    private PdfObjectWriteListener writeListener;
    protected List actionList;
    protected List newOpenActionList;
    protected int             mergeFlags = 0;
    protected ArrayList modifiedBookmarkDocs;
    protected PdfBookmarkMergeHandler pbmh;
    protected ArrayList acroFormsToMerge;
    private String documentTitle;
    private String documentSubject;
    volatile boolean processing;
    protected ArrayList docsToDispose;

    private void reset2()
        throws PdfException
    {
        objectRun = 1;
        bytesWritten = 0;
        isWritten = true;

        fontMap = null;
        xObjMap = null;
        objMaps = new Hashtable();
        unknownObjOffset = null;
        unknownObjMaps = null;
        writtenObjs = null;
        compressStreams = true;
        pageTree.reset(pageTree.root);
        if(writer != null)
        {
            writer.writtenObjs = null;
        }
    }

    protected void readBookmarks()
        throws IOException, PdfException
    {
        if(mode != READING_MODE)
            return;
        PdfName nam = new PdfName("Outlines");
        PdfObject obj, tempObj;
        if(((obj = (PdfObject)catalog.getDict().getValue(nam)) == null))
            return;
        try
        {
            tempObj = reader.resolve(obj);
            if(tempObj instanceof PdfNull)
            {
                catalog.getDict().entries.put(nam, tempObj);
                return;
            }
            else if((tempObj = ((PdfDict)tempObj).getValue(new PdfName("First"))) == null)
                return;
            buildBookmarkTree((PdfDict)reader.resolve(tempObj), null);
        }
        catch(ClassCastException cce)
        {
            return;
        }
    }

    protected PdfArray getDestArray(PdfObject dest) throws IOException, PdfException
    {
        PdfArray destArr = null;
        PdfObject destValue;

        if(dest instanceof PdfArray)
            return (PdfArray)dest;

        if(dest instanceof PdfString)
        {
            if (namedDestinations == null)
            {
                loadNamesTree();
                if (namedDestinations == null)
                {
                    ArrayList dummyDestArr = new ArrayList();
                    dummyDestArr.add(null);
                    dummyDestArr.add(null);
                    return new PdfArray(dummyDestArr);
                }
            }
            if(!namedDestinations.containsKey(dest))
            {
                ArrayList dummyDestArr = new ArrayList();
                dummyDestArr.add(null);
                dummyDestArr.add(null);
                return new PdfArray(dummyDestArr);
            }
            else
                destValue = (PdfObject) namedDestinations.get(dest);
            destValue = reader.resolve(destValue);
            if(destValue instanceof PdfDict)
            {
                PdfObject dest1 = ((PdfDict)destValue).getValue(new PdfName(""));
                dest = ((PdfDict)destValue).getValue(new PdfName("Dest"));
                if(dest1 == null)
                    destValue = reader.resolve(dest);
                else
                    destValue = reader.resolve(dest1);
            }
            if(!(destValue instanceof PdfNull))
            {
                if(destValue instanceof PdfArray)
                    return (PdfArray)destValue;
                else
                    throw new PdfBadFileException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
            }
        }
        return destArr;
    }

    /**
        * Writes the supplied <code>String</code> into the specified rectangular area of the pages in the range.
        *
        * @param text The Text to be written.
        * @param rectangle The rectangular area in which the text would appear.
        * @exception IOException Thrown when an I/O error is encountered.
        * @exception PdfException thrown when the requested operation on the pdf document is
        * invalid.
        */
        public void writeText(String text, PdfFont font, PdfRect rectangle, int textAlign, double rotationAngle, double textVertPadding, String pageRange)
                throws IOException, PdfException
        {
            // default position of rotation
            writeText(text, font, rectangle, textAlign, rotationAngle,
                textVertPadding, pageRange, 34);
        }

        public PdfEmailSettings getEmailSettings(int settingsType)
            throws PdfEmailException
        {
            if(emailSettings == null)
                emailSettings = new PdfEmailSettings(settingsType);
            return emailSettings;
        }

        /**
         * Draws the image read from the supplied file at the specified x and y coordinate of the pages in the range.
         *
         * @param filename Path of the image file to be drawn.
         * @param x Distance from the left border of the page to the image.
         * @param y Distance from the upper border of the page to the image.
         * @param rotationAngle Angle in degrees by which the image is to be rotated.
         * @exception IOException Thrown when an I/O error is encountered.
         * @exception PdfException Thrown when the requested operation on the pdf document is
         * invalid.
         */
         public void drawImage(String filename, double x, double y, double width, double height,
            double rotationAngle, String pageRange)
            throws IOException, PdfException
         {
             // default position of rotation
             drawImage(filename, x, y, width, height, rotationAngle, pageRange,
                        34);
         }

         /**
         * Sets the <code>PdfEncryption</code> object that will be used to encrypt the document.
         * Passing null removes the encryption.
         * @param encr
         */
         public synchronized void setEncryptor(PdfEncryption encr)
            throws PdfException
        {
            if(encr == null)
            {
                if((mode == PdfStdDocument.READING_MODE) && !(isOwner))
                    throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
                encrypto = null;
                encryptDict = null;
                encryptionEnabled = false;
            }
            else
            {
                encrypto = encr;
                setEncrypt(encrypto, true);
                encryptionEnabled = true;
            }
        }

        /**
         * Writes the supplied <code>String</code> into the specified rectangular area of the current active page.
         *
         * @param text The Text to be written.
         * @param rectangle The rectangular area in which the text would appear.
         * @param rotationAngle The angle in degrees to which the text is to be rotated.
         * @exception IOException Thrown when an I/O error is encountered.
         * @exception PdfException thrown when the requested operation on the pdf document is
         * invalid.
         */
        public void writeText(String text, PdfFont font, PdfRect rectangle, double rotationAngle, double textVertPadding)
                throws IOException, PdfException
        {
            if(pageTree == null)
            {
                PdfPage initPage = getNewPdfPage();
                addInitialPage(initPage);
            }
            writeText(text, font, rectangle, rotationAngle, textVertPadding, Integer.toString(currentPage));
        }

        /**
         * Writes the supplied <code>String</code> at the specified x and y coordinate of the document's
         * current active page.
         *
         * @param text The text to be written.
         * @param x Distance from the left border of the page to the origin of the text.
         * @param y Distance from the top border of the page to the origin of the text.
         * @param wrap Whether the text is to be wrapped.
         * @exception IOException Thrown when an I/O error is encountered.
         * @exception PdfException Thrown when the requested operation on the pdf document is
         * invalid.
         */
        public void writeText(String text, double x, double y, boolean wrap)
                throws PdfException, IOException
        {
            if(pageTree == null)
            {
                PdfPage initPage = getNewPdfPage();
                addInitialPage(initPage);
            }
            writeText(text, x, y, wrap, Integer.toString(currentPage));
        }

        public boolean isAutoPaginate()
        {
            return autoPaginate;
        }

        /**
         * Writes the supplied <code>String</code> at the specified x and y coordinate of the document's
         * current active page.
         *
         * @param text The text to be written.
         * @param x Distance from the left border of the page to the origin of the text.
         * @param y Distance from the top border of the page to the origin of the text.
         * @param align Alignment of the text.
         * @exception IOException Thrown when an I/O error is encountered.
         * @exception PdfException Thrown when the requested operation on the pdf document is
         * invalid.
         */
        public void writeText( String text, PdfFont font, int align, double x, double y)
                throws IOException, PdfException
        {
            if(pageTree == null)
            {
                PdfPage initPage = getNewPdfPage();
                addInitialPage(initPage);
            }
            writeText(text, font, align, x, y, Integer.toString(currentPage));
        }

    public synchronized void drawArc(PdfRect arcRect, double startAngle, double arcAngle)
      throws IOException, PdfException
    {
        if(pageTree == null)
        {
            PdfPage initPage = getNewPdfPage();
            addInitialPage(initPage);
        }
        drawArc(arcRect, startAngle, arcAngle, Integer.toString(currentPage));
    }

    public void drawImage(String filename, double x, double y, double width, double height, String pageRange)
        throws IOException, PdfException
     {
         if((filename == null) || filename.equals(""))
             throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));

         PdfImage pdfImage = PdfImage.create(filename);
         drawImage(pdfImage, x, y, width, height, pageRange, pdfImage.rotation, false);
     }

    public void drawImage(String filename, PdfPoint location, String pageRange)
        throws IOException, PdfException
    {
        drawImage(filename, location.x, location.y, pageRange);
    }

    public void drawImage(PdfImage image, double x, double y)
        throws IOException, PdfException
    {
        if(pageTree == null)
        {
            PdfPage initPage = getNewPdfPage();
            addInitialPage(initPage);
        }
        drawImage(image, x, y, Integer.toString(currentPage));
    }

    HashMap getObjMap()
        throws PdfException, IOException
    {
        return null;
    }

    public void drawImage(PdfImage image, double x, double y, double width, double height, double rotationAngle,
        String pageRange, int positionOfRotation)
        throws IOException, PdfException
    {
        if(pageTree == null)
        {
            PdfPage initPage = getNewPdfPage();
            addInitialPage(initPage);
        }
        drawImage(image, x, y, width, height, pageRange, rotationAngle, false, positionOfRotation);
    }

    private void writeTransparentObjects()
        throws PdfException, IOException
    {
        if(transparentObjs != null)
        {
            Iterator tra = transparentObjs.iterator();
            while(tra.hasNext())
                ((PdfExtGraphicState)tra.next()).write(this);
        }
    }

    public void drawCircle(double x, double y, double radius, boolean fillShape, boolean strokeShape)
        throws IOException, PdfException
    {
        if(pageTree == null)
        {
            PdfPage initPage = getNewPdfPage();
            addInitialPage(initPage);
        }
        drawCircle(x, y, radius, fillShape, strokeShape, Integer.toString(currentPage));
    }

    public void writeText(String text, PdfPoint location, double rotationAngle, String pageRange)
            throws IOException, PdfException
    {
        writeText(text, location.x, location.y, rotationAngle, pageRange);
    }

    public void setOnPageReadHandler(PdfPageReadHandler onPageReadHandler)
    {
        this.onPageReadHandler = onPageReadHandler;
    }

    public void close()
        throws IOException, PdfException
    {
        if(writer != null)
            writer.dispose();
        if(reader != null)
            reader.dispose();
        resetOnClose();
    }

    public synchronized void drawRoundRect(double x, double y, double width, double height, double arcWidth,
        double arcHeight, boolean fillShape, boolean strokeShape, String pageRange)
        throws IOException, PdfException
    {
        Vector pagesToDraw;
        if((pagesToDraw = getPages(pageRange)) == null || pagesToDraw.isEmpty())
            throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));

        Iterator itr = pagesToDraw.iterator();
        while(itr.hasNext())
        {
            int pageNo = ((Integer) itr.next()).intValue();
            PdfPage page = pageTree.getPage(pageNo);

            // draw with the document's unit, pen and brush, then restore the page's own
            int savedUnit = page.measurementUnit;
            page.measurementUnit = measurementUnit;
            PdfPen savedPen = page.pen;
            page.pen = pen != null ? (PdfPen)pen.clone() : new PdfPen();
            PdfBrush savedBrush = page.brush;
            page.brush = brush != null ? (PdfBrush)brush.clone() : new PdfBrush();
            page.drawRoundRect(x, y, width, height, arcWidth, arcHeight, fillShape, strokeShape);
            page.measurementUnit = savedUnit;
            page.brush = savedBrush;
            page.pen = savedPen;
        }
    }

    public Date getCreationDate()
    {
        Object creationDate;
        if((creationDate = infoDict.getMap().get(new PdfName("CreationDate"))) == null)
            return null;
        return parseDate(((PdfString)creationDate).getString());
    }

    public void drawCircle(double x, double y, double radius, boolean fillShape, boolean strokeShape,
        String pageRange)
        throws IOException, PdfException
    {
        drawEllipse(x - radius, y - radius, x + radius, y + radius, fillShape, strokeShape, pageRange);
    }

    public void drawImage(PdfImage image, double x, double y, double rotationAngle)
        throws IOException, PdfException
    {
        if(pageTree == null)
        {
            PdfPage initPage = getNewPdfPage();
            addInitialPage(initPage);
        }
        double width = image.scaledWidth <= 0.0F
            ? PdfMeasurement.convertToMeasurementUnit(measurementUnit, image.width) : image.scaledWidth;
        double height = image.scaledHeight <= 0.0F
            ? PdfMeasurement.convertToMeasurementUnit(measurementUnit, image.height) : image.scaledHeight;
        drawImage(image, x, y, width, height, Integer.toString(currentPage), rotationAngle, false);
    }

    public synchronized void setCreationDate(Date date)
    {
        creationDateSet = true;
        if(date == null)
        {
            infoDict.getMap().remove(new PdfName("CreationDate"));
            return;
        }
        infoDict.getMap().put(new PdfName("CreationDate"), new PdfString(PdfDateFormatter.format(date)));
    }

    public synchronized void setPenMiterLimit(int limit)
    {
        if(pen == null)
            pen = new PdfPen();
        pen.miterLimit = limit;
    }

    public synchronized boolean isEmailAfterSave()
    {
        return emailAfterSave;
    }

    protected void parseCatalog()
        throws IOException, PdfException
    {
        if(mode != READING_MODE || catalog == null)
            return;
        Map catalogMap = catalog.getDict().getMap();
        Iterator keys = catalogMap.keySet().iterator();
        while(keys.hasNext())
        {
            PdfObject key = (PdfObject)keys.next();
            PdfObject rawValue = (PdfObject)catalogMap.get(key);
            PdfObject value;
            try
            {
                value = reader.resolve(rawValue);
            }
            catch(PdfException e)
            {
                if(e.getMessage().indexOf(PdfSearchElement.decodeString("")) == -1
                        || !((PdfName)key).getString().equals("Metadata"))
                    throw e;
                // read the metadata entry again with the reader's crypt object cleared
                PdfObject savedCryptObject = reader.cryptObject;
                reader.cryptObject = null;
                value = reader.resolve(rawValue);
                reader.cryptObject = savedCryptObject;
            }
            if(PdfNull.isNull(value))
                continue;
            String keyName = ((PdfName)key).getString();
            switch(PdfNameTable.getCode(keyName))
            {
            case 46:
                switch(PdfNameTable.getCode(((PdfName)reader.resolve(value)).getString()))
                {
                case 50:
                case 51:
                case 52:
                case 53:
                    version = "1.4";
                    break;
                case 54:
                    version = "1.5";
                    break;
                case 55:
                    version = "1.6";
                    break;
                case 168:
                    version = "1.7";
                    break;
                default:
                    version = "1.5";
                    break;
                }
                break;

            case 47:
                switch(PdfNameTable.getCode(((PdfName)reader.resolve(value)).getString()))
                {
                case 56:
                    pageModeValue = 1;
                    break;
                case 57:
                    pageModeValue = 2;
                    break;
                case 58:
                    pageModeValue = 3;
                    break;
                case 59:
                    pageModeValue = 4;
                    break;
                case 60:
                    pageModeValue = 5;
                    break;
                default:
                    pageModeValue = 0;
                    break;
                }
                break;

            case 48:
                switch(PdfNameTable.getCode(((PdfName)reader.resolve(value)).getString()))
                {
                case 61:
                    pageLayoutValue = 0;
                    break;
                case 62:
                    pageLayoutValue = 5;
                    break;
                case 63:
                    pageLayoutValue = 2;
                    break;
                case 64:
                    pageLayoutValue = 3;
                    break;
                case 65:
                    pageLayoutValue = 4;
                    break;
                default:
                    pageLayoutValue = 1;
                    break;
                }
                break;

            case 49:
                if(value instanceof PdfDict)
                    catalog.optionsDict = (PdfDict)value;
                break;

            default:
                // keep entries the catalog does not handle itself
                if(!DocumentCatalog.knownKeys.containsKey(keyName))
                    catalog.otherEntries.put(key, value.objNumber == 0 ? value : rawValue);
                break;
            }
        }
    }

    public void drawImage(PdfImage image, PdfRect rectangle, double rotationAngle, String pageRange)
        throws IOException, PdfException
    {
        drawImage(image, rectangle.x, rectangle.y, rectangle.width, rectangle.height, pageRange, rotationAngle, false);
    }

    protected void writeHeader()
        throws IOException
    {
        if(versionId <= 4)
        {
            bytesWritten += (long)writer.writeVersionHeader("1.4");
            return;
        }
        bytesWritten += (long)writer.writeVersionHeader(version);
    }

    protected synchronized void drawImage(PdfImage image, double x, double y, double width, double height,
        String pageRange, double rotationAngle, boolean aspectRatio)
        throws IOException, PdfException
    {
        // default position of rotation
        drawImage(image, x, y, width, height, pageRange, rotationAngle, aspectRatio, 34);
    }

    public void drawImage(PdfImage image, PdfPoint location, double width, double height)
        throws IOException, PdfException
    {
        if(pageTree == null)
        {
            PdfPage initPage = getNewPdfPage();
            addInitialPage(initPage);
        }
        drawImage(image, location.x, location.y, width, height, Integer.toString(currentPage), image.rotation, false);
    }

    public synchronized void setOnNeedFileName(PdfNeedFileNameHandler pnfnh)
    {
        fileNameHandler = pnfnh;
    }

    public void drawImage(PdfImage image, double x, double y, double width, double height)
        throws IOException, PdfException
    {
        if(pageTree == null)
        {
            PdfPage initPage = getNewPdfPage();
            addInitialPage(initPage);
        }
        drawImage(image, x, y, width, height, Integer.toString(currentPage), image.rotation, false);
    }

    public synchronized String getVersion()
    {
        return version;
    }

    public void drawImage(String filename, PdfRect rectangle)
        throws IOException, PdfException
    {
        if(pageTree == null)
        {
            PdfPage initPage = getNewPdfPage();
            addInitialPage(initPage);
        }
        drawImage(filename, rectangle, Integer.toString(currentPage));
    }

    public synchronized void add(PdfPage page)
        throws PdfException
    {
        addInitialPage(page);
    }

    public void setOnPasswordHandler(PdfPasswordHandler onPasswordHandler)
    {
        this.onPasswordHandler = onPasswordHandler;
    }

    public synchronized int getCompressionLevel()
    {
        return compressionLevel;
    }

    public synchronized PdfBookmark getBookmarkRoot()
        throws IOException, PdfException
    {
        loadBookmarks();
        if(bookmarkTree == null)
            return null;
        return (PdfBookmark)bookmarkTree.getRoot();
    }

    protected void invokePageReadHandler(PdfFormContext formContext)
    {
        double[] newVals = onPageReadHandler.onPageRead((PdfDocument)this, ++pageCount, formContext.pageWidth,
                                formContext.pageHeight);
        int unit = (int)newVals[6];
        formContext.pageHeaderHeight = PdfMeasurement.convertToPdfUnit(unit, newVals[0]);
        formContext.pageFooterHeight = PdfMeasurement.convertToPdfUnit(unit, newVals[1]);
        formContext.pageLeftMargin = PdfMeasurement.convertToPdfUnit(unit, newVals[2]);
        formContext.pageTopMargin = PdfMeasurement.convertToPdfUnit(unit, newVals[3]);
        formContext.pageRightMargin = PdfMeasurement.convertToPdfUnit(unit, newVals[4]);
        formContext.pageBottomMargin = PdfMeasurement.convertToPdfUnit(unit, newVals[5]);
    }

    /**
         * Draws the image read from the supplied file at the specified x and y coordinate of the pages in the range.
         *
         * @param filename The filename of the image to be drawn on the page.
         * @param x Distance from the left border of the page to the image.
         * @param y Distance from the upper border of the page to the image.
         * @param rotationAngle Angle in degrees by which the image to be rotated.
         * @param aspectRatio True if the aspect ratio of the image should be maintained, false otherwise.
         * @param positionOfRotation Position about which the image is rotated.
         * @exception IOException Thrown when an I/O error is encountered.
         * @exception PdfException Thrown when the requested operation on the pdf document is invalid.
         */
         public void drawImage(String filename, double x, double y, double width, double height,
            double rotationAngle, boolean aspectRatio, String pageRange, int positionOfRotation)
            throws IOException, PdfException
         {
             if((filename == null) || filename.equals(""))
                 throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));

             PdfImage pdfImage = PdfImage.create(filename);
             drawImage(pdfImage, x, y, width, height, pageRange, rotationAngle, aspectRatio, positionOfRotation);
         }

        /**
         * Draws the supplied <code>String</code> within the specified rectangular area of the current active page.
         *
         * @param text The text to be written.
         * @param rectangle The rectangular area in which the text would appear.
         * @exception IOException Thrown when an I/O error is encountered.
         * @exception PdfException Thrown when the requested operation on the pdf document is invalid.
         */
        public void writeText(String text, PdfRect rectangle)
            throws PdfException, IOException
        {
            if(pageTree == null)
            {
                PdfPage initPage = getNewPdfPage();
                addInitialPage(initPage);
            }
            writeText(text, rectangle, Integer.toString(currentPage));
        }

         public void drawImage(String filename, PdfPoint location, double rotationAngle, String pageRange)
            throws IOException, PdfException
         {
            drawImage(filename, location.x, location.y, rotationAngle, pageRange);
         }
}

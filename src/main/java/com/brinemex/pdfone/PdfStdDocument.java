package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;
import com.brinemex.pdfone.filters.PdfFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PdfStdDocument class represents the in memory pdf document.<br>
 * It provides methods to load, create and merge PDF documents and to draw on their pages.
 */
/**
 * <code>PdfStdDocument</code> holds a PDF document and provides methods to modify it.
 */
/**
* Represents a PDF document.
*/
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

	// ----------------------------------------------------------------
	// constants
	// ----------------------------------------------------------------
    private static final String PRODUCER            = "Acme PdfKit (for Java) v5.3.12";

    private boolean     encryptionEnabled;

    protected XrefTable         crossRefTable;
    protected CrossRefStream    crossRefStream;
    protected long[]            offset; //Offsets for objects with known object numbers
    protected Hashtable         objMaps;
    protected int               objectRun; //Object number running sequence // marks from where the new objects are being added
    protected PdfWriter         writer;
    protected PdfReader         reader; //When this document is created for modify purpose, this holds the reader instance for the doc
    protected int               mode; //Create or modify
    protected ArrayList         unknownObjOffset; //Offsets for objects with unknown object numbers
    protected Hashtable         writtenObjs;
    protected PdfEncryption     encrypto;

    protected ObjectStream      outlineStream;
    protected AcroFormObject    catalog;
    /* List of Named destinations */
    protected Hashtable         namedDestinations; //Destination name-value pair read from existing document
    protected Hashtable         unknownObjMaps;

    protected HashMap fontMap,
                            xObjMap,
                            baseFontNamesMap;
    protected ObjectStream  fontStream;
    protected int           currentPage;
    protected PageTree      pageTree; //Pages root node
    protected String        version;
	/**
	 * The key-value pairs consisting of Javascript defined by the user for the keys of
	* <code>Additional-Actions</code> for the document catalog.
	*/
    /* The encryption dictionary for this PDF file */
    protected PdfDict       infoDict, //Reference to the Info dictionary object
                            addnDict,
                            encryptDict; //Reference to the Encrypt dictionary object
    /*
     * file identifier written to the trailer
     */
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
	// --------------------------------------------------------------------------------
	// private variables
	// --------------------------------------------------------------------------------
    private   boolean     modified,
                    initialized;
    protected boolean           encryptDocument;
    private   boolean     printAfterSave, emailAfterSave;
    private   boolean     openAfterSave; //Flag to open the document after saving
    private   boolean     creationDateSet;
    private   int         pageCount;
    boolean     compressStreams = true;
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

	/**
	 * The Javascript defined by the user for the keys of <code>Additional-Actions</code> for the document catalog.
	 */
    protected List additionalList;

    private int accessMode;
    private boolean[] optionFlags;

    protected Hashtable         objStreamId,
                                objStreamPos;
    ArrayList                   trailerDicts;
    protected boolean           isNamesTreeRead, // whether the names tree has been read
                                isBookmarksRead; // whether the bookmarks have been read
	// --------------------------------------------------------------------------------
	// protected variables
	// --------------------------------------------------------------------------------
    protected PdfStreamKeys     bookmarkTree; //Bookmarks root node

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
    protected PdfBookmarkMergeHandler pbmh; // holds instance of created PdfbookmarkMergeHandler object for notification about bookmark merge
    /*
     * Merge related variables
     */
    protected ArrayList acroFormsToMerge;
    private String documentTitle;
    private String documentSubject;
    volatile boolean processing;
    protected ArrayList docsToDispose;

    private String outputPath2;
    ArrayList encodedData;
	private boolean additionalActionsDone;
    private boolean closed;
	private int pageOffset;
	private boolean[] flags;
	private String extraText;
	private String extraName;
	private boolean extraFlag;
	private String extraLabel;
    private boolean exported;
	private String pdfVersion;
	private String producerName;
    volatile boolean isProcessing;
    private String fileName;
    private boolean pdfPageLabelsMode;
    private String additionalInfo;
    private String context;
    private String reason;
    private boolean isLoaded;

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
        infoDict.getMap().put(new PdfName("CreationDate"), new PdfString(PdfDateUtil.formatPdfDate(date)));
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
                    catalog.existingForm = (PdfDict)value;
                break;

            default:
                // keep entries the catalog does not handle itself
                if(!AcroFormObject.reservedKeys.containsKey(keyName))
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
        return (PdfBookmark)bookmarkTree.getCurrent();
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
            parent = (PdfBookmark) bookmarkTree.current;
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
			parentBookmark = (PdfBookmark) bookmarkTree.current;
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
			parentBookmark = (PdfBookmark) bookmarkTree.current;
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
			parentBookmark = (PdfBookmark) bookmarkTree.current;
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
						((PdfFormContext) child).readPage();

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

	public synchronized void drawArc(PdfRect rect, double startAngle,
			double arcAngle, String pageRange) throws IOException,
			PdfException {
		if (pageTree == null)
			addInitialPage(getNewPdfPage());
		Vector pageList = getPages(pageRange);
		if (pageList == null || pageList.isEmpty()) {
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		}
		for (Iterator iter = pageList.iterator(); iter.hasNext();) {
			int pageNo = ((Integer) iter.next()).intValue();
			PdfPage page = pageTree.getPage(pageNo);
			// Draw with the document's settings, then restore the page's own
			int prevUnit = page.measurementUnit;
			page.measurementUnit = measurementUnit;
			PdfPen prevPen = page.pen;
			page.pen = pen != null ? (PdfPen) pen.clone() : new PdfPen();
			PdfBrush prevBrush = page.brush;
			page.brush = brush != null ? (PdfBrush) brush.clone() : new PdfBrush();
			page.drawArc(new PdfRect(rect.x, rect.y, rect.width, rect.height),
					startAngle, arcAngle);
			page.measurementUnit = prevUnit;
			page.brush = prevBrush;
			page.pen = prevPen;
		}
	}

	protected void setEncrypt(PdfEncryption pdfEncrypt, boolean owner)
			throws PdfException {
		String upwd = pdfEncrypt.getUserPwd();
		String opwd = pdfEncrypt.getOwnerPwd();
		int level = pdfEncrypt.getLevel();
		int permissions = pdfEncrypt.getPermissions();
		this.encryptDocument = true;
		Hashtable temp = new Hashtable();
		temp.put(new PdfName("Filter"), new PdfName(PdfCCITTDecodeFilter.decodeString("")));
		byte[] upwdBytes = PdfString.toBytes(upwd);
		byte[] opwdBytes = PdfString.toBytes(opwd);
		String ownerEntry, userEntry;
		switch (level) {
		case 0:
			temp.put(new PdfName(""), new PdfInteger(1));
			temp.put(new PdfName(""), new PdfInteger(2));
			temp.put(new PdfName("Length"), new PdfInteger(40));
			pdfEncrypt.setupAllKeys(upwdBytes, opwdBytes, permissions, false);
			ownerEntry = PdfString.fromBytes(pdfEncrypt.ownerKey);
			userEntry = PdfString.fromBytes(pdfEncrypt.userKey);
			break;
		case 1:
			temp.put(new PdfName(""), new PdfInteger(2));
			temp.put(new PdfName(""), new PdfInteger(3));
			temp.put(new PdfName("Length"), new PdfInteger(128));
			pdfEncrypt.setupAllKeys(upwdBytes, opwdBytes, permissions, true);
			ownerEntry = PdfString.fromBytes(pdfEncrypt.ownerKey);
			userEntry = PdfString.fromBytes(pdfEncrypt.userKey);
			break;
		case 2:
			Hashtable temp2 = new Hashtable();
			temp2.put(new PdfName("Length"), new PdfInteger(16));
			temp2.put(new PdfName("AuthEvent"), new PdfName(PdfSearchElement.decodeString("")));
			temp2.put(new PdfName(""), new PdfName(PdfCCITTDecodeFilter.decodeString("")));
			Hashtable temp3 = new Hashtable();
			temp3.put(new PdfName(PdfSearchElement.decodeString("")), new PdfDict(temp2));

			temp.put(new PdfName(""), new PdfInteger(4));
			temp.put(new PdfName(""), new PdfInteger(4));
			temp.put(new PdfName("Length"), new PdfInteger(128));
			temp.put(new PdfName(""), new PdfDict(temp3));
			temp.put(new PdfName("StrF"), new PdfName(PdfCCITTDecodeFilter.decodeString("")));
			temp.put(new PdfName(""), new PdfName(PdfSearchElement.decodeString("")));
			pdfEncrypt.setupAllKeysForAES128Bit(upwdBytes, opwdBytes, permissions, true);
			ownerEntry = PdfString.fromBytes(pdfEncrypt.ownerKey);
			userEntry = PdfString.fromBytes(pdfEncrypt.userKey);
			break;
		default:
			// No keys were set up, so the passwords are stored as given
			ownerEntry = opwd;
			userEntry = upwd;
			break;
		}


		temp.put(new PdfName(""), new PdfString(ownerEntry, true));
		temp.put(new PdfName(""), new PdfString(userEntry, true));
		temp.put(new PdfName(""), new PdfInteger(permissions));

		encryptDict = new PdfDict(temp);
		if (mode == 1) {
			return;
		}
		if (owner && !isOwner) {
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
		}
		encrypto = pdfEncrypt;
	}


	public synchronized void enableAllMargins(String pageRange) throws PdfException {
		Vector pageList=getPageObjects(pageRange);
		int count=pageList.size();
		for(int i=0;i<count;i++){
			((PdfFormContext)pageList.get(i)).enableAllMargins();
		}
	}

	public synchronized void drawPolygon(double xPoints[], double yPoints[],
			int nPoints, boolean isFill, boolean isStroke) throws IOException,
			PdfException {
		if (pageTree == null)
			addInitialPage(getNewPdfPage());
		drawPolygon(xPoints, yPoints, nPoints, isFill, isStroke, Integer
				.toString(currentPage));
	}


	protected void setPageTree() throws PdfException, IOException {
		pageTree.set();
	}

	 public String getProducer() {
		Object producerObj = infoDict.getMap().get(new PdfName("Producer"));
		if(producerObj == null) {
			return "";
		} else if (producerObj instanceof PdfTextString) {
			return ((PdfTextString)producerObj).getString();
		} else {
			// Not a text string: read it as a plain string
			return ((PdfString)producerObj).getString();
		}
	}

	 public void addPdfDocumentChangeHandler(PdfDocumentChangeHandler pdfDocumentChangeHandler) {
		if(pdfDocumentChangeHandlerList == null) {
			pdfDocumentChangeHandlerList = new ArrayList();
		}
		pdfDocumentChangeHandlerList.add(pdfDocumentChangeHandler);
	}

	protected void writeCrossReferenceStream(int trailerSize)
			throws IOException, PdfException {
		crossRefTable = (mode == 2) ? reader.crossRefTable
				: new XrefTable(offset);




		crossRefStream.setObjectNumber(objectRun);
		objectRun++;

		if (unknownObjOffset != null) {
			long[] offsets2 = new long[objectRun];
			System.arraycopy(offset, 0, offsets2, 0, offset.length);
			int length = offset.length;
			for (int j = 0, m = unknownObjOffset.size(); j < m; j++) {
				offsets2[length++] = ((PdfLong)unknownObjOffset.get(j)).getLong();
			}
			offset = offsets2;
		} else {
			long[] offsets2 = new long[objectRun];
			System.arraycopy(offset, 0, offsets2, 0, offset.length);
			offset = offsets2;
		}

		offset[objectRun - 1] = bytesWritten;

		long tempOffset[] = new long[objectRun];
		System.arraycopy(offset, 0, tempOffset, 0, offset.length);
		Arrays.sort(tempOffset);
		long maxOffset = tempOffset[tempOffset.length-1];

		// Byte width of the offset field, chosen from the largest offset
		int w;

		if (maxOffset < Math.pow(2, 8)) {
			w = 1;
		} else if (maxOffset < Math.pow(2, 16)) {
			w = 2;
		} else if (maxOffset < Math.pow(2, 32)) {
			w = 4;
		} else {
			w = 8;
		}
		crossRefStream.fieldWidths = new int[] { 1, w, 2 };
		PdfByteOutputStream crossRefStreamContent = crossRefStream.content;
		DataOutputStream d = new DataOutputStream(crossRefStreamContent);





		Integer type = new Integer(0);
		Integer field2 = new Integer(0);
		Integer field3 = new Integer(-1);







		d.writeByte(type.intValue());

		switch (w) {
		case 1:
			d.writeByte(field2.intValue());
			break;
		case 2:
			d.writeShort(field2.intValue());
			break;
		case 4:
			d.writeInt(field2.intValue());
			break;
		case 8:
			d.writeLong(field2.longValue());
			break;
		}

		d.writeShort(field3.intValue());

		int key = 1;
		switch (w) {

		case 1:
			while (key < objectRun) {
				PdfInteger pdfInteger = new PdfInteger(key);
				int n = objStreamId.containsKey(pdfInteger) ? 2 : 1;
				d.writeByte(n);
				if (n == 2) {
					d.writeByte(((PdfInteger) objStreamId.get(pdfInteger))
							.getInt());
					d.writeShort(((PdfInteger) objStreamPos.get(pdfInteger))
							.getInt());
				} else {
					d.writeByte((int)offset[key]);
					d.writeShort(0);

				}

				key++;
			}
			break;
		case 2:
			while (key < objectRun) {
				PdfInteger pdfInteger = new PdfInteger(key);
				int n = objStreamId.containsKey(pdfInteger) ? 2 : 1;
				d.writeByte(n);
				if (n == 2) {
					d.writeShort(((PdfInteger) objStreamId.get(pdfInteger))
							.getInt());
					d.writeShort(((PdfInteger) objStreamPos.get(pdfInteger))
							.getInt());
				} else {
					d.writeShort((int)offset[key]);
					d.writeShort(0);

				}

				key++;
			}
			break;
		case 4:
			while (key < objectRun) {
				PdfInteger pdfInteger = new PdfInteger(key);
				int n = objStreamId.containsKey(pdfInteger) ? 2 : 1;
				d.writeByte(n);
				if (n == 2) {
					d.writeInt(((PdfInteger) objStreamId.get(pdfInteger))
							.getInt());
					d.writeShort(((PdfInteger) objStreamPos.get(pdfInteger))
							.getInt());
				} else {
					d.writeInt((int)offset[key]);
					d.writeShort(0);

				}

				key++;
			}

			break;
		case 8:
			while (key < objectRun) {
				PdfInteger pdfInteger = new PdfInteger(key);
				int n = objStreamId.containsKey(pdfInteger) ? 2 : 1;
				d.writeByte(n);
				if (n == 2) {
					d.writeLong(((PdfInteger) objStreamId.get(pdfInteger))
							.getInt());
					d.writeShort(((PdfInteger) objStreamPos.get(pdfInteger))
							.getInt());
				} else {
					d.writeLong((int)offset[key]);
					d.writeShort(0);

				}

				key++;
			}

			break;
		}

		setTrailerDict(trailerSize);

		crossRefStream.streamDict = crossRefTable.trailer;
		crossRefStream.buildStream();

		bytesWritten += writer.writeObject(crossRefStream, bytesWritten);

		d.flush();
		d.close();

	}


	public void writeText(String str) throws PdfException, IOException {
		if (pageTree == null)
			addInitialPage(getNewPdfPage());

		writeText(str, Integer.toString(currentPage));
	}

	public synchronized void drawPie(int x, int y, int width, int height,
			double startAngle, double arcAngle, boolean isFill,
			boolean isStroke) throws IOException, PdfException {
		if (pageTree == null)
			addInitialPage(getNewPdfPage());
		drawPie(x, y, width, height, startAngle, arcAngle, isFill, isStroke,
				Integer.toString(currentPage));
	}

	public void drawSquare(double x, double y, double length)
			throws IOException, PdfException {
		if (pageTree == null)
			addInitialPage(getNewPdfPage());
		drawSquare(x, y, length, Integer.toString(currentPage));
	}

	protected void read() throws IOException, PdfException {

		if (mode != 2) {
			return;
		}

		reader.prepare();

		reader.readingStructure = true;
		PdfTrailer tempTrailer = reader.readTrailer();
		reader.setTrailer(tempTrailer);
		reader.readCrossRefs();
		readEncryptDict();

		reader.readingStructure = false;
		if(onPasswordHandler == null) {
			onPasswordHandler = reader.onPasswordHandler;
		}
		if(onPasswordHandler != null && reader.encryptEntry != null) {
			try {
				verifyPassword("");
				this.encryptDocument = true;
			} catch (Exception ex) {
				flags = new boolean[1];
				verifyPassword(onPasswordHandler.onPassword((PdfDocument) this, flags));
				this.encryptDocument = true;
			}
		} else if(reader.encryptEntry != null) {
			verifyPassword("");
			this.encryptDocument = true;
		}

		readCatalog();
		readInfoDict();
		readPageDicts();

		version = reader.readPDFVersion();

		parseCatalog();

		if (reader.usesXrefStream
				&& Float.parseFloat(version) < 1.5) {
			version = "";
		}
		if (infoDict == null) {
			infoDict = new PdfDict(new HashMap());
		}
	}

	/**
	 * Draws the image at the given path on the pages of the page range.
	 * 
	 * @param path
	 * @param x
	 * @param y
	 * @param pageRange
	 * @throws IOException
	 * @throws PdfException
	 */
	public void drawImage(String path, double x, double y, String pageRange) throws IOException,
			PdfException {
		if(path == null || path.equals("")) {
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		}

		PdfImage image = PdfImage.create(path);


		double w = PdfMeasurement.convertToMeasurementUnit(measurementUnit, image.width);
		double h = PdfMeasurement.convertToMeasurementUnit(measurementUnit, image.height);

		drawImage(image, x, y, w, h, pageRange, image.rotation, false);
	}

	public synchronized long write() throws IOException,PdfException
	{
		if(this.isWritten)
			return 0;

		if(this.mode==2)
		{
			if(reader.getOutFilePath()!=null && ! reader.getOutFilePath().trim().equals(""))
				writer=PdfWriter.fileWriter(new File(reader.getOutFilePath()));
			else if(reader.getOutputStream()!=null)
				writer=PdfWriter.streamWriter(reader.getOutputStream());
			else
				throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));//$NON-NLS-1$

			writer.compress=!compressStreams;

			if(reader.trailer!=null)
			{
				if(encryptionEnabled)
				{
					if(this.encrypto==null)
					{
						writer.encryptDocument=true;
						if(reader.encryption.getLevel()==2)
						{
							PdfEncryption enc=new PdfEncryption();
							if(this.isOwner)
								enc.setOwnerPwd(reader.encryption.decryptAES128bit.passwordProvidedByUser);
							else
								enc.setUserPwd(reader.encryption.decryptAES128bit.passwordProvidedByUser);

							enc.setLevel(1);
							this.setEncrypt(enc,false);
							writer.encryptor=enc;

						}
						else
							writer.encryptor=reader.encryption;

					}
					else
					{
						writer.encryptDocument=true;
						writer.encryptor=this.encrypto;
					}
				}
				else
				{
					writer.encryptDocument=false;
					writer.encryptor=null;
				}
			}
			else if(this.encrypto!=null)
			{
				writer.encryptor=this.encrypto;
				writer.encryptDocument=true;
			}
		}

		writtenObjs=new Hashtable();
		writer.writtenObjs=writtenObjs;

		if(this.mode == 1 && (pageTree==null ||
				pageTree.getPageCount()==0))
			this.addInitialPage(this.getNewPdfPage());

		if(!PDFOne.isLicensed() || PDFOne.isEvaluationMode()) {
		  markPagesWithColors();
		}

		setObjects();

		offset=new long[this.objectRun];
		offset[0]=0;

		if(versionId > 4) { //writing cross refernce-stream

			this.objStreamId=new Hashtable();
			objStreamPos=new Hashtable();

		}

		writeObjects();

		writeUnknownObjs();

		if(versionId > 4)
		{
			writer.encryptDocument=false;

			writer.compress=false;
			
			this.writeCrossReferenceStream(catalog.getObjectNumber());

		}
		else
			writeCrossRefTable(catalog.getObjectNumber());

		if(writer!=null && this.mode == 2)	
			writer.dispose();
		
		if(openAfterSave ){
			File file = writer.getOutFile();
			if(file != null){
				String osname = System.getProperty(PdfSearchElement.decodeString(""));
				if (osname.equals(PdfCCITTDecodeFilter.decodeString("")) || osname.equals(PdfSearchElement.decodeString(""))
						||osname.equals(PdfCCITTDecodeFilter.decodeString(""))|| osname.equals(PdfSearchElement.decodeString(""))){
					Runtime rt = Runtime.getRuntime();
					String[] commands2 = {PdfCCITTDecodeFilter.decodeString(""),PdfSearchElement.decodeString(""),PdfCCITTDecodeFilter.decodeString("")+file.getAbsolutePath()};
					rt.exec(commands2);
				}
				else if(osname.equals(PdfSearchElement.decodeString("")) || osname.equals(PdfCCITTDecodeFilter.decodeString(""))){
					Runtime rt = Runtime.getRuntime();			     
					String[] comm = {PdfSearchElement.decodeString(""),PdfCCITTDecodeFilter.decodeString(""),PdfSearchElement.decodeString("")+file.getAbsolutePath()};
					rt.exec(comm);		
				}
			}
		}
		
		if(printAfterSave ){
			File file = writer.getOutFile();
			if(file != null){
				String osname = System.getProperty(PdfCCITTDecodeFilter.decodeString(""));
				if (osname.equals(PdfSearchElement.decodeString("")) || osname.equals(PdfCCITTDecodeFilter.decodeString(""))
						||osname.equals(PdfSearchElement.decodeString(""))|| osname.equals(PdfCCITTDecodeFilter.decodeString(""))){
					Runtime rt = Runtime.getRuntime();
					String command = PdfSearchElement.decodeString("")+file.getAbsolutePath();
					rt.exec(command);
				}
				else if(osname.equals(PdfCCITTDecodeFilter.decodeString("")) || osname.equals(PdfSearchElement.decodeString(""))){
					Runtime rt = Runtime.getRuntime();			     
					String comm = PdfCCITTDecodeFilter.decodeString("")+file.getAbsolutePath();
					rt.exec(comm);		
				}
			}
		}
		

		if(modifiedBookmarkDocs != null){
			for (int j = 0, size = modifiedBookmarkDocs.size(); j < size; j++) {
				PdfDocument pdoc = (PdfDocument)modifiedBookmarkDocs.get(j);
				if(pdoc.reader != null){
					pdoc.loadBookmarks();
				}			
			}
			modifiedBookmarkDocs.clear();
			modifiedBookmarkDocs = null;
		}
		
		if(docsToDispose != null){
			for (int j = 0, size = docsToDispose.size(); j < size; j++) {
				PdfDocument pdoc = (PdfDocument)docsToDispose.get(j);
				if(pdoc.reader != null){
					pdoc.reader.dispose();
				}		
				pdoc = null;
			}
			docsToDispose.clear();
			docsToDispose = null;
		}
		long written=bytesWritten;
		this.reset2();
		this.modified=false;
		this.additionalActionsDone=false;
		
		return written;
	}
	
	public synchronized int getPageCount()
	{
		if(this.pageTree==null)
			return 0;
		
		return this.pageTree.getPageCount();
	}
	
	public void writeText(String text,PdfFont font,PdfRect rect,int alignment) throws IOException,PdfException
	{
		if(this.pageTree==null)
			this.addInitialPage(this.getNewPdfPage());
		
		this.writeText(text,font,rect,alignment,Integer.toString(currentPage));
	}
	
	public synchronized void drawBezierCurve(double startx,double starty,double ctrlx,double ctrly,double endx,double endy,boolean fill,boolean stroke,String pageRange) throws IOException,PdfException
	{
		if(this.pageTree==null)
			this.addInitialPage(this.getNewPdfPage());
		
		Vector pageNos=this.getPages(pageRange);
		
		if(pageNos==null || pageNos.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString(""))); //$NON-NLS-1$
		
		double x1,y1,x2,y2,x3,y3;
		
		 PdfPage page;
		 
		 PdfPen oldPen=null;
		 PdfBrush oldBrush=null;
		 
		 int oldMeasurementUnit;
		 
		 for (Iterator pn = pageNos.iterator();pn.hasNext();) {
			int pageNo=((Integer)pn.next()).intValue(); 
			page=pageTree.getPage(pageNo);
			
			oldMeasurementUnit=page.measurementUnit;
			page.measurementUnit=this.measurementUnit;
		
			oldPen=page.pen;
			page.pen=(this.pen!=null)?(PdfPen)this.pen.clone():new PdfPen();
			
			oldBrush=page.brush;
			page.brush=(this.brush!=null)?(PdfBrush)this.brush.clone():new PdfBrush();		 				 
		
			
			 PdfPoint start=page.updatePageSettings(new PdfPoint(startx,starty));
			 PdfPoint end=page.updatePageSettings(new PdfPoint(endx,endy));
			 PdfPoint ctrl=page.updatePageSettings(new PdfPoint(ctrlx,ctrly));
			
			x1=PdfMeasurement.convertToPdfUnit(measurementUnit,(float)start.x);
			y1=PdfMeasurement.convertToPdfUnit(measurementUnit,(float)start.y);
			
			x2=PdfMeasurement.convertToPdfUnit(measurementUnit,(float)end.x);
			y2=PdfMeasurement.convertToPdfUnit(measurementUnit,(float)end.y);
			
			x3=PdfMeasurement.convertToPdfUnit(measurementUnit,(float)ctrl.x);
			y3=PdfMeasurement.convertToPdfUnit(measurementUnit,(float)ctrl.y);			
			
			y1=page.pageHeight-y1; //in Pdf geometry
			y2=page.pageHeight-y2; //in Pdf geometry
			y3=page.pageHeight-y3; //in Pdf geometry
			
			StringBuffer refStringBuffer=new StringBuffer();
			refStringBuffer.append(page.setPenBrush(fill, stroke));

			refStringBuffer.append(' ').append(PdfWriter.formatNumber(x1)).append(' ').append(PdfWriter.formatNumber(y1));
			refStringBuffer.append(PdfCCITTDecodeFilter.decodeString("")); 
			refStringBuffer.append(' ').append(PdfWriter.formatNumber(x3)).append(' ').append(PdfWriter.formatNumber(y3));
			refStringBuffer.append(' ').append(PdfWriter.formatNumber(x2)).append(' ').append(PdfWriter.formatNumber(y2));
			
			refStringBuffer.append(PdfSearchElement.decodeString(""));

			if(fill && !stroke)
				refStringBuffer.append(PdfCCITTDecodeFilter.decodeString(""));
			else if(!fill && stroke)
				refStringBuffer.append(PdfSearchElement.decodeString(""));
			else if(fill && stroke)
				refStringBuffer.append(PdfCCITTDecodeFilter.decodeString(""));
								
			if(page.contentStream==null)
				page.contentStream=new PdfByteOutputStream();
			
			page.contentStream.write(refStringBuffer.toString().getBytes());
			
			page.currentX=x2;
			page.currentY=y2;
			
			page.measurementUnit=oldMeasurementUnit;
			page.brush=oldBrush;
			page.pen=oldPen;
		}		 		  		  
	}
	
	public void setEmailHandler(PdfEmailHandler h){
		emailHandler = h;
	}
	
	public void drawImage(String imageName,PdfPoint point,double xScale,double yScale,double rotation,String pageRange) throws IOException,PdfException{		
		drawImage(imageName, point.x, point.y, xScale, yScale, rotation, pageRange);
	}
	
	public void writeText(String strText,PdfFont font,PdfRect rect,int align,String pageRange) throws IOException,PdfException
	{
		Vector pageNums=this.getPages(pageRange);
		
		if(pageNums==null || pageNums.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString(""))); //$NON-NLS-1$
		
		if(font==null)
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString(""))); //$NON-NLS-1$
		
		int size=pageNums.size();
		int pgNos[]=new int[size];
		int pnum=1;
		int j=0;
		PdfPage page;
		double startY;
		
		PdfPen oldPen=null;
		PdfBrush oldBrush=null;

		startY=rect.y;
		
		for(Iterator i=pageNums.iterator();i.hasNext();j++)
			pgNos[j]=((Integer)i.next()).intValue();
		
		for(j=0;j<size;j++)
		{
			pnum=pgNos[j];
			page=pageTree.getPage(pnum);
			rect.y=startY;
			
			if(rect.y + PdfMeasurement.convertToMeasurementUnit(measurementUnit,font.getHeight())>=PdfMeasurement.convertToMeasurementUnit(
					measurementUnit,
					page.pageHeight 
							- (page.pageTopMargin+page.pageCropTop+page.pageHeaderHeight+page.pageBottomMargin+page.pageFooterHeight + page.pageCropBottom)))
			{
				for(int k=j;k<size;k++)
					pgNos[k]=pgNos[k]+1;
				
				page=this.getNewPdfPage(page);
				rect.y=0.0;
				pageTree.insert(pnum+1,page);
				this.currentPage=++pnum;	
			}
			
			PdfRect box2=new PdfRect(rect.x,rect.y,rect.width,rect.height);

			box2 = page.updatePageSettings(box2,measurementUnit,true);

			PdfTextFormatter tf=(PdfTextFormatter)page.getTextFormatter().clone();
			tf.setAlignment(align);
			
			oldPen = page.pen;
			page.pen = (this.pen!=null)?(PdfPen)this.pen.clone():new PdfPen();
			oldBrush = page.brush;
			page.brush = (this.brush!=null)?(PdfBrush)this.brush.clone():new PdfBrush();
			
			if(isAutoPaginate()){
				
				String remainingStr = strText;
				boolean isFirst = true;
				while(remainingStr != ""){
					page.writeText(remainingStr,box2,font,tf,measurementUnit,true);

					// text that did not fit on this page
					remainingStr = page.wrapText(remainingStr,box2,tf.getFirstLinePosition(),font,measurementUnit);
					if(isFirst)
						tf.setFirstLinePosition(0);
					isFirst = false;
					if(remainingStr != ""){
						for(int k=j;k<size;k++)
							pgNos[k]=pgNos[k]+1;
						page = getNewPdfPage(page);
						pageTree.insert(pnum+1,page);
						this.currentPage=++pnum;					
					}
				}
			}
			else
				page.writeText(strText,box2,font,tf,measurementUnit,true);

			
			page.brush=oldBrush;
			page.pen=oldPen;
		}							
	}
	
	public synchronized void drawLine(double startx,double starty,double endx,double endy) throws IOException,PdfException
	{
		if(this.pageTree==null)
			this.addInitialPage(this.getNewPdfPage());
		
		drawLine(startx,starty,endx,endy,Integer.toString(currentPage));
	}
	
	public synchronized void setPenWidth(double width) {
		
		if(this.pen == null){
			this.pen = new PdfPen();
		} 
		this.pen.width = width;		
	}
	
	protected void readCatalog() throws IOException,PdfException
	{
		if(this.mode != 2)
			return;

		if(reader.root==null)
			throw new PdfBadFileException(PdfMessages.getString(PdfSearchElement.decodeString(""))); //$NON-NLS-1$

		if(reader.root instanceof PdfIndirectReference){
			int objectNumber = ((PdfIndirectReference)reader.root).objNumber;
			this.reader.root=this.reader.getObject(objectNumber);
		}

		
		if(reader.root instanceof PdfDict )
			this.catalog =new AcroFormObject((PdfDict)reader.root);

		else
			throw new PdfBadFileException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString(""))); //$NON-NLS-1$
	}
	
	protected void writeCatalog() throws IOException
	{
		offset[catalog.getObjectNumber()]=bytesWritten;
		bytesWritten+=writer.writeIndirectObject(catalog);
	}
	
	
	public void drawImage(String imageName,PdfPoint point,double rotation) throws IOException,PdfException{

		if(this.pageTree==null)
			this.addInitialPage(this.getNewPdfPage());
		
		drawImage(imageName, point.x, point.y, rotation, Integer.toString(currentPage));
	}
	
	
	public synchronized void merge(PdfDocument inputDocument) throws IOException,PdfException
	{
		if(inputDocument==null)
			return;

		// no flags set: merge everything
		if(mergeFlags == 0)
			mergeFlags = 31;
		
		if(mode == 1 && pageTree==null)
			pageTree=new PageTree(this);

		int index=getPageCount();
		String pgRange = PdfSearchElement.decodeString("");
		
		this.insertPagesFrom(inputDocument,pgRange,getPageCount());


		if((mergeFlags & 2) == 2)
		{
			this.loadBookmarks();
			inputDocument.loadBookmarks();
			
			if(this.bookmarkTree==null) {

				bookmarkTree = inputDocument.bookmarkTree; // adding pdf to pdf bookmark tree
				if(bookmarkTree != null) { // has bookmarks
					bookmarkTree.document = this;
					insertBookmark(index, (PdfBookmark) inputDocument.bookmarkTree.getCurrent().getChild(0));
					if(pbmh != null && bookmarkTree != null) {
						PdfBookmark tmp = new PdfBookmark();
						pbmh.onBookmarkMerge((PdfDocument) this, tmp);
						for(int i = 0, l = bookmarkTree.current.childList.size(); i < l; i++)
							tmp.addChild((BookmarkNode2) bookmarkTree.current.childList.get(i));
						bookmarkTree.current.childList = new ArrayList();
						bookmarkTree.current.addChild(tmp);
					}
				}

			}
			else
			{
				if(inputDocument.bookmarkTree!=null)
				{
					
					//merging bookmark roots
					insertBookmark(index, (PdfBookmark) inputDocument.bookmarkTree.getCurrent().getChild(0));
					if(this.modifiedBookmarkDocs == null){
						modifiedBookmarkDocs = new ArrayList();
					}
					modifiedBookmarkDocs.add(inputDocument);
					
					if (pbmh != null) {
						bookmarkTree.mergeDocumentBookmarks(inputDocument);
					}
					else 
						bookmarkTree.attachTo(inputDocument.bookmarkTree);
				}
			}

		}
		
		// merging input document to output document
		if((mergeFlags & 4) == 4) {
			
				copyDocument(inputDocument);
			
		}


		if((mergeFlags & 0x10) == 16) {
			if(inputDocument.catalog != null && inputDocument.catalog.existingForm != null){
				if(acroFormsToMerge == null) {
					acroFormsToMerge = new ArrayList();
				}
				acroFormsToMerge.add(inputDocument);
			}
		}

		this.mergeFlags=0;
	}

	public synchronized void setOpenAfterSave(boolean openAfterSave){
			this.openAfterSave = openAfterSave;	
	}
	
	public void writeText(String text,PdfFont font,int alignment, PdfPoint point) throws IOException,PdfException
	{
		if(pageTree == null)
			this.addInitialPage(this.getNewPdfPage());
		
		writeText(text,font,alignment,point.x,point.y,Integer.toString(currentPage));
	}
	
	protected void setEncryptDict() {
		encryptDict.setObjectNumber(objectRun++);
	}
	
	public void writeText(String text,PdfFont font,double x,double y,double angle,String pageRange) throws IOException,PdfException
	{
		int alignment = 34;
		writeText(text,font,x,y,angle,pageRange,alignment);
	}
	
	public void setCropBox(PdfRect cropBox,String pageRange) throws PdfException,IOException
	{
		if(cropBox==null)
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString(""))); //$NON-NLS-1$
		
		Vector pageNums=this.getPages(pageRange);
		
		if(pageNums==null || pageNums.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString(""))); //$NON-NLS-1$
		
		for(Iterator i=pageNums.iterator();i.hasNext();)
			this.getPage(((Integer)i.next()).intValue()).setCropBox(cropBox);
	}

	public synchronized void addWatermarkText(String text,
										 PdfFont font, 
										 PdfRect rect, 
										 int alignment, 
										 int firstLinePosition, 
										 int position, 
										 double angle, 
										 boolean underlay, 
										 String pageList) throws IOException, PdfException{

		if(rect == null)
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
		Vector pages;
		if((pages = getPages(pageList)) == null || pages.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		
		PdfFormContext fc;
		int measurementUnit;
		PdfPen pen; 
		PdfBrush brush; 

		for(Iterator i = pages.iterator(); i.hasNext();){
			fc = getPage(((Integer)i.next()).intValue());

			measurementUnit = fc.measurementUnit;
			fc.measurementUnit = this.measurementUnit;

			pen = fc.pen;
			brush = fc.brush;
			fc.pen = this.pen;
			fc.brush = this.brush;

			fc.addWatermarkText(text, font, rect, alignment, firstLinePosition, position, angle, underlay);

			fc.measurementUnit = measurementUnit;
			fc.pen = pen;
			fc.brush = brush;
		}
	}

	protected PdfPage getNewPdfPage() throws PdfException {
		if(autoPageCreationHandler == null)
			return new PdfPage();

		double[] vals = null;
		if(pageTree!=null && pageTree.getPageCount()!=0)
			vals = autoPageCreationHandler.onAutoPageCreation(((PdfDocument)this), currentPage+1);
		else vals = autoPageCreationHandler.onAutoPageCreation(((PdfDocument)this), currentPage);

		if(vals == null)
			return new PdfPage();
		if(vals.length != 10)
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));

		// page type 8 takes its width and height from the handler's values
		if(((int)vals[0]) == 8) {
			if(vals[1]<=0 || vals[2]<=0)
				throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
			return new PdfPage(vals[1], vals[2],
							   vals[3], vals[4],
							   vals[5], vals[6],
							   vals[7], vals[8],
							   ((int)vals[9]));
		} else {
			return new PdfPage(((int)vals[0]),
							   vals[3], vals[4],
							   vals[5], vals[6],
							   vals[7], vals[8],
							   ((int)vals[9]));
		}
	}


	public synchronized void merge(PdfDocument document, int mergeOptions) throws IOException, PdfException{	
		if(mergeOptions < 1 || mergeOptions > 31)
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString(""))+(31));

		this.mergeFlags = mergeOptions;
		merge(document);
	}
  

	public void writeText(String text, PdfPoint point, int textAlignment, boolean wrap, String pageNumbers)
		throws IOException, PdfException { 
		writeText(text, point.x, point.y, textAlignment, wrap, pageNumbers);
	}


	public synchronized PdfBookmark getFirstBookmark() throws IOException, PdfException{
		loadBookmarks();
		return (bookmarkTree==null) ? null : (PdfBookmark)bookmarkTree.getCurrent().getChild(0);    	
	}


	private void markPagesWithColors() throws IOException, PdfException{		
		Vector pages;
		if((pages = getPages(PdfSearchElement.decodeString(""))) == null)
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
				
		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		
		float[] cFilter = {(float)0.0, (float)0.0, (float)0.0, (float)1.0};
		
		Color filter = new Color( cs,cFilter,(float)1.0 );
		
		PdfFont font1 = PdfFont.create("", 2, (int)35, 0);
		PdfFont font2 = PdfFont.create("", 2, (int)22, 0);
		font1.setColor(Color.RED);
		font2.setColor(Color.BLUE);

		PdfFormContext fc;
		Color penOldColor;
		Color brushOldColor;
		
		for(Iterator i = pages.iterator(); i.hasNext();){
			fc = getPage(((Integer)i.next()).intValue());
			penOldColor = null;
			brushOldColor = null;
			
			if(fc.pen != null && fc.pen.strokeColor != null){
				penOldColor = fc.pen.strokeColor;
				fc.setPenColor(filter);
			}
			if(fc.brush != null && fc.brush.fillColor != null){
				brushOldColor = fc.brush.fillColor;
				fc.setBrushColor(filter);
			}

			writeSideText(fc, font1, font2);

			if(penOldColor != null)
				fc.setPenColor(penOldColor);
			if(brushOldColor != null)
				fc.setBrushColor(brushOldColor);
		}
	}


	public String getCreator() {
		Object obj;
		if((obj = infoDict.getMap().get(new PdfName(""))) == null)
			return "";
		else if(obj instanceof PdfTextString)
			return ((PdfTextString)obj).getString();
		else return ((PdfString)obj).getString();
	}


	public synchronized void appendPagesFrom(String documentFile, String pageNumbers)
		throws IOException, PdfException { 
		if(mode == 1 && pageTree == null) {
			pageTree = new PageTree(this);
		}

		PdfDocument src = new PdfDocument();
		src.load(documentFile);
		addDocumentToDispose(src);
		insertPagesFrom(src, pageNumbers, pageTree.getPageCount());
	}


	public String getTitle() {
		Object obj;
		if((obj = infoDict.getMap().get(new PdfName(""))) == null)
			return "";
		else if(obj instanceof PdfTextString)
			return ((PdfTextString)obj).getString();
		else return ((PdfString)obj).getString();
	}


	public void drawImage(PdfImage image, PdfPoint pixelLocation, double angle, String pageList)
		throws IOException, PdfException{
		double width, height;
		if(image.scaledWidth <= 0)
			width = PdfMeasurement.convertToMeasurementUnit(measurementUnit, image.width);
		else width = image.scaledWidth;
		if(image.scaledHeight <= 0)
			height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, image.height);
		else height = image.scaledHeight;
		drawImage(image, pixelLocation.x, pixelLocation.y, width, height, pageList, angle, false);
	}


	public synchronized void addAction(int actionType, String applicationToLaunch, boolean isPrint, String parameterToApplication) throws IOException, PdfException{
		if(actionType != 0) {
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		}

		Map actionDict = new HashMap();
		actionDict.put(new PdfName(""), new PdfName(""));
		actionDict.put(new PdfName(""), new PdfName(""));
		actionDict.put(new PdfName(""), new PdfString(applicationToLaunch, true));
		
		Map appDict = new HashMap();
		appDict.put(new PdfName(""), new PdfString(applicationToLaunch, true));
		if(isPrint){
			appDict.put(new PdfName(""), new PdfString(PdfSearchElement.decodeString(""), false));
		}
		if(parameterToApplication!=null){
			appDict.put(new PdfName(""), new PdfString(parameterToApplication, false));
		}

		actionDict.put(new PdfName(PdfCCITTDecodeFilter.decodeString("")), new PdfDict(appDict));

		if(actionList == null)
			actionList = new ArrayList();
		actionList.add(new PdfDict(actionDict));
	}
	public void writeText(String text, PdfPoint pixelLocation, boolean wrap, String pageNumbers)
		throws PdfException, IOException {
		if(pageTree == null)
			addInitialPage(getNewPdfPage());
		writeText(text, pixelLocation.x, pixelLocation.y, wrap, pageNumbers);
	}


	public synchronized void addWatermarkImage(PdfImage image,
										   int position, 
										   boolean applyPageMargins, 
										   double angle, 
										   boolean underlay, 
										   String pageList) throws IOException, PdfException{
		Vector pages;
		if((pages = getPages(pageList)) == null || pages.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));

		PdfFormContext fc;
		int measurementUnit;
		for(Iterator i = pages.iterator(); i.hasNext();){
			fc = getPage(((Integer)i.next()).intValue());
			
			measurementUnit = fc.measurementUnit;
			fc.measurementUnit = this.measurementUnit;

			fc.addWatermarkImage(image, position, applyPageMargins, angle, underlay);
			fc.measurementUnit = measurementUnit;
		}
	}


	public void drawRect(PdfRect rect) throws IOException, PdfException {
		if(pageTree == null)
			addInitialPage(getNewPdfPage());
		drawRect(rect, Integer.toString(currentPage));
	}


	public void writeText(String text, PdfFont font, PdfRect rectangle, double textRotation, double firstLineIndent, String pageNumbers, int rotationPosition)  
		throws IOException, PdfException{        
		Vector pages;
		if((pages = getPages(pageNumbers)) == null || pages.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));

		if(font == null)
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));

		int totalPages = pages.size();
		int[] pageNo = new int[totalPages];
		int i = 0;
		for(Iterator iter = pages.iterator(); iter.hasNext();)
			pageNo[i++] = ((Integer)iter.next()).intValue();

		int p = 0; 
		PdfPen pen = null;
		PdfBrush brush = null;
		PdfPage page;
		double rectY = rectangle.y;

		for(i=0; i<totalPages; i++){
			p = pageNo[i];

			page = pageTree.getPage(p);

			rectangle.y = rectY;
			// text that would start below the usable area goes onto a new page inserted after this one
			if((rectangle.y+PdfMeasurement.convertToMeasurementUnit(measurementUnit,font.getHeight())) >= PdfMeasurement.convertToMeasurementUnit(measurementUnit,
												page.pageHeight-(page.pageTopMargin+page.pageCropTop+page.pageHeaderHeight+page.pageBottomMargin+page.pageFooterHeight+page.pageCropBottom))){
				for(int j=i; j<totalPages; j++)
					pageNo[j] += 1;

				page = getNewPdfPage(page);
				rectangle.y = 0; 

				pageTree.insert(p+1, page);
				currentPage = ++p;
			}

			PdfRect rect = new PdfRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
			rect = page.updatePageSettings(rect, measurementUnit, true);

			PdfTextFormatter textFormatter = page.getTextFormatter();
			textFormatter = (PdfTextFormatter)textFormatter.clone();
			textFormatter.setFirstLinePosition(firstLineIndent);
			textFormatter.setRotation(textRotation);
			textFormatter.setRotationPosition(rotationPosition);

			pen = page.pen;
			PdfPen p1 = this.pen;
			page.pen = (p1!=null) ? (PdfPen)p1.clone() : new PdfPen();

			brush = page.brush;
			PdfBrush b = this.brush;
			page.brush = (b!=null) ? (PdfBrush)b.clone() : new PdfBrush();

			page.writeText(text, rect, font, textFormatter, measurementUnit, true);

			page.brush = brush;
			page.pen = pen;
		}        
	}


	protected void updateIndirectRefs(PdfStdDocument document, PdfObject pageRoot)
		throws PdfException, IOException { 
		updateIndirectRefs(document, pageRoot, false);
	}


	public void drawImage(PdfImage image, PdfPoint pixelLocation, double imageWidth, double imageHeight, double angle, String pageList)
		throws IOException, PdfException{
		drawImage(image, pixelLocation.x, pixelLocation.y, imageWidth, imageHeight, pageList, angle, false);        
	}


	protected void writeEncryt() throws IOException {     
		writer.encryptDocument = false;
		PdfName len = new PdfName("");
		PdfObject o = encryptDict.getValue(len);
		if(o instanceof PdfLong) {
			o = new PdfInteger(((PdfLong)o).getInt());
			encryptDict.setValue(len, o);
		}

		int id = encryptDict.getObjectNumber();
		offset[id] = this.bytesWritten;
		this.bytesWritten += writer.writeIndirectObject(encryptDict);
		writer.encryptDocument = true;
	}


	protected void writeUnknownObjs() throws IOException, PdfException {
		if(unknownObjMaps == null)
			return;

		writingUnknownObjs = true;
		PdfStdDocument doc;
		Hashtable table;
		for(Iterator iter = unknownObjMaps.keySet().iterator(); iter.hasNext();){
			doc = (PdfStdDocument)iter.next();
			table = (Hashtable)unknownObjMaps.get(doc);

			write(doc, table);
		}
		writingUnknownObjs = false;
	}


	protected PdfPage getNewPdfPage(PdfPage origPage) throws PdfException {
		if(autoPageCreationHandler == null)
		return new PdfPage(origPage.pageWidth, origPage.pageHeight,
						origPage.pageHeaderHeight, origPage.pageFooterHeight,
						origPage.pageLeftMargin, origPage.pageTopMargin,
						origPage.pageRightMargin, origPage.pageBottomMargin,
						1);

		double[] vals = null;
		if((vals = autoPageCreationHandler.onAutoPageCreation(((PdfDocument)this), (currentPage+1)))!=null){
			if(vals.length != 10)
				throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));

			// page type 8 takes its width and height from the handler's values
			if(((int)vals[0]) == 8) {
				if(vals[1]<=0 || vals[2]<=0)
					throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
				return new PdfPage(vals[1], vals[2],
								   vals[3], vals[4],
								   vals[5], vals[6],
								   vals[7], vals[8],
								   ((int)vals[9]));
			} else {
				return new PdfPage(((int)vals[0]),
								   vals[3], vals[4],
								   vals[5], vals[6],
								   vals[7], vals[8],
								   ((int)vals[9]));
			}
		} else return new PdfPage(origPage.pageWidth, origPage.pageHeight,
								  origPage.pageHeaderHeight, origPage.pageFooterHeight,
								  origPage.pageLeftMargin, origPage.pageTopMargin,
								  origPage.pageRightMargin, origPage.pageBottomMargin,
								  1);
	}


	public synchronized void addFooterImage(PdfImage image, int position, boolean underlay, String pageList) 
		throws IOException, PdfException{

		Vector pages;
		if((pages = getPages(pageList)) == null || pages.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));

		PdfFormContext fc;
		int measurementUnit;

		for(Iterator i = pages.iterator(); i.hasNext();){
			fc = getPage(((Integer)i.next()).intValue());
			
			measurementUnit = fc.measurementUnit;
			fc.measurementUnit = this.measurementUnit;

			if(fc.pageHeaderHeight != 0)
				fc.addFooterImage(image, position, underlay);

			fc.measurementUnit = measurementUnit;
		}
	}


	protected void readNames() throws IOException, PdfException{
		if(mode != 2)
			return;

		PdfObject obj = catalog.getDict().getValue(new PdfName(""));
		if(obj==null || obj instanceof PdfNull)
			return;
		obj = reader.resolveObject(obj);			

		PdfDict dict;
		if(obj instanceof PdfDict)
			dict = (PdfDict)obj;
		else throw new PdfBadFileException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));

		obj = dict.getValue(new PdfName(""));
		if(obj != null)
			readNamedDestinations(obj);
	}


	public void writeText(String text, PdfFont font, int textAlignment, double x, double y, boolean wrap, String pageNumbers)  
		throws IOException, PdfException{
		Vector pages;
		if((pages = getPages(pageNumbers)) == null || pages.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));

		if(font == null)
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));

		int totalPages = pages.size();
		int[] pageNo = new int[totalPages];
		int i = 0;
		for(Iterator iter = pages.iterator(); iter.hasNext();)
			pageNo[i++] = ((Integer)iter.next()).intValue();

		int p = 0; 
		PdfPen pen = null;
		PdfBrush brush = null;
		PdfPage page;

		for(i=0; i<totalPages; i++){
			p = pageNo[i];

			if(pageTree == null)
				throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
			page = pageTree.getPage(p);

			double currentY = y; 

			// text that would start below the usable area goes onto a new page inserted after this one
			if((currentY+PdfMeasurement.convertToMeasurementUnit(measurementUnit,font.getHeight())) >= PdfMeasurement.convertToMeasurementUnit(measurementUnit,
												page.pageHeight-(page.pageTopMargin+page.pageCropTop+page.pageHeaderHeight+page.pageBottomMargin+page.pageFooterHeight+page.pageCropBottom))){
				for(int j=i; j<totalPages; j++)
					pageNo[j] += 1;

				page = getNewPdfPage(page);
				currentY = 0; 

				pageTree.insert(p+1, page);
				currentPage = ++p;
			}

			PdfRect rect = new PdfRect(x, currentY, page.pageWidth, page.pageHeight);
			rect = page.updatePageSettings(rect, measurementUnit, false);

			PdfTextFormatter textFormatter = page.getTextFormatter();
			textFormatter = (PdfTextFormatter)textFormatter.clone();
			textFormatter.setWrap(wrap);
			textFormatter.setAlignment(textAlignment);

			pen = page.pen;
			PdfPen p1 = this.pen;
			page.pen = (p1!=null) ? (PdfPen)p1.clone() : new PdfPen();

			brush = page.brush;
			PdfBrush b = this.brush;
			page.brush = (b!=null) ? (PdfBrush)b.clone() : new PdfBrush();

			if(isAutoPaginate()){
				String textToWrite;
				String wrappedText = text;
				boolean whole = true;
				
				// write the text, then keep writing what did not fit onto newly inserted pages
				for(int h=1; wrappedText != ""; ){
					textToWrite = wrappedText;
					page.writeText(textToWrite, rect, font, textFormatter, measurementUnit, true);
					
					wrappedText = page.wrapText(textToWrite, rect, 0, font, measurementUnit);
					if(whole) {
						rect = new PdfRect(x, 0, page.pageWidth, page.pageHeight);
						rect = page.updatePageSettings(rect, measurementUnit, false);
					}
					whole = false;
					if(wrappedText != ""){
						for(int j=i; j<totalPages; j++)
							pageNo[j] += 1;

						h++;
						page = getNewPdfPage(page);
						pageTree.insert(p+1, page);
						currentPage = ++p;
					}            	
				}
			} else page.writeText(text, rect, font, textFormatter, measurementUnit, true);

			page.brush = brush;
			page.pen = pen;
		}        
	}


	public synchronized void setPenDashGap(double gap) {
		if(pen == null)
			pen = new PdfPen();
		pen.dashGap = gap;
	}


	public void writeText(String text, PdfFont font, int textAlignment, double x, double y, boolean wrap)
		throws IOException, PdfException { 
		
		if(pageTree == null)
			addInitialPage(getNewPdfPage());
		writeText(text, font, textAlignment, x, y, wrap, Integer.toString(currentPage)); 
	}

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
        PdfPen savedPen = null;
        PdfBrush savedBrush = null;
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
            savedPen = pdfPage.pen;
            if (pen != null) {
                pdfPage.pen = (PdfPen) pen.clone();
            } else {
                pdfPage.pen = new PdfPen();
            }
            savedBrush = pdfPage.brush;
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
            pdfPage.brush = savedBrush;
            pdfPage.pen = savedPen;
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

        PdfBookmark b = (bookmarkTree != null) ? (PdfBookmark) bookmarkTree.getCurrent() : null;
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
                int s = bookmarkTree.current.childList.size();
                for (int i = 0; i < s; i++) {
                    rootBookmark.addChild((BookmarkNode2) bookmarkTree.current.childList.get(i));
                }
                bookmarkTree.current.childList = new ArrayList();
                bookmarkTree.current.addChild(rootBookmark);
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
                            PdfBookmark tmpBookmark = (PdfBookmark) newDoc.bookmarkTree.getCurrent().getChild(0);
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
                            int s = bookmarkTree.current.childList.size();
                            for (int i = 0; i < s; i++) {
                                rootBookmark.addChild((BookmarkNode2) bookmarkTree.current.childList.get(i));
                            }
                            bookmarkTree.current.childList = new ArrayList();
                            bookmarkTree.current.addChild(rootBookmark);
                        }
                    } else {
                        if (newDoc.bookmarkTree != null) {
                            PdfBookmark tmpBookmark = (PdfBookmark) newDoc.bookmarkTree.getCurrent().getChild(0);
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
        PdfPen savedPen = null;
        PdfBrush savedBrush = null;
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
            PdfRect targetRect = new PdfRect(rectangle.x, rectangle.y,
                    rectangle.width, rectangle.height);
            targetRect = pdfPage.updatePageSettings(targetRect, measurementUnit, true);
            textFormatter = (PdfTextFormatter) pdfPage.getTextFormatter().clone();
            savedPen = pdfPage.pen;
            if (pen != null) {
                pdfPage.pen = (PdfPen) pen.clone();
            } else {
                pdfPage.pen = new PdfPen();
            }
            savedBrush = pdfPage.brush;
            if (brush != null) {
                pdfPage.brush = (PdfBrush) brush.clone();
            } else {
                pdfPage.brush = new PdfBrush();
            }
            if (isAutoPaginate()) {
                String tmpStr = str;
                while (tmpStr != "") {
                    boolean isFirst = true;
                    pdfPage.writeText(tmpStr, targetRect, font, textFormatter, measurementUnit, true);
                    tmpStr = pdfPage.wrapText(tmpStr, targetRect, textFormatter.getFirstLinePosition(), font, measurementUnit);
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
                pdfPage.writeText(str, targetRect, font, textFormatter, measurementUnit, true);
            }
            pdfPage.brush = savedBrush;
            pdfPage.pen = savedPen;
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
        PdfPen savedPen = null;
        PdfBrush savedBrush = null;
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
            savedPen = pdfPage.pen;
            if (pen != null) {
                pdfPage.pen = (PdfPen) pen.clone();
            } else {
                pdfPage.pen = new PdfPen();
            }
            savedBrush = pdfPage.brush;
            if (brush != null) {
                pdfPage.brush = (PdfBrush) brush.clone();
            } else {
                pdfPage.brush = new PdfBrush();
            }
            PdfRect targetRect = new PdfRect(x, y, width, height);
            targetRect = pdfPage.updatePageSettings(targetRect, true);
            double tmp_x = PdfMeasurement.convertToPdfUnit(measurementUnit, targetRect.x) + pdfPage.negOffsetX;
            double tmp_y = PdfMeasurement.convertToPdfUnit(measurementUnit, targetRect.y);
            double tmp_width = PdfMeasurement.convertToPdfUnit(measurementUnit, targetRect.width);
            double tmp_height = PdfMeasurement.convertToPdfUnit(measurementUnit, targetRect.height);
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
            pdfPage.brush = savedBrush;
            pdfPage.pen = savedPen;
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

    private void copyReaderContents(PdfReader sourceReader) throws IOException, PdfException {
        this.reader = sourceReader;
        this.mode = 2;
        this.initialized = true;
        this.isProcessing = false;
        this.objMaps = new Hashtable();
        this.bytesWritten = 0L;
        this.objectRun = 1;
        this.catalog = null;
        this.crossRefTable = null;
        this.procSet = null;
        this.fontMap = null;
        this.xObjMap = null;
        this.pageTree = null;
        this.pageIndRefNos = new ArrayList();
        this.bookmarkTree = null;
        this.actionList = null;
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
        this.version = "1.5";
        setAutoPaginate(true);
        this.currentPage = 1;
        this.isOwner = true;
        this.defaultFont = PdfFont.create("Arial", 10, 0);
        read();
    }

    /** 
	 * Adds an image as a header on the pages in the range that have a header area. 
	 * @param path  String specifying the path of the file containing your header image.
	 * @param align  Integer specifying the position of the header image.
	 * @param onTop  Boolean (true/false) specifying whether the header image is an underlay.
	 * @param pageRange  String specifying the page numbers to which you want to apply the header image. 
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If no pages match <em>pageRange</em>.
	 */
	public void addHeaderImage(String path, int align, boolean onTop, String pageRange)  
			throws IOException, PdfException {
		Vector v;
		if((v = getPages(pageRange)) != null && !v.isEmpty())
		for(Iterator it = v.iterator(); it.hasNext();) {
			PdfFormContext fc = getPage(((Integer)it.next()).intValue());
			int mu = fc.measurementUnit;
			fc.measurementUnit = measurementUnit;
			if (fc.pageHeaderHeight != 0)
				fc.addHeaderImage(PdfImage.create(path), align, onTop);
			fc.measurementUnit = mu;
		}
		else throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
	}
    
	/**
	 * Draws an image on your PDF page inside the given bounding rectangle.
	 * 
	 * @param img  Object of PdfImage.
	 * @param rect  Object of PdfRect specifying the coordinates of the bounding rectangle.
	 * @param rotation  Double specifying the angle in degrees by which you want to rotate the image. 
	 * @param scale  Boolean (true/false) specifying whether the aspect ratio of the image is preserved.
	 * @param pageRange  String specifying the page numbers to which you want to draw the image. 
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If the image cannot be drawn on the specified pages.
	 */	
	public void drawImage(PdfImage img, PdfRect rect, double rotation, boolean scale, String pageRange)
			throws IOException, PdfException {
		drawImage(img , rect.x, rect.y, rect.width, rect.height, pageRange, rotation, scale);
	}

	/**
	 * Draws a pie on your PDF page. You can specify the bounding rectangle of the full ellipse, 
	 * the angle at which the arc starts, and the angle that denotes the extent of the arc.  
	 * 
	 * @param x1  Double specifying the x-coordinate of the top left point of the bounding rectangle.
	 * @param y1  Double specifying the y-coordinate of the top left point of the bounding rectangle.
	 * @param x2  Double specifying the width of the bounding rectangle.
	 * @param y2  Double specifying the height of the bounding rectangle.
	 * @param startAngle  Double specifying the angle at which the arc starts.
	 * @param arcAngle  Double specifying the angle that denotes the extent of the arc. 
	 * @param isFill  Boolean (true/false) specifying whether the pie is to be filled or not. 
	 * @param isStroke  Boolean (true/false) specifying whether the pie is to be stroked or not. 
	 * @param pageRange  String specifying the page numbers to which you want to draw the pie.  
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If no pages match <em>pageRange</em>.
	 */
	public synchronized void drawPie(double x1, double y1, double x2, double y2,
			double startAngle, double arcAngle, boolean isFill, boolean isStroke, String pageRange) throws IOException, PdfException {
		PdfPen p = null;
		PdfBrush b = null;
		if(pageTree == null)
			addInitialPage(getNewPdfPage());
		Vector v;
		if((v = getPages(pageRange)) != null && !v.isEmpty())
		for(Iterator it = v.iterator(); it.hasNext();) {
			int page = ((Integer)it.next()).intValue();
			PdfPage fc = pageTree.getPage(page);
			int mu = fc.measurementUnit;
			fc.measurementUnit = measurementUnit;
			p = fc.pen;
			fc.pen = pen != null ? (PdfPen)pen.clone():new PdfPen();
			b = fc.brush;
			fc.brush = brush != null ? (PdfBrush)brush.clone():new PdfBrush();
			fc.drawPie(x1, y1, x2, y2, startAngle, arcAngle, isFill, isStroke);
			fc.measurementUnit = mu;
			fc.brush = b;
			fc.pen = p;
		}
		else throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
	}

	/**
	 * 
	 * Returns the keywords of your PDF document set using the Keywords field in the document Information dictionary. 
	 *
	 */
	public String getKeywords() {
		Map m = infoDict.getMap();
		Object o;
		if((o = m.get(new PdfName("Keywords"))) == null) return "";
		if(o instanceof PdfTextString)
			return ((PdfTextString)o).getString();
		else
			return ((PdfString)o).getString();
	}

	  /**
	   * Adds a GoTo action as an open action of your PDF document, so that it is executed when the document is opened. 
	   * 
	   * @param act  Object of PdfGotoAction.
	   * @throws IOException  If an input or output (I/O) exception occurs.
	   * @throws PdfException  If the action cannot be added.
	   */
	public synchronized void addAction(PdfGotoAction act) throws IOException, PdfException {
			if(newOpenActionList == null)
				newOpenActionList = new ArrayList();
			newOpenActionList.add(act);
	}

	/** 
	 * Writes the indirect objects of the parameter PDF document that are not yet written
	 * into this document.
	 * 
	 * @param doc  Object of PdfStdDocument whose objects are to be written.
	 * @param nObjs  Hashtable whose keys are the numbers of the objects from parameter <em>doc</em>
	 *               that are to be written.
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If the parameter PDF document can not be read from (or written to).
	 */ 
	protected void write(PdfStdDocument doc, Hashtable nObjs) 
			throws IOException, PdfException {
		if(nObjs == null || doc.mode != 2) return;
		for(Iterator it = nObjs.keySet().iterator(); it.hasNext();) {
			PdfInteger p = (PdfInteger)it.next();
			if(p.getInt() == 0) continue;
	   		if(writtenObjs.get(new PdfInteger(getNewObjNo(doc, p.getInt()))) != null) continue;
			PdfObject obj = doc.reader.readObject(p.getInt());
			updateIndirectRefs(doc, obj);
			addToObjMaps(doc, obj.originalObjNo, getNewObjNo(doc, obj.originalObjNo));
			obj.objNumber = getNewObjNo(doc, obj.originalObjNo);
			if(obj.objNumber > 0) {
				invokeRenameField(obj);
				markObjectOffset(obj.objNumber);
				bytesWritten += writer.writeIndirectObject(obj);
			}
	   	}
	}

	/**
	 * Deletes pages from the currently loaded PDF document.
	 * 
	 * @param pageRange  String specifying the page numbers that need to be deleted from the currently loaded PDF document. 
	 * @throws PdfException  If the pages cannot be deleted.
	 */
	public void deletePages(String pageRange)
			throws PdfException {
		Vector v;
		if((v = getPageObjects(pageRange)) == null) return;
		for(int i = 0, j = v.size(); i < j;) {
			PdfPage fc = (PdfPage)v.get(i++);
			fc.deleted = true;
			pageTree.update();
			PdfDict pdfDict = fc.dict;
			addToObjMaps(this, pdfDict.objNumber, -1);
		}
	}

	/**
	 * Adds footer text to the pages in the range that have a footer area, using the document's
	 * pen, brush and measurement unit.
	 * 
	 * @param substitutionString  String containing the footer text.
	 * @param font  Object of PdfFont specifying the font of the footer text.
	 * @param rect  Object of PdfRect specifying the drawing area of the footer.
	 * @param align  Integer specifying the alignment of the footer text within the drawing area. 
	 * @param cursorPosition  Integer specifying the position of the first line.
	 * @param footerIndex  Integer specifying the position of the footer.
	 * @param underlay  Boolean (true/false) specifying whether the footer text is an underlay.
	 * @param pageRange  String specifying the page numbers to which you want to add footer text. 
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If <em>rect</em> is null or no pages match <em>pageRange</em>.
	 */
	public synchronized void addFooterText(String substitutionString, PdfFont font, PdfRect rect, int align,
			int cursorPosition, int footerIndex, boolean underlay, String pageRange) throws IOException, PdfException {
		if(rect == null)
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		Vector v;
		if((v = getPages(pageRange)) != null && !v.isEmpty())
		for(Iterator it = v.iterator(); it.hasNext();) {
			PdfFormContext fc = getPage(((Integer)it.next()).intValue());
			int mu = fc.measurementUnit;
			fc.measurementUnit = measurementUnit;
			PdfPen pp = fc.pen;
			PdfBrush pb = fc.brush;
			fc.pen = pen;
			fc.brush = brush;
			if (fc.pageFooterHeight != 0)
				fc.addFooterText(substitutionString, font, rect, align, cursorPosition, footerIndex, underlay);
			fc.measurementUnit = mu;
			fc.pen = pp;
			fc.brush = pb;
		}
		else throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
	}

	/**
	 * Writes text into the drawing area denoted by PdfRect on the pages in the range. 
	 * If the drawing area starts too low on a page, a new page is inserted after it 
	 * and the text is written at the top of the new page.
	 * 
	 * @param s  String specifying the text string to be drawn. 
	 * @param rect  Object of PdfRect specifying the coordinates of the drawing area for the text.
	 * @param align  Integer specifying the alignment of the text.
	 * @param rotation  Double specifying the rotation angle of the text.
	 * @param indent  Double specifying the position of the first line of the text.
	 * @param pageRange  String specifying the page numbers to which you want to write the text. 
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If no pages match <em>pageRange</em>.
	 */
	public void writeText(String s, PdfRect rect, int align, double rotation, double indent, 
			String pageRange) throws IOException, PdfException {
		int i = 1, j = 0, k;
		Vector v;
		if((v = getPages(pageRange)) == null || v.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		k = v.size();
		int[] decPageNo = new int[k];
		for(Iterator it = v.iterator(); it.hasNext(); decPageNo[j++] = ((Integer)it.next()).intValue()); 
		PdfBrush b = null;
		PdfPen p = null;
		PdfFont f;
		double currentY = rect.y;
		for (j = 0; j < k; j++)  {
			i = decPageNo[j];
			PdfPage fc = pageTree.getPage(i);
			if((f = defaultFont) == null) {
				defaultFont = PdfFont.create("Arial", 10, 0);
				f = defaultFont;
			}
			rect.y = currentY;
			if((rect.y + PdfMeasurement.convertToMeasurementUnit(measurementUnit, f.getHeight())) >= 
			PdfMeasurement.convertToMeasurementUnit(measurementUnit, 
			fc.pageHeight - (fc.pageTopMargin + fc.pageCropTop + fc.pageHeaderHeight + fc.pageBottomMargin +
			fc.pageFooterHeight + fc.pageCropBottom))) {
				// Pages after the inserted one move down by one
				for(int a = j;a < k; decPageNo[a++]++);
				fc = getNewPdfPage(fc);
				rect.y = 0;
				pageTree.insert(i + 1, fc);
				currentPage = ++i;
			}
			PdfRect r = new PdfRect(rect.x, rect.y, rect.width, rect.height);
			r = fc.updatePageSettings(r, measurementUnit, true);
			PdfTextFormatter pt = (PdfTextFormatter)fc.getTextFormatter().clone();
			pt.applyRotation(rotation);
			pt.setFirstLinePosition(indent);
			pt.setAlignment(align);
			p = fc.pen;
			fc.pen = pen != null ? (PdfPen)pen.clone():new PdfPen();
			b = fc.brush;
			fc.brush = brush != null ? (PdfBrush)brush.clone():new PdfBrush();
			fc.writeText(s, r, f, pt, measurementUnit, true);
			fc.brush = b;
			fc.pen = p;
		}
	}

	/**
	 * Reads a PDF file's resources and properties from a byte array.
	 * 
	 * @param byteStream  The entire PDF file as a byte array.
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If parameter <em>byteStream</em> cannot be read as a PDF document.
	 */
	public synchronized void load(byte[] byteStream) throws IOException, PdfException {
		PdfReader pdfReader = PdfReader.memoryReader(byteStream);
		copyReaderContents(pdfReader);
		notifyLoaded();
	}

	/**
	 * Draws an image on your PDF page. Image is drawn at the specified ordinates using the actual width and height.
	 * 
	 * @param file  String specifying the path of the image to be drawn.
	 * @param posX  Double specifying the x-ordinate of the image.
	 * @param posY  Double specifying the y-ordinate of the image.
	 * @param rotation  Double specifying the angle in degrees by which you want to rotate the image. 
	 * @param pageRange  String specifying the page numbers to which you want to draw the image. 
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If parameter <em>file</em> is null or empty.
	 */
	public void drawImage(String file, double posX, double posY,
			double rotation, String pageRange) throws IOException, PdfException   {
		if(file != null && !file.equals("")) {
			PdfImage pdfImage = PdfImage.create(file);
			double width = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pdfImage.width);
			double height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pdfImage.height);
			drawImage(pdfImage , posX, posY, width, height, pageRange, rotation, false);
		}
		else throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.g("")));
	}

	/**
	 * Builds the document catalog with its Pages, OpenAction, AA and Outlines entries
	 * and gives it the next object number.
	 * 
	 * @throws IOException  If an input or output (I/O) exception occurs.
	 * @throws PdfException  If the catalog cannot be built.
	 */
	protected void setCatalog() throws IOException, PdfException  {
		PdfIndirectReference ref;  
		Object pObj;
		PdfName name;
			if (catalog == null)  {
				catalog = new AcroFormObject(new PdfDict(new HashMap()));
			}
			Map map = catalog.dict.getMap();
			map.put(new PdfName("Type"), new PdfName("Catalog"));
			if(pageTree != null) {
				ref = new PdfIndirectReference(pageTree.getRoot().getDict().getObjectNumber(), 0);
				map.put(new PdfName("Pages"), ref);
			}
			if(!modified && catalog.dict.entries.containsKey(new PdfName("OpenAction")) && actionList != null) {
				pObj = (PdfObject)catalog.dict.entries.get(new PdfName("OpenAction"));
	            if(pObj instanceof PdfIndirectReference)
	   				actionList.addAll(readOpenActions(this));
	            else if(pObj instanceof PdfArray) {
	            	PdfArray arr = (PdfArray)pObj;
	    			PdfDict newDict = new PdfDict(new HashMap());
	    			newDict.entries.put(new PdfName("Type"), new PdfName("Action"));
	    			newDict.entries.put(new PdfName(""), new PdfName(""));
	    			newDict.entries.put(new PdfName(""), new PdfArray(arr.getList()));
	    			updateIndirectRefs(null, newDict, true);
	            	actionList.add(newDict);
	            }
			}
			if(newOpenActionList != null) {
		   		if(actionList == null)
		   			actionList = new ArrayList();
				PdfDict actionDict = null;
				for(int i = 0; i < newOpenActionList.size(); i++) {
					pObj = newOpenActionList.get(i);
					if(pObj instanceof PdfGotoAction) {
						PdfGotoAction na = (PdfGotoAction)pObj;
						PdfPage fc = pageTree.getPage(na.getPageNo());
						int objNumber = fc.getDict().getObjectNumber();
						na.prepareActionDict();
						List lst = na.transformArray(((PdfArray)na.actionDict.getValue(new PdfName(""))).getList(), fc);
						lst.add(0, new PdfIndirectReference(objNumber, 0));
						na.actionDict.setValue(new PdfName(""), new PdfArray(lst));
						actionDict = na.actionDict;
					}
					actionList.add(actionDict);
				}
			}
			if(actionList != null) {
				// Chain the actions through their Next entries, last one first
				for(int i = actionList.size() - 1, l = i; i >= 0; --i) {
					PdfDict dct = (PdfDict)actionList.get(i);
					if(i != l)
						dct.getMap().put(new PdfName("Next"), new PdfIndirectReference(objectRun - 1, 0));
					dct.setObjectNumber(objectRun++);
				}
				name = new PdfName("OpenAction");
				ref = new PdfIndirectReference(objectRun - 1, 0);
				map.put(name, ref);
				catalog.objects.remove(name);
			}
			if(!additionalActionsDone && catalog.dict.entries.containsKey(new PdfName("AA"))
					&& addnDict != null) {
				PdfDict dct = (PdfDict)reader.resolveObject((PdfObject)catalog.dict.getMap().get(new PdfName("AA")));
				mergeDicts(dct, addnDict);
			}
			if(addnDict != null) {
					name = new PdfName("AA");
					ref = new PdfIndirectReference(addnDict.getObjectNumber(), 0);
					map.put(name, ref);
					catalog.objects.remove(name);
			}
			if(bookmarkTree != null) {
				ref = new PdfIndirectReference(bookmarkTree.getCurrent().getDict().getObjectNumber(), 0);
				map.put(new PdfName("Outlines"), ref);
			}
			catalog.updateReferences(this);
			PdfDict dct = new PdfDict(map);
			dct.setObjectNumber(objectRun++);
			catalog = new AcroFormObject(dct);
	}

	/**
	 * Copies the entries of <em>source</em> that <em>target</em> does not have yet into <em>target</em>.
	 */
	private void mergeDicts(PdfDict source, PdfDict target) throws IOException, PdfException {
		Map map = source.getMap();
		Map map1 = target.getMap();
		for (PdfName name : (Set<PdfName>) map.keySet()) {
			PdfDict dict = (PdfDict) map.get(name);
			if (!map1.containsKey(name))
				map1.put(name, dict);
		}
	}

    /**
     * Extracts specified pages from your PDF file into a PDF file of version 1.5,
     * without removing them from this document.
     * 
     * @param destFile  String specifying the path and name of the PDF file to which the pages are to be added.
     * @param pageRange  String specifying the page numbers to extract. 
     * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If the pages cannot be extracted.
     */
    public synchronized void extractPagesTo(String destFile, String pageRange) throws IOException, PdfException {
        extractPagesTo(destFile, pageRange, "1.5", false);
    }

	/**
	 * Sets the PDF compression level. 
	 * 
	 * @param level  Integer specifying the compression level that you want to set. 
	 */  
	public synchronized void setCompressionLevel(int level) {
		this.compressionLevel = level;
	}

	 /**
	 * Writes the string passed as a parameter on the current page, adding a page first if the document has none. 
	 * 
	 * @param s  String specifying the text string to be drawn.  
	 * @param font  Object of PdfFont specifying the font of the text.
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If the text cannot be written.
 	 */
	public void writeText(String s, PdfFont font)
	throws PdfException, IOException { 
		if(pageTree == null) addInitialPage(getNewPdfPage());
		writeText(s, font, Integer.toString(currentPage));
	}

	/**
	 * Draws a series of connected lines on the current page, adding a page first if the document has none.
	 * 
	 * @param x  An array of Double specifying the x-coordinates of the points to be joined.
	 * @param y  An array of Double specifying the y-coordinates of the points to be joined.
	 * @param nPoints  Integer specifying the number of points to be joined.
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If the lines cannot be drawn.
	 */	
	public synchronized void drawPolyline(double[] x, double[] y, int nPoints) throws IOException, PdfException {
		if(pageTree == null) addInitialPage(getNewPdfPage());
		drawPolyline(x, y, nPoints, Integer.toString(currentPage));
	}

	/**
	 * Writes the string passed as a parameter on the current page, adding a page first if the document has none. 
	 * 
	 * @param s  String specifying the text string to be drawn.
	 * @param font  Object of PdfFont specifying the font of the text.
	 * @param align  Integer specifying the alignment of the text.
     * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If the text cannot be written.
	 */
	public void writeText(String s, PdfFont font, int align) 
	throws PdfException, IOException {
		if(pageTree == null) addInitialPage(getNewPdfPage());
		writeText(s, font, align, Integer.toString(currentPage)); 
	}

	/** 
	 * Constructs an action PdfDict for the parameter destination array. 
	 * 
	 * @param destArr  Object of PdfArray specifying the destination array.
	 * @return Object of PdfDict constructed for the parameter array. 
	 */ 
	protected PdfDict processDestinationForDestEntry(PdfArray destArr) {
		HashMap dMap;
		dMap = new HashMap();
		dMap.put(new PdfName("Type"), new PdfName("Action"));
		dMap.put(new PdfName(""), new PdfName(""));
   		dMap.put(new PdfName(""), destArr);
		return new PdfDict(dMap);		
	}

	/**
	 * Adds the parameter PdfPage object to this document.
	 * 
	 * @param page  Object of PdfPage 
	 * @throws PdfException  If the page cannot be added.
	 */
	synchronized void addInitialPage(PdfPage page) throws PdfException {
		if(page == null) return;
		if(pageTree == null)
			pageTree = new PageTree(this);
		if(mode == 1)
			pageTree.insert(page);
		else if (mode == 2)
			if(pageTree.getPageCount() == 0) {
				pageTree = new PageTree(this);
				pageTree.insert(page);
			}
			else
				pageTree.insert(pageTree.getPageCount() + 1, page);
		if(placeholderHandler != null && page.cph == null)
			page.cph = placeholderHandler;
	}

	/**
	 * Writes the document information object.
	 * 
	 * @throws IOException  If an input or output (I/O) exception occurs.
	 */
	protected void writeDocInfo() throws IOException {  
		int num = infoDict.getObjectNumber();
		offset[num] = bytesWritten;
		bytesWritten += writer.writeIndirectObject(infoDict);
	}

	/** 
	 * Sets the PageMode entry of the catalog based on pageModeValue.
	 * Unknown values set it to "UseNone".
	 */
	protected void setMode() {
		switch(pageModeValue) {
		default: 
		case 0: 
			catalog.getDict().getMap().put(new PdfName("PageMode"), new PdfName("UseNone"));
			break;
		case 1:
			catalog.getDict().getMap().put(new PdfName("PageMode"), new PdfName("UseOutlines"));
			break;
		case 2:
			catalog.getDict().getMap().put(new PdfName("PageMode"), new PdfName("UseThumbs"));
			break;
		case 3:
			catalog.getDict().getMap().put(new PdfName("PageMode"), new PdfName("FullScreen"));
			break;
		case 4:
			catalog.getDict().getMap().put(new PdfName("PageMode"), new PdfName("UseOC"));
			break;		
		case 5:
			catalog.getDict().getMap().put(new PdfName("PageMode"), new PdfName("UseAttachments"));
			break;
		}
	}

	/** 
	 * Writes all the object streams.
	 * 
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If the document can not be written to.
	 */
	protected void writeObjectStreams() throws IOException, PdfException {  
		if(outlineStream != null) { 
			encodedData = PdfFilter.encode(outlineStream.stream, encodedData, compressStreams, 
			compressionLevel);
			int num = outlineStream.stream.getObjectNumber();
			offset[num] = bytesWritten;
			bytesWritten += writer.writeIndirectObject(outlineStream.stream);
		}
		if(fontStream != null) {
			encodedData = PdfFilter.encode(fontStream.stream, encodedData, compressStreams, 
			compressionLevel);
			int num = fontStream.stream.getObjectNumber();
			offset[num] = bytesWritten;
			bytesWritten += writer.writeIndirectObject(fontStream.stream);
		}
	}

	/**
	 * Draws an ellipse on the current page, adding a page first if the document has none. 
	 * 
	 * @param x1  Double specifying the x-coordinate of the first point of the bounding rectangle.
	 * @param y1  Double specifying the y-coordinate of the first point of the bounding rectangle.
	 * @param x2  Double specifying the x-coordinate of the second point of the bounding rectangle.
	 * @param y2  Double specifying the y-coordinate of the second point of the bounding rectangle.
	 * @param isFill  Boolean (true/false) specifying whether the ellipse is to be filled or not. 
	 * @param isStroke  Boolean (true/false) specifying whether the ellipse is to be stroked or not. 
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If the ellipse cannot be drawn.
	 */
	public synchronized void drawEllipse(double x1, double y1, 
			double x2, double y2, boolean isFill, boolean isStroke) throws IOException, PdfException {
		if(pageTree == null) addInitialPage(getNewPdfPage());
		drawEllipse(x1, y1, x2, y2, isFill, isStroke, Integer.toString(currentPage));
	}

	/**
	 * Draws an image on your PDF page. You can specify the size of the image.
	 * The image's own rotation is used.
	 * 
	 * @param img  Object of PdfImage.
	 * @param posX  Double specifying the x-ordinate of the image.
	 * @param posY  Double specifying the y-ordinate of the image.
	 * @param width  Double specifying the width of the image.
	 * @param height  Double specifying the height of the image.
	 * @param pageRange  String specifying the page numbers to which you want to draw the image. 
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If the image cannot be drawn on the specified pages.
	 */	
	public void drawImage(PdfImage img, double posX, double posY, 
			double width, double height, String pageRange) throws IOException, PdfException {
		drawImage(img , posX, posY, width, height, pageRange, img.rotation, false);
	}

	/**
	 * Sets the PDF version to which you want the document to conform. 
	 * 
	 * @param version  String specifying the PDF version to which you want the document to conform. 
	 * For example, "1.1", "1.2", "1.3".
	 */
	public synchronized void setVersion(String version) {
		this.version = version;
	}

	/** 
	 * Writes the string passed as a parameter at the given point of the current page, 
	 * adding a page first if the document has none.
	 * 
	 * @param s  String specifying the text string to be drawn.  
	 * @param font  Object of PdfFont specifying the font of the text.
	 * @param align  Integer specifying the alignment of the text.
	 * @param pt  Object of PdfPoint specifying the coordinates where the text is to be drawn.  
	 * @param wrap  Boolean (true/false) specifying whether text is to be wrapped or not.
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If the text cannot be written.
	 */
	 public void writeText(String s, PdfFont font, int align, PdfPoint pt, boolean wrap)
	throws IOException, PdfException {
		if(pageTree == null) addInitialPage(getNewPdfPage());
		writeText(s, font, align, pt.x, pt.y, wrap, Integer.toString(currentPage));
	}

	/** 
	 * Writes the string passed as a parameter on the current page, adding a page first if the document has none.
	 * 
	 * @param s  String specifying the text string to be drawn.  
	 * @param font  Object of PdfFont specifying the font of the text.
	 * @param wrap  Boolean (true/false) specifying whether text is to be wrapped or not.
	 * @throws IOException  If an input or output (I/O) exception occurs.
     * @throws PdfException  If the text cannot be written.
	 */
	public void writeText(String s, PdfFont font, boolean wrap) 
	throws PdfException, IOException { 
		if(pageTree == null) addInitialPage(getNewPdfPage());
		writeText(s, font, wrap, Integer.toString(currentPage)); 
	}

	/**
	 * Returns the measurement unit used by this document. 
	 * 
	 * @return Integer specifying the measurement unit used for measuring page dimensions.
	 */
	public synchronized int getMeasurementUnit() {
		return measurementUnit;
	}
	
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
                tempBmk = (PdfBookmark)bookmarkTree.getCurrent();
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
			parent = (PdfBookmark) bookmarkTree.current;
		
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

	/*
	 *  AcroForm entries of the form fields added to the document; none by default.
	 */
	protected HashMap getAcroFormMap() {
		return null;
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
			parent = (PdfBookmark)bookmarkTree.current;
		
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
			PdfString titleStr = (PdfString)reader.resolveObject(baseDict.getValue(PdfBookmark.TITLE_KEY));
			PdfObject dest = baseDict.getValue(PdfBookmark.ACTION_KEY);

			PdfObject sDictRef = baseDict.getValue(PdfBookmark.DEST_KEY);

			PdfObject nextRef = baseDict.getValue(PdfBookmark.NEXT_KEY);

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
					dest = ((PdfDict) nextElement).getValue(PdfBookmark.NEXT_KEY);
					if (dest == null) {
						break;
					}
				}
			}

			PdfObject styleRef = baseDict.getValue(PdfStreamKeys.emptyKey);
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
			
			PdfBookmark tmpRootBk = bookmarkTree != null ? (PdfBookmark) bookmarkTree.getCurrent() : null;
			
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

	protected synchronized void drawImage(PdfImage img, double x, double y, double width, double height, String pageNumbers,
			double angle, boolean drawOnce, int reference)
					throws IOException, PdfException {

		img.store();
		img.setRotation(angle);
		img.setPositionOfRotation(reference);
		reference = 1;

		Vector pages = getPages(pageNumbers);
		if (pageTree == null) {
			PdfPage page = getNewPdfPage();
			addInitialPage(page);
		}

		if (pages == null || pages.size() == 0) {
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		}

		int[] allPages = new int[pages.size()];
		int i = 0;
		for (Iterator it = pages.iterator(); it.hasNext(); allPages[i++] = ((Integer) it.next()).intValue());

		int size;

		if (img == null) {
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
		}

		img.scaledWidth = (float) width;
		if (!drawOnce) {
			img.scaledHeight = (float) height;
		}
		else {
			img.scaledHeight = (float) (img.height / (img.width / width));
		}

		size = allPages.length;
		PdfPage page;
		double y1;
		PdfRect boundBox;
		double x1, y2, h, offset;
		int nextPageNumber;
		boolean isAutoPaginate = isAutoPaginate();
		/*
		 * If angle is other than zero,we are setting auto-paginate to false.
		 */
		if (img.rotation != 0) {
			setAutoPaginate(false);
		}

		for (i = 0; i < size; i++) {
			nextPageNumber = allPages[i];
			page = pageTree.getPage(nextPageNumber);
			reference = page.measurementUnit;
			page.measurementUnit = measurementUnit;

			y1 = y + PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageTopMargin
					+ page.pageCropTop + page.pageHeaderHeight);

			x1 = x + PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageLeftMargin
					+ page.pageCropLeft);

			y2 = y1;

			while(y2 > PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight
					- (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight
							+ page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight))) {
				page = getNewPdfPage(page);
				y2 -= page.pageHeight - (page.pageTopMargin + page.pageCropTop
						+ page.pageHeaderHeight + page.pageBottomMargin + page.pageCropBottom
						+ page.pageFooterHeight);
			}

			boundBox = new PdfRect(x1, y2, img.scaledWidth, img.scaledHeight);

			if (img.scaledWidth > PdfMeasurement.convertToMeasurementUnit(measurementUnit,
					page.pageWidth - (page.pageLeftMargin
							+ page.pageCropLeft + page.pageRightMargin + page.pageCropRight))
					- x) {
				boundBox.width = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
						page.pageWidth
						- (page.pageLeftMargin + page.pageCropLeft
								+ page.pageRightMargin + page.pageCropRight))
						- x;
			}
			else {
				boundBox.width = img.scaledWidth;
			}

			boundBox.height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight
					- (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight
							+ page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight))
					- y;

			offset = img.scaledHeight;

			if (isAutoPaginate()) {
				page.drawImage(img,
						new PdfRect(x1, y2, img.scaledWidth, img.scaledHeight),
						new PdfRect(boundBox.x, boundBox.y, boundBox.width, boundBox.height),
						measurementUnit);

				offset -= boundBox.height;

				boundBox.y = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageTopMargin
						+ page.pageCropTop + page.pageHeaderHeight);

				y2 = boundBox.y - boundBox.height;

				while (offset > 0) {
					page.measurementUnit = reference;

					if (nextPageNumber < pageTree.getPageCount()) {
						// Next page exists
						page = pageTree.getPage(nextPageNumber + 1);
					}
					else {
						int j;
						
						for(j = i;j < size;j++) {
							allPages[j]++;
						}
						page = getNewPdfPage(page);
						pageTree.insert(nextPageNumber++ + 1, page);
					}

					reference = page.measurementUnit;
					page.measurementUnit = measurementUnit;

					h = offset;
					boundBox.height = h;
					if (boundBox.height > PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight
							- (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight
									+ page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight))) {
						boundBox.height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight
								- (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight
										+ page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight));
					}

					page.drawImage(img,
							new PdfRect(x1, y2, img.scaledWidth, img.scaledHeight),
							new PdfRect(boundBox.x, boundBox.y, boundBox.width, boundBox.height),
							measurementUnit);

					offset -= boundBox.height;
					y2 -= boundBox.height;
				}
			}
			else {
				if (img.rotation != 0) {
					page.drawImage(img,
							new PdfRect(x1, y2, img.scaledWidth, img.scaledHeight),
							null, measurementUnit);
				}
				else {
					page.drawImage(img,
							new PdfRect(x1, y2, img.scaledWidth, img.scaledHeight),
							boundBox, measurementUnit);
				}
			}
			page.measurementUnit = reference;
		}
		currentPage = allPages[allPages.length - 1];
		setAutoPaginate(isAutoPaginate);
		img.reStore();
	}

	protected Vector getPageObjects(String pageNumbers) throws PdfException {
		Vector pageNumbersVector;
		Vector result;
		Iterator iterator;

		pageNumbersVector = getPages(pageNumbers);
		result = new Vector();

		for (iterator = pageNumbersVector.iterator(); iterator.hasNext();) {
			result.add(pageTree.getPageWithoutPageRead(((Integer) iterator.next()).intValue()));
		}
		return result.size() != 0 ? result : null;
	}

	public void setKeywords(String keywords) {
		if (keywords == null) {
			keywords = "";
		}
		outputFileName = keywords;
		infoDict.getMap().put(new PdfName("Keywords"), new PdfTextString(outputFileName, true));
	}

	public String getXMLMetadata() throws IOException, PdfException {
		if (catalog == null) return "";

		PdfObject temp = catalog.dict.getValue(new PdfName("Metadata"));
		temp = reader.resolveObject(temp);

		try {
			return Charset.forName(PdfSearchElement.decodeString("")).decode(((PdfStream) temp).streamBuffer)
					.toString();
		} catch (ClassCastException e) {
			throw new PdfBadFileException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
		}
	}

	public synchronized void setModifiedDate(Date date) {
		this.closed = true;

		if (date == null) {
			infoDict.getMap().remove(new PdfName("ModDate"));
		}
		else {
			infoDict.getMap().put(new PdfName("ModDate"),
					new PdfString(PdfDateUtil.formatPdfDate(date)));
		}
	}

	public void drawImage(String path, double x, double y, double width, double height, double rotation, boolean preserveAspectRatio, String pageRange)
			throws IOException, PdfException {
		int offset = 34;
		drawImage(path, x, y, width, height, rotation, preserveAspectRatio, pageRange, offset);
	}

	public String getAuthor() {
		Object creator = infoDict.getMap().get(new PdfName("Author"));
		if (creator == null) {
			return "";
		}

		if (creator instanceof PdfTextString) {
			return ((PdfTextString) creator).getString();
		}
		return ((PdfString) creator).getString();
	}

	protected synchronized void drawImage(PdfImage img, double x, double y, double width, double height, String pageNumbers,
			double angle, boolean pageNumber, boolean form)
					throws IOException, PdfException {

		img.store();
		img.setRotation(angle);

		Vector pages = getPages(pageNumbers);
		if (pageTree == null) {
			PdfPage page = getNewPdfPage();
			addInitialPage(page);
		}

		if (pages == null || pages.size() == 0) {
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		}

		int[] allPages = new int[pages.size()];
		int i = 0;
		for (Iterator it = pages.iterator(); it.hasNext(); allPages[i++] = ((Integer) it.next()).intValue());

		int size;

		if (img == null) {
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
		}

		img.scaledWidth = (float) width;

		img.scaledHeight = (float) height;

		size = allPages.length;
		PdfPage page;
		double y1;
		PdfRect boundBox;
		double x1, y2, h, offset;
		int n;
		boolean isAutoPaginate = isAutoPaginate();
		/*
		 * If angle is other than zero,we are setting auto-paginate to false.
		 */
		if (img.rotation != 0) {
			setAutoPaginate(false);
		}

		for (i = 0; i < size; i++) {
			n = allPages[i];
			page = pageTree.getPage(n);
			int unit = page.measurementUnit;
			page.measurementUnit = measurementUnit;

			y1 = y + PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageTopMargin
					+ page.pageCropTop + page.pageHeaderHeight);

			x1 = x + PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageLeftMargin
					+ page.pageCropLeft);

			y2 = y1;

			while(y2 > PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight
					- (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight
							+ page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight))) {
				page = new PdfPage(page.pageWidth, page.pageHeight, page.pageHeaderHeight,
						page.pageFooterHeight, page.pageLeftMargin, page.pageTopMargin,
						page.pageRightMargin, page.pageBottomMargin, 1);
				y2 -= page.pageHeight - (page.pageTopMargin + page.pageCropTop
						+ page.pageHeaderHeight + page.pageBottomMargin + page.pageCropBottom
						+ page.pageFooterHeight);
			}

			boundBox = new PdfRect(x1, y2, img.scaledWidth, img.scaledHeight);

			h = offset = 0;
			if (img.scaledWidth > PdfMeasurement.convertToMeasurementUnit(measurementUnit,
					page.pageWidth - (page.pageLeftMargin
							+ page.pageCropLeft + page.pageRightMargin + page.pageCropRight))
					- x) {
				boundBox.width = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
						page.pageWidth
						- (page.pageLeftMargin + page.pageCropLeft
								+ page.pageRightMargin + page.pageCropRight))
						- x;
			}
			else {
				boundBox.width = img.scaledWidth;
			}

			boundBox.height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight
					- (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight
							+ page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight))
					- y;

			offset = img.scaledHeight;

			if (isAutoPaginate() && !pageNumber) {
				page.drawImage(img,
						new PdfRect(x1, y2, img.scaledWidth, img.scaledHeight),
						new PdfRect(boundBox.x, boundBox.y, boundBox.width, boundBox.height),
						measurementUnit);

				offset -= boundBox.height;

				boundBox.y = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageTopMargin
						+ page.pageCropTop + page.pageHeaderHeight);

				y2 = boundBox.y - boundBox.height;

				while (offset > 0) {
					page.measurementUnit = unit;

					if (n < pageTree.getPageCount()) {
						// Next page exists
						page = pageTree.getPage(n + 1);
					}
					else {
						int j;
						
						for(j = i;j < size;j++) {
							allPages[j]++;
						}
						page = new PdfPage(page.pageWidth, page.pageHeight, page.pageHeaderHeight,
								page.pageFooterHeight, page.pageLeftMargin, page.pageTopMargin,
								page.pageRightMargin, page.pageBottomMargin, 1);
						pageTree.insert(n++ + 1, page);
					}

					unit = page.measurementUnit;
					page.measurementUnit = measurementUnit;

					h = offset;
					boundBox.height = h;
					if (boundBox.height > PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight
							- (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight
									+ page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight))) {
						boundBox.height = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.pageHeight
								- (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight
										+ page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight));
					}

					page.drawImage(img,
							new PdfRect(x1, y2, img.scaledWidth, img.scaledHeight),
							new PdfRect(boundBox.x, boundBox.y, boundBox.width, boundBox.height),
							measurementUnit);

					offset -= boundBox.height;
					y2 -= boundBox.height;
				}
			}
			else {
				if (img.rotation != 0) {
					page.drawImage(img,
							new PdfRect(x1, y2, img.scaledWidth, img.scaledHeight),
							null, measurementUnit);
				}
				else {
					// Draw at the given position in the document's unit, then restore the page's unit
					int pUnit = page.measurementUnit;
					page.measurementUnit = measurementUnit;
					page.drawImage(img, x, y, pageNumber, form);
					page.measurementUnit = pUnit;
				}
			}
			page.measurementUnit = unit;
		}
		currentPage = allPages[allPages.length - 1];
		setAutoPaginate(isAutoPaginate);
		img.reStore();
	}

	public synchronized PdfBookmark addBookmark(String title, PdfBookmark parent, String pdfFileName,
			int pageNo, boolean newWindow)
					throws PdfException, IOException {

		PdfDict actionDict;
		PdfBookmark child;
		HashMap map;
		ArrayList list;

		if (bookmarkTree == null) {
			initBookmarks();
		}
		if (parent == null) {
			parent = (PdfBookmark) bookmarkTree.current;
		}

		child = new PdfBookmark(title);
		map = new HashMap();
		list = new ArrayList();

		// add elements into list
		list.add(new PdfInteger(pageNo - 1));
		list.add(new PdfName(""));

		// Add values to map
		map.put(new PdfName("Type"), new PdfName("Action"));
		map.put(new PdfName(""), new PdfName(""));

		map.put(new PdfName(""), new PdfString(pdfFileName, true));
		map.put(new PdfName(""), new PdfArray(list));
		map.put(new PdfName("NewWindow"), new PdfBoolean(newWindow));

		actionDict = new PdfDict(map);

		child.addToActionList(actionDict);
		parent.addChild(child);

		return child;

	}

	public synchronized PdfBookmark addBookmark(String title, PdfBookmark parent,
			String applicationToLaunch, boolean print) throws PdfException, IOException {

		PdfDict actionDict;
		PdfBookmark child;
		Map dict;
		Map linkMap;

		if (bookmarkTree == null) {
			initBookmarks();
		}
		if (parent == null) {
			parent = (PdfBookmark) bookmarkTree.current;
		}

		child = new PdfBookmark(title);
		dict = new HashMap();
		linkMap = new HashMap();
		dict.put(new PdfName("Type"), new PdfName("Action"));
		dict.put(new PdfName(""), new PdfName("Launch"));
		dict.put(new PdfName(""), new PdfString(applicationToLaunch, true));
		linkMap.put(new PdfName(""), new PdfString(applicationToLaunch, true));
		if (print) {
			linkMap.put(new PdfName(""), new PdfString(PdfSearchElement.decodeString(""), false));
		}
		else {
			linkMap.put(new PdfName(""), new PdfString(PdfCCITTDecodeFilter.decodeString(""), false));
		}
		dict.put(new PdfName(PdfSearchElement.decodeString("")), new PdfDict(linkMap));

		actionDict = new PdfDict(dict);

		child.addToActionList(actionDict);
		parent.addChild(child);

		return child;
	}

	public synchronized void setPenCapStyle(int capStyle) {
		if (pen == null) {
			pen = new PdfPen();
		}

		pen.capStyle = capStyle;
	}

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
        bookmarkTree.setChildObjectNumbers(bookmarkTree.current);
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
            parent = (PdfBookmark) this.bookmarkTree.current;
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
		
	public void writeText(String str, PdfFont f, int alignment, double x,
			double y, String pageRange) throws IOException, PdfException {

		Vector pageVector;
		Iterator i;

		int currPage = 1;
		if((pageVector = this.getPages(pageRange)) == null ||pageVector.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));

		if(f == null) {
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
		}
		int size = pageVector.size();
		int[] pageNo = new int[size];
		int count = 0;
		for(i = pageVector.iterator(); i.hasNext(); ) {
			pageNo[count++] = ((Integer)i.next()).intValue();
		}
		PdfPage pg;
		PdfTextFormatter tf;
		PdfBrush br = null;
		PdfPen pn = null;
		PdfRect r;
		double startingY;
		for(int j = 0; j < size; j++) {
			currPage = pageNo[j];

			if(this.pageTree == null) {
				throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
			}
			pg = this.pageTree.getPage(currPage);

			//Create a new page if current page is full
			startingY = y;
			if((startingY + PdfMeasurement.convertToMeasurementUnit(measurementUnit, f.getHeight())) >=
				PdfMeasurement.convertToMeasurementUnit(measurementUnit, pg.pageHeight - (pg.pageTopMargin + pg.pageCropTop + pg.pageHeaderHeight + pg.pageBottomMargin + pg.pageFooterHeight + pg.pageCropBottom))) {
				currPage++;
				for(int k = j; k < size; k++)
					pageNo[k]++;
				pg = this.getNewPdfPage(pg);
				this.pageTree.insert(currPage, pg);
				startingY = 0;
				this.currentPage = currPage;
			}
			r = new PdfRect(0, startingY, pg.pageWidth, pg.pageHeight);

			r = pg.updatePageSettings(r, measurementUnit, false);

			tf = (PdfTextFormatter)pg.getTextFormatter().clone();
			tf.setAlignment(alignment);
			tf.setFirstLinePosition(x);

			br = pg.brush;
			pn = pg. pen;
			pg.pen = (pen != null)?(PdfPen)pen.clone():new PdfPen();
			pg.brush = (brush != null)?(PdfBrush)brush.clone():new PdfBrush();

			if(this.isAutoPaginate()) {
				String currString = str;
				boolean first = true;
				//Continue the remaining text on newly inserted pages
				while(currString != "") {
					pg.writeText(currString, r, f, tf, measurementUnit, true);

					currString = pg.wrapText(currString, r, 0, f, measurementUnit);
					if(first) {
						r =  new PdfRect(x, 0.0, pg.pageWidth, pg.pageHeight);
						r = pg.updatePageSettings(r, measurementUnit, false);
						first = false;
					}
					if(currString != "") {
						for(int k = j; k < size; k++)
							pageNo[k]++;
						
						pg = this.getNewPdfPage(pg);
						this.pageTree.insert(currPage + 1, pg);
						currentPage = currPage +1;
						currPage++;
					}
				}
			} else {
				pg.writeText(str, r, f, tf, measurementUnit, true);
			}

			pg.brush = br;
			pg.pen = pn;
		}
	}

	private void appendText(StringBuffer buf) {
		buf.append(PdfCCITTDecodeFilter.decodeString(""));
	}

	public synchronized long save(String outFilePath) throws IOException, PdfException {

		if(reader != null)
			reader.setOutFilePath(outFilePath);
		else
			writer = PdfWriter.fileWriter(outFilePath);

		return writeDocument();
	}

	public void writeText(String str, PdfFont f, int alignment, String pageRange)
			throws PdfException, IOException {

		Vector pageVector;
		Iterator i;

		if((pageVector = this.getPages(pageRange)) == null || pageVector.isEmpty()) {
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		}
		if(f == null) {
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
		}

		int currPage = 1;
		int size = pageVector.size();
		int[] pageNo = new int[size];
		int count = 0;
		for(i = pageVector.iterator(); i.hasNext(); ) {
			pageNo[count++] = ((Integer)i.next()).intValue();
		}
		PdfPage pg;
		double startingX;
		double startingY;
		PdfRect r;
		PdfTextFormatter tf;
		PdfBrush br = null;
		PdfPen pn = null;

		for(int j = 0; j < size; j++) {
			currPage = pageNo[j];
			pg = this.pageTree.getPage(currPage);

			//Create a new page if current page is full
			startingY = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pg.cursorPosY);
			startingX = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pg.cursorPosX);

			tf = (PdfTextFormatter)pg.getTextFormatter().clone();

			while((startingY + PdfMeasurement.convertToMeasurementUnit(measurementUnit, f.getHeight())) >=
				PdfMeasurement.convertToMeasurementUnit(measurementUnit, pg.pageHeight - (pg.pageBottomMargin + pg.pageFooterHeight + pg.pageCropBottom))) {
				for(int k = j; k < size; k++)
					pageNo[k]++;
				pg = this.getNewPdfPage(pg);
				this.pageTree.insert(currPage + 1, pg);
				currentPage = currPage = currPage +1;
				startingY = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pg.cursorPosY);
				startingX = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pg.cursorPosX);
				tf.setFirstLinePosition(startingX);				
			}
			r = new PdfRect(0, startingY, pg.pageWidth, pg.pageHeight);

			r = pg.updatePageSettings(r, measurementUnit, false);
			tf.setFirstLinePosition(startingX);
			tf.setAlignment(alignment);

			br = pg.brush;
			pn = pg. pen;
			pg.pen = (pen != null)?(PdfPen)pen.clone():new PdfPen();
			pg.brush = (brush != null)?(PdfBrush)brush.clone():new PdfBrush();

			if(this.isAutoPaginate()) {
				String currString = str;
				boolean first = true;
				//Continue the remaining text on newly inserted pages
				while(currString != "") {
					pg.moveCursor = true;
					pg.writeText(currString, r, f, tf, measurementUnit, true);
					pg.moveCursor = false;

					currString = pg.wrapText(currString, r, PdfMeasurement.convertToPdfUnit(measurementUnit, startingX),
								f, measurementUnit);
					if(first) {						
						r =  new PdfRect(0.0, 0.0, pg.pageWidth, pg.pageHeight);
						r = pg.updatePageSettings(r, measurementUnit, false);
						first = false;
					}
					if(currString != "") {
						for(int k = j; k < size; k++)
							pageNo[k]++;

						pg = this.getNewPdfPage(pg);
						this.pageTree.insert(currPage + 1, pg);
						currentPage = currPage = currPage +1;
						startingX = PdfMeasurement.convertToMeasurementUnit(measurementUnit, pg.cursorPosX);
						tf.setFirstLinePosition(0);						
					}
				}
			} else {
				pg.moveCursor = true;
				pg.writeText(str, r, f, tf, measurementUnit, true);
				pg.moveCursor = false;
			}
			pg.brush = br;
			pg.pen = pn;
		}
	}

	protected synchronized void writeObjects() throws IOException, PdfException {

		this.writeHeader();

		this.writeCatalog();

		this.writeDocInfo();

		this.writeAction();

		this.writeTransparentObjects();

		if(pageTree != null) {
			this.writePages();
			this.writeProcSet();
			if(fontMap != null)
				this.writeFonts();
			if(xObjMap != null)
				this.writeImages();
		}
		if(bookmarkTree != null)
			this.writeBookmarks();
		if(this.versionId > 4)
			this.writeObjectStreams();
		if(this.encryptDict != null)
			this.writeEncryt();
	}

	public synchronized void drawBezierCurve(double startX, double startY, double ctrlX1, double ctrlY1,
			double ctrlX2, double ctrlY2, double endX, double endY, boolean isFill, boolean isStroke, String pageRange)
			throws IOException, PdfException {

		PdfBrush tempBrush = null;
		PdfPen tempPen = null;

		if(this.pageTree == null)
			this.addInitialPage(this.getNewPdfPage());

		Vector pageVector;
		Iterator i;
		if((pageVector = this.getPages(pageRange)) == null || pageVector.isEmpty()) {
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		}

		for(i = pageVector.iterator(); i.hasNext(); ) {
			int currPage = ((Integer)i.next()).intValue();
			PdfPage pg = this.pageTree.getPage(currPage);

			int measurement = pg.measurementUnit;
			pg.measurementUnit = measurementUnit;
			tempPen = pg.pen;
			pg.pen = (pen != null)?(PdfPen)pen.clone():new PdfPen();
			tempBrush = pg.brush;
			pg.brush = (brush != null)?(PdfBrush)brush.clone():new PdfBrush();

			PdfPoint p1 = pg.updatePageSettings(new PdfPoint(startX, startY));
			double x1 = PdfMeasurement.convertToPdfUnit(measurementUnit, (float)p1.x);
			double y1 = PdfMeasurement.convertToPdfUnit(measurementUnit, (float)p1.y);

			StringBuffer pathStr = new StringBuffer();
			pathStr.append(pg.setPenBrush(isFill, isStroke));

			StringBuffer path = new StringBuffer();
			path.insert(0, PdfWriter.formatNumber(x1)).append(' ').append(PdfWriter.formatNumber(pg.pageHeight - y1)).toString();
			pathStr.append(path);
			pathStr.append(PdfCCITTDecodeFilter.decodeString(""));
			pathStr.append(pg.drawInternalBezier(ctrlX1, ctrlY1, ctrlX2, ctrlY2, endX, endY));

			if(isFill && !isStroke)
				pathStr.append(PdfSearchElement.decodeString(""));
			else if(!isFill && isStroke)
				pathStr.append(PdfCCITTDecodeFilter.decodeString(""));
			else if(isFill && isStroke)
				pathStr.append(PdfSearchElement.decodeString(""));

			if(pg.contentStream == null)
				pg.contentStream = new PdfByteOutputStream();
			pg.contentStream.write(pathStr.toString().getBytes());

			pg.currentX = endX;
			pg.currentY = endY;

			pg.measurementUnit = measurement;
			pg.brush = tempBrush;
			pg.pen = tempPen;
		}
	}

	public void setOnBookmarkMerge(PdfBookmarkMergeHandler onBookmarkMerge) {
		this.pbmh = onBookmarkMerge;
	}

	protected void readNamedDestinations(PdfObject namesValue) throws IOException, PdfException {

		if(namesValue == null)
			return;

		namesValue = reader.resolve(namesValue);
		if(!(namesValue instanceof PdfDict))
			throw new PdfBadFileException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));

		if(this.namedDestinations == null)
			this.namedDestinations = new Hashtable();

		PdfObject pObj = (PdfObject)((PdfDict)namesValue).getValue(new PdfName("Kids"));
		if(pObj != null) {
			PdfObject obj = reader.resolve(pObj);
			this.processNamesTreeNode(obj,true);
		}

		pObj = (PdfObject)((PdfDict)namesValue).getValue(new PdfName("Names"));
		if(pObj != null) {
			pObj = reader.resolve(pObj);
			this.processNamesTreeNode(pObj, false);
		}
	}

	public void writeText(String str, PdfFont f, PdfRect rectangle, double rotation, double firstLinePosition,
			String pageRange) throws IOException, PdfException {
		int positionOfRotation = 34;
		writeText(str, f, rectangle, rotation, firstLinePosition, pageRange, positionOfRotation);
	}

	public synchronized void addAction(int actionType, int pageNum) throws IOException, PdfException {

		if(actionType == 1) {
			PdfGotoAction gotoAction = new PdfGotoAction(pageNum);

			if(newOpenActionList == null) 
				newOpenActionList = new ArrayList();

			newOpenActionList.add(gotoAction);

		} else {
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		}
	}

	protected void set(Hashtable offset) {

		if(offset == null)
			return;
		Iterator i;

		ArrayList removeList = new ArrayList();
		for(i = offset.keySet().iterator(); i.hasNext(); ) {
			PdfInteger key = (PdfInteger)i.next();
			PdfInteger value = (PdfInteger)offset.get(key);
			if(value.getInt() != 0)
				continue;

			removeList.add(key);
		}
		int size = removeList.size();
		for(int j = 0; j < size; j++) {
			PdfInteger removeItem = (PdfInteger)removeList.get(j);
			offset.put(removeItem, new PdfInteger(objectRun));
			objectRun++;
		}
	}

	public synchronized void setPageMode(int value) {
		this.pageModeValue = value;
	}

	public synchronized void setBrushColor(Color c) {
		if(brush == null)
			brush = new PdfBrush();
		this.brush.fillColor = c;
	}

	public synchronized boolean isOpenAfterSave() {
		return this.openAfterSave;
	}

	public synchronized void setPenDashLength(double length) {
		if(this.pen == null)
			this.pen = new PdfPen();
		pen.dashLength = length;
	}

	public void writeText(String str, PdfFont f, int alignment, boolean wrap)
			throws PdfException, IOException {

		if(this.pageTree == null) {
			this.addInitialPage(this.getNewPdfPage());
		}
		this.writeText(str, f, alignment, wrap, Integer.toString(currentPage));
	}

	public String getSubject() {
		Object subject = infoDict.getMap().get(new PdfName("Subject"));

		if(subject == null)
			return "";
       if(subject instanceof PdfTextString)
    	 return ((PdfTextString)subject).getString();
       else		
          return ((PdfString)subject).getString();    
	}

	public void addFooterImage(String path, int position, boolean underlay, String pageRange)
			throws IOException, PdfException {

		Vector pageVector;
		Iterator i;

		if((pageVector = this.getPages(pageRange)) == null || pageVector.isEmpty()) {
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
		}
		for(i = pageVector.iterator(); i.hasNext(); ) {
			int currPage = ((Integer)i.next()).intValue();
			PdfFormContext pg = this.getPage(currPage);

			int measurement = pg.measurementUnit;
			pg.measurementUnit = measurementUnit;

			if(pg.pageHeaderHeight != 0)
				pg.addFooterImage(PdfImage.create(path), position, underlay);

			pg.measurementUnit = measurement;
		}
	}

	protected void setDocInfo()  {

		if(mode == 1) {
			Map infoMap = infoDict.getMap();

			if (! creationDateSet) {
				infoMap.put(new PdfName("CreationDate"), new PdfString(PdfDateUtil.currentPdfDate()));
			}		

			if(! this.closed)
				infoMap.put(new PdfName("ModDate"), new PdfString(PdfDateUtil.currentPdfDate()));

			infoMap.put(new PdfName("Producer"), new PdfString(PRODUCER));
		}
		else if(mode == 2) {
			 Map infoMap2 = infoDict.getMap();
			if(! this.closed)
				infoMap2.put(new PdfName("ModDate"), new PdfString(PdfDateUtil.currentPdfDate()));

			infoMap2.put(new PdfName("Producer"), new PdfString(PRODUCER));
		}
		infoDict.setObjectNumber(objectRun++);
	}

	protected void writeDigitalSignature() throws IOException, PdfException {

	}

	void markObjectOffset(int objNum) throws IOException {
		if(objNum < offset.length)
				offset[objNum] = bytesWritten;
		else {
			if (unknownObjOffset == null)
				unknownObjOffset = new ArrayList();

			while(objNum - offset.length >= unknownObjOffset.size())
				unknownObjOffset.add(new PdfLong (0L));

			unknownObjOffset.set(objNum - offset.length, new PdfLong(bytesWritten));
		}
	}

	public synchronized void addWatermarkImage(PdfImage image, int position, double angle
			, boolean underlay, String pageRange) throws IOException, PdfException {

		Vector pageVector;
		Iterator i;

		if((pageVector = this.getPages(pageRange)) == null || pageVector.isEmpty()) {
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		}
		for(i = pageVector.iterator(); i.hasNext(); ) {
			int currPage = ((Integer)i.next()).intValue();
			PdfFormContext pg = this.getPage(currPage);

			int measurement = pg.measurementUnit;
			pg.measurementUnit = measurementUnit;

			pg.addWatermarkImage(image, position, angle, underlay);

			pg.measurementUnit = measurement;
		}
	}

	public void drawSquare(double x, double y, double length, boolean isFill, boolean isStroke, String pageRange)
			throws IOException, PdfException {

		this.drawRect(x, y, length, length, isFill, isStroke, pageRange);
	}

	public void drawImage(String path, PdfRect rect, double rotation) throws IOException, PdfException {
		if(this.pageTree == null) {
			this.addInitialPage(this.getNewPdfPage());
		}
		this.drawImage(path, rect, rotation, Integer.toString(currentPage));
	}

	public synchronized void load(File inFile) throws IOException, PdfException {

		PdfReader input = PdfReader.fileReader(inFile);
		this.copyReaderContents(input);
		this.notifyLoaded();
	}

	public void drawLine(PdfPoint start, PdfPoint end, String pageRange)
			throws IOException, PdfException {
		this.drawLine(start.getX(), start.getY(), end.getX(), end.getY(), pageRange);
	}

	public synchronized void setPenJoinStyle(int joinStyle) {
		if(this.pen == null)
			this.pen = new PdfPen();
		this.pen.joinStyle = joinStyle;
	}

	protected PdfDict processDestination(PdfArray destArray) {
		HashMap dest = new HashMap();
		dest.put(new PdfName("Type"), new PdfName("Action"));
		dest.put(new PdfName(""), destArray);
		PdfObject o = (PdfObject)((ArrayList)(destArray).getList()).iterator().next();
		if(o instanceof PdfInteger)
			dest.put(new PdfName(""), new PdfName(""));
		else if(o instanceof PdfIndirectReference)
			dest.put(new PdfName(""), new PdfName(""));
		return new PdfDict(dest);
	}
    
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
                        ++pageNums[newPgs];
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
                                ++pageNums[newPgs2];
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
                        ++pageNums[newPgs];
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
                                ++pageNums[newPgs2];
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
                        ++pageNums[newPgs];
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
                                ++pageNums[newPgs2];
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
            node = (PdfBookmark) (bookmarkTree.current);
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

    /**
     * Verifies the password
     * @param password String the password to be verified
     * @throws java.io.IOException
     * @throws PdfException
     */
    protected void verifyPassword(String password)
            throws IOException, PdfException
    {
        if (password == null)
        {
            return;
        }
        if (reader.password == null)
        {
            reader.password = "";
        }
        try
        {
            PdfInteger key = (PdfInteger) reader.resolve(encryptDict.getValue(new PdfName("")));
            if (key.getInt() == 4)
            {
                PdfEncryption crypt = new PdfEncryption();
                crypt.verifyPasswordUsingAES128Bit(this, password);
                return;
            }
            PdfString oEntry = (PdfString) reader.resolve(encryptDict.getValue(new PdfName("")));
            byte[] oBytes = PdfString.toBytes(oEntry.getString());
            PdfString uEntryObject = (PdfString) reader.resolve(encryptDict.getValue(new PdfName("")));
            byte[] uBytes = PdfString.toBytes(uEntryObject.getString());
            PdfObject rEntry = reader.resolve(encryptDict.getValue(new PdfName("")));
            PdfInteger revision = (PdfInteger) reader.resolve(encryptDict.getValue(new PdfName("")));
            PdfObject lengthEntry = reader.resolve(encryptDict.getValue(new PdfName("")));
            if (lengthEntry == null)
            {
                lengthEntry = new PdfInteger(40);
            }
            byte[] oPlain = PdfString.toBytes(reader.password);
            byte[] uPlain = PdfString.toBytes(password);
            PdfEncryption encrypt = new PdfEncryption();
            if (rEntry instanceof PdfInteger)
            {
                encrypt.setupByUserPassword(oPlain, uPlain, oBytes, ((PdfInteger) rEntry).getInt(), (revision.getInt() == 3) ? true : false);
            }
            else if (rEntry instanceof PdfLong)
            {
                encrypt.setupByUserPassword(oPlain, uPlain, oBytes, ((PdfLong) rEntry).getInt(), (revision.getInt() == 3) ? true : false);
            }
            /* revision 3 compares only the first 16 bytes of the user key */
            if (!bytesMatch(uBytes, encrypt.userKey, (revision.getInt() == 3) ? 16 : 32))
            {
                if (rEntry instanceof PdfInteger)
                {
                    encrypt.
                            setupByOwnerPassword(oPlain, uPlain, uBytes, oBytes, ((PdfInteger) rEntry).getInt(), (revision.getInt() == 3) ? true : false);
                }
                else if (rEntry instanceof PdfLong)
                {
                    encrypt.
                            setupByOwnerPassword(oPlain, uPlain, uBytes, oBytes, ((PdfLong) rEntry).getInt(), (revision.getInt() == 3) ? true : false);
                }
                if (!Arrays.equals(uBytes, encrypt.userKey))
                {
                    throw new PdfException
                            (PdfMessages.getString(PdfSearchElement.decodeString("")));
                }
            }
            else
            {
                isOwner = false;
            }

            PdfString.toBytes(uEntryObject.getString());
            PdfString.toBytes(oEntry.getString());

            encrypt.setLevel((((PdfInteger) lengthEntry).getInt() > 40) ? 1 : 0);
            reader.encryption = encrypt;
        }
        catch (ClassCastException cce)
        {
            throw new PdfBadFileException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
        }
    }

    /**
     * Returns whether the PDF document is encrypted
     * @return boolean True if the PDF document is encrypted
     */
    public synchronized boolean isEncrypted()
    {
        return (encryptDict != null) ? true : false;
    }

    public void writeText(String text, PdfFont font, boolean wrap, String pageRange) throws PdfException, IOException
    {
        Vector vectorOfPages = getPages(pageRange);
        if ((vectorOfPages != null) && !vectorOfPages.isEmpty())
        {
            /* a font has to be given */
            if (font == null)
            {
                throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
            }
            /* collecting the page numbers of the range */
            int numPages = vectorOfPages.size();
            int[] arrayOfPages = new int[numPages];
            int i = 0;
            for (Iterator it = vectorOfPages.iterator(); it.hasNext();)
            {
                arrayOfPages[i++] = ((Integer) it.next()).intValue();
            }

            PdfPage page = null;
            int pageNumber = 1;
            PdfRect rect2 = null;
            double currentY = 0;
            double cursorPosY = 0;
            double cursorPosX = 0;
            double gap = 0;
            PdfPen pTemp = null;
            PdfBrush bTemp = null;
            for (int i1 = 0; i1 < numPages; i1++)
            {
                pageNumber = arrayOfPages[i1];
                page = pageTree.getPage(pageNumber);
                cursorPosY = page.cursorPosY;
                cursorPosX = page.cursorPosX;
                cursorPosY = PdfMeasurement.convertToMeasurementUnit(measurementUnit, cursorPosY);
                cursorPosX = PdfMeasurement.convertToMeasurementUnit(measurementUnit, cursorPosX);
                /* creating an instance of a text formatter */
                PdfTextFormatter pTextFormatter = (PdfTextFormatter) (page.getTextFormatter().clone());
                currentY = cursorPosY;
                gap = font.getHeight();
                while (currentY + PdfMeasurement.convertToMeasurementUnit(measurementUnit, gap)
                        >= PdfMeasurement.
                        convertToMeasurementUnit(measurementUnit, ((page.pageHeight) - (page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom))))
                {
                    for (int j = i1; j < numPages; j++)
                    {
                        arrayOfPages[j]++;
                    }
                    page = getNewPdfPage(page);
                    cursorPosY = page.cursorPosY;
                    cursorPosX = page.cursorPosX;
                    /* convert to the document's unit */
                    cursorPosY = PdfMeasurement.convertToMeasurementUnit(measurementUnit, cursorPosY);
                    cursorPosX = PdfMeasurement.convertToMeasurementUnit(measurementUnit, cursorPosX);
                    pageTree.insert(pageNumber + 1, page);
                    /* update the currentPage to point to the latest newly added page */
                    currentPage = pageNumber + 1;
                    pageNumber++;
                    currentY = cursorPosY;
                    pTextFormatter.setFirstLinePosition(cursorPosX);
                }
                rect2 = new PdfRect(0, cursorPosY, page.pageWidth, (page.pageHeight));
                rect2 = page.updatePageSettings(rect2, measurementUnit, false);
                /* In this method first line is positioned at the given X of the cursor in the current page */
                pTextFormatter.setFirstLinePosition(cursorPosX);
                /* setting required text formatting properties */
                pTextFormatter.setWrap(wrap);
                pTemp = page.pen;
                page.pen = pen != null ? (PdfPen) pen.clone() : new PdfPen();
                bTemp = page.brush;
                page.brush = brush != null ? (PdfBrush) brush.clone() : new PdfBrush();
                if (isAutoPaginate())
                {
                    String remainString = text;
                    boolean autoPaginate = true;
                    int pageCount = 1;
                    boolean firstPage = true;
                    /* loops until no content is left to be wrapped */
                    while (remainString != "")
                    {
                        /* draws the text first and moves the cursor */
                        page.moveCursor = true;
                        page.writeText(remainString, rect2, font, pTextFormatter, measurementUnit, autoPaginate);
                        page.moveCursor = false;
                        double wrapX = PdfMeasurement.convertToPdfUnit(measurementUnit, cursorPosX);
                        remainString = page.wrapText(remainString, rect2, wrapX, font, measurementUnit);
                        if (firstPage)
                        {
                            /* following pages use the whole page area */
                            rect2 = new PdfRect(0, 0, page.pageWidth, page.pageHeight);
                            rect2 = page.updatePageSettings(rect2, measurementUnit, false);
                        }
                        firstPage = false;
                        /* text that is left over goes to a new page */
                        if (remainString != "")
                        {
                            /* we have to add a new page and insert it next to the present page */
                            for (int j = i1; j < numPages; j++)
                            {
                                arrayOfPages[j]++;
                            }
                            pageCount++;
                            pageNumber++;
                            page = getNewPdfPage(page);
                            pageTree.insert(pageNumber, page);
                            currentPage = pageNumber;
                            /* cursor X of the new page in the document's unit */
                            cursorPosX = PdfMeasurement.convertToMeasurementUnit(measurementUnit, page.cursorPosX);
                            /* when the text is to be written in the new page first line is positioned at 0 */
                            pTextFormatter.setFirstLinePosition(0);
                        }
                    }
                }
                else
                {
                    /* When autoPaginate is false lets draw the text */
                    page.moveCursor = true;
                    page.writeText(text, rect2, font, pTextFormatter, measurementUnit, true);
                    page.moveCursor = false;
                }
                page.brush = bTemp;
                page.pen = pTemp;
            }
        }
        else
        {
            throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
        }
    }

    public void writeText(String text, PdfFont font, PdfRect rect, int alignment, double rotation, double firstLinePos, String pageRange, int positionOfRotation) throws IOException, PdfException
    {
        Vector vectorOfPages = getPages(pageRange);
        if ((vectorOfPages != null) && !vectorOfPages.isEmpty())
        {
            if (font == null)
            {
                throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
            }
            /* collecting the page numbers of the range */
            int numPages = vectorOfPages.size();
            int[] arrayOfPages = new int[numPages];
            int i = 0;
            for (Iterator it = vectorOfPages.iterator(); it.hasNext();)
            {
                arrayOfPages[i++] = ((Integer) it.next()).intValue();
            }

            PdfPage page = null;
            int pageNumber = 1;
            PdfPen pTemp = null;
            PdfBrush bTemp = null;
            double rectY = rect.y;
            for (int i1 = 0; i1 < numPages; i1++)
            {
                pageNumber = arrayOfPages[i1];
                page = pageTree.getPage(pageNumber);
                rect.y = rectY;
                if (rect.y + PdfMeasurement.convertToMeasurementUnit(measurementUnit, font.getHeight())
                        >= PdfMeasurement.
                        convertToMeasurementUnit(measurementUnit, ((page.pageHeight)) - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom)))
                {
                    /* the text does not fit, so a new page is required */
                    for (int j = i1; j < numPages; j++)
                    {
                        arrayOfPages[j]++;
                    }
                    page = getNewPdfPage(page);
                    rect.y = 0;
                    /* insert the newly added page */
                    pageTree.insert(pageNumber + 1, page);
                    /* update the currentPage to point to the latest newly added page */
                    currentPage = pageNumber + 1;
                    pageNumber++;
                }
                PdfRect rect2 = new PdfRect(rect.x, rect.y, rect.width, rect.height);
                rect2 = page.updatePageSettings(rect2, measurementUnit, true);
                /* creating an instance of a text formatter */
                PdfTextFormatter pTextFormatter = (PdfTextFormatter) (page.getTextFormatter().clone());
                /* In this method first line is positioned at the given firstLinePos */
                pTextFormatter.setFirstLinePosition(firstLinePos);
                pTextFormatter.setRotation(rotation);
                pTextFormatter.setAlignment(alignment);
                pTextFormatter.setRotationPosition(positionOfRotation);
                pTemp = page.pen;
                page.pen = pen != null ? (PdfPen) pen.clone() : new PdfPen();
                bTemp = page.brush;
                page.brush = brush != null ? (PdfBrush) brush.clone() : new PdfBrush();
                page.writeText(text, rect2, font, pTextFormatter, measurementUnit, true);
                page.brush = bTemp;
                page.pen = pTemp;
            }
        }
        else
        {
            throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
        }
    }

    public void drawImage(String pathOfPicture, PdfRect rect, String pageRange) throws IOException, PdfException
    {
        if ((pathOfPicture != null) && !pathOfPicture.equals(""))
        {
            PdfImage image = PdfImage.create(pathOfPicture);
            drawImage(image, rect.x, rect.y, rect.width, rect.height, pageRange, image.rotation, false);
        }
        else
        {
            throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
        }
    }

    public void drawRect(Rectangle rect) throws IOException, PdfException
    {
        if (pageTree == null)
        {
            addInitialPage(getNewPdfPage());
        }
        drawRect(rect, Integer.toString(currentPage));
    }

    public void writeText(String text, PdfFont font, int align, PdfPoint points, boolean wrap, String pageRange) throws IOException, PdfException
    {
        writeText(text, font, align, points.x, points.y, wrap, pageRange);
    }

    protected void readEncryptDict() throws IOException, PdfException
    {
        if (mode != 2)
        {
            return;
        }

        if (reader.encryptDictObject == null)
        {
            return;
        }

        encryptDict = (PdfDict) reader.resolve(reader.encryptDictObject);

        if (!(encryptDict instanceof PdfDict))
        {
            throw new PdfBadFileException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
        }

        //store the resolved dictionary back in the reader
        reader.encryptDictObject = encryptDict;

        this.encryptionEnabled = true;
    }

    public void writeText(String text, double posX, double posY, int horizontalAlign, String pageRange) throws PdfException, IOException
    {
        PdfPage p = null;
        int pageNumber = 1;
        PdfPen pTemp = null;
        PdfBrush bTemp = null;
        Vector vectorOfPages = getPages(pageRange);
        if ((vectorOfPages != null) && !vectorOfPages.isEmpty())
        {
            int numPages = vectorOfPages.size();
            int[] arrayOfPages = new int[numPages];
            int ii = 0;
            for (Iterator iterator = vectorOfPages.iterator(); iterator.hasNext();)
            {
                arrayOfPages[ii++] = ((Integer) iterator.next()).intValue();
            }
            for (int i = 0; i < numPages; i++)
            {
                pageNumber = arrayOfPages[i];
                if (pageTree != null)
                {
                    p = pageTree.getPage(pageNumber);
                }
                else
                {
                    throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
                }
                PdfFont font;
                if (defaultFont != null)
                {
                    font = defaultFont;
                }
                else
                {
                    defaultFont = PdfFont.create("", 10, 0);
                    font = defaultFont;
                }
                double currentY = posY;
                double gap = font.getHeight();
                if (currentY + PdfMeasurement.convertToMeasurementUnit(measurementUnit, gap)
                        >= PdfMeasurement.
                        convertToMeasurementUnit(measurementUnit, ((p.pageHeight) - (p.pageTopMargin + p.pageCropTop + p.pageHeaderHeight + p.pageBottomMargin + p.pageFooterHeight + p.pageCropBottom))))
                {
                    for (int j = i; j < numPages; j++)
                    {
                        arrayOfPages[j]++;
                    }
                    p = getNewPdfPage(p);
                    currentY = 0;
                    pageTree.insert(pageNumber + 1, p);
                    /* update the currentPage to point to the latest newly added page */
                    currentPage = pageNumber + 1;
                    pageNumber++;
                }
                PdfRect rect2 = new PdfRect(posX, currentY, p.pageWidth, (p.pageHeight));
                rect2 = p.updatePageSettings(rect2, measurementUnit, false);
                PdfTextFormatter pTextFormatter2 = (PdfTextFormatter) (p.getTextFormatter().clone());
                pTextFormatter2.setAlignment(horizontalAlign);
                pTemp = p.pen;
                p.pen = pen != null ? (PdfPen) pen.clone() : new PdfPen();
                bTemp = p.brush;
                p.brush = brush != null ? (PdfBrush) brush.clone() : new PdfBrush();
                if (isAutoPaginate())
                {
                    boolean autoPaginate = true;
                    int pageCount = 1;
                    boolean firstPage = true;
                    String tempContent = text;
                    /* loops until no content is left to be wrapped */
                    while (tempContent != "")
                    {
                        p.writeText(tempContent, rect2, font, pTextFormatter2, measurementUnit, autoPaginate);
                        tempContent = p.wrapText(tempContent, rect2, 0, font, measurementUnit);
                        if (firstPage)
                        {
                            /* following pages start at the top of the page area */
                            rect2 = new PdfRect(posX, 0, p.pageWidth, p.pageHeight);
                            rect2 = p.updatePageSettings(rect2, measurementUnit, false);
                        }
                        firstPage = false;
                        /* text that is left over goes to a new page */
                        if (tempContent != "")
                        {
                            for (int j = i; j < numPages; j++)
                            {
                                arrayOfPages[j]++;
                            }
                            pageCount++;
                            pageNumber++;
                            p = getNewPdfPage(p);
                            pageTree.insert(pageNumber, p);
                            currentPage = pageNumber;
                        }
                    }
                }
                else
                {
                    /* When autoPaginate is false lets draw the text */
                    p.writeText(text, rect2, font, pTextFormatter2, measurementUnit, true);
                }
                p.brush = bTemp;
                p.pen = pTemp;
            }
        }
        else
        {
            throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
        }
    }

    protected void processNamesTreeNode(PdfObject objNode, boolean kids) throws IOException, PdfException
    {
        if (objNode instanceof PdfArray)
        {
            ArrayList list = (ArrayList) ((PdfArray) objNode).getList();
            try
            {
                if (kids)
                {
                    //Kids
                    Iterator iterator = list.iterator();
                    while (iterator.hasNext())
                    {
                        PdfObject kid = (PdfObject) iterator.next();
                        PdfDict kidDict = (PdfDict) reader.resolve(kid);
                        PdfObject na = kidDict.getValue(new PdfName(""));
                        if (na != null)
                        {
                            processNamesTreeNode(reader.resolve(na), true);
                        }
                        na = kidDict.getValue(new PdfName(""));
                        if (na != null)
                        {
                            processNamesTreeNode(reader.resolve(na), false);
                        }
                    }
                }
                else
                {
                    //Names
                    Iterator iterator = list.iterator();
                    while (iterator.hasNext())
                    {
                        PdfObject obj = (PdfObject) iterator.next();
                        PdfObject desc = (PdfObject) iterator.next();
                        obj = reader.resolve(obj);
                        if ((obj != null) && (desc != null))
                        {
                            namedDestinations.put(obj, desc);
                        }
                    }
                }
            }
            catch (ClassCastException cce)
            {
                throw new PdfBadFileException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
            }
        }
        else
        {
            throw new PdfBadFileException(PdfMessages.getString(PdfSearchElement.decodeString("")));
        }
    }

    /*
     * Writes two lines of text, rotated, along the left edge and again along the right edge of the page.
     * The first font is shrunk until its line fits the page height.
     */
    private void writeSideText(PdfFormContext page, PdfFont titleFont, PdfFont subtitleFont) throws IOException, PdfException
    {
        String heading = "";
        String caption = "";
        int minSize = 3;
        PdfSearchElement.decodeString("");
        PdfCCITTDecodeFilter.decodeString("");
        int margin = 15;
        String title = "";
        String subtitle = "";
        int sizeGap = 5;
        titleFont.setSize(35);
        titleFont.setColor(Color.RED);
        subtitleFont.setSize(22);
        subtitleFont.setColor(Color.BLUE);
        int savedUnit = page.measurementUnit;
        page.setMeasurementUnit(this.measurementUnit);
        double usableWidth = page.pageWidth - page.pageCropLeft - page.pageCropRight;
        double usableHeight = page.pageHeight - page.pageCropTop - page.pageCropBottom;
        double titleWidth = titleFont.getWidth(title, 1);
        while (titleWidth > usableHeight)
        {
            titleFont.setSize(titleFont.getSize() - 2);
            titleWidth = titleFont.getWidth(title, 1);
        }
        double titleHeight = titleFont.getHeight();
        subtitleFont.setSize(Math.max(titleFont.getSize() - sizeGap, 3));
        double subtitleWidth = subtitleFont.getWidth(subtitle, 1);
        double subtitleHeight = subtitleFont.getHeight();
        PdfTextFormatter formatter = new PdfTextFormatter();
        double titleLeftX = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,
                -titleWidth / 2.0 + usableWidth / 8.0 + page.pageCropLeft);
        double topY = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,
                (usableHeight - titleHeight) / 2.0 + page.pageCropTop);
        PdfRect rect = new PdfRect(titleLeftX, topY,
                PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, titleWidth),
                PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, titleHeight));
        formatter.setRotation(90.0);
        page.writeText(title, rect, titleFont, formatter, this.measurementUnit, true);
        double subtitleLeftX = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,
                -subtitleWidth / 2.0 + usableWidth / 8.0 + titleHeight + page.pageCropLeft);
        PdfRect rect1 = new PdfRect(subtitleLeftX, topY,
                PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, subtitleWidth),
                PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, subtitleHeight));
        formatter.setRotation(90.0);
        page.writeText(subtitle, rect1, subtitleFont, formatter, this.measurementUnit, true);
        double titleRightX = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,
                page.pageWidth - page.pageCropRight - titleWidth / 2.0 - usableWidth / 8.0);
        PdfRect rect2 = new PdfRect(titleRightX, topY,
                PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, titleWidth),
                PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, titleHeight));
        formatter.setRotation(-90.0);
        page.writeText(title, rect2, titleFont, formatter, this.measurementUnit, true);
        double subtitleRightX = PdfMeasurement.convertToMeasurementUnit(this.measurementUnit,
                page.pageWidth - page.pageCropRight - subtitleWidth / 2.0 - usableWidth / 8.0 - titleHeight);
        PdfRect rect3 = new PdfRect(subtitleRightX, topY,
                PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, subtitleWidth),
                PdfMeasurement.convertToMeasurementUnit(this.measurementUnit, subtitleHeight));
        formatter.setRotation(-90.0);
        page.writeText(subtitle, rect3, subtitleFont, formatter, this.measurementUnit, true);
        page.measurementUnit = savedUnit;
    }

    // Extracts the pages of the range to a file whose name is built from the range;
    // the file name handler may change that name first.
    public void split(String pageRange) throws IOException, PdfException {
        StringBuffer fileName = new StringBuffer(pageRange + PdfSearchElement.decodeString(""));

        if (fileNameHandler != null)    {
            fileNameHandler.onNeedFileName((PdfDocument)this, fileName);
        }

        extractPagesTo(fileName.toString(), pageRange);
    }

    // Method for writing out whole PDF document.
    // Performs actual saving of document.
    private synchronized long writeDocument() throws IOException, PdfException
    {
        if(isWritten)
            return 0;

        if(mode == 2 && (reader.getOutFilePath() != null && !reader.getOutFilePath().trim().equals("")))
        {
            writer = PdfWriter.fileWriter(new File(reader.getOutFilePath()));
            writer.compress = !compressStreams;
            if(reader.encryptDict != null ) {
              if(encryptionEnabled)
              {
                  if(encrypto == null) {
                      writer.encryptDocument = true;
                      writer.encryptor = reader.encryption;
                  }
                  else {
                      writer.encryptDocument = true;
                      writer.encryptor = encrypto;
                  }
              }
              else {
                  writer.encryptDocument = false;
                  writer.encryptor = null;
              }
            }
            else
                if(encrypto != null)
                {
                    writer.encryptor = encrypto;
                    writer.encryptDocument = true;
                }

        }
        else {
            if(mode == 2 && reader.getOutputStream() != null)
            {
                writer = PdfWriter.streamWriter(reader.getOutputStream());
                writer.compress = !compressStreams;
                if(reader.encryptDict != null ) {
                    if(encryptionEnabled)
                    {
                        if(encrypto == null) {
                            writer.encryptDocument = true;
                            writer.encryptor = reader.encryption;
                        }
                        else {
                            writer.encryptDocument = true;
                            writer.encryptor = encrypto;
                        }
                    }
                    else {
                        writer.encryptDocument = false;
                        writer.encryptor = null;
                    }
                }
                else
                    if(encrypto != null)
                    {
                        writer.encryptor = encrypto;
                        writer.encryptDocument = true;
                    }

            }
            else
                if(mode == 2 && reader.getOutputStream() == null)
                    throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
            else {
                if(encryptionEnabled)
                {
                    writer.encryptor = encrypto;
                    writer.encryptDocument = true;
                }
            }
        }



        if(writeListener != null)
        {
            writer.document = this;
            writer.listener = writeListener;
            writer.accessMode = accessMode;
        }

        writtenObjs = new Hashtable();
        writer.writtenObjs = writtenObjs;

        if(mode == 1)
        {
            if(pageTree == null || pageTree.getPageCount() == 0)
            {
                PdfPage page = getNewPdfPage();
                addInitialPage(page);
            }
        }

        if(!PDFOne.isLicensed() || PDFOne.isEvaluationMode())
            markPagesWithColors();

        setObjects();

        offset = new long[objectRun];
        // This is a special case. The linked list of free objects starts with
        // object No. 0, whose offset is zero.
        offset[0] = 0;

        if(versionId > 4)
        {
            objStreamId = new Hashtable();
            objStreamPos = new Hashtable();
        }

        prepareForDigitalSigning();

        writeObjects();
        writeUnknownObjs();
        writeDigitalSignature();

        if(versionId > 4)
        {
            writer.encryptDocument = false;
            writer.compress = false;

            writeCrossReferenceStream(catalog.getObjectNumber());
        }
        else {
            writeCrossRefTable(catalog.getObjectNumber());
        }

        finalizeDigitalSigning();

        writer.dataOpStream.flush();
        if(writer != null && mode == 2)
        writer.dispose();

        if(openAfterSave)
        {
            File f = writer.getOutputFile();
            if (f != null)
            {
                String osName = System.getProperty(PdfSearchElement.decodeString(""));
                Runtime r = null;
                if (osName.equals(PdfCCITTDecodeFilter.decodeString("")) || osName.equals(PdfSearchElement.decodeString("")))
                {
                     r = Runtime.getRuntime();
                     r.exec(new String[]{PdfCCITTDecodeFilter.decodeString(""), PdfSearchElement.decodeString(""), PdfCCITTDecodeFilter.decodeString("") + f.getAbsolutePath()});
                }
                else  if (osName.startsWith(PdfSearchElement.decodeString("")))
                {
                     r = Runtime.getRuntime();
                     r.exec(new String[]
                     {PdfCCITTDecodeFilter.decodeString(""), PdfSearchElement.decodeString(""), PdfCCITTDecodeFilter.decodeString("") + f.getAbsolutePath()});
                }
             }
        }

        if(printAfterSave)
        {
             File f = writer.getOutputFile();
             if (f != null)
             {
                 String osName = System.getProperty(PdfSearchElement.decodeString(""));
                 Runtime r = null;
                 if (osName.equals(PdfCCITTDecodeFilter.decodeString("")) || osName.equals(PdfSearchElement.decodeString("")))
                 {
                      r = Runtime.getRuntime();
                      r.exec(PdfCCITTDecodeFilter.decodeString("") + f.getAbsolutePath());
                 }
                 else  if (osName.startsWith(PdfSearchElement.decodeString("")))
                 {
                      r = Runtime.getRuntime();
                      r.exec(PdfCCITTDecodeFilter.decodeString("") + f.getAbsolutePath());
                 }
           }
       }


         if(emailAfterSave)
         {
             boolean sendEmail = false;
             File f = writer.getOutputFile();
             String fileName = null;
             ByteArrayOutputStream baos = null;
             if (f != null)
             {
                 if (emailSettings ==null)
                 {
                     if (emailHandler !=null)
                     {
                         sendEmail = true;
                         emailSettings = this.getEmailSettings();
                         emailSettings.addAttachment(f.getAbsolutePath(), f.getName());
                     }
                 } else {
                     sendEmail = true;
                     emailSettings.addAttachment(f.getAbsolutePath(), f.getName());
                 }
             } else {
                 if (writer.inMemory)
                 {
                     // Get the File name from the reader if available.
                     // If not, then give a default name;
                     fileName = PdfSearchElement.decodeString("");
                     if (reader != null)
                     {
                         String inputFileName = reader.getInputFileName();
                         if (inputFileName != null)
                         {
                             int dotPosition = inputFileName.toLowerCase().lastIndexOf(PdfCCITTDecodeFilter.decodeString(""));
                             if (dotPosition != -1)
                             {
                                 fileName = (inputFileName.substring(0, dotPosition)) + (PdfSearchElement.decodeString(""));
                             } else
                                 fileName = inputFileName + PdfCCITTDecodeFilter.decodeString("");
                         }
                     }

                     baos = writer.memoryStream;
                     baos.flush();
                     byte[] barray=baos.toByteArray();
                     if (emailSettings ==null)
                     {
                         if (emailHandler !=null)
                         {
                             sendEmail = true;
                             emailSettings = this.getEmailSettings();
                             emailSettings.addAttachment(barray, PdfSearchElement.decodeString(""), fileName);
                         }
                     } else {
                         sendEmail = true;
                         emailSettings.addAttachment(barray, PdfCCITTDecodeFilter.decodeString(""), fileName);
                     }
                     }
                 }

             if (sendEmail)
             {
                 if(emailHandler != null)
                  {
                      // Call beforeEmail method of callback object.
                      emailHandler.beforeEmail((PdfDocument)this, emailSettings);

                      // Check if PdfEmailSettings instance properties are set properly.
                      // If not, throw a PdfEmailException.
                          if(emailSettings.getHost() == null || emailSettings.getHost().trim().equals("") || emailSettings.getPortNumber() == 0)
                          {
                              throw new PdfEmailException(PdfMessages.getString(PdfSearchElement.decodeString("")));
                          }
                      // Send the email
                      boolean emailSentOK = false;
                      try {
                          emailSettings.send();
                          emailSentOK = true;
                      } catch(PdfEmailException e) {
                          emailHandler.onEmailError((PdfDocument)this, emailSettings, e);
                      }

                      // Call afterEmail method of callback object.
                      emailHandler.afterEmail((PdfDocument)this, emailSettings, emailSentOK);
                  }
                 else
                  {
                     emailSettings.send();
                  }
             }
         }
           // close all the modified bookmark documents
         // and reload bookmarks
         if(modifiedBookmarkDocs != null)
         {
              for(int cnt=0,size=modifiedBookmarkDocs.size();cnt<size;cnt++)
              {
                  PdfDocument doc = (PdfDocument) modifiedBookmarkDocs.get(cnt);
                  if(doc.reader != null)
                  doc.loadBookmarks();
              }
              modifiedBookmarkDocs.clear();
              modifiedBookmarkDocs = null;
         }

         if(docsToDispose != null)
         {
             for(int cnt=0,size=docsToDispose.size();cnt<size;cnt++)
            {
              PdfDocument doc = (PdfDocument) docsToDispose.get(cnt);
                  if(doc != null)
                   {
                       doc.close();
                       doc = null;
                   }
                }
              docsToDispose.clear();
              docsToDispose = null;
         }
        long bytesWrittenInOperation = this.bytesWritten;
        reset2();
        this.modified = false;
        additionalActionsDone = false;

        // Return the total number of bytes written during the writing procedure
        return bytesWrittenInOperation;

    }

    public void drawImage(PdfImage img, double x, double y, double width, double height,
                          double rotation,
                          boolean preserveAspectRatio,
                          String pageRange) throws IOException,
            PdfException
    {
        int alignment = 34;
        drawImage(img, x, y, width, height, rotation, preserveAspectRatio, pageRange, alignment);
    }

    /**
     * An internal method to load the info dictionary.
     * Only done when mode is 2. The object referenced by the reader's info
     * dictionary reference is read and set as infoDict, and each value of
     * that dictionary is replaced by its resolved object.
     * A dictionary of the wrong type is ignored.
     */
    protected void readInfoDict() throws IOException, PdfException
    {
        if(mode != 2)
            return;
        try {
        infoDict = (PdfDict) (reader.resolveObject(reader.infoDictRef));
        if(infoDict!=null)
        {
            for (PdfName key : (Set<PdfName>) infoDict.entries.keySet())
            {
                PdfObject temp = reader.resolveObject(infoDict.getValue(key));
                infoDict.entries.put(key, temp);
            }
        }
        } catch(ClassCastException ce)
        {
        }
    }

    /** Method to write text inside a rectangle on multiple pages of the document.
    * A new page is inserted after a page that has no room left for a line of the font;
    * with auto pagination, text that does not fit continues on new pages.
    *@param str            text to be written on PDF
    *@param f              font
    *@param rectangle      rectangle describing the wrapping boundary
    *@param pageRange      focussed pages
    *@exception IOException If I/O error occurs
    *@exception PdfException on proper PDF errors
    */
    public void writeText(String str, PdfFont f,
                    PdfRect rectangle, String pageRange)
                    throws PdfException, IOException    {
        Vector v;
        if((v = getPages(pageRange)) == null || v.isEmpty())
            throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));

        if(f == null)
            throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));

        int[] pageArray = new int[v.size()];
        int index = 0;
        for(Iterator it = v.iterator(); it.hasNext(); )
            pageArray[index++] = ((Integer)it.next()).intValue();
        int count = pageArray.length;

        // each page starts from the original y position of the rectangle
        double lastRectYPosition = rectangle.y;

        for(int i = 0; i < count; i++)
        {
            int index1 = pageArray[i];
            PdfPage currentPage = pageTree.getPage(index1);

            PdfPen lastPenSettingForPage = null;
            PdfBrush lastBrushSettingForPage = null;

            rectangle.y = lastRectYPosition;

            if(rectangle.y + PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                    f.getHeight()) >= PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                        currentPage.pageHeight -
                       (currentPage.pageTopMargin +
                        currentPage.pageCropTop +
                        currentPage.pageHeaderHeight +
                        currentPage.pageBottomMargin +
                        currentPage.pageFooterHeight +
                        currentPage.pageCropBottom)))
            {
                for(int j = i; j < count; j++)
                {
                    pageArray[j] = pageArray[j] + 1;
                }

                PdfPage newPage = getNewPdfPage(currentPage);
                rectangle.y = 0.0;
                pageTree.insert(index1 + 1, newPage);

                currentPage = newPage;
                this.currentPage = ++index1;
            }

            PdfRect clonedRectangle = new PdfRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
            clonedRectangle = currentPage.updatePageSettings(clonedRectangle, measurementUnit, true);
            PdfTextFormatter textFormatter = (PdfTextFormatter) currentPage.getTextFormatter().clone();
            lastPenSettingForPage = currentPage.pen;
            currentPage.pen = (pen!=null)?(PdfPen)pen.clone():new PdfPen();
            lastBrushSettingForPage = currentPage.brush;
            currentPage.brush = (brush!=null)?(PdfBrush)brush.clone():new PdfBrush();
            if(isAutoPaginate())
            {
                String toWrite = str;

                boolean firstRun = true;
                int count1 = 1;
                while(toWrite != "")
                {
                    currentPage.writeText(toWrite, clonedRectangle, f, textFormatter,
                                      measurementUnit, true);
                    toWrite = currentPage.wrapText(toWrite, clonedRectangle,
                                                textFormatter.getFirstLinePosition(),
                                                f, measurementUnit);
                    if(firstRun)
                    {
                        textFormatter.setFirstLinePosition(0.0);
                        firstRun = false;
                    }

                    if(toWrite != "")
                    {
                        for(int j = i; j < count; j++)
                        {
                                                   pageArray[j] = pageArray[j] + 1;
                        }
                        int count2 = index1 - 1 + count1++;

                        PdfPage newPage = getNewPdfPage(currentPage);

                        pageTree.insert(count2 + 1, newPage);
                        currentPage = newPage;
                        this.currentPage = ++count2;
                    }
                }
            } else  {
                currentPage.writeText(str, clonedRectangle, f, textFormatter,
                               measurementUnit, true);
            }
            currentPage.brush = lastBrushSettingForPage;
            currentPage.pen = lastPenSettingForPage;
        }

    }

    /**
     * Sets the producer of the PDF document.
     * @param producer A String object which is set as Producer name.
     */
    public void setProducer(String producer) {
        documentTitle = new String(producer);
    }

    /**
     * Writes text on the current page, adding a first page if the document has none.
     *@param str string which is to be written into the page
     *@param x x-cordinate - position in current units
     *@param y y-cordinate - position in current units
     *@param alignment alignment of the text
     *@exception IOException If I/O error occurs
     *@exception PdfException on proper PDF errors
     */
    public void writeText(String str, double x, double y,
                    int alignment)
                    throws PdfException, IOException    {

        if(pageTree==null)
        {
            PdfPage page = getNewPdfPage();
            addInitialPage(page);
        }
    writeText(str, x, y, alignment, Integer.toString(currentPage));
    }

    public void drawImage(String path, PdfRect rect, double rotation, String pageRange)
               throws IOException, PdfException {
        // check path for null or blank
        if(path == null || path.equals(""))
            throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));

        PdfImage image = PdfImage.create(path);

        drawImage(image, rect.x, rect.y, rect.width, rect.height, pageRange, rotation, false);
    }

    /**
    Reads the content streams of a page dictionary when mode is 2. The entry is resolved;
    for an array each of its objects is resolved, and for a single stream the stream itself
    is used. An indirect reference to each stream object is added to the returned list.
    Returns null if the entry is missing or null.
    @exception PdfException if an error occurs that proper PDF does not support.
    */
    protected ArrayList readPageStream( PdfFormContext form) throws IOException, PdfException {

            if( (pageTree != null) && (mode == 2))
            {
                ArrayList streamList = null;
                PdfObject obj, refObj;

                obj = form.dict.getValue( new PdfName("") );
                refObj = reader.resolveObject(obj);
                try
                {
                    if ((refObj == null) || (refObj instanceof PdfNull)) {
                        return streamList;
                    } else {
                        streamList = new ArrayList();
                        if ( refObj instanceof PdfArray)
                        {
                            PdfArray indirectRefList = (PdfArray) refObj;
                            Iterator it = ((ArrayList) indirectRefList.getList()).iterator();

                            // this vector is a list of indirect references
                            while (it.hasNext())
                            {
                                refObj = (PdfObject)it.next();
                                PdfObject streamObj = reader.resolveObject(refObj);
                                PdfIndirectReference ind = new PdfIndirectReference(streamObj.objNumber, 0);
                                ind.originalObjNo = streamObj.objNumber;
                                streamList.add(ind);
                            }
                        }
                        else
                            if ( refObj instanceof PdfStream)
                            {
                                PdfObject streamObj = refObj;
                                PdfIndirectReference ind = new PdfIndirectReference(streamObj.objNumber, 0);
                                ind.originalObjNo = streamObj.objNumber;
                                streamList.add(ind);
                            }
                            else throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
                    }
                }catch(ClassCastException e)
                {
                    throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
                }
                return streamList;
            }
            return null;
    }


    public void writeText(String str, PdfRect rectangle, int alignment,
                          double rotation,
                          double firstLinePosition
                          ) throws IOException, PdfException
    {
        if(pageTree == null) {
            PdfPage page = getNewPdfPage();
            addInitialPage(page);
        }

        writeText(str, rectangle, alignment, rotation, firstLinePosition,
                  Integer.toString(currentPage));
    }

    /*************************************************************************
    *
    * The PDF's cross-reference table is a table containing relative byte
    * locations of all indirect objects in the file
    *
    *  Write out the cross-reference table with the trailer for the given
    *  root object number
    *
    *************************************************************************/
    protected void writeCrossRefTable(int rootObjNo) throws IOException
    {
        //First append to offset array the unknown type objects' offsets
        if(unknownObjOffset != null)
        {
            long[] temp = new long[objectRun];
            System.arraycopy(offset, 0, temp, 0, offset.length);

            int offsetLength = offset.length;
            PdfLong longObj;
            //Indexing is (offsetLength + index) becoz we are appending all aditional
            //objects which have unknown offset value to the end of offset array.
            for(int i=0,size=unknownObjOffset.size();i < size;i++)
            {
                longObj = (PdfLong)unknownObjOffset.get(i);
                temp[offsetLength + i] = longObj.getLong();
            }
            offset = temp;
        }

        crossRefTable = new XrefTable(offset);

        // Write out the trailer dictionary
        setTrailerDict(rootObjNo);

        bytesWritten += writer.writeTable(crossRefTable,  bytesWritten, mode==2) ;

    }

    public void drawImage(PdfImage img,
                          double x, double y,
                          boolean scaleToFit,  boolean stretch) throws IOException, PdfException{

        if(pageTree == null)
        {
            PdfPage page = getNewPdfPage();
            addInitialPage(page);
        }

        double width = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                                                               img.width);
        double height = PdfMeasurement.convertToMeasurementUnit(measurementUnit,
                                                                img.height);
        drawImage(img, x, y, width, height, Integer.toString(currentPage) ,0.0, scaleToFit, stretch);
    }


    /** Inserts pages from another PDF document into the pdfdocument
        *@param path pdf document name to be merged.
        *@param pageRange specific pages to be merged.
        *@param insertAfterPage page after which the pages are inserted.
        *@exception IOException If I/O error occurs.
        *@exception PdfException on PDF specific errors.
        */
    public synchronized void insertPagesFrom(String path,
                                             String pageRange, int insertAfterPage) throws IOException, PdfException
    {

        PdfDocument tempDoc = new PdfDocument();
        tempDoc.load(path);
        this.addDocumentToDispose(tempDoc);
        insertPagesFrom(tempDoc, pageRange, insertAfterPage);
    }

    /**
     * Sets crop box rectangle of the pages.
     */
    public void setCropBox(PdfRect rect, int unit, String pageRange) throws PdfException, IOException {

        if( rect == null) throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));

        Vector v;
        if((v = getPages(pageRange)) == null || v.isEmpty())
            throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));

        Iterator it = v.iterator();
        while(it.hasNext())
        {
            int i = ((Integer)it.next()).intValue();
            PdfPage page = getPage(i);
            page.setCropBox(rect, unit);
        }

    }

    /**
     * Sets the indirect object reference for additional actions dictionary
     */
    protected void setAddnAction() {
        addnDict.setObjectNumber(objectRun++);
    }
}

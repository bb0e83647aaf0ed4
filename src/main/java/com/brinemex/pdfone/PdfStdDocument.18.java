package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

class PdfStdDocument implements Usable, Serializable
{
    private String additionalInfo;
    private String context;
    private String reason;

    protected PdfPen pen;
    protected PdfBrush brush;
    private boolean isLoaded;
    protected boolean isWritten;
    private boolean modified;
    private boolean additionalActionsDone;

    private boolean[] flags;

    protected int versionId;
    boolean compressStreams;
    protected boolean encryptDocument;
    protected long bytesWritten;
    protected XrefTable crossRefTable;

    protected int measurementUnit;

    private PdfNeedFileNameHandler fileNameHandler;
    private PdfEmailHandler emailHandler;

    private static final String PRODUCER = "";
    private String documentTitle;
    private String documentSubject;
    protected PdfDict infoDict;

    private PdfObjectWriteListener writeListener;
    private int accessMode;

    protected PdfReader reader;
    protected int objectRun; // marks from where the new objects are being added

    protected int currentPage;
    private int pageCount;

    protected long[] offset;
    protected ArrayList unknownObjOffset;
    protected Hashtable objStreamId;
    protected Hashtable objStreamPos;

    protected Hashtable writtenObjs;

    protected PageTree pageTree;
    protected int mode;

    private boolean encryptionEnabled;
    protected PdfEncryption encrypto;
    private PdfEmailSettings emailSettings;
    private boolean printAfterSave;
    private boolean emailAfterSave;
    private boolean openAfterSave;
    protected AcroFormObject catalog;
    protected PdfWriter writer;
    protected PdfDict addnDict;

    protected ArrayList modifiedBookmarkDocs;
    protected ArrayList docsToDispose;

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
                      writer.encryptor = reader.fileEncryptor;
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
                            writer.encryptor = reader.fileEncryptor;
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

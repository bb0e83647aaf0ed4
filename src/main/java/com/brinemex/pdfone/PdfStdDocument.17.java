package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

class PdfStdDocument implements Usable, Serializable
{
    protected int mode;
    protected PdfFont defaultFont;
    protected int currentPage;
    protected PdfBrush brush;
    /* The encryption dictionary for this PDF file */
    protected PdfDict encryptDict;
    private String fileName;
    private PdfFormFieldRenameHandler formFieldRenameHandler;
    protected PdfReader reader;
    private boolean encryptionEnabled;
    protected int measurementUnit;
    private String filePath;
    /* List of Named destinations */
    protected Hashtable namedDestinations;
    protected PageTree pageTree;
    private boolean pdfPageLabelsMode;
    protected boolean isOwner;
    protected PdfPen pen;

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
    private void writeSideText(PageCanvas page, PdfFont titleFont, PdfFont subtitleFont) throws IOException, PdfException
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

}

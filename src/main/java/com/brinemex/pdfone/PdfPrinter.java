package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;
import com.levigo.jbig2.decoder.huffman.HuffmanTable;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Destination;
import javax.print.attribute.standard.Finishings;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;

/**
 * This class prints PDF documents loaded into a {@code PdfDocument}.
 * <P>
 * A printer can be created with new PdfPrinter(PdfDocumentObject) or with
 * PdfPrinter() followed by one of the {@code loadDocument()} methods.
 * </P>
 * <P>
 * In order to print on a specific printer, pass its name to
 * setSelectedPrinterName().
 * </P>
 * <P>
 * The number of print copies can be changed by calling setCopies().
 * </P>
 * <P>
 * For displaying native print dialog, call showNativePrintDialog().
 * </P>
 * <P>
 * For displaying cross-platform print dialog, call
 * showCrossPlatformPrintDialog().
 * </P>
 */
public class PdfPrinter implements Serializable, Printable {

    private static final long serialVersionUID = 1L;
    PdfPageRenderer currentLayout = null;
    double pageScale = 1;
    double offsetX = 0;
    double offsetY = 0;
    PrintSettings settings;
    PrinterJob printerJob;
    PdfDocument document;
    // Page numbers selected for the current print job
    Vector pages = null;
    // Cached attribute category class checked before printing to a file
    static Class attributeCategoryClass;
    
    // Printer objects:
    private MediaTray printMediaTray = MediaTray.MAIN;
    private Chromaticity printChromaticity = Chromaticity.COLOR;
    private Sides printSides = Sides.ONE_SIDED;
    private SheetCollate printSheetCollate = SheetCollate.UNCOLLATED;
    private Finishings printFinishings = Finishings.NONE;

    
    /**
     * Measurement unit: points.
     */
    public static final int MU_POINTS = 1;
    /**
     * Measurement unit: inches.
     */
    public static final int MU_INCHES = 3;
    /**
     * Measurement unit: millimetres.
     */
    public static final int MU_MM = 4;

    //Page scale
    /**
     * No scaling is applied.
     */
    public static final int SCALE_NONE = 0;
    /**
     * Scales the page to fit to the printer margins.
     */
    public static final int SCALE_FIT_TO_PRINTER_MARGINS = 1;
    /**
     * Reduce to Printer margins.
     */
    public static final int SCALE_REDUCE_TO_PRINTER_MARGINS = 2;
    /**
     * Indicates printing of all pages in the page range.
     */
    public static final int SUBSET_NONE = 0;
    /**
     * Indicates printing of even pages only.
     */
    public static final int SUBSET_EVEN_ONLY = 1;
    /**
     * Indicates printing of odd pages only.
     */
    public static final int SUBSET_ODD_ONLY = 2;
    /**
     * Portrait view of paper (upright)
     */
    public static final int Orientation_PORTRAIT = 1;
    /**
     * Landscape view of paper (wide)
     */
    public static final int Orientation_LANDSCAPE = 2;

    private PrinterPasswordHandler passwordHandler;


    private DocumentChangeListener documentChangeHandler;

    private PdfPrintHandler pdfPrintHandler;

    private PdfPrintPageHandler printPageHandler;

    private PdfRenderErrorHandler renderErrorHandler;
    
    private boolean documentOwned;

    private PrintSetupDialog printDialog;

	protected String internalPassword;
    
    /**
     * Constructor for empty PdfPrinter object. {@code loadDocument()} has to be
     * used later to load a PDF document.
     */
    public PdfPrinter() {
        passwordHandler = new PrinterPasswordHandler(this);
        documentChangeHandler = new DocumentChangeListener(this);
        settings = new PrintSettings();
        settings.setPrintJobName(HuffmanTable.g(""));

        if (PrinterJob.lookupPrintServices() != null
                && PrinterJob.lookupPrintServices().length > 0) {
            printerJob = PrinterJob.getPrinterJob();
            PrintService selectedService = printerJob.getPrintService();
            if (selectedService != null) {
                settings.setSelectedPrinterName(selectedService.getName());
            }
        }
    }

    /**
     * Constructor for PdfPrinter object with {@code PdfDocument} object.
     * 
     * @param pdfDocument
     *            {@code PdfDocument} object
     * @throws PdfException
     *             Thrown if print services cannot be looked up or there is no printer
     */
    public PdfPrinter(PdfDocument pdfDocument) throws PdfException {
        if (PrinterJob.lookupPrintServices() == null
                || PrinterJob.lookupPrintServices().length == 0) {
            throw new PdfException(PdfMessages.getString(HuffmanTable.g("")));
        }
        passwordHandler = new PrinterPasswordHandler(this);
        documentChangeHandler = new DocumentChangeListener(this);

        printerJob = PrinterJob.getPrinterJob();
        settings = new PrintSettings();
        settings.setSelectedPrinterName(printerJob.getPrintService().getName());
        documentOwned = false;

        applyDocument(pdfDocument);
    }

    /**
     * Releases the render resources of the document and closes it if it was
     * loaded by this printer.
     * 
     * @throws IOException Error while closing document
     * @throws PdfException Error while closing document
     */
    public synchronized void closeDocument() throws IOException, PdfException {
        if (document != null) {
                document.disposeRenderResources();
                if (documentOwned) {
                    document.close();
                }
        }
    }

    /**
     * Loads a PDF document from a byte array.
     * 
     * @param byteArray
     *            contents of the document
     * @param password
     *            password for the document.
     * @throws IOException
     *             Exception I/O
     * @throws PdfException
     *             Exception in PdfOne Api
     */
    public synchronized void loadDocument(byte[] byteArray, String password)
            throws IOException, PdfException {
        documentOwned = true;
        this.internalPassword = (password == null) ? "" : password; //$NON-NLS-1$
        PdfDocument newDoc = new PdfDocument();
        newDoc.setOnPasswordHandler(passwordHandler);
        newDoc.load(byteArray);
        applyDocument(newDoc);
    }

    /**
     * Loads a PDF document from a file.
     * 
     * @param inFile
     *            input file
     * @param password
     *            password for the document.
     * @throws IOException
     * 				Exception Thrown in case of IOException
     * @throws PdfException
     * 				Exception in PdfOne Api
     */
    public synchronized void loadDocument(File inFile, String password)
            throws IOException, PdfException {
        documentOwned = true;
        this.internalPassword = (password == null) ? "" : password; //$NON-NLS-1$
        PdfDocument newDoc = new PdfDocument();
        newDoc.setOnPasswordHandler(passwordHandler);
        newDoc.load(inFile);
        applyDocument(newDoc);
    }

    /**
     * Loads a PDF document from a file path.
     * 
     * @param inFilePath
     *            input file path
     * @param password
     *            password for the document.
     * @throws IOException
     * 				Exception Thrown in case of IOException
     * @throws PdfException
     * 				Exception in PdfOne Api
     */
    public synchronized void loadDocument(String inFilePath, String password)
            throws IOException, PdfException {
        documentOwned = true;
        this.internalPassword = (password == null) ? "" : password; //$NON-NLS-1$
        PdfDocument newDoc = new PdfDocument();
        newDoc.setOnPasswordHandler(passwordHandler);
        newDoc.load(inFilePath);
        applyDocument(newDoc);
    }

    /**
     * Loads a PDF document from a byte array.
     * 
     * @param byteArray
     *            contents of the document
     * @throws IOException
     *             Exception I/O
     * @throws PdfException
     *             Exception in PdfOne Api
     */
    public synchronized void loadDocument(byte[] byteArray)
            throws IOException, PdfException {
        documentOwned = true;
        this.internalPassword = ""; //$NON-NLS-1$
        PdfDocument newDoc = new PdfDocument();
        newDoc.setOnPasswordHandler(passwordHandler);
        newDoc.load(byteArray);
        applyDocument(newDoc);
    }

    /**
     * @param inFile
     * @throws IOException
     * @throws PdfException
     */
    public synchronized void loadDocument(FileInputStream inFile)
            throws IOException, PdfException {
        documentOwned = true;
        this.internalPassword = ""; //$NON-NLS-1$
        PdfDocument newDoc = new PdfDocument();
        newDoc.setOnPasswordHandler(passwordHandler);
        newDoc.load(inFile);
        applyDocument(newDoc);
    }

    /**
     * @param inFile
     * @param password
     * @throws IOException
     * @throws PdfException
     */
    public synchronized void loadDocument(FileInputStream inFile, String password)
            throws IOException, PdfException {
        documentOwned = true;
        this.internalPassword = (password == null) ? "" : password; //$NON-NLS-1$
        PdfDocument newDoc = new PdfDocument();
        newDoc.setOnPasswordHandler(passwordHandler);
        newDoc.load(inFile);
        applyDocument(newDoc);
    }

    /**
     * @param inFile
     * @throws IOException
     * @throws PdfException
     */
    synchronized public void loadDocument(File inFile) throws IOException, PdfException {
        documentOwned = true;
        this.internalPassword = ""; //$NON-NLS-1$
        PdfDocument newDoc = new PdfDocument();
        newDoc.setOnPasswordHandler(passwordHandler);
        newDoc.load(inFile);
        applyDocument(newDoc);
    }

    /**
     * @param inFilePath
     * @throws IOException
     * @throws PdfException
     */
    synchronized public void loadDocument(String inFilePath) throws IOException, PdfException {
        documentOwned = true;
        this.internalPassword = ""; //$NON-NLS-1$
        PdfDocument newDoc = new PdfDocument();
        newDoc.setOnPasswordHandler(passwordHandler);
        newDoc.load(inFilePath);
        applyDocument(newDoc);
    }

    /**
     * Shows the modal print setup dialog.
     *
     */
    public void showPrintDialog() throws PdfException {
        this.showPrintDialog((Frame) null, true);
    }

    /**
     * Shows the print setup dialog for the loaded document.
     * 
     * @param owner
     * @param modal
     * @throws PdfException
     */
    public void showPrintDialog(Frame owner, boolean modal) throws PdfException {
        if (document == null) {
            throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
        } else if (!document.isLoaded()) {
            throw new PdfException(PdfMessages.getString(HuffmanTable.g("")));
        }
        settings.setDocPageCount(document.getPageCount());
        if (printDialog == null) {
            printDialog = new PrintSetupDialog(owner, modal, this);
        } else {
            printDialog.initializeComponentsValues();
            printDialog.setVisible(true);
        }
    }

    /**
     * Shows the print setup dialog for the loaded document.
     * 
     * @param owner
     * @param modal
     * @throws PdfException
     */
    public void showPrintDialog(Dialog owner, boolean modal) throws PdfException {
        if (document == null) {
            throw new PdfException(PdfMessages.getString(HuffmanTable.g("")));
        } else if (!document.isLoaded()) {
            throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
        }
        settings.setDocPageCount(document.getPageCount());
        if (printDialog == null) {
            printDialog = new PrintSetupDialog(owner, modal, this);
        } else {
            printDialog.initializeComponentsValues();
            printDialog.setVisible(true);
        }
    }

    void applyPaperSize(int paperSize) throws PdfException {

        if (paperSize == 8) {
            if (settings.getCustomPaperWidth() <= 0
                    || settings.getCustomPaperHeight() <= 0) {
                /*
                 * Error getting user defined custom page size. Possibly due to
                 * error in custom page size specified by user in
                 * Page.setCustomPageSize method
                 */
                throw new PdfException(
                        PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
            } else {
                settings.setPaperWidth(settings.getCustomPaperWidth());
                settings.setPaperHeight(settings.getCustomPaperHeight());
            }
        } else {
            settings.setPaperWidth(getPaperWidth(paperSize));
            settings.setPaperHeight(getPaperHeight(paperSize));
        }
    }

    double getPaperWidth(int paperSize) {
        double pageWidth = settings.defaultPaperWidth;
        switch (paperSize) {
        case 0:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.5);
            break;
        case 1:
            pageWidth = 841.8888;
            break;
        case 2:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.27);
            break;
        case 3:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 5.83);
            break;
        case 4:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.5);
            break;
        case 5:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.66);
            break;
        case 6:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.02);
            break;
        case 7:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.5);
            break;
        case 9:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 16.5354);
            break;
        case 10:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 12.6771);
            break;
        case 11:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_MM, 322);
            break;
        case 12:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_MM, 420);
            break;
        case 13:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_MM, 297);
            break;
        case 14:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_MM, 236);
            break;
        case 15:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_MM, 210);
            break;
        case 16:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_MM, 297);
            break;
        case 17:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.2677);
            break;
        case 18:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_MM, 210);
            break;
        case 19:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_MM, 174);
            break;
        case 20:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_MM, 210);
            break;
        case 21:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_MM, 148);
            break;
        case 22:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_MM, 105);
            break;
        case 23:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_MM, 148);
            break;
        case 24:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_MM, 227);
            break;
        case 25:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.8425);
            break;
        case 26:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.8425);
            break;
        case 27:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_MM, 364);
            break;
        case 28:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 6.9291);
            break;
        case 29:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 6.9291);
            break;
        case 30:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_MM, 201);
            break;
        case 31:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_MM, 257);
            break;
        case 32:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_MM, 182);
            break;
        case 33:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 6.9291);
            break;
        case 34:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_MM, 128);
            break;
        case 35:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_MM, 182);
            break;
        case 36:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_MM, 305);
            break;
        case 37:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 12.7559);
            break;
        case 38:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.0157);
            break;
        case 40:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 4.4881);
            break;
        case 41:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 4.4881);
            break;
        case 42:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 17);
            break;
        case 43:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 22);
            break;
        case 44:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 34);
            break;
        case 45:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 7.25);
            break;
        case 46:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.5);
            break;
        case 47:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.5);
            break;
        case 48:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.5);
            break;
        case 49:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_MM, 220);
            break;
        case 50:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.8425);
            break;
        case 51:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 4.3307);
            break;
        case 52:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 17);
            break;
        case 53:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.275);
            break;
        case 54:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.275);
            break;
        case 55:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.275);
            break;
        case 56:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.5);
            break;
        case 57:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 11);
            break;
        case 58:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.5);
            break;
        case 59:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.275);
            break;
        case 60:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 3.875);
            break;
        case 61:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.5);
            break;
        case 62:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 4.125);
            break;
        case 63:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 4.5);
            break;
        case 64:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 4.75);
            break;
        case 65:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 5);
            break;
        case 66:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 3.875);
            break;
        case 67:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 3.625);
            break;
        case 68:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.4645);
            break;
        case 69:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 5.5);
            break;
        case 70:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 11);
            break;
        case 71:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 11.69);
            break;
        case 72:
            pageWidth = PdfMeasurement.convertToPdfUnit(MU_INCHES, 14.875);
            break;
        default:
            break;

        }
        return pageWidth;
    }

    double getPaperHeight(int paperSize) {
        double pageHeight = settings.defaultPaperHeight;
        switch (paperSize) {
        case 0:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 11);
            break;
        case 1:
            pageHeight = 1190.5488;
            break;
        case 2:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 11.69);
            break;
        case 3:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.27);
            break;
        case 4:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 4.12);
            break;
        case 5:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 4.33);
            break;
        case 6:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 6.38);
            break;
        case 7:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 14);
            break;
        case 9:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 23.3858);
            break;
        case 10:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 17.5196);
            break;
        case 11:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_MM, 445);
            break;
        case 12:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_MM, 297);
            break;
        case 13:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_MM, 420);
            break;
        case 14:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_MM, 322);
            break;
        case 15:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_MM, 330);
            break;
        case 16:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_MM, 210);
            break;
        case 17:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 11.6929);
            break;
        case 18:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_MM, 297);
            break;
        case 19:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_MM, 235);
            break;
        case 20:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_MM, 148);
            break;
        case 21:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_MM, 210);
            break;
        case 22:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_MM, 148);
            break;
        case 23:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_MM, 105);
            break;
        case 24:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_MM, 356);
            break;
        case 25:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 13.8976);
            break;
        case 26:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 13.8976);
            break;
        case 27:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_MM, 257);
            break;
        case 28:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.8425);
            break;
        case 29:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.8425);
            break;
        case 30:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_MM, 276);
            break;
        case 31:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_MM, 182);
            break;
        case 32:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_MM, 257);
            break;
        case 33:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 4.9212);
            break;
        case 34:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_MM, 182);
            break;
        case 35:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_MM, 128);
            break;
        case 36:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_MM, 487);
            break;
        case 37:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 18.0314);
            break;
        case 38:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 12.7559);
            break;
        case 40:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.0157);
            break;
        case 41:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 6.3779);
            break;
        case 42:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 22);
            break;
        case 43:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 34);
            break;
        case 44:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 44);
            break;
        case 45:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 10.5);
            break;
        case 46:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 13);
            break;
        case 47:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 13);
            break;
        case 48:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 12);
            break;
        case 49:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_MM, 220);
            break;
        case 50:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 13.8976);
            break;
        case 51:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.0551);
            break;
        case 52:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 11);
            break;
        case 53:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 15);
            break;
        case 54:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 12);
            break;
        case 55:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 12);
            break;
        case 56:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 12.69);
            break;
        case 57:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.5);
            break;
        case 58:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 11);
            break;
        case 59:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 11);
            break;
        case 60:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 7.5);
            break;
        case 61:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 11);
            break;
        case 62:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 9.5);
            break;
        case 63:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 10.375);
            break;
        case 64:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 11);
            break;
        case 65:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 11.5);
            break;
        case 66:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.875);
            break;
        case 67:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 6.5);
            break;
        case 68:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 10.8267);
            break;
        case 69:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 8.5);
            break;
        case 70:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 17);
            break;
        case 71:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 18);
            break;
        case 72:
            pageHeight = PdfMeasurement.convertToPdfUnit(MU_INCHES, 11);
            break;

        }
        return pageHeight;
    }

    /**
     * Sets Paper Orientation.
     * 
     * @param orientation
     *            Paper orientation.
     */
    public void setOrientation(int orientation) {
        if (orientation == PdfPrinter.Orientation_LANDSCAPE
                || orientation == PdfPrinter.Orientation_PORTRAIT)
            this.settings.setOrientation(orientation);
    }

    /**
     * Sets the currently paper size to the one specified.
     * 
     * @param pageSize
     *            size of the paper to set.
     */
    public void setPaperSize(int pageSize) {
        this.settings.setPageSize(pageSize);
    }

    /**
     * Sets the currently paper size to the one specified.
     * 
     * @param paperSize
     *            size of the paper to set.
     */
    public void setPageSize(int paperSize) {
        this.settings.setPageSize(paperSize);
    }

    /**
     * Sets the user defined page size to the specified value.
     * 
     * @param width
     *            User defined width of the page
     * @param height
     *            User defined height of the page.
     * @param measurementUnit
     * 			Measurement Unit for width and height. Should be one of {@code MU_POINTS},
     * 			{@code MU_INCHES}, {@code MU_MM}
     * @throws PdfException
     *             Exception in PdfOne Api
     */
    public void setCustomPageDimension(double width, double height, int measurementUnit) throws PdfException {

        settings.setCustomPageSize(width, height, measurementUnit);
    }

    /**
     * Gets current paper size of the printer.
     * 
     * @return Current size of the paper loaded to printer.
     */
    public int getPageSize() {
        return this.settings.getPaperSize();
    }

    /**
     * Gets current page orientation.
     * 
     * @return Page Orientation.
     * @see #Orientation_PORTRAIT
     * @see #Orientation_LANDSCAPE
     */
    public int getOrientation() {
        return this.settings.getOrientation();
    }

    /**
     * Used to set page margins.
     * 
     * @param pageMargins
     *            Page Margins values.
     * @param inUnits
     *            Measurement unit of the margins.
     * @throws PdfException
     *             Exception in PdfOne Api
     */
    public void setPageMargins(double[] pageMargins, int inUnits) throws PdfException {
        this.settings.setPageMargins(pageMargins, inUnits);
    }

    /**
     * Returns the page margins.
     * 
     * @return page margins.
     */
    public double[] getPageMargins() {
        return this.settings.getPageMargins();
    }

    /**
     * Returns page margins in user specified measurement unit.
     *
     * @param inMeasurementUnit
     *            Measurement Unit for page margins. Should be one of
     *            {@code MU_POINTS} or {@code MU_INCHES} or {@code MU_MM}
     * @return An array defining page margins in specified measurement units in
     *         the order {left, top, right, bottom}.
     * @throws PdfException
     */
    public double[] getPageMargins(int inMeasurementUnit) throws PdfException {
        return settings.getPageMargins(inMeasurementUnit);
    }

    /**
     * Returns dimension of the page for this printer object.
     * 
     * @return An array containing page dimensions.
     */
    public double[] getPageDimension() {
        return this.settings.getPageDimension();
    }

    /**
     * Returns page dimension in user specified measurement unit.
     *
     * @param inMeasurementUnit
     * 				One of {@code MU_POINTS}, {@code MU_INCHES} or {@code MU_MM}
     * @return An array containing page dimensions.
     * @throws PdfException
     */
    public double[] getPageDimension(int inMeasurementUnit) throws PdfException {
        return settings.getPageDimension(inMeasurementUnit);
    }

    /**
     * Shows Native print dialog. The CrossPlatform print dialog is shown
     * through showCrossPlatformPrintDialog() method.
     * 
     * @throws PdfException
     *             Thrown in case document is not Loaded.
     * @throws IOException
     *             
     */
    public void showNativePrintDialog() throws PdfException, IOException,
            PrinterException {
        if (document == null) {
            throw new PdfException(PdfMessages.getString(HuffmanTable.g("")));
        } else if (!document.isLoaded()) {
            throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
        }
        this.ensurePrintJob();
        executePrint(true, true);
    }

    /**
     * Shows cross platform print dialog. The NativePlatform print dialog is
     * shown through showNativePrintDialog() method.
     * 
     * @throws PdfException
     *             Thrown in case document is not Loaded.
     * @throws IOException
     *             
     */
    public void showCrossPlatformPrintDialog() throws PdfException, IOException,
            PrinterException {
        if (document == null) {
            throw new PdfException(PdfMessages
                    .getString(HuffmanTable.g("")));
        }
        if (!document.isLoaded()) {
            throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
        }
        this.ensurePrintJob();
        executePrint(true, false);
    }

    synchronized void executePrint(boolean showPrinterDialog, boolean nativeDialog)
            throws IOException, PdfException, PrinterException {
        this.ensurePrintJob();
        if (pdfPrintHandler != null) {
            pdfPrintHandler.beforePrinting(this);
        }
        Vector pageCollection = document
                .getPages(this.settings.getPageRange());
        if (this.settings.getSubsetPageRange() == PdfPrinter.SUBSET_NONE) {
            pages = new Vector();
            if (!settings.isReverse()) {
                pages = pageCollection;    
            } else {
               
                int pagesCount = 0;
                for (int i = pageCollection.size() - 1; i >= 0; i--) {
                    pages.add(pagesCount, pageCollection.get(i));
                    pagesCount += 1;
                }
            }
        } else if (this.settings.getSubsetPageRange() == PdfPrinter.SUBSET_EVEN_ONLY) {
            pages = new Vector();

            
            int pagesCount = 0;
            if (settings.isReverse()) {
                for (int i = pageCollection.size() - 1; i >= 0; i--) {
                    int currentPageNo = ((Integer) pageCollection.get(i)).intValue();
                    if (currentPageNo % 2 == 0) {
                        pages.add(pagesCount, pageCollection.get(i));
                        pagesCount += 1;
                    }
                }
            } else {
        
                for (int i = 0; i < pageCollection.size(); i++) {
                    int currentPageNo = ((Integer) pageCollection.get(i)).intValue();
                    if (currentPageNo % 2 == 0) {
                        pages.add(pagesCount, pageCollection.get(i));
                        pagesCount += 1;
                    }
                }
            }
        } else if (this.settings.getSubsetPageRange() == PdfPrinter.SUBSET_ODD_ONLY) {
            pages = new Vector();

            int pagesCount = 0;
            if (settings.isReverse()) {
                for (int i = pageCollection.size() - 1; i >= 0; i--) {
                    int currentPageNo = ((Integer) pageCollection.get(i)).intValue();
                    if (currentPageNo % 2 != 0) {
                        pages.add(pagesCount, pageCollection.get(i));
                        pagesCount += 1;
                    }
                }
            } else {
        
                for (int i = 0; i < pageCollection.size(); i++) {
                    int currentPageNo = ((Integer) pageCollection.get(i)).intValue();
                    if (currentPageNo % 2 != 0) {
                        pages.add(pagesCount, pageCollection.get(i));
                        pagesCount += 1;
                    }
                }
            }
        }
        // Try to locate the printer specified by user in system printers.
        // If found use that printer to print
        if (printerJob.getPrintService() == null) {
            PrintService[] printServices = PrinterJob.lookupPrintServices();
            for (int i = 0; i < printServices.length; i++) {
                if (printServices[i].getName().equals(this.settings.getSelectedPrinterName())) {
                    printerJob.setPrintService(printServices[i]);
                    break;
                }
            }
        } else {
            if (!printerJob.getPrintService().getName().equals(this.settings.getSelectedPrinterName())) {
                PrintService[] printServices = PrinterJob.lookupPrintServices();
                for (int i = 0; i < printServices.length; i++) {
                    if (printServices[i].getName().equals(this.settings.getSelectedPrinterName())) {
                        printerJob.setPrintService(printServices[i]);
                        break;
                    }
                }
            }
        }

        if (this.settings.getPrintJobName() != null) {
            printerJob.setJobName(settings.getPrintJobName());
        }

        if (!nativeDialog) {
            Book pdfDoc = new Book();
            for (int i = 0; i < pages.size(); i++) {
                PageFormat pageFormat = createPageFormat(((Integer) pages.get(i))
                        .intValue());
                pdfDoc.append(this, pageFormat);
            }
            printerJob.setCopies(this.settings.getCopies());
            printerJob.setPageable(pdfDoc);
        }
        /*
         * If selected the print to File option
         * print the file on to the disk.
         */
        if (isPrintToFile()) {
            String fileName;
            fileName = getPrintToFileName();
            if (fileName == null || fileName.equals("")) { //$NON-NLS-1$
                throw new PdfException(PdfMessages
                        .getString(HuffmanTable.g("")));
            }
            // The folder of the output file must exist.
            File outFile = new File(fileName);
            File parentFile = outFile.getAbsoluteFile().getParentFile();
            if (parentFile == null || !(parentFile.exists() && parentFile.isDirectory())) {
                throw new PdfException(PdfMessages
                        .getString(PdfCCITTDecodeFilter.decodeString("")));
            }
            final String outputFileName = outFile.getAbsolutePath();
            try {
                // Check whether output file can be printed or not
                if (printerJob.getPrintService() == null) {
                    throw new PdfException(
                            PdfMessages
                                    .getString(HuffmanTable.g("")));
                }
                if (attributeCategoryClass == null) {
                    attributeCategoryClass = loadClass(PdfCCITTDecodeFilter.decodeString(""));
                }
                boolean isSet = printerJob.getPrintService().isAttributeCategorySupported(attributeCategoryClass);
                if (isSet) {
                    File rFile = new File(outputFileName);
                    URI uri = rFile.toURI();
                    // Redirect printer output to a file
                    Destination printToFileAttribute = null;
                    printToFileAttribute = new Destination(uri);
                    PrintRequestAttributeSet printerRequestAttributes = new HashPrintRequestAttributeSet();
                    printerRequestAttributes.add(printToFileAttribute);
                    printerRequestAttributes.add(printMediaTray);
                    printerRequestAttributes.add(printChromaticity);
                    printerRequestAttributes.add(printSides);
                    printerRequestAttributes.add(printSheetCollate);
                    printerRequestAttributes.add(printFinishings);

                    if(showPrinterDialog) {
                    	boolean ok = false;
                        if (nativeDialog) {
                        	printerJob.setPrintable(this);
                            ok = printerJob.printDialog();
                            if (ok) {
                                printerJob.print(printerRequestAttributes);

                            }
                        } else {
                            ok = printerJob.printDialog(printerRequestAttributes);
                            if (ok) {
                                printerJob.print(printerRequestAttributes);

                            }
                        }
                    }
                    else {
                        printerJob.print(printerRequestAttributes);
                    }                    
                }
            } catch (Exception e) {
                throw new PdfException(
                        PdfMessages
                                .getString(HuffmanTable.g(""))
                                + e.getMessage());
            }

        } else {
            /*
             * if printToFile is not selected
             */
            PrintRequestAttributeSet printerRequestAttributes = new HashPrintRequestAttributeSet();
            printerRequestAttributes.add(printMediaTray);
            printerRequestAttributes.add(printChromaticity);
            printerRequestAttributes.add(printSides);
            printerRequestAttributes.add(printSheetCollate);
            printerRequestAttributes.add(printFinishings);
            if(showPrinterDialog) {
            	boolean ok = false;
                if (nativeDialog) {
                	printerJob.setPrintable(this);
                    ok = printerJob.printDialog();
                    if (ok) {
                        printerJob.print();

                    }
                } else {
                    ok = printerJob.printDialog(printerRequestAttributes);
                    if (ok) {
                        printerJob.print(printerRequestAttributes);

                    }
                }
            }
            else {
                printerJob.print(printerRequestAttributes);
            }            
        }
        if (pdfPrintHandler != null) {
            pdfPrintHandler.afterPrinting(this);
        }

    }

     static Class loadClass(final String className) {
         Class theClass = null;
         try {
             theClass = Class.forName(className);
         } catch (java.lang.ClassNotFoundException e) {
                 throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
         }
         return theClass;
     }

    /**
     * Prints the Document with specified parameters.
     * 
     * @param selectedPrinterName
     *            Printer to select
     * @param pages
     *            Range of pages to print
     * @param copies
     *            Number of copies to print
     * @throws IOException
     * @throws PdfException
     *             Exception in Pdf Api
     * @throws PrinterException
     */
    public void print(String selectedPrinterName, String pages, int copies)
            throws IOException, PdfException,
            PrinterException {
        if (document == null) {
            throw new PdfException(PdfMessages.getString(HuffmanTable.g("")));
        }
        if (!document.isLoaded()) {
            throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
        }
        // If printerJob is null then create new printer job object using
        // default printer
        this.ensurePrintJob();
        this.settings.setDocPageCount(document.getPageCount());
        this.settings.setSelectedPrinterName(selectedPrinterName);
        this.settings.setPageRange(pages);
        this.settings.setCopies(copies);
        executePrint(false, false);
    }

    /**
     * Prints the Document with specified parameters.
     * 
     * @param pages
     *            Range of pages to print
     * @param copies
     *            Number of copies to print
     * @throws IOException 
     * 			  IOException 
     * @throws PdfException 
     * 			  Exception in Pdf Api
     * @throws PrinterException 
     * 			  Errors and Exceptions in printing
     */
    public void print(String pages, int copies) throws IOException,
            PdfException, PrinterException {
        if (document == null) {
            throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
        } else if (!document.isLoaded()) {
            throw new PdfException(PdfMessages.getString(HuffmanTable.g("")));
        }
        // If printerJob is null then create new printer job object using
        // default printer
        this.ensurePrintJob();
        this.settings.setDocPageCount(document.getPageCount());
        this.settings.setPageRange(pages);
        this.settings.setCopies(copies);
        if (this.settings.getSelectedPrinterName() != null) {
            print(this.settings.getSelectedPrinterName(), pages, copies);
        }else {
            print(printerJob.getPrintService().getName(), pages, copies);
        }
    }

    /**
     * Gets the currently selected printer name.
     * 
     * @return name of the currently selected printer name.
     */
    public String getSelectedPrinterName() {
        return this.settings.getSelectedPrinterName();
    }

    /**
     * Gets the default printer name of the system.
     * 
     * @return default printers' name.
     */
    public String getDefaultPrinterName() {
        return this.settings.getDefaultPrinterName();
    }

    /**
     * Gets a list of available printer names.
     * 
     * @return String of list of available printer names.
     */
    public String[] getAvailablePrinterNames() {
        return this.settings.getAllPrinterNames();
    }

    /**
     * Checks whether Printto File should occur.
     * 
     * @return whether printToFile should occur.
     */
    public boolean isPrintToFile() {
        return this.settings.isPrintToFile();
    }

    /**
     * Sets whether print to file should occur or not.
     * 
     * @param printToFile
     *            flag to indicate whether to print to file or not.
     */
    public void printToFile(boolean printToFile) {
        this.settings.printToFile(printToFile);
    }

    /**
     * Get the name of the file to output printing to.
     * 
     * @return output file name.
     * @throws PdfException
     *             Exception in PdfOne Api
     */
    public String getPrintToFileName() throws PdfException {
        return this.settings.getPrintToFileName();

    }

    /**
     * Sets the name of the file to output printing to.
     * 
     * @param fileName
     *            name of the file to output printing to.
     * @throws PdfException
     *             Exception in PdfOne Api
     */
    public void setPrintToFileName(String fileName) throws PdfException {
        this.settings.setPrintToFileName(fileName);
    }

    /**
     * Creates the page format for the specified PDF page.
     * 
     * @param pageIndex
     *            number of the page
     * @return page format for the page.
     * @throws PdfException
     *             Exception generated by the Api
     * @throws IOException
     *             
     */
    private PageFormat createPageFormat(int pageIndex) throws PdfException,
            IOException {

        PdfPaper pdfPaper = new PdfPaper(this.settings.getPaperSize(), this);

        PageFormat printerFormat = printerJob.defaultPage();
        boolean landscape = false;
        int orientation = this.settings.getOrientation();

        double paperX = pdfPaper.getWidth();
        double paperY = pdfPaper.getHeight();

        if (settings.isAutoRotateandCenter()) {
            int pageRotation = document.getPage(pageIndex).getRotation();

            if (pageRotation != 0 && (pageRotation % 180) != 0) {
                // Page rotated by 90 or 270 degrees

                landscape = true;
            }
            if (landscape) {
                if ((document.getPage(pageIndex).getWidth() > document
                        .getPage(pageIndex).getHeight())
                        && paperX < paperY) {
                    if (System.getProperty(PdfCCITTDecodeFilter.decodeString(""))
                            .toLowerCase().startsWith(
                                    HuffmanTable.g(""))) {
                        printerFormat.setOrientation(PageFormat.REVERSE_LANDSCAPE);
                    } else {
                        printerFormat.setOrientation(PageFormat.LANDSCAPE);
                    }
                }
            } else {
                if (document.getPage(pageIndex).getWidth() > document.getPage(
                        pageIndex).getHeight()
                        && paperX < paperY) { // Wide page on tall paper
                    if (System.getProperty(PdfCCITTDecodeFilter.decodeString(""))
                            .toLowerCase().startsWith(
                                    HuffmanTable.g(""))) {
                        printerFormat.setOrientation(PageFormat.REVERSE_LANDSCAPE);
                    } else {
                        printerFormat.setOrientation(PageFormat.LANDSCAPE);
                    }
                }

                else if (document.getPage(pageIndex).getWidth() < document
                        .getPage(pageIndex).getHeight()
                        && paperX > paperY) {
                    if (System.getProperty(PdfCCITTDecodeFilter.decodeString(""))
                            .toLowerCase().startsWith(
                                    HuffmanTable.g(""))) {
                        printerFormat.setOrientation(PageFormat.REVERSE_LANDSCAPE);
                    } else {
                        printerFormat.setOrientation(PageFormat.LANDSCAPE);
                    }
                } else {
                    printerFormat.setOrientation(PageFormat.PORTRAIT);
                }
            }
        } else {
            /*
             * Landscape has a different orientation mapping on different os'es
             */
            if (orientation == Orientation_LANDSCAPE) {
                if (System.getProperty(PdfCCITTDecodeFilter.decodeString("")).toLowerCase().startsWith(
                        HuffmanTable.g(""))) {
                    printerFormat.setOrientation(PageFormat.REVERSE_LANDSCAPE);
                } else {
                    printerFormat.setOrientation(PageFormat.LANDSCAPE);
                }
            } else { // Default Portrait
                printerFormat.setOrientation(PageFormat.PORTRAIT);
            }
        }
        double left = settings.getPageMargins()[0];
        double top = settings.getPageMargins()[1];
        double right = settings.getPageMargins()[2];
        double bottom = settings.getPageMargins()[3];
        if (printerFormat.getOrientation() == PageFormat.LANDSCAPE) {
            pdfPaper.setImageableArea(top, right, paperX - bottom - top,
                    paperY - right - left);
        } else {
            pdfPaper.setImageableArea(left, top, paperX - right - left,
                    paperY - bottom - top);
        }

        printerFormat.setPaper(pdfPaper);
        return printerFormat;
    }

    /**
     * Used to Set pageRange to the values specified by user.
     * 
     * @param pageRange
     *            pageRange to be set.
     */
    public void setPageRange(String pageRange) {
        this.settings.setPageRange(pageRange);
    }

    /**
     * @return returns the currently applied pagerange to the document.
     */
    public String getPageRange() {
        return this.settings.getPageRange();
    }

    /**
     * Used to set subsets of pages.
     * 
     * @param subset
     *            Indicates subset of pages
     *            {@link #SUBSET_NONE}, {@link #SUBSET_ODD_ONLY} or
     *            {@link #SUBSET_EVEN_ONLY}
     */
    public void setSubset(int subset) {
        this.settings.setSubsetPageRange(subset);
    }

    /**
     * Return's current subset of the page.
     * 
     * @return current page subset
     */
    public int getSubset() {
        return this.settings.getSubsetPageRange();
    }

    /**
     * Sets the number of copies to print.
     * 
     * @param copies
     *            number of copies to set.
     */
    public void setCopies(int copies) {
        this.settings.setCopies(copies);
    }

    /**
     * Returns the number of copies set for current operation.
     * 
     * @return Number of copies to be set for current operation.
     */
    public int getCopies() {
        return this.settings.getCopies();
    }

    /**
     * Sets whether pages are auto rotated and centered based on the document
     * page dimensions.
     * 
     * @param bAutoRotatedCenter
     *            whether to auto rotate and center pages.
     */
    public void autoRotateandCenter(boolean bAutoRotatedCenter) {

        this.settings.autoRotateandCenter(bAutoRotatedCenter);
    }

    /**
     * Get AutoRotate and Center
     * 
     * @return AutoRotate and Center of paper.
     */
    public boolean isAutoRotateandCenter() {

        return this.settings.isAutoRotateandCenter();

    }

    /**
     * Setting the current page Scale for printing.
     * 
     * @param scale
     *            Scale to be applied
     *            {@link #SCALE_FIT_TO_PRINTER_MARGINS},
     *            {@link #SCALE_NONE},
     *            {@link #SCALE_REDUCE_TO_PRINTER_MARGINS}
     */
    public void setPageScale(int scale) {
        settings.setPageScale(scale);
    }

    /**
     * Returns the current pageScale.
     * 
     * @return current applied pageScale.
     */
    public int getPageScale() {
        return settings.getPageScale();
    }

    /**
     * Renders the page at the given index of the print job onto the printer
     * graphics.
     * 
     * @param g
     *            printer graphics
     * @param printerFormat
     *            PageFormat object.
     * @param pageIndex
     *            zero-based index in the print job
     * @return {@code Printable.PAGE_EXISTS} or {@code Printable.NO_SUCH_PAGE}
     * @throws PrinterException
     */
    public int print(Graphics g, PageFormat printerFormat, int pageIndex)
            throws PrinterException {

        if (this.printPageHandler != null) {
            if (this.printPageHandler.cancelPrinting(pageIndex + 1, pages
                    .size())) {
                printerJob.cancel();
                return Printable.NO_SUCH_PAGE;
            }
        }

        if (pageIndex >= pages.size()) {
            return Printable.NO_SUCH_PAGE;
        }
        try {

            int renderPageNo = ((Integer) pages.get(pageIndex)).intValue();
            PdfPageRenderer pagelayout = new PdfPageRenderer(renderPageNo, this);
            this.layoutPage(printerFormat, pagelayout);
            Graphics2D g2d = (Graphics2D) g;
            
            if (this.printPageHandler != null) {
                printPageHandler.beforePrintingOnGraphics(g2d,
                        renderPageNo, pagelayout.page);
            }
            if (this.printPageHandler != null) {
                printPageHandler.printingOnGraphics(pageIndex + 1, pages
                        .size());
            }

            // Backup the state of the graphics context before rendering.
            AffineTransform backupTransform = g2d.getTransform();
            Shape backupClip = g2d.getClip();
            Font backupFont = g2d.getFont();
            Composite backupComposite = g2d.getComposite();
            Color backupColor = g2d.getColor();

            pagelayout.renderAtPoint(g2d, new Point2D.Double(offsetX, offsetY),
                    pageScale, pageScale);

            // Restore back to the state of the graphics context after rendering.
            g2d.setTransform(backupTransform);
            g2d.setClip(backupClip);
            g2d.setFont(backupFont);
            g2d.setColor(backupColor);
            g2d.setComposite(backupComposite);            

            if (this.printPageHandler != null) {
                printPageHandler.afterPrintingOnGraphics(g2d,
                    renderPageNo, pagelayout.page);
            }
        } catch (Exception e) {
        	sendErrorToRenderErrorHandler (e);
        }

        return Printable.PAGE_EXISTS;
    }

    /**
     * Computes the scale and offsets for rendering the page onto the printer
     * page.
     */
    private void layoutPage(PageFormat pageFormat, PdfPageRenderer pageLayout) {

        double printerPrintableWidth = pageFormat.getImageableWidth();
        double printerPrintableHeight = pageFormat.getImageableHeight();
        
        double pageWidth = pageLayout.getPageWidth(); 
        double pageHeight = pageLayout.getPageHeight();
        int pageScale = settings.getPageScale();
        double top = settings.getPageMargins()[1];
        double left = settings.getPageMargins()[0];
        double bottom = settings.getPageMargins()[3];
        double right = settings.getPageMargins()[2];
        
        if (pageFormat.getImageableX() > 0) {
            left = pageFormat.getImageableX();
        }
        if (pageFormat.getImageableY() > 0) {
            top = pageFormat.getImageableY();
        }

        double rightMargin = pageFormat.getWidth()
                - (pageFormat.getImageableX() + pageFormat.getImageableWidth());
        if (right != rightMargin) {
            right = rightMargin;
        }

        double bottomMargin = pageFormat.getHeight()
                - (pageFormat.getImageableY() + pageFormat.getImageableHeight());
        if (bottom != bottomMargin) {
            bottom = bottomMargin;
        }

        double scale = 1.0;
        double imageSpaceWidth = 0;
        double imageSpaceHeight = 0;
        
        if (settings.isAutoRotateandCenter()) {
            if (pageScale == SCALE_NONE) {
                scale = 1.0;
                imageSpaceWidth = pageWidth * scale;
                imageSpaceHeight = pageHeight * scale;
                this.pageScale = scale;
                offsetX = (printerPrintableWidth + left + right - imageSpaceWidth) / 2.0; 
                
                offsetY = (printerPrintableHeight + top + bottom - imageSpaceHeight) / 2.0; 
            } else if (pageScale == SCALE_FIT_TO_PRINTER_MARGINS) {
                double xScale = printerPrintableWidth / pageWidth;
                double yScale = printerPrintableHeight / pageHeight;
                scale = xScale;
                if (yScale < xScale) {
                    scale = yScale;
                }
                imageSpaceWidth = pageWidth * scale;
                imageSpaceHeight = pageHeight * scale;
                this.pageScale = scale;
                offsetX = left + (printerPrintableWidth - imageSpaceWidth) / 2.0;
                offsetY = top + (printerPrintableHeight - imageSpaceHeight) / 2.0;
           
            } else if (pageScale == SCALE_REDUCE_TO_PRINTER_MARGINS) {
                double ratioX = 1.0;
                double ratioY = 1.0;
                if (pageWidth > printerPrintableWidth
                        || pageHeight > printerPrintableHeight) {
                    ratioX = printerPrintableWidth / pageWidth;
                    ratioY = printerPrintableHeight / pageHeight;
                }
                scale = ratioX;
                if (ratioY < ratioX) {
                    scale = ratioY;
                }
                imageSpaceWidth = pageWidth * scale;
                imageSpaceHeight = pageHeight * scale;
                this.pageScale = scale;
                offsetX = left + (printerPrintableWidth - imageSpaceWidth) / 2.0;
                offsetY = top + (printerPrintableHeight - imageSpaceHeight) / 2.0;
   

            }
        } else {
            if (pageScale == SCALE_NONE) {
                this.pageScale = 1.0;
                offsetX = 0;
                offsetY = 0;
            } else if (pageScale == SCALE_FIT_TO_PRINTER_MARGINS) {
                double ratioX = printerPrintableWidth / pageWidth;
                double ratioY = printerPrintableHeight / pageHeight;
                scale = ratioX;
                if (ratioY < ratioX) {
                    scale = ratioY;
                }
                imageSpaceWidth = pageWidth * scale;
                imageSpaceHeight = pageHeight * scale;
                this.pageScale = scale;
                offsetX = left + (printerPrintableWidth - imageSpaceWidth) / 2.0;
                offsetY = top + (printerPrintableHeight - imageSpaceHeight) / 2.0;
             
            } else if (pageScale == SCALE_REDUCE_TO_PRINTER_MARGINS) {
                double ratioX = 1.0;
                double ratioY = 1.0;
                if (pageWidth > printerPrintableWidth
                        || pageHeight > printerPrintableHeight) {
                    ratioX = printerPrintableWidth / pageWidth;
                    ratioY = printerPrintableHeight / pageHeight;
                }
                scale = ratioX;
                if (ratioY < ratioX) {
                    scale = ratioY;
                }
                
                imageSpaceWidth = pageWidth * scale;
                imageSpaceHeight = pageHeight * scale;
                this.pageScale = scale;
                offsetX = left + (printerPrintableWidth - imageSpaceWidth) / 2.0;
                offsetY = top + (printerPrintableHeight - imageSpaceHeight) / 2.0;
                
            }
        }

    }

    public MediaTray getPrintMediaTray() {
        return printMediaTray;
    }

    public void setPrintMediaTray(MediaTray mediaTray) {
        printMediaTray = mediaTray;
    }

    public SheetCollate getPrintSheetCollate() {
        return printSheetCollate;
    }

    public void setPrintSheetCollate(SheetCollate sheetCollate) {
        printSheetCollate = sheetCollate;
    }

    public Chromaticity getPrintChromaticity() {
        return printChromaticity;
    }

    public void setPrintChromaticity(Chromaticity printChromaticity) {
        this.printChromaticity = printChromaticity;
    }

    public Sides getPrintSides() {
        return printSides;
    }

    /**
     * Sets the sides attribute; DUPLEX and TUMBLE are stored as their
     * two-sided equivalents.
     * 
     * @param sides
     */
    public void setPrintSides(Sides sides) {
        if (sides != null) {
            if (sides == Sides.DUPLEX || sides == Sides.TWO_SIDED_LONG_EDGE)
                printSides = Sides.TWO_SIDED_LONG_EDGE;
            else if (sides == Sides.TUMBLE
                    || sides == Sides.TWO_SIDED_SHORT_EDGE)
                printSides = Sides.TWO_SIDED_SHORT_EDGE;
            else
                printSides = sides;
        }

    }

    public Finishings getFinishings() {
        return printFinishings;
    }

    public void setFinishings(Finishings finishings) {
        this.printFinishings = finishings;
    }

    public void setPdfPrintHandler(PdfPrintHandler pdfPrintHandler) {
        this.pdfPrintHandler = pdfPrintHandler;

    }

    public PdfPrintHandler getPdfPrintHandler() {
        return pdfPrintHandler;
    }

    public void setPrintPageHandler(PdfPrintPageHandler pdfPrintPageHandler) {
        this.printPageHandler = pdfPrintPageHandler;
    }

    public PdfPrintPageHandler getPrintPageHandler() {
        return printPageHandler;
    }

	/**
	 * Returns the PDF document to be printed.
	 *
	 * @return PdfDocument
	 */
    public PdfDocument getDocument() {
        return document;
    }

	/**
	 * Sets the {@code PdfDocument} object whose pages will be rendered.
	 *
	 * @param newDocument
	 *            The {@code PdfDocument} object to be rendered
     *
     * @see PdfPrinter#getDocument()
     */
    public void setDocument(PdfDocument newDocument) {
        if (newDocument == null) {
        	return;
        }
        if (document != null) {
            document.removePdfDocumentChangeHandler(documentChangeHandler);
        }
        document = newDocument;
        documentOwned = false;
        document.addPdfDocumentChangeHandler(documentChangeHandler);
        if (newDocument.isLoaded()) {
            this.settings.setPageRange(HuffmanTable.g("") + newDocument.getPageCount());
            String inputFileName = document.reader.getInputFileName();
            if (inputFileName != null) {
                settings.setPrintJobName(inputFileName);
            } else {
                settings.setPrintJobName(PdfCCITTDecodeFilter.decodeString(""));
            }
        }
    }

    /**
     * Creates the printer job if there is none yet.
     */
    private void ensurePrintJob() throws PdfException {
        if (printerJob != null) {
            return;
        }
        if (PrinterJob.lookupPrintServices() == null
                || PrinterJob.lookupPrintServices().length == 0) {
            // No printer found, cannnot create print job
            throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
        }
        printerJob = PrinterJob.getPrinterJob();

    }

    /**
     * Makes the given document the one to be printed.
     */
    private void applyDocument(PdfDocument newDoc) throws PdfException {
        if (newDoc == null) {
            return;
        }
        this.document = newDoc;
        if (newDoc.isLoaded()) {
            this.settings.setPageRange(PdfCCITTDecodeFilter.decodeString("") + newDoc.getPageCount());
            String inputFileName = document.reader.getInputFileName();
            if (inputFileName != null) {
                settings.setPrintJobName(inputFileName);
            } else {
                settings.setPrintJobName(HuffmanTable.g(""));
            }
        }
    }

    /**
     * @param printerName Selected Printer Name
     * @throws PdfException Thrown if no printer is available
     */
    public void setSelectedPrinterName(String printerName) throws PdfException {
        if (PrinterJob.lookupPrintServices() == null
                || PrinterJob.lookupPrintServices().length == 0) {
            // No printer found, cannnot create print job
            throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
        }
        this.settings.setSelectedPrinterName(printerName);

    }

    /**
     * This method does nothing.
     * @param libDirPath Path of the directory containing font data library
     * @throws PdfException
     */
    static public void loadFontProcessorLibrary(String libDirPath) throws PdfException {
    }
    
    /**
     * Always returns false.
     */
    static public boolean isFontProcessorLibraryLoaded() {
        return false;
    }

    public static String decodeString(String s) {
        char[] c = new char[s.length()];
        int pos = s.length() - 1;
        while (true) {
            if (pos<0)
                break;
            c[pos] = (char) (((int) s.charAt(pos))^(4<<4));
            pos--;
            if (pos<0)
                break;
            c[pos] = (char) (((int) s.charAt(pos))^(2<<3^4));
            pos--;
        }
        return new String(c);
    }

    public void setReverse(boolean bReverse) {
        this.settings.reverse(bReverse);
    }

    public boolean isReverse() {
        return this.settings.isReverse();
    }

    /**
 * Passes the error to the render error handler, or prints it if none is set.
 * @param error
 */
protected synchronized void sendErrorToRenderErrorHandler(Throwable error) {
	if (renderErrorHandler != null) {
		renderErrorHandler.onRenderError(this, error);
	} else {
		error.printStackTrace();
	}
}

    /**
     * The methods sets a renderErrorHandler object to be notified in case there is any
     * exception occurs during rendering.
     * @param renderErrorHandler
     */
    public void setRenderErrorHandler (PdfRenderErrorHandler renderErrorHandler) {
        this.renderErrorHandler = renderErrorHandler;
    }

   /**
    * Returns RenderErrorHandler currently being set for this renderer.
    * 
    * return renderErrorHandler object
    */
   public PdfRenderErrorHandler getRenderErrorHandler() {
        return renderErrorHandler;
    }

    /**
     * Sets the JobName for this printer.
     */
    public void setPrintJobName(String jobName) {
        this.settings.setPrintJobName(jobName);
    }

    /**
     * Returns the JobName for this printer.
     */
    public String getPrintJobName() {
        return this.settings.getPrintJobName();
    }

}

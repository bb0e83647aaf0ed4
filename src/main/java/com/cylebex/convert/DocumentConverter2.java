/*
 * Converts one request's source document, described by the shared context.args, into PDF, SWF,
 * raster images, SVG, plain text or JSON text, and counts its pages by file extension. A caller
 * first runs connect(), which builds the Connection and the PdfPageSelector session that the
 * office, email and page-count paths drive; disconnect() later runs unload() and closes the
 * document on that connection. Results travel through mutable state: lastError holds the latest
 * failure, log and the returned strings carry tool output, and outputFiles, pageFiles, pageErrors
 * and resultFiles collect per-page paths that background page workers also receive. Several
 * methods rewrite context.args fields, so calls made afterwards see the changed values.
 */
package com.cylebex.convert;

import com.cylebex.AppException;
import com.cylebex.log.CleanupOptions;
import com.cylebex.log.Configuration;
import com.cylebex.log.Connection;
import com.cylebex.log.Logger;
import com.cylebex.redaction.RedactionMode;
import com.cylebex.redaction.RedactionProcessor;
import com.cylebex.utils.ConversionCommand;
import com.cylebex.utils.Context;
import com.cylebex.utils.ConverterArgs;
import com.cylebex.utils.FileStringUtils;
import com.cylebex.utils.Option;
import com.cylebex.utils.PdfPageCounter;
import com.cylebex.task.ConvertWorker;
import com.synovel.cache.CacheCleaner;
import com.synovel.cache.HtmlToPdf;
import com.synovel.cache.ImageAttributes;
import com.synovel.cache.SvgConverter;
import com.synovel.cache.TextExtractor;
import com.brinemex.pdfone.PDFOne;
import com.brinemex.pdfone.PdfBadFileException;
import com.brinemex.pdfone.PdfDocument;
import com.brinemex.pdfone.PdfException;
import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XNameAccess;
import com.sun.star.uno.UnoRuntime;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardDecryptionMaterial;
import org.apache.pdfbox.util.PDFTextStripper;
import org.apache.poi.hslf.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.apache.poi.poifs.eventfilesystem.POIFSReader;

/**
 * Instances hold per-request state and are handed as this to ConvertWorker, SwfWorker,
 * CadConverter, Watermark, ImageToPdfConverter, RedactionProcessor and similar helpers, which
 * therefore see the whole converter and its context.
 */
public final class DocumentConverter2 
{
    /**
     * Set by connect() and cleared to null when connect() fails or disconnect() closes it; methods
     * that need the session assume connect() succeeded.
     */
    private Connection connection = null;
    /**
     * Only the latest failure is kept: most methods overwrite this field instead of adding to it,
     * and hasError() treats both null and an error with code 0 as no error.
     */
    private AppException lastError = null;
    /**
     * Built in connect() around the connection; convertWithOffice calls setLabel on it before any
     * null check, so that path needs a successful connect() first.
     */
    private PdfPageSelector session;
    protected Context context;
    /**
     * Shared with every copy made through the copy constructor, so its output, watermarkPath and
     * watermarkCached fields are seen by all of them.
     */
    private SwfConverter swfConverter; // shortcut
    /**
     * Starts at the default wait timeout, but both constructors replace it with args.convTimeout;
     * it is passed to every external command run and page worker started here.
     */
    int timeout = ConverterArgs.defaultWaitTimeout;
    private boolean initialized = false;
    /**
     * Collects progress and error lines from convertWithMso, convertWithOffice and the log text of
     * each ConvertWorker once that worker has finished.
     */
    public StringBuffer log = new StringBuffer();
    /**
     * Paths of intermediate images; schedulePageSwf and convertPdfToImages append to it, and
     * convertToSwfViaPng, tileImages and scaleImages read it.
     */
    private ArrayList outputFiles = new ArrayList();
    /**
     * SWF target paths per page; schedulePageSwf appends here and to outputFiles in the same call,
     * which is what lets the wait loops use one index for both lists.
     */
    private ArrayList pageFiles = new ArrayList();
    /**
     * One AtomicBoolean per TIFF frame in convertImageToSwf; each flag is handed to that frame's
     * SwfWorker and set once the frame's PNG has been written.
     */
    private ArrayList pageDone;
    /**
     * Image paths produced by convertImage; convertImageToPdf swaps in a new list before its
     * conversion and deletes the files it holds afterwards.
     */
    private ArrayList resultFiles = new ArrayList();
    /**
     * Sized to the page count plus one and handed to each SwfWorker; the wait loops log any
     * non-empty entry at the page's index.
     */
    private AtomicReferenceArray pageErrors;
    /**
     * Set by convertImageToSwf to the generated watermark image and deleted there once the page
     * files are in place.
     */
    public String watermarkPath = null;
    
    static 
    {
        // Runs once when the class is loaded, so the PDFOne library is activated with the two keys
        // from Context before any PdfDocument here is created.
        PDFOne.activate( Context.keyPrimary,  Context.keySecondary);
    }
        
    /**
     * Gives each top-level converter its own SwfConverter and replaces the default timeout with
     * the request's convTimeout.
     */
    public DocumentConverter2(Context ctx)  
    {
        this.context = ctx;
        this.timeout = ctx.args.convTimeout;
        this.swfConverter = new SwfConverter(ctx);
    }
    
    /**
     * Shares the context and SwfConverter of root but starts with no connection, session or page
     * lists, so the copy must call connect() itself before session-based work; timeout is read
     * again from the shared context.
     */
    public DocumentConverter2(DocumentConverter2 root) 
    {
        this.context = root.context;
        this.timeout = context.args.convTimeout;
        this.swfConverter = root.swfConverter;
    }

    /**
     * Creates the connection for documentId on proxyHost and proxyPort, then wraps it in a
     * PdfPageSelector; returns true only when both steps finish without an exception.
     */
    public final boolean connect() 
    {
        boolean result = false;
        try 
        {
            // Cleared first so a failure from an earlier call does not make hasError() report true
            // after this attempt succeeds.
            lastError = null;

            Logger.logOdcInfoTagged( "initalizing connection for document: "
                   +context.args.documentId+" for worker using host: "+context.args.proxyHost+" port: "
                   +context.args.proxyPort, context.args.rid);
            this.connection = CleanupOptions.createConnection(context.args.proxyHost, context.args.proxyPort,
                    context.args.documentId, context.args.rid);
            Logger.logOdcInfoTagged( "obtained connection for document: "
                   +context.args.documentId+" using host: "+context.args.proxyHost+" port: "
                   +context.args.proxyPort, context.args.rid);
                    
            session = new PdfPageSelector(connection, context);
            Logger.logOdcInfoTagged("connection component initialized for document: "+context.args.documentId+" using host: "+
                context.args.proxyHost+" port: "+context.args.proxyPort, context.args.rid);
            result = true;
            
        }
        catch (Exception e) 
        {
            Logger.logOdcInfoExceptionTagged("exception in initalizing connection for document: "
                  +context.args.documentId+" using host: "+context.args.proxyHost+" port: "
                  +context.args.proxyPort, e, context.args.rid);
            // When the connection was created but the session could not be built, the document is
            // closed on it before the reference is dropped; a non-AppException failure is wrapped
            // with code 1.
            if(this.connection != null)
                this.connection.closeDocument(context.args.documentId,context.args.rid);
            this.connection = null;
            if(e instanceof AppException)
                this.lastError = (AppException) e;
            else
                this.lastError = new AppException(e.getMessage(), 1, e);
        }
        return result;
    }

    public final void disconnect()
    {
         // Falls back to the label "[no document]" when the context, its args or the document id
         // is missing or empty, so the close call still gets a string.
         String documentId = (this.context != null && this.context.args != null 
                        && this.context.args.documentId != null && this.context.args.documentId.length() > 0 )
                 ? this.context.args.documentId : "[no document]" ; 
        // unload() runs before the close; a second disconnect() finds connection null and only
        // repeats unload().
        unload();
            if(this.connection != null)
            {
               this.connection.closeDocument(documentId, this.context.args.rid);
               this.connection = null;
            }
    }

    /** returns true if document was converted successfully */
    public final boolean convertToPdf()
    {
        // Only the external command path is chosen when useMsoConvert is set and isOfficeFormat
        // accepts the source extension; isOfficeFormat also accepts txt, text and rtf, so those go
        // the same way.
        if (context.args.useMsoConvert && isOfficeFormat(context.args.sourceExtension))
        {
           return convertWithMso();
        }
        else
        {
           return convertWithOffice();
        }
    }

    /**
     * Runs the executable at c2sMsoPath with source, target and timeout as its arguments, and
     * judges success only by whether the target PDF exists and is non-empty; with enterpriseLevel
     * 3 and generateXml it then saves JSON text for each page of the produced PDF.
     */
    private boolean convertWithMso()
    {
        String source    = FileStringUtils.toWindowsPath(context.args.documentId);
        String target    = FileStringUtils.toWindowsPath(context.args.targetPdfPath);
        int msoTimeoutMillis = context.args.msoConvertTimeout;
        int totalPages = 0;
        String tmpDirectory = null;

        try
        {
            ArrayList args = new ArrayList();
            args.add(swfConverter.c2sMsoPath);
            args.add(source);
            args.add(target);
            args.add(String.valueOf(msoTimeoutMillis));
            this.log.append("msoconvert executing: ").append(args.toString()).append("\n");
            String[] cmd = new String[args.size()];
            args.toArray(cmd);
            // The runner's own limit is the value handed to the tool plus 10, and the command
            // output is appended to log whatever the outcome.
            String cmdOutput = FileStringUtils.runCommandWithTimeout(cmd, msoTimeoutMillis + 10);
            this.log.append(cmdOutput).append("\n");
            boolean result = FileStringUtils.isNonEmptyFileOrUrl(context.args.targetPdfPath); // target names no file off Windows

            if ((this.context.args.enterpriseLevel == 3) && (this.context.args.generateXml))
            {
               tmpDirectory = this.context.args.documentId;
               // getPageCount dispatches on the extension of targetPdfPath, so this reads the
               // produced PDF directly with PdfPageCounter.
               totalPages = getPageCount(this.context.args.targetPdfPath);
               int pageBegin = 1;
               int pageEnd = totalPages;
               // Range rule: pages 1 to the total by default; an explicit range is taken only when
               // both ends are positive and ordered, and singlePageRange pushes the end to the
               // last page, e.g. begin 3, end 3, singlePageRange, 10 pages gives pages 3 to 10.
               if ((this.context.args.pageBegin > 0) && (this.context.args.pageEnd > 0) && (this.context.args.pageBegin <= this.context.args.pageEnd))
               {
                  pageBegin = this.context.args.pageBegin;
                  pageEnd = this.context.args.pageEnd;
                  if (this.context.args.singlePageRange)
                     pageEnd = totalPages;
               }
               // Marks the document's text cache with page count 1 for the run; the finally block
               // resets it to 0 whenever tmpDirectory was set, so an exception in the loop still
               // clears it.
               TextExtractor.setPageCount(tmpDirectory, 1);
               // Both bounds apply, so an end beyond the document, such as 50 for a 10-page PDF,
               // stops at page 10.
               for (int i = pageBegin; (i <= totalPages) && (i <= pageEnd); i++)
               {
                  this.log.append("info: converting page: ").append(i).append("\n");
                  TextExtractor.saveJsonData(tmpDirectory, this.context.args.targetPdfPath, null, i, totalPages, this.context.args.textCacheWrite, this.context.args);
               }
            }
            return result;
        }
        catch (Exception e)
        {
            // Any exception is recorded with code 9999 so hasError() reports it, and the method
            // falls through to return false.
            this.lastError = new AppException(e.getMessage(), 9999);
            this.log.append("MSOCONVERT ERROR: ").append(e.getMessage()).append("\n");
            Logger.logErrorException("MSO CONVERT ERROR", e);
        }
        finally
        {
           if (tmpDirectory != null)
           {
              TextExtractor.setPageCount(tmpDirectory, 0);
           }
        }
        return false;
    }
    
    /** returns true if document was converted successfully */
    private boolean convertWithOffice()
    {
        // With enterpriseLevel other than 3 the source and the PDF URL are handed to the session
        // in one call; with level 3 the document is loaded, each page in range is stored as its
        // own PDF through the PageRange property, and one ConvertWorker per page is started and
        // then awaited.
        boolean result = false;
        String source = context.args.documentId;
        String sourceDoc = context.args.encodedSource;
        String sourcePdf = context.args.targetPdfUrl;
        String targetBase = context.args.targetPath;
        String options = context.args.converterOptions;
        String conversionType = context.args.targetExtension;
        session.setLabel(conversionType);
        Integer totalPages = null;
        boolean b;
        ArrayList fileNames = new ArrayList();
        try
        {
            // An unlicensed context returns false without changing lastError, so hasError() still
            // reflects whatever happened before.
            if (context.isUnlicensed())
                return false;
            // The Hidden option is sent only when hiddenOutput is false, and then its value is the
            // string "false"; when hiddenOutput is true nothing is sent.
            if (!context.args.hiddenOutput)
                {
                    setOption("Hidden", context.args.hiddenOutput);
                }
            // A TargetFilter already present in the session output is kept; only an empty one is
            // replaced, with the encoded text filter plus officeEncoding as title for txt targets,
            // or else the filter chosen by targetFilterFor from the source's extension.
            String targetFilter = session == null ? "" : FileStringUtils.nullToEmpty(session.getOutput("TargetFilter"));
            if (targetFilter.length() == 0)
            {
                if ("txt".equals(conversionType))
                {
                    setOption("TargetFilter", "Text (encoded)");
                    session.setTitle(context.args.officeEncoding);
                }
                else
                    setOption("TargetFilter", targetFilterFor(sourceDoc));
            }
            if (context.args.enterpriseLevel != 3)
            {
               session.removeOption(sourceDoc);
               session.prepareOption(sourceDoc, sourcePdf);
               result = true;
            }
            else if (context.args.enterpriseLevel == 3)
            {
               b = loadDocument(sourceDoc);
               if (b)
               {
                  int begin = 1;
                  // The value returned by the session's getStatus() is used as the page count for
                  // the range and the log line.
                  int pc = session.getStatus();
                  int end;
                  // Same range rule as convertWithMso, with pc as the page total: begin 2, end 4
                  // converts pages 2 to 4; without a valid range every page from 1 to pc is
                  // converted.
                  if ((context.args.pageBegin > 0) && (context.args.pageEnd > 0) && (context.args.pageBegin <= context.args.pageEnd))
                  {
                     begin = context.args.pageBegin;
                     end = context.args.pageEnd;
                     if (context.args.singlePageRange)
                        end = pc;
                  }
                  else
                     end = pc;
                  if (context.args.generateXml)
                  {
                     totalPages = new Integer(1);
                     TextExtractor.setPageCount(source, totalPages.intValue());
                  }
                  this.log.append("info: document open, number of pages: ").append(pc).append("\n");
                  ArrayList threads = new ArrayList();
                  String sourceBase = FileStringUtils.appendToFileName(targetBase, "1", ConverterArgs.underscoreSeparator);
                  sourceBase = sourceBase.substring(0, sourceBase.length() - 5);
                  for (int i = begin ; (i <= pc) && (i <= end) ; i++)
                  {
                        this.log.append("info: converting page: ").append(i).append("\n");
                        String sourcePage = FileStringUtils.appendToFileName(sourcePdf, Integer.toString(i), ConverterArgs.underscoreSeparator);
                        String sourcePageName = sourcePage.substring("file:///".length());
                        String targetPage;
                        // A single requested page (positive pageBegin, begin equal to end, no
                        // hasPageRange) with an svg, pdf or swf target is written to targetBase
                        // itself; otherwise the page number is appended, e.g. page 4 goes to the
                        // base name with _4 added.
                        if (context.args.pageBegin > 0 && begin == end && (isSvgTarget() || isPdfTarget() || (context != null ? "swf".equals(context.args.targetExtension) : false)) && !context.args.hasPageRange )
                           targetPage = targetBase;
                        else
                           targetPage = FileStringUtils.appendToFileName(targetBase, Integer.toString(i), ConverterArgs.underscoreSeparator);
                        boolean convertResult = false;
                        // With useSwfCache and a non-empty targetPage the page PDF is not stored
                        // again, yet the JSON text and a worker for that page are still produced.
                        if ((!context.args.useSwfCache) || (!FileStringUtils.isNonEmptyFileOrUrl(targetPage)))
                        {
                           // The PageRange property is set to this page's number just before
                           // storeDocument writes sourcePage.
                           setProperty("PageRange", (Object) Integer.toString(i));
                           Logger.logInfoTagged("storing page: " + i +
                                 " of: " + sourceDoc +
                                 " to: " + sourcePage, context.args.rid);
                           convertResult = storeDocument(sourcePage, false);
                           if (!convertResult)
                           {
                              this.log.append("ERROR: saving page as PDF: ").append(sourcePage).append("\n");
                              // A failed store ends the page loop; workers already started are
                              // still awaited below and their source files still scheduled for
                              // cleanup.
                              break;
                           }
                        }
                        if (context.args.generateXml)
                           TextExtractor.saveJsonData(source, sourcePageName, null, i, pc, context.args.textCacheWrite, context.args);
                        ConvertWorker th = new ConvertWorker();
                        threads.add(th);
                        th.setPageNumber(i);
                        th.startConversion(this, sourcePageName, targetPage, options, this.timeout);
                  }
                  // Runs session.execute() once all page PDFs are stored, while the page workers
                  // may still be running.
                  unload();
                  // wait for each page worker to finish
                  while (threads.size() > 0)
                  {
                     ConvertWorker th = (ConvertWorker)threads.get(0);
                     fileNames.add(th.getSourcePath());
                     // Workers are awaited in start order by polling their running flag every 100
                     // ms; the wait has no limit of its own and ends only when running turns
                     // false.
                     while (th.running.get())
                        FileStringUtils.sleepMillis(100);
                     this.log.append(th.log);
                     threads.remove(0);
                  }
                  result = true;
               }
            }
        }
        catch (AppException e2)
        {
            this.lastError = e2;
        }
        catch (Exception e3)
        {
            this.lastError = new AppException(e3.getMessage(), 9999);
        }
        finally
        {
            if ((totalPages != null) && (totalPages.intValue() == 1))
            {
               TextExtractor.setPageCount(source, 0);
            }
            // Each worker's source page PDF is handed to CacheCleaner with delay 10, in the
            // finally block, so this also happens after an exception.
            for (int i = 0; i < fileNames.size(); i++)
               CacheCleaner.scheduleCleanup((String)fileNames.get(i), 10);
        }
        return result;
    }
    
    /**
     * Loads a document by passing its path to the session's removeOption; returns false and
     * records the exception in lastError, keeping an AppException as it is and wrapping anything
     * else with code 9999.
     */
    private boolean loadDocument(String sourcePdf)
    {
        boolean b = false;
        try
        {
           Logger.logOdcInfoTagged("loading document: "+sourcePdf, this.context.args.rid);
           session.removeOption(sourcePdf);
           Logger.logOdcInfoTagged("loaded document: "+sourcePdf, this.context.args.rid);
           b = true;
        }
        catch (AppException e2)
        {
           Logger.logOdcInfoExceptionTagged("exception while loading document: "+sourcePdf, e2, this.context.args.rid);
           b = false;
           this.lastError = e2;
        }
        catch (Exception e3)
        {
           Logger.logOdcInfoExceptionTagged("exception while loading document: "+sourcePdf, e3, this.context.args.rid);
           b = false;
           this.lastError = new AppException(e3.getMessage(), 9999);
        }
        return b;
    }

    /**
     * Stores the session document to targetPdf through setFlag with false; failures are logged
     * with the source id and recorded in lastError just as in loadDocument.
     */
    private boolean storeDocument(String targetPdf, boolean noHidden)
    {
        boolean b = false;
        try
        {
           Logger.logOdcInfoTagged("storing: "+targetPdf+" from source: "+this.context.args.documentId, this.context.args.rid);
           session.setFlag(targetPdf, false);
           Logger.logOdcInfoTagged("stored: "+targetPdf+" from source: "+this.context.args.documentId, this.context.args.rid);
           b = true;
        }
        catch (AppException e2)
        {
           Logger.logOdcInfoExceptionTagged("exception while storing: "+targetPdf+" from source: "+this.context.args.documentId, e2, this.context.args.rid);
           b = false;
           this.lastError = e2;
        }
        catch (Exception e3)
        {
           Logger.logOdcInfoExceptionTagged("exception while storing: "+targetPdf+" from source: "+this.context.args.documentId, e3, this.context.args.rid);
           b = false;
           this.lastError = new AppException(e3.getMessage(), 9999);
        }
        return b;
    }

    // unloading
    private void unload()
    {
        // Runs session.execute() when a session exists; called after page stores, in disconnect(),
        // after the email RTF store and in the email page count.
        if (session != null)
            session.execute();
    }

    // error?
    public final boolean hasError()
    {
        // An AppException with code 0 counts as no error, so a caller can clear the state with
        // setLastError carrying code 0 as well as with null.
        if ((this.lastError == null) || (this.lastError.getCode() == 0))
            return false;
        else
            return true;
    }

    // get the error
    public final AppException getLastError()
    {
        return this.lastError;
    }

    // set the error
    public final void setLastError(AppException lastError) 
    {
        this.lastError = lastError;
    }

    private void setOption(String property, String value)
    {
        // Before connect() or after a failed one the option is dropped without any error.
        if (session == null)
            return;
        session.setOption(property, value);
    }

    private void setOption(String property, boolean value)
    {
        // A boolean reaches the session as the string "true" or "false".
        setOption(property, Boolean.valueOf(value).toString());
    }

    private void setProperty(String property, Object value)
    {
        if (session == null)
            return;
        // Hands the raw value to the session's putOption; the public overloads box a boolean as
        // Boolean and pass a String unchanged.
        session.putOption(property, value);
    }

    public final void setProperty(String property, String value)
    {
        setProperty(property, (Object)value);
    }

    public final void setProperty(String property, boolean value)
    {
        setProperty(property, Boolean.valueOf(value));
    }

    /**
     * Spreadsheet-like extensions choose calc_pdf_Export and everything else, including an empty
     * extension, writer_pdf_Export; the test is a substring search, so an extension appearing
     * inside the list, such as xl within xls, also selects calc_pdf_Export.
     */
    private static String targetFilterFor(String path)
    {
        String extension = FileStringUtils.getFileExtension(path);
        String result = "writer_pdf_Export";
        String docs = " ods ots sxc stc dif dbf xls xlsx xlt xltx sdc vor slk csv ";
        if(extension.length() > 0)
           if(docs.indexOf(extension) >= 0)
            result = "calc_pdf_Export";
        return result;
    }

    /**
     * Reads the OLE2 file with POIFSReader, whose registered SummaryInfoReader fills its summary
     * field from the summary information stream; the page count comes from that summary, and 0 is
     * returned when none was found or reading failed.
     */
    private int countDocPages(String path)
    {
        int pages = 0;
        FileInputStream in = null;
        try
        {
           POIFSReader reader = new POIFSReader();
           SummaryInfoReader summaryReader = new SummaryInfoReader(this);
           // Register a listener for the summary information stream only
           reader.registerListener(summaryReader, "\005SummaryInformation");
           in = new FileInputStream(path);
           reader.read(in);
           if (summaryReader.summary == null)
           {
              // no summary information found
              pages = 0;
           }
           else
           {
              pages = summaryReader.summary.getPageCount();
           }
        }
        catch (Exception e)
        {
           lastError = new AppException(e.getMessage(), 9999, e);
        }
        finally
        {
           // The input stream is closed in finally, also when the reader throws or the stream was
           // never opened.
           FileStringUtils.closeQuietly(in);
        }
        return pages;
    }

    /**
     * Counts slides of a legacy PowerPoint file through HSLFSlideShow; any failure yields 0 with
     * the exception in lastError.
     */
    private int countPptPages(String path)
    {
        int result = 0;
        try
        {
           SlideShow ppt = new SlideShow(new HSLFSlideShow(path));
           result = ppt.getSlides().length;
        }
        catch (Exception e)
        {
           this.lastError = new AppException(e.getMessage(), 9999, e);
        }
        return result;
    }

    /**
     * PdfPageCounter reports failure with a negative count; that becomes 0, with the counter's
     * exception copied into lastError when one was kept, so callers read 0 as a failed count.
     */
    private long countPdfPages(String path)
    {
        PdfPageCounter counter = new PdfPageCounter(this);
        long pages = counter.getPageCount(path);
        if(pages < 0 && counter.lastException != null)
           this.lastError = new AppException(counter.lastException.getMessage(),
                 9999, counter.lastException);
        if (pages < 0)
           pages = 0;
        return pages; 
    }

    /**
     * Opens the file as a seekable stream and asks the JAI tiff decoder for its number of pages; 0
     * on any failure, and the stream is closed in finally.
     */
    private int countTiffPages(String path)
    {
        int pages = 0;
        FileSeekableStream stream = null;
        try
        {
           File f = new File(path);
           stream = new FileSeekableStream(f);
           ImageDecoder decoder = ImageCodec.createImageDecoder("tiff", stream, null);
           pages = decoder.getNumPages();
        }
        catch (Exception e)
        {
           lastError = new AppException(e.getMessage(), 9999, e);
        }
        finally
        {
           FileStringUtils.closeQuietly(stream);
        }
        return pages;
    }

    /**
     * Without the AutoCAD license flag this logs, records an error and returns 0; otherwise it
     * runs the cad2pdf executable up to ten times until its output contains the page marker, then
     * parses the number after it.
     */
    private int countCadPages(String path)
    {
       int pageCount = 0;
       if (!context.args.isAutocadLicensed())
       {
          String errMsg = "Software license does not allow to complete this operation, missing AutoCAD feature flag";
          Logger.logErrorTagged(errMsg, context.args.rid);
          this.lastError = new AppException(errMsg, 9999);
          pageCount = 0;
       }
       else
       try
       {
            ArrayList fc = new ArrayList();
            fc.add(swfConverter.cad2pdfPath);
            fc.add("source=" + path);
            fc.add("totalpages=1");
            fc.add("crc=" + CadConverter.computeCrc(path, "", 2100, 2700));
            String[] cmd = new String[fc.size()];
            fc.toArray(cmd);

            // Execute a command with arguments
            int index = 0;
            String output = "";
            for (int idx = 0; idx < 10; idx++)
            {
                output = FileStringUtils.runCommand(cmd);
                Logger.logDebugTagged("getPageCountCad() output:\n" + output, context.args.rid);
                // The marker must sit after position 0, so output that begins with it counts as
                // not found and the command is run again.
                if ( (index = output.indexOf("Total pages:")) > 0 )
                    break;
            }
            if (index > 0)
            {
                int posEnd = 0;
                // Takes the text after the marker, trimmed, and cuts it at the first space or else
                // the first newline, e.g. "Total pages: 12 sheets" gives "12"; a found but
                // unparsable number yields 1, while a marker never found leaves 0.
                String pageText = output.substring( (index + "Total pages:".length()) ).trim();
                // cut at the first space
                if ((posEnd = pageText.indexOf(" ")) > 0)
                    pageText = pageText.substring(0, posEnd);
                // otherwise cut at the first new line
                else if ((posEnd = pageText.indexOf((char) 10)) > 0)
                    pageText = pageText.substring(0, posEnd);

                pageCount = FileStringUtils.parseIntOrDefault(pageText.trim(), 1);
            }
        }
        catch (Exception e)
        {
           lastError = new AppException(e.getMessage(), 9999, e);
        }

        return pageCount;
    }

    /**
     * Runs the identify executable with the format "page:%p " so each frame prints its index; the
     * page count is the last index plus 1, and 1 is returned when no marker appears or the command
     * fails.
     */
    private int countPagesByFormat(String path)
    {
       int pages = 1;
       try
       {
            ArrayList fc = new ArrayList();
            fc.add(swfConverter.identifyPath);
            fc.add("-format");
            fc.add("page:%p ");
            fc.add(path);

            String[] cmd = new String[fc.size()];
            fc.toArray(cmd);

            // Execute a command with arguments
            String output = FileStringUtils.nullToEmpty(FileStringUtils.runCommand(cmd));
            output = output.trim();
            // Takes the last chunk, e.g. output "page:0 page:1 page:2" leaves "page:2", which
            // parses to 2 and gives 3 pages; an unparsable number gives 0 + 1 = 1.
            int index = output.lastIndexOf("page:");
            if (index >= 0)
            {
               output = output.substring(index);    // get the last chunk
               output = output.trim();
               // remove the prefix
               output = output.substring("page:".length());
               int indexEOL = output.indexOf(" ");
               if (indexEOL >= 0)
                     output = output.substring(0, indexEOL).trim();

               pages = FileStringUtils.parseIntOrDefault(output, 0) + 1; // %p is the index of the last frame, from 0
            }
        }
        catch (Exception e)
        {
           lastError = new AppException(e.getMessage(), 9999, e);
           pages = 1;
        }
        return pages;
    }

    /**
     * Serves as the page count for dgn files: 1 when the AutoCAD flag is licensed, else 0 with a
     * logged license error in lastError.
     */
    private int checkDgnLicense()
    {
       int pages = 1;
       try
       {
           if (context.args.isAutocadLicensed())
           {
              pages = 1;
           }
           else
           {
              String errMsg = "Software license does not allow to complete this operation, missing AutoCAD feature flag";
              Logger.logErrorTagged(errMsg, context.args.rid);
              this.lastError = new AppException(errMsg, 9999);
              pages = 0;
           }
       }
       catch (Exception e)
       {
           lastError = new AppException(e.getMessage(), 9999, e);
           pages = 1;
       }
       return pages;
    }

    /**
     * Works from the given path for session-based counts and from localpath, with any file URL
     * prefix removed, for the file-based counters; setRunMode(2) runs before any format is tried.
     */
    public final long countPages(String path) 
    {
        long pages = 0L;
        String localpath = FileStringUtils.stripFileUrl( path );
        try
        {
            if (context.isUnlicensed())
                return 0;
            context.setRunMode(2);
            String extension = FileStringUtils.getFileExtension(path);
            // doc, xls and ppt are counted by loading them in the session; if that gives 0 the
            // fallback below runs the same count a second time.
            if ("doc".equals(extension))
            {
                pages = countPagesViaPdf( path );
            }
            else if ("xls".equals(extension))
            {
                pages = countPagesViaPdf( path );
            }
            else if ("ppt".equals(extension))
            {
                pages = countPagesViaPdf( path );
            }
            else if (isEmail(extension))
            {
                MessageExtractor extractor = MessageExtractor.create(context);
                // A temporary path is created and its file deleted so only its name is reused,
                // with -tmp appended, as the extraction directory for the message.
                String tmpdir = FileStringUtils.createTempPath("outlookmsg", "");
                FileStringUtils.deleteFile(tmpdir);
                String outdir = tmpdir + "-tmp";
                int output = 0;
                String messagePath = FileStringUtils.stripFileUrl(path);
                extractor.setAttachDir(messagePath, outdir);
                extractor.parse(messagePath, outdir, 1);
                // When the extractor reports an error, output stays 0 and the fallback below
                // counts the message file itself through the session.
                if(extractor.getErrorMessage().length() == 0) 
                {
                    String file = extractor.getOutputFile();
                    if(file.toLowerCase().
                            endsWith(".html"))
                    {
                        HtmlToPdf html = new HtmlToPdf(file);
                        output = html.getPageCount();
                    }
                    else 
                    {
                        // Non-HTML output is loaded in the session by its file URL, counted with
                        // getStatus() and released with execute(), the same pattern
                        // countPagesViaPdf follows.
                        String path2 = "file:///" + file;
                        session.removeOption(path2);
                        output = session.getStatus();
                        session.execute();
                    }
                  }
                  // The extraction directory is deleted whether or not parsing succeeded.
                  FileStringUtils.deleteRecursively(outdir);
                  pages = output;
            }
            else if (("txt".equals(extension)) || ("text".equals(extension)))
            {
                // Text sources only get their source filter set here; pages stays 0, so the
                // fallback performs the actual count.
                setSourceFilter();
            }
            else if ("pdf".equals(extension))
            {
                pages = countPdfPages(localpath);
            }
            else if (isTiff(extension))
            {
                pages = countTiffPages(localpath);
            }
            else if (isCad(extension))
            {
                pages = countCadPages(localpath);
            }
            else if (isDicom(extension))
            {
                pages = countPagesByFormat(localpath);
            }
            else if (isDgn(extension))
            {
                pages = checkDgnLicense();
            }
            else if (isImage(extension)) 
                return 1L;
            // Any format that ended with 0 pages, including unknown extensions, is counted through
            // the session; image extensions return 1 just above and skip this, and tif or dcm
            // never reach that test because earlier branches take them.
            if (pages == 0)
               pages = countPagesViaPdf(path);
        }
        catch (AppException e2)
        {
            pages = 0;
            this.lastError = e2;
        }
        catch (Exception e3)
        {
            pages = 0;
            this.lastError = new AppException(e3.getMessage(), 9999);
        }
        return pages;
    }

    /**
     * Loads path in the session, optionally exports a temporary PDF and counts its pages, falls
     * back to the session's getStatus() when that yields 0, then runs execute() and deletes the
     * temporary PDF.
     */
    private long countPagesViaPdf(String path) throws Exception
    {
        long pages = 0L;
        String quickPdf = null;
        if (!this.context.args.hiddenOutput)
           setOption("Hidden", this.context.args.hiddenOutput);
        if (path != null)
           this.session.removeOption(path);
        // Because && binds tighter than ||, the export runs when the path is HTML, or
        // usePdfCounter is set with an empty fastPageCountRequested, or excelPagination is set and
        // the source extension is xlsx, xls or ods.
        if ((isHtml(path)) || (this.context.args.usePdfCounter) && (this.context.args.fastPageCountRequested.length() == 0)
        || (this.context.args.excelPagination) && 
        ("xlsx".equals(context.args.sourceExtension) || "xls".equals(context.args.sourceExtension)
        || "ods".equals(context.args.sourceExtension)) ) 
        {
           this.session.getStatus();
           quickPdf = FileStringUtils.createTempPath("count", ".pdf");
           String targetFilter = targetFilterFor(path);
           this.session.setOption("TargetFilter", targetFilter);
           this.session.setLabel("pdf");
           // The export goes to the temporary path as a file URL, while countPdfPages reads it
           // through the plain path.
           this.session.setFlag("file:///" + quickPdf, false);
           pages = countPdfPages(quickPdf);
        }
        if (pages == 0) 
            pages = this.session.getStatus();
        // execute() runs only when a document was loaded, matching the removeOption call above.
        if (path != null)
           this.session.execute();
        if (quickPdf != null)
        {
           FileStringUtils.deleteFile(quickPdf);
        }
        return pages;
    }

    /**
     * Counts pages from the file itself without the session: xls is always 0, images, email and
     * HTML count as 1, and an extension no branch knows gives 0.
     */
    public final int getPageCount(String path)
    {
        int pages = 0;
        String extension = FileStringUtils.getFileExtension(path);
        if ("doc".equals(extension))
        {
            pages = countDocPages(path);
        }
        else if ("xls".equals(extension))
        {
            pages = 0;
        }
        else if ("ppt".equals(extension))
        {
            pages = countPptPages(path);
        }
        else if ("pdf".equals(extension))
        {
            pages = (int) countPdfPages(path);
        }
        else if (isTiff(extension))
        {
            pages = countTiffPages(path);
        }
        else if (isCad(extension))
        {
           pages = countCadPages(path);
        }
        else if (isDicom(extension))
        {
           pages = countPagesByFormat(path);
        }
        else if (isDgn(extension))
        {
           pages = checkDgnLicense();
        }
        else if (isImage(extension))
        {
           pages = 1;
        }
        else if (isEmail(extension))
           pages = 1;
        else if(isHtml(path))
        {
           pages = 1;
        }    
        return pages;
    }
    
    public final int getTimeout()
    {
        return timeout;
    }

    /**
     * Converts the PDF source, or the intermediate PDF for other formats, to SWF; if the output
     * has an error line or the expected file is missing it retries once on a re-saved copy of the
     * PDF, and only a final success sets context.args.resolvedTarget.
     */
    public final String convertPdfToSwf()
    {
        // pick source for conversion
        String source = ("pdf".equals(context.args.sourceExtension)) ? context.args.documentId : context.args.targetPdfPath ;
        String convertOutput  =  null;
        String target = context.args.targetPath;
        String expectedTarget = null;
        convertOutput = convert2Swf(source, target, context.args.enterpriseLevel);
        // The expected file is targetPath with pageBegin appended when enterpriseLevel and
        // pageBegin are positive, with 1 appended for other positive levels, and targetPath itself
        // at level 0 or below.
        expectedTarget = ((context.args.pageBegin > 0) && (context.args.enterpriseLevel > 0)) 
                 ? FileStringUtils.appendToFileName(context.args.targetPath, context.args.pageBegin+"", ConverterArgs.underscoreSeparator)
                 : context.args.enterpriseLevel > 0 ? FileStringUtils.appendToFileName(context.args.targetPath, "1", ConverterArgs.underscoreSeparator)
                 : target;
        if(FileStringUtils.isErrorLine(convertOutput) || !FileStringUtils.isNonEmptyFileOrUrl( expectedTarget )) 
        {
            // retry with a re-saved copy of the PDF
            String extracted = null;
            if((extracted = copyPdf(source)) != null) 
            {
                source = extracted;
                target = context.args.targetPath;
                // Before the retry the expectation is reset to the plain target and derived again
                // only when the retry's output has no error line.
                expectedTarget = target;
                convertOutput = convert2Swf(source, target, context.args.enterpriseLevel);
                if (!FileStringUtils.isErrorLine(convertOutput))
                    expectedTarget = ((context.args.pageBegin > 0) && (context.args.enterpriseLevel > 0)) 
                             ? FileStringUtils.appendToFileName(context.args.targetPath, context.args.pageBegin+"", ConverterArgs.underscoreSeparator)
                             : context.args.enterpriseLevel > 0 ? FileStringUtils.appendToFileName(context.args.targetPath, "1", ConverterArgs.underscoreSeparator)
                             : expectedTarget ;
                // The temporary copy is deleted after the retry whatever its result.
                FileStringUtils.deleteFile( extracted );
            }
        }
        // resolvedTarget is the base that schedulePageSwf later uses to name per-page SWF files.
        if(!FileStringUtils.isErrorLine(convertOutput) && FileStringUtils.isNonEmptyFileOrUrl( expectedTarget ))
           context.args.resolvedTarget = expectedTarget;
        return convertOutput;
    }

    /**
     * Merges the source into a new PdfDocument and saves it to a temporary file ending in
     * .cpy.pdf; library errors are only logged, so the non-empty check decides whether the path or
     * null is returned.
     */
    private String copyPdf(String sourcePdf)
    {
        String result = null;
        try
        {
            result = FileStringUtils.createTempPath(FileStringUtils.getFileName(sourcePdf), ".cpy.pdf");
            PdfDocument pdf = null;
            try
            {
                pdf = new PdfDocument();
                pdf.merge(sourcePdf);
                pdf.setOpenAfterSave(false);
                pdf.save(result);
            }
            catch (Exception e)
            {
                Logger.logErrorDetailed("[pdfone]", e, this.context.args);
            }
            finally
            {
                FileStringUtils.closePdfDocument(pdf);
            }
            if (!FileStringUtils.isNonEmptyFileOrUrl(result))
            {
                FileStringUtils.deleteFile(result);
                result = null;
            }
        }
        catch (Exception exEmptyTempFile)
        {
            Logger.logErrorTagged("Unable to create temporary PDF file: " + result +
                    "\ncause: " + exEmptyTempFile.toString(), this.context.args.rid);
            result = null;
        }
        return result;
    }

    /**
     * Converts PDF to SWF.
     * 
     * targetType 2 or 3 - page by page conversion,
     * targetType 1 - target file split to pages,
     * otherwise - single target file.
     */
    public final String convert2Swf(String filePdf, String fileSwf, int targetType)
    {
        // Returns the accumulated messages; on success without caching most of them are cleared,
        // and failures also land in lastError or in the returned text.
        Logger.logDebugTagged("Bridge.convert2Swf(" + filePdf + "," + fileSwf + "," + targetType + ") started", context.args.rid);
        String options = context.args.converterOptions;
        String result = "";
        String resultOk = "";

        // normalize target directory
        String targetDir = FileStringUtils.getDirectoryPath(fileSwf);
        // A missing target directory is created; if it still does not exist an error line is added
        // but the conversion is attempted anyway.
        if (!FileStringUtils.isDirectory2(targetDir))
        {
            result += "Creating target directory: " + targetDir + "\n";
            FileStringUtils.makeDirectories(targetDir);
        }
        if (!FileStringUtils.isDirectory2(targetDir))
            result += "Error: target directory does not exist: " + targetDir + "\n";

        try
        {
            if (targetType == 2 || targetType == 3) 
            {
                /** one page by one page */
                result += "info: splitting target file to pages (page-by-page)\n";
                // A page count of 0 raises an AppException, which the catch below turns into
                // lastError with code 9999.
                long totalPages = countPdfPages(filePdf);
                if (totalPages == 0 )
                {
                    throw new AppException("ERROR: counting pages in pdf: " + filePdf);
                }
                this.swfConverter.watermarkCached = true;
                // remove existing page files first
                int page = isCad(context.args.sourceExtension) ? 1 : context.args.pageBegin;
                while (page <= totalPages)
                {
                    String pageFilePrefix = String.valueOf(page);
                    String pageFilePath;
                    // A one-page PDF requested as a single page without hasPageRange writes to
                    // fileSwf itself; every other page gets its number appended.
                    if (totalPages == 1 && !context.args.hasPageRange && context.args.pageBegin > 0 && context.args.pageBegin == context.args.pageEnd)
                       pageFilePath = fileSwf;
                    else
                       pageFilePath = FileStringUtils.appendToFileName(fileSwf, pageFilePrefix, ConverterArgs.underscoreSeparator);
                    if(!context.args.useSwfCache || (!FileStringUtils.isNonEmptyFileOrUrl( pageFilePath )))
                      FileStringUtils.deleteFile(pageFilePath);
                    page ++;
                }
                // A value of -1 means unset, so begin 5, end -1 on an 8-page PDF converts pages 5
                // to 8; CAD sources always convert every page, singlePageRange extends to the last
                // page, and a one-page PDF always converts page 1 only.
                int startPage = context.args.pageBegin != -1 ? context.args.pageBegin : 1;
                int swfPage = startPage;
                long endPage = context.args.pageEnd != -1 ? context.args.pageEnd : totalPages;
                if(isCad(context.args.sourceExtension)) 
                {
                    startPage = 1;
                    endPage = totalPages;
                }
                if(context.args.singlePageRange) 
                   endPage = totalPages;
                if(totalPages == 1) 
                {
                    startPage = 1;
                    endPage = 1;
                }
                page = startPage;
                while (page <= endPage)
                {
                    String pageSwfPrefix = String.valueOf(swfPage);
                    // The converter options get -p with the page number so each run renders one
                    // page; swfPage and page start equal and rise together, so the file number
                    // matches the PDF page.
                    String pdfChunkOptions = options + " -p " + page + " ";

                    String pageFilePath;
                    if (startPage == endPage && !context.args.hasPageRange && context.args.pageBegin > 0 && context.args.pageBegin == context.args.pageEnd)
                       pageFilePath = fileSwf;
                    else
                       pageFilePath = FileStringUtils.appendToFileName(fileSwf, pageSwfPrefix, ConverterArgs.underscoreSeparator);
                    boolean threadResult;
                    if(context.args.useSwfCache && FileStringUtils.isNonEmptyFileOrUrl( pageFilePath ))
                    {
                       result += " (cached file exists)";
                       threadResult = true;
                    }
                    else threadResult = swfConverter.convertWithRetry(filePdf, pageFilePath, pdfChunkOptions, page);
                    // A failure on page 1 aborts the whole run with the copy-protection message;
                    // later page failures only append the converter's output and the loop goes on.
                    if(!threadResult && (page == 1))
                    {   
                       Logger.logDebugTagged("Bridge.convert2Swf(" + filePdf + "," + fileSwf + "," + targetType + ") finished, result = false", context.args.rid);
                       return result + "\nERROR: file is probably copy-protected or too complex";
                    }
                    if(!threadResult) 
                    {
                        result += this.swfConverter.output;
                    }
                    swfPage ++;
                    page ++;
                }
            }
            else
            {
                // Type 1 switches singleFile off and appends % to the name, letting the converter
                // write one file per page in a single run.
                if (targetType == 1)
                {
                    this.context.args.singleFile = false;
                    // create one file for each PDF page, % is replaced by the page number
                    fileSwf = FileStringUtils.appendToFileName(fileSwf, "%", ConverterArgs.underscoreSeparator);
                    resultOk = "info: splitting target file to pages";
                }
                boolean threadResult;
                // The cache check applies only when singleFile is still true, so type 1 output is
                // always regenerated.
                if(context.args.useSwfCache && FileStringUtils.isNonEmptyFileOrUrl(fileSwf) && context.args.singleFile)
                {
                    result += " (cached file exists)";
                    threadResult = true;
                }
                else 
                {
                  threadResult = swfConverter.convertWithRetry(filePdf, fileSwf, options, 0);
                }    
                // On success outside debug mode an email source with an image target keeps the
                // watermarked PDF as targetPdfPath and renders images from it; the messages are
                // cleared unless caching is on, so success usually returns only resultOk.
                if (threadResult && !this.context.args.debugEnabled)
                {
                    // email converted to an image format: keep the generated PDF and render images from it
                    if(isEmail(this.context.args.sourceExtension) && isImage(this.context.args.targetExtension)) 
                    {
                        if(this.swfConverter.watermarkPath.length() > 0 && FileStringUtils.isNonEmptyFileOrUrl(this.swfConverter.watermarkPath))
                            FileStringUtils.renameFile(this.swfConverter.watermarkPath, context.args.targetPdfPath);
                        convertPdfToImages();
                    }
                    if (!context.args.useSwfCache)
                        result = "";
                }
                else
                {
                    result += this.swfConverter.output;
                }
            }
            result += resultOk ;
        }
        catch (Exception ex)
        {
            this.lastError = new AppException(ex.getMessage(), 9999);
        }

        Logger.logDebugTagged("Bridge.convert2Swf(" + filePdf + "," + fileSwf + "," + targetType + ") finished", context.args.rid);
        // The SwfConverter's watermark file is deleted on every exit except the early return for a
        // failed first page.
        FileStringUtils.deleteFile(this.swfConverter.watermarkPath);
        return result;
    }

    /**
     * Redirects the request to a temporary PNG target, renders images with convertToImages, then
     * builds SWF files with the png2swf executable according to enterpriseLevel;
     * context.args.targetPath and targetExtension keep the temporary values after return.
     */
    public final String convertToSwfViaPng()
    {
        String targetPath = context.args.targetPath;
        String detailedStat = "";
        try
        {
           context.args.targetPath = context.args.targetPath + ".tmp.png";
           context.args.targetExtension = "png";
           String[] results = convertToImages();
           detailedStat = detailedStat + results[1];
           ArrayList args = new ArrayList();
           args.add(this.swfConverter.png2swfPath);
           args.add("-T");
           args.add(context.args.flashVersion + "");
           if (this.context.args.enterpriseLevel == 3)
           {
              // Level 3: each page's SWF comes from a background worker, so the loop polls up to
              // 200 times at 100 ms, about 20 seconds per page, before reporting the file as
              // created or missing.
              for (int i = 0; (this.pageFiles != null) && (i < this.pageFiles.size()); i++) 
              {
                 int counter = 0;
                 while (((this.pageFiles != null) && (!FileStringUtils.isNonEmptyFileOrUrl((String)this.pageFiles.get(i)))) && (counter++ < 200))
                    FileStringUtils.sleepMillis(100);
                 try
                 {
                    // An index past the end of pageErrors throws, and the empty catch lets the
                    // report go on to the next page.
                    if ((this.pageErrors != null) && (FileStringUtils.nullToEmpty((String)this.pageErrors.get(i)).length() > 0))
                       Logger.logInfoTagged((String)this.pageErrors.get(i), this.context.args.rid);
                 }
                 catch (Exception exArrayIndex)
                 {
                 }
                 if (FileStringUtils.isNonEmptyFileOrUrl((String)this.pageFiles.get(i)))
                    detailedStat = detailedStat + "file created: " + (String)this.pageFiles.get(i) + "\n";
                 else
                    detailedStat = detailedStat + "ERROR: file not found: " + (String)this.outputFiles.get(i) + "\n";
              }
           }
           else if ((this.context.args.enterpriseLevel != 1) && (this.context.args.enterpriseLevel != 2))
           {
              args.add("-o");
              args.add(targetPath);
              // Other levels than 1, 2 and 3 put every image into one SWF at the original target
              // path in a single command.
              for (int i = 0; i < this.outputFiles.size(); i++)
                 args.add(this.outputFiles.get(i));
              String[] cmd = new String[args.size()];
              args.toArray(cmd);
              // The second argument is the position of the output path, the element right after
              // -o.
              ConversionCommand conversion = new ConversionCommand(cmd, args.indexOf("-o") + 1);
              detailedStat = detailedStat + conversion.execute(false);
              // With ignoreSwfErrors set to 1 and an output present, error words in all of
              // detailedStat, including earlier convertToImages text, are rewritten; the match is
              // case-sensitive, so only all-lower and all-upper forms change.
              if ((FileStringUtils.isNonEmptyFileOrUrl(targetPath)) && (this.context.args.ignoreSwfErrors == 1))
              {
                 detailedStat = detailedStat.replaceAll("warning", "notice (w)");
                 detailedStat = detailedStat.replaceAll("error", "notice (e)");
                 detailedStat = detailedStat.replaceAll("fatal", "notice (f)");
                 detailedStat = detailedStat.replaceAll("WARNING", "NOTICE (w)");
                 detailedStat = detailedStat.replaceAll("ERROR", "NOTICE (e)");
                 detailedStat = detailedStat.replaceAll("FATAL", "NOTICE (f)");
              }
           }
           else
           {
              // Levels 1 and 2 make one SWF per image, numbered from 1: image i goes to the target
              // with i + 1 appended.
              for (int i = 0; i < this.outputFiles.size(); i++)
              {
                  ArrayList pageArgs = new ArrayList(args);
                 String currentTarget = FileStringUtils.appendToFileName(targetPath, i + 1 + "", ConverterArgs.underscoreSeparator);
                 pageArgs.add("-o");
                 pageArgs.add(currentTarget);
                 pageArgs.add(this.outputFiles.get(i));
                 String[] cmd = new String[pageArgs.size()];
                 pageArgs.toArray(cmd);
                 ConversionCommand conversion = new ConversionCommand(cmd, pageArgs.indexOf("-o") + 1);
                 detailedStat = detailedStat + conversion.execute(false);
                 if ((FileStringUtils.isNonEmptyFileOrUrl(currentTarget)) && (this.context.args.ignoreSwfErrors == 1))
                 {
                    detailedStat = detailedStat.replaceAll("warning", "notice (w)");
                    detailedStat = detailedStat.replaceAll("error", "notice (e)");
                    detailedStat = detailedStat.replaceAll("fatal", "notice (f)");
                    detailedStat = detailedStat.replaceAll("WARNING", "NOTICE (w)");
                    detailedStat = detailedStat.replaceAll("ERROR", "NOTICE (e)");
                    detailedStat = detailedStat.replaceAll("FATAL", "NOTICE (f)");
                 }
              }
           }
           // The intermediate PNG files and the SwfConverter's watermark image are deleted after
           // the SWF step, on success or partial failure.
           FileStringUtils.deleteFiles(this.outputFiles);
           FileStringUtils.deleteFile(this.swfConverter.watermarkPath);
        }
        catch (Exception e)
        {
           this.lastError = new AppException(e.getMessage(), 9999);
        }
        return detailedStat;
    }

    public static boolean isCad(String f)
    {
        // Compares the bare lowercase extension exactly, so callers must pass dwg, dwf or dxf
        // without a dot.
        if (("dwg".equals(f)) || ("dwf".equals(f)) || ("dxf".equals(f)))
        {
            return true;
        }
        return false;
    }

    public static boolean isDgn(String f)
    {
        if ("dgn".equals(f))
        {
            return true;
        }
        return false;
    }

    public static boolean isTiff(String f)
    {
        // Prefixing a dot lets one call accept a bare extension such as tif, and convertImage also
        // passes full file paths here.
        f = FileStringUtils.getFileExtension("." + f);
        return ((("tif".equals(f))) || (("tiff".equals(f))));
    }

    public static boolean isJpeg(String f)
    {
        f = FileStringUtils.getFileExtension("." + f);
        return ((("jpg".equals(f))) || (("jpeg".equals(f))));
    }

    public static boolean isGif(String f)
    {
        f = FileStringUtils.getFileExtension("." + f);
        return (("gif".equals(f)));
    }

    public static boolean isDicom(String f)
    {
        f = FileStringUtils.getFileExtension("." + f);
        return ((("acr".equals(f))) || (("dcm".equals(f))) || (("dic".equals(f))) || (("dicom".equals(f))));
    }

    public static boolean isJpegOrPng(String f)
    {
        // Unlike isJpeg, no extension is extracted, so only the exact bare strings jpg, jpeg and
        // png match.
        return ((("jpg".equals(f))) || (("jpeg".equals(f))) || (("png".equals(f))));

    }

    /**
     * Check the extension if it is in list of images/convertible to PNG
     */
    public static boolean isImage(String f)
    {
        final String list = " acr art avi avs bmp cgm cin cmyk cmyka cur cut dic dicom dcm dcx dib djvu dng dot dpx emf epdf epi eps epsf epsi ept exr fax fig fits fpx gif gplt gray hpgl ico jbig jng jp2 jpc jpeg jpg man mat miff mono mng mpeg mpg m2v mpc msl mtv mvg otb p7 palm pbm pcd pcds pcx pdb pfa pfb pfm pgm picon pict pix png pnm ppm ps ps2 ps3 psd ptif pwp rad rgb rgba rla rle sct sgi sun svg tga tif tiff tim ttf uyvy vicar viff wbmp wmf wpg x xbm xcf xpm xwd ycbcr ycbcra yuv ";
        // Padding with spaces on both sides allows whole-word matches only: jp does not match even
        // though jpg is listed, and an empty string gives two spaces, which the list never
        // contains, so it returns false.
        if (list.indexOf(" " + f + " ") != -1)
            return true;
        return false;
    }

    public static boolean isPdf(String f)
    {
        // The argument goes through getFileExtension, so callers pass a path or a dotted
        // extension, as convertEmailDocument does with "." plus the target extension.
        return "pdf".equals(FileStringUtils.getFileExtension(f));
    }

    public static boolean isEmail(String f)
    {
        // Exact bare-extension test for msg and eml; email sources are routed to MessageExtractor
        // in countPages and convertEmail.
        if ("msg".equals(f) || "eml".equals(f))
        {
            return true;
        }
        return false;
    }

    public static boolean isPowerPoint(String f)
    {
        if ("pps".equals(f) || "ppt".equals(f))
        {
            return true;
        }
        return false;
    }

    /**
     * checks for text and MS office formats
     */
    public static boolean isOfficeFormat(String f)
    {
        // txt, text and rtf skip this block and return true at the end; the listed Word, Excel,
        // PowerPoint and csv extensions return true; anything else returns false.
        if (!"txt".equals(f) && !"text".equals(f) && !"rtf".equals(f))
        {
            if ("doc".equals(f) || "dot".equals(f))
            {
                return true;
            }
            else if ("docx".equals(f) || "dotm".equals(f) || "dotx".equals(f))
            {
                return true;
            }
            else if ("xls".equals(f) || "xlt".equals(f))
            {
                return true;
            }
            else if (("csv".equals(f) || "xlsx".equals(f) || "xltm".equals(f) || "xltx".equals(f)))
            {
                return true;
            }
            else if ("ppt".equals(f) || "pot".equals(f))
            {
                return true;
            }
            else if ("pptx".equals(f) || "potm".equals(f) || "potx".equals(f))
            {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * checks for open office formats
     */
    public static boolean isOpenDocument(String f)
    {
        // Bare OpenDocument extensions for text, spreadsheet and presentation files and their
        // templates.
        if ("odt".equals(f) || "ott".equals(f) || "ods".equals(f) || "ots".equals(f) || "odp".equals(f) || "otp".equals(f))
        {
            return true;
        }
        return false;
    }

    private static boolean isHtml(String f)
    {
        // Normalises like isTiff, so countPagesViaPdf and getPageCount can pass full paths.
        f = FileStringUtils.getFileExtension("." + f);
        return (("html".equals(f)) || (("htm".equals(f))));
    }

    public static boolean isSupportedDocument(String f)
    {
        // The empty branches mean accepted; false is returned only when the value matches none of
        // the PDF, office, email, OpenDocument, OOXML, HTML, text or CAD tests.
        if (isPdf(f) || isOfficeFormat(f) || isEmail(f) || isOpenDocument(f))
        {
        }
        else
        {
            String extension = FileStringUtils.getFileExtension("." + f);
            if ("docx".equals(extension) || "xlsx".equals(extension) || "pptx".equals(extension))
            {
            }
            else
            {
                if (isHtml(f) || "txt".equals(f) || "text".equals(f) || isCad(f))
                {
                }
                else
                {
                    return false;
                }
            }
        }
        return true;
    }

    public final String[] convertCad()
    {
        // Delegates to CadConverter, which receives this converter and returns its own result
        // pair.
        return new CadConverter(this).runConversion();
    }

    public final String[] convertCad2()
    {
        return new CadConverter2(this).convert();
    }

    /**
     * PNG and JPEG sources are copied to a temporary file, other images are converted to PNG by
     * the convert executable; multi-page TIFF at level 3 hands pages to background SWF workers,
     * and otherwise the PNGs are watermarked if needed and turned into SWF through a PDF or
     * png2swf/jpeg2swf.
     */
    public final String[] convertImageToSwf()
    {
        String source     = context.args.documentId;
        String sourceExt  = context.args.sourceExtension;
        String targetPath = context.args.targetPath;
        String targetOk = "";
        String ok = "";
        try
        {
            int i = 0;
            String executable = this.swfConverter.convertPath;
            String file = null;
            ArrayList fileList = new ArrayList();
            // PNG and JPEG need no conversion step; the temporary copy keeps the source file name
            // as its suffix so its extension stays readable.
            boolean needImage2Jpg = !"png".equals(sourceExt) && !isJpeg(sourceExt);
            if(!needImage2Jpg) 
            {
               file = FileStringUtils.createTempPath("wtm", FileStringUtils.getFileName(source));
               FileStringUtils.copyFile(source, file);
               fileList.add(file);
            }
            else 
            {
               file = targetPath + ".png";
               FileStringUtils.deleteFile( file );
               if(context.args.pageSuffix.length() > 0) 
               {
                  // For singlePageRange TIFF the suffix becomes a zero-based frame range up to the
                  // last frame, e.g. pageBegin 3 of a 7-page TIFF gives [2-6]; this rewrites
                  // context.args.pageSuffix for later calls too.
                  if(context.args.singlePageRange && isTiff(sourceExt)) 
                  {
                      i = countTiffPages(source);
                      context.args.pageSuffix = "[" + (context.args.pageBegin - 1) + "-" + (i-1)+"]";
                  }
                  // The page selector is appended to the input path, and unless targetIsFile the
                  // output name gets pageNumberRange with a dash.
                  source = source + context.args.pageSuffix;
                  if(!context.args.targetIsFile) 
                     file = FileStringUtils.appendToFileName(file, context.args.pageNumberRange, ConverterArgs.dashSeparator);    
               }
               FileStringUtils.deleteFile( file );
               // Defaults to quality 90 and depth 8 only when no imageProcParams are given; gif
               // adds flattening and monochromeOutput adds monochrome.
               String options = "";
               if(context.args.imageProcParams.length() > 0)
                   options += " " + context.args.imageProcParams + " ";
               else
                   options = " -quality 90 -depth 8 ";
              
              if("gif".equals(sourceExt)) 
                 options += " -flatten ";
              if(context.args.monochromeOutput) 
                 options += " -monochrome ";
              if(context.args.debugEnabled)
                  Logger.logDebugTagged("Running conversion: "+timeout+" "+executable+" "+source+" "+file+" "+options, context.args.rid);
              // identify the number of pages of a multi-page TIFF
              i = 0;
              // Workers are scheduled only without a thumbnail size at level 3 for a TIFF with
              // more than one frame; each frame k gets the zero-based file name base-k.png and is
              // started as page k + 1.
              if( context.args.thumbnailSize.length() == 0 && context.args.enterpriseLevel == 3
                      && isTiff(sourceExt))
              {
                  i = countTiffPages( source );
                  String targetDir = FileStringUtils.getDirectoryPath(targetPath);
                  String targetFile = FileStringUtils.getFileName(targetPath);
                  String fileExt = "png";
                  if (i > 1)
                  {
                      if(context.args.watermarkText.length() > 0)
                         this.watermarkPath = Watermark.createWatermarkImage(this);
                      this.pageErrors = new AtomicReferenceArray(i + 1);
                      this.pageFiles  = new ArrayList();
                      this.pageDone = new ArrayList();
                      for(int k = 0; k < i; k ++) 
                      {
                        String path = FileStringUtils.joinPath(targetDir, targetFile + ConverterArgs.dashSeparator + k + "." + fileExt);
                        fileList.add(FileStringUtils.normalizePath(path));
                        this.pageDone.add(new AtomicBoolean(false));
                        schedulePageSwf(path, k+1, (AtomicBoolean) this.pageDone.get(k));
                      }
                    }
               }
               // convert to png
               if(isTiff(sourceExt) && context.args.pageSuffix.length() == 0 && context.args.tiffConversion == 1 )
               {
                   if(i == 0) 
                      i = countTiffPages(source);
                   // With tiffConversion 1 and no page suffix every frame is converted separately
                   // to the file with a dash and k appended, and that frame's pageDone flag is set
                   // after its run.
                   for(int k = 0; k < i; k++) 
                   {
                      String imageSource = source + "["+k+"]";
                      String imageTarget = FileStringUtils.appendToFileName(file, k+"", ConverterArgs.dashSeparator);
                      ok += CommandThread.runWithTimeout(timeout, executable, imageSource, imageTarget, options);
                      if(this.pageDone != null)
                          ((AtomicBoolean)this.pageDone.get(k)).set(true);
                    }
               }
               else 
               {
                 // Otherwise one command converts the whole input, letting the converter number
                 // the output frames itself.
                 ok = CommandThread.runWithTimeout(timeout, executable, source, file, options);
               }
               if(context.args.debugEnabled)
                  Logger.logDebugTagged("IM conversion finished, output: "+ok, context.args.rid);
               // wait for the page files of multi-page documents
               if(this.pageFiles != null && this.pageFiles.size() > 0) 
               {   
                   // Waits for each page SWF as convertToSwfViaPng does, up to about 20 seconds
                   // per page, and applies targetChmod to each one found.
                   i = 0;
                   while ((this.pageFiles != null) && i < this.pageFiles.size())
                   {
                     int counter = 0;
                     while (((this.pageFiles != null) && (!FileStringUtils.isNonEmptyFileOrUrl((String)this.pageFiles.get(i)))) && (counter++ < 200))
                        FileStringUtils.sleepMillis(100);                 
                     try
                     {
                        if ((this.pageErrors != null) && (FileStringUtils.nullToEmpty((String)this.pageErrors.get(i)).length() > 0))
                           Logger.logInfoTagged((String)this.pageErrors.get(i), this.context.args.rid);
                     }
                     catch (Exception exArrayIndex)
                     {
                     }
                     if (FileStringUtils.isNonEmptyFileOrUrl((String)this.pageFiles.get(i)))
                     {
                         FileStringUtils.setFilePermission(context.args.targetChmod, (String)this.pageFiles.get(i)); 
                         ok += "file created: " + (String)this.pageFiles.get(i) + "\n";
                     }
                     else
                        ok += "ERROR: file not found: " + (String)this.outputFiles.get(i) + "\n";
                     i++;
                   }
                  if(context.args.debugEnabled)
                      Logger.logDebugTagged(ok, context.args.rid);
                  // Returns the first page's SWF as the target; the PNG page files and the
                  // watermark are deleted, and the later image-to-SWF stage is skipped.
                  targetOk = (String) this.pageFiles.get(0);
                  FileStringUtils.deleteFiles(fileList);
                  FileStringUtils.deleteFile( this.watermarkPath );
                  return new String[] { FileStringUtils.nullToEmpty(targetOk), FileStringUtils.nullToEmpty(ok) };
               }                 
               boolean exists = FileStringUtils.isNonEmptyFileOrUrl( file );
               if(context.args.debugEnabled)
                  Logger.logDebugTagged("File check: "+file+" result: "+exists, context.args.rid);
               // otherwise look for files with a dash and page number appended
               if(!exists) 
               {
                   // When the single output file is absent the converter wrote numbered files;
                   // they are collected until the first missing one, and index 0 may be missing,
                   // e.g. file-1 and file-2 present with file-3 missing yields exactly those two.
                   i = 0;
                   boolean exists2 = true;
                   while(exists2) 
                   {
                     String specificPageFile = FileStringUtils.appendToFileName(file, java.lang.Integer.toString(i), ConverterArgs.dashSeparator);
                     exists2 = FileStringUtils.isNonEmptyFileOrUrl( specificPageFile );
                     if(context.args.debugEnabled)
                        Logger.logDebugTagged("File check for page: "+i+" filePath: "+specificPageFile+" result: "+exists2, context.args.rid);
                     // Forcing exists2 true for a missing file-0 keeps the loop going so numbering
                     // that starts at 1 is still found; if file-1 is missing too the list stays
                     // empty and an error is thrown.
                     if(0 == i && false == exists2) 
                         exists2 = true;
                     else if(exists2)
                        fileList.add(specificPageFile);
                     i++;
                   }
                   if(fileList.size() == 0) 
                   {
                        throw new AppException("ERROR converting image2png");
                   }
              }
              else 
              {
                  fileList.add(file);
              }    
              if(context.args.debugEnabled)
                Logger.logDebugTagged("targetFilePathPng added: "+fileList.size(), context.args.rid);
           }
           // When a watermark image is returned, every file gets a composed copy and the copy
           // replaces the original in fileList.
           this.watermarkPath = Watermark.createWatermarkImage(this);
           if(this.watermarkPath != null) 
           {   
               for(i = 0; i < fileList.size(); i++)
               {
                   String outFile = (String) fileList.get(i);
                   String outWtmFile = outFile + "_wtm.png";
                   // The copy is PNG for non-JPEG sources off Windows and JPG otherwise, and
                   // sourceExt is rewritten to match, so the executable chosen below follows the
                   // copy's format.
                   if(!isJpeg(sourceExt) && !FileStringUtils.isWindows())
                   {
                       sourceExt = "png";
                   }
                   else
                   {
                       outWtmFile = outFile + "_wtm.jpg";
                       sourceExt = "jpg";
                   }
                   Watermark.composeWatermark(this, this.watermarkPath, outFile, outWtmFile);
                   // The original is deleted unless it is the request's source file itself.
                   if(!context.args.documentId.equals(outFile))
                     FileStringUtils.deleteFile(outFile);
                   fileList.set(i, outWtmFile);
               }
               FileStringUtils.deleteFile(this.watermarkPath);
               // Setting the flag makes the final cleanup delete the watermarked copies.
               needImage2Jpg = true;
           }
           // a single image on a4 or letter pages is placed into a PDF first
           boolean converted = false;
           // A single image on a4 or letter pages is first placed into a temporary PDF and
           // converted with convert2Swf; only an output without an error line and with a non-empty
           // target counts as converted, otherwise the direct path below runs.
           if(fileList.size() == 1 && (("a4".equals(context.args.pageType)) || ("letter".equals(context.args.pageType)))) 
           {
               ImageToPdfConverter toPdfConverter = new ImageToPdfConverter();
               String pdf = FileStringUtils.createTempPath("temp", ".pdf");
               boolean tryJpg2Pdf = toPdfConverter.convert(this, (String) fileList.get(0), pdf);
               if(tryJpg2Pdf) 
               {
                   String swf = context.args.targetPath;
                   converted = !FileStringUtils.isErrorLine(convertToSwfFromPdf(pdf, swf))
                           && FileStringUtils.isNonEmptyFileOrUrl( swf );
               }
           }
           if(!converted)
           {
               executable = this.swfConverter.png2swfPath;
               if (isJpeg(sourceExt))
               {
                  executable = this.swfConverter.jpeg2swfPath;
               }

               // Level 0 puts all images into one SWF at targetPath.
               if(context.args.enterpriseLevel == 0) 
               {
                    ArrayList args = new ArrayList();
                    args.add(executable);
                    args.add("-T");
                    args.add(context.args.flashVersion + "");
                    args.add("-o");
                    args.add(targetPath);
                    for (int k = 0; k < fileList.size(); k++)
                        args.add(fileList.get(k));
                    String[] cmd = new String[args.size()];
                    args.toArray(cmd);
                    String swfOutput = FileStringUtils.runCommand(cmd);
                    // For a single image the retry re-encodes it to a temporary JPG at quality 100
                    // in rgb, with alpha off on Windows, then reruns the same command with
                    // jpeg2swf, replacing the executable and the last argument, which is the
                    // image.
                    if (fileList.size() == 1 && !FileStringUtils.isNonEmptyFileOrUrl( targetPath ))
                    {
                       // retry through a temporary JPG file
                       String fileImage = (String) fileList.get( 0 );
                       String tempJpg = FileStringUtils.createTempPath( "temp", "_tmp.jpg" );
                       String jpgOptions = ((FileStringUtils.isWindows()) ? "-alpha off " : "") + "-quality 100 -colorspace rgb";
                       CommandThread.runWithTimeout(timeout, this.swfConverter.convertPath, fileImage, tempJpg, jpgOptions);
                       cmd[0] = this.swfConverter.jpeg2swfPath;
                       cmd[cmd.length-1] = tempJpg;
                       swfOutput = FileStringUtils.runCommandWithTimeout(cmd, timeout);
                    }
                    ok += swfOutput;
                 }
                 else 
                 {   
                    String newFile = "";
                    // Other levels make one SWF per image numbered from pageBegin, or from 1 when
                    // pageBegin is below 1, e.g. pageBegin 3 with two images gives files numbered
                    // 3 and 4.
                    int pageIndex = context.args.pageBegin < 1 ? 1 : context.args.pageBegin;
                    // convert to multiple files
                    for (i = 0; i < fileList.size(); i++)
                    {
                        ArrayList args = new ArrayList();
                        args.add(executable);
                        args.add("-T");
                        args.add(context.args.flashVersion + "");
                        args.add("-o");
                        newFile = FileStringUtils.appendToFileName(targetPath, pageIndex + "", ConverterArgs.underscoreSeparator);
                        args.add(newFile);
                        args.add(fileList.get(i));
                        String[] cmd = new String[args.size()];
                        args.toArray(cmd);
                        // cmd.length - 2 points at the output path, the element just before the
                        // image.
                        ConversionCommand conversion = new ConversionCommand(cmd, cmd.length - 2, new PlainArgsRunner(this));
                        ok += conversion.execute(false);
                        FileStringUtils.setFilePermission(context.args.targetChmod, newFile);
                        pageIndex ++;
                    }
                    // A single requested page without hasPageRange is renamed to the plain
                    // targetPath; otherwise targetPath becomes the last file made, so the check
                    // below looks at the last page only.
                    if(fileList.size() == 1 && !context.args.hasPageRange && context.args.pageBegin > 0 && context.args.pageBegin == context.args.pageEnd)
                       FileStringUtils.renameFile(newFile, targetPath);
                    else 
                       targetPath = newFile;
                }
            }   
            if(!FileStringUtils.isNonEmptyFileOrUrl(targetPath))
              throw new AppException("ERROR converting image2swf");
            targetOk = targetPath;
            // The list holds generated intermediates when a conversion or watermark step ran, so
            // those files are removed after success.
            if (needImage2Jpg )
              FileStringUtils.deleteFiles(fileList);
        }
        catch (Exception ex)
        {
           targetOk = "";
           lastError = new AppException(ex.getMessage(), 9999);
        }
        return new String[] { FileStringUtils.nullToEmpty(targetOk), FileStringUtils.nullToEmpty(ok) };
    }

    private String convertToSwfFromPdf(String pdf, String swf)
    {
        // Uses enterpriseLevel as convert2Swf's target type, so level 2 or 3 converts page by
        // page.
        return convert2Swf(pdf, swf, context.args.enterpriseLevel);
    }

    /**
     * Writes PDF pages as images in targetDir named after source: without thumbnailSize through
     * PdfDocument.saveAsImage at the chosen density, and with it by rendering each page into a
     * fixed-size canvas and writing it with ImageIO.
     */
    private void savePdfPagesAsImages(PdfDocument pdf, String sourceExtension, String source, String targetDir) throws PdfException, IOException
    {
        // An empty pageNumberRange becomes ConverterArgs.dashSeparator, the value the branch below
        // tests for to save every page in one call.
        String pageRange = context.args.pageNumberRange.length() == 0 ? ConverterArgs.dashSeparator : context.args.pageNumberRange;
        // Density defaults to the thumbnail size when pdfDensity is 0, and a positive dpi
        // overrides both.
        int pdfDensity = context.args.pdfDensity == 0 ? ConverterArgs.defaultThumbnailSize : context.args.pdfDensity;
        if ( context.args.dpi > 0) 
        {
           pdfDensity = context.args.dpi;
        }
        int pdfPages = pdf.getPageCount();
        if(this.context.args.thumbnailSize.length() == 0) 
        {
            // pageErrors and pageFiles are rebuilt on each call, so earlier page entries are
            // dropped.
            this.pageErrors = new AtomicReferenceArray(pdfPages + 1);
            this.pageFiles = new ArrayList();
            // One flag is shared by all scheduled pages and set only after all images are saved,
            // so every worker sees its page become ready at the same moment.
            AtomicBoolean doneFlag = new AtomicBoolean(false);
            int pageBegin = this.context.args.pageBegin > 0 ? this.context.args.pageBegin : 1;
            int pageEnd   = this.context.args.pageEnd > 0 ? this.context.args.pageEnd : pdfPages;
            String targetExt = FileStringUtils.getFileExtension(context.args.documentId);
            if(this.context.args.singlePageRange) 
            {
              // For CAD or office sources the end is pageBegin plus the PDF's page count minus
              // one, e.g. pageBegin 5 with a 3-page PDF gives 7; other sources end at the PDF's
              // last page.
              if(isCad(targetExt) || isOfficeFormat(targetExt)) 
                 pageEnd = pageBegin + pdfPages - 1 ;
              else 
                 pageEnd = pdfPages;
            }
            // Workers are scheduled only at level 3 when the PDF has at least one page, one per
            // page from pageBegin to pageEnd.
            for(int pageIdx = pageBegin; this.context.args.enterpriseLevel == 3 
                  && pdfPages >= 1 && pageIdx <= pageEnd; pageIdx ++) 
            {
                String path = FileStringUtils.joinPath(targetDir, source + "_" + pageIdx + "." + sourceExtension);
                schedulePageSwf(path, pageIdx, doneFlag);
            }
            // A one-page PDF is always saved with the whole-document call.
            if(1 == pdfPages)
               pageRange = ConverterArgs.dashSeparator;
            if(pageRange.equals(ConverterArgs.dashSeparator)) 
            {
               pdf.saveAsImage(sourceExtension, pageRange, source, 0.1f, targetDir, pdfDensity);
               // adjust generated file names for page ranges
               if(1 == pdfPages && context.args.pageBegin > 0
                 && context.args.pageEnd > 0 
                  && context.args.pageBegin == context.args.pageEnd
                  && context.args.hasPageRange ) 
               {
                  // For a single page with hasPageRange the file saved as page 1 is renamed to
                  // carry pageBegin, e.g. page 4 turns source_1 into source_4.
                  FileStringUtils.renameFile(targetDir + source + ConverterArgs.underscoreSeparator
                            +"1."+sourceExtension, 
                            targetDir + source + ConverterArgs.underscoreSeparator+context.args.pageBegin
                            +"."+sourceExtension);
               }
                
            }
            else if(this.context.args.enterpriseLevel > 0)
            {
                // Positive levels save each page separately under a name that already carries its
                // page number.
                int currPage = pageBegin;
                while (currPage <= pageEnd)
                {
                   String fileName = source + ConverterArgs.underscoreSeparator + currPage;
                   pdf.saveAsImage(sourceExtension, currPage+"", fileName, 0.1f, targetDir, pdfDensity);
                   currPage++;                            
                }
            }
            else if(this.context.args.pageBegin > 0 && this.context.args.pageEnd > 0 && this.context.args.hasPageRange) 
            {
               // Level 0 with a range saves one page per step and renames the file to drop the
               // doubled page number; begin counts pages against the PDF's length, so begin 2, end
               // 5 on a 3-page PDF saves pages 2, 3 and 4.
               int end = pageBegin;
               int begin = 1;
               while (end <= pageEnd && begin <= pdfPages)
               {
                  String fileName = source + ConverterArgs.underscoreSeparator + end;
                  pdf.saveAsImage(sourceExtension, end+"", fileName, 0.1f, targetDir, pdfDensity);                            
                  FileStringUtils.renameFile( targetDir + fileName + ConverterArgs.underscoreSeparator + end +"." + sourceExtension
                              , targetDir + source + ConverterArgs.underscoreSeparator + end +"." + sourceExtension);
                  begin ++;
                  end ++;
               }
            }
            else
            {
              pdf.saveAsImage(sourceExtension, pageRange, source, 0.1f, targetDir, pdfDensity);
            }    
            // Set after every branch, so workers waiting on this flag can go on.
            doneFlag.set(true);
        }
        else 
        {
           // -1 means the first or last page; a single requested page beyond the PDF renders page
           // 1, and any single requested page is written without a page suffix, e.g. pages 9 to 9
           // of a 3-page PDF give page 1 in the unsuffixed file.
           int begin1 = this.context.args.pageBegin == -1 ? 1       : this.context.args.pageBegin;
           int end1   = this.context.args.pageEnd   == -1 ? pdfPages : this.context.args.pageEnd;
           boolean singleProcess = false;
           if((begin1 > pdfPages) && (this.context.args.pageBegin == this.context.args.pageEnd)) {
               begin1 = 1;
               end1 = 1;
               singleProcess = true;
           } else if((this.context.args.pageBegin == this.context.args.pageEnd) && this.context.args.pageBegin > 0) {
               singleProcess = true;
           }
           for(int pageIdx = begin1; pageIdx <= end1; pageIdx++) {
               String pageSuffix = singleProcess ? "" : (ConverterArgs.underscoreSeparator + pageIdx);
               String path = FileStringUtils.joinPath(targetDir, source + pageSuffix + "." + sourceExtension);
               String mime = sourceExtension;
               BufferedImage image;
               boolean proportional = true;
               double thumbWidth = context.args.thumbWidth, thumbHeight = context.args.thumbHeight;
               try {
                    image = new BufferedImage((int)thumbWidth, (int)thumbHeight, BufferedImage.TYPE_INT_RGB);
                    Graphics2D g2d = image.createGraphics();
                    g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
                    double width = pdf.getPage(pageIdx).getWidth();
                    double height = pdf.getPage(pageIdx).getHeight();
                    double scaleHor = thumbWidth / width;
                    double scaleVer = thumbHeight / height;
                    // The smaller scale fits the whole page, e.g. a 200 by 200 thumbnail of a 600
                    // by 800 page gives 0.333 and 0.25, so scale 0.25 makes it 150 by 200.
                    double scale = Math.min(scaleHor, scaleVer);
                    // center the page in the thumbnail
                    if(proportional) {
                          // The page is centred along the axis with slack: in that example
                          // scaleVer is smaller, so the x offset is (200 - 150) / 2 = 25.
                          if(scaleVer < scaleHor)
                              pdf.renderOnGraphics(pageIdx, g2d, new Point2D.Double((thumbWidth - width*scale) / 2, 0), scale);
                          else
                              pdf.renderOnGraphics(pageIdx, g2d, new Point2D.Double(0, (thumbHeight - height*scale) / 2), scale);
                    } else {
                          // Not reached, because proportional is fixed to true above.
                          pdf.renderOnGraphics(pageIdx, g2d, new Point2D.Double(0, 0), scale);
                    }
                    g2d.dispose();
                    ImageIO.write(image, mime, new File(path));
                    FileStringUtils.setFilePermission(context.args.targetChmod, path);
              } catch (IOException e) {
                    // Only an IOException is caught per page, so that page is logged and skipped
                    // while the loop goes on.
                    Logger.logErrorTagged(e.getMessage(), context.args.rid);
              }
          }
        }
     }

    /**
     * Registers the page image in outputFiles, builds a png2swf command whose output is
     * resolvedTarget with the page number appended, records that output in pageFiles and launches
     * a SwfWorker; resolvedTarget must already hold the final target name.
     */
    private void schedulePageSwf(String targetFile, int page, AtomicBoolean doneFlag)
    {
        // convert PNG to SWF
        outputFiles.add( targetFile );
        ArrayList args = new ArrayList();
        args.add(this.swfConverter.png2swfPath);
        args.add("-T");
        args.add(context.args.flashVersion + "");
        String newFile = FileStringUtils.appendToFileName(this.context.args.resolvedTarget, page + "", ConverterArgs.underscoreSeparator);
        // Every page except the first gets the previous page's SWF name, unless a single page was
        // requested, where it stays null.
        String prevFile = page <= 1 ? null : FileStringUtils.appendToFileName(this.context.args.resolvedTarget, (page-1) + "", ConverterArgs.underscoreSeparator);
        if(this.context.args.pageBegin == this.context.args.pageEnd && this.context.args.pageBegin > 0)
            prevFile = null;
        args.add("-o");
        args.add(newFile);
        this.pageFiles.add(newFile);
        args.add( targetFile );
        SwfWorker.launch(doneFlag, this, targetFile, newFile, prevFile, args, page, pageErrors, timeout);
    }    

    public final String[] convertPdfToImages()
    {
        // A PDF source is read directly; other formats use the intermediate targetPdfPath.
        String documentId = ("pdf".equals(context.args.sourceExtension)) ? context.args.documentId : context.args.targetPdfPath;
        String path = documentId;
        String tmpFile = "";
        // With watermark text a watermarked temporary copy is converted instead, and that copy is
        // deleted in finally.
        if(context.args.watermarkText.length() > 0)
           documentId = tmpFile = swfConverter.createWatermark(path , context.args.watermarkText,
                  context.args.watermarkFont, context.args.watermarkSize, 
                  context.args.watermarkAlpha);
        String targetFile = context.args.targetPath;
        String extension = context.args.targetExtension;
        String ok = "";
        PdfDocument pdf = new PdfDocument();
        try
        {
            FileStringUtils.loadPdfWithOptions(pdf, documentId, context.args);
            PageSuffixStripper suffixStripper = new PageSuffixStripper();
            // A positive numeric pageNumberRange installs the suffix stripper with keepPageSuffix
            // false, and the PNG file filter below then looks for the unsuffixed name.
            if(context.args.pageNumberRange.length() > 0 
                        && FileStringUtils.parseInt( context.args.pageNumberRange ) > 0) 
            {
                suffixStripper.keepPageSuffix = false;
                pdf.setSaveAsImageHandler(suffixStripper);
            }    
            String baseName = FileStringUtils.removeExtension(targetFile);
            String targetDirectory = FileStringUtils.getDirectoryPath(targetFile);
            if ( isTiff(context.args.targetExtension) )
            {
               // monochromeOutput selects image type 1, otherwise 5, and density follows the same
               // pdfDensity and dpi rule as savePdfPagesAsImages.
               int imageType = context.args.monochromeOutput ? 1 : 5 ;
               String pageRange = context.args.pageNumberRange.length() == 0 ? ConverterArgs.dashSeparator : context.args.pageNumberRange;
               int pdfDensity = context.args.pdfDensity == 0 ? ConverterArgs.defaultThumbnailSize: context.args.pdfDensity;
               if (context.args.dpi > 0) 
               {
                    pdfDensity = context.args.dpi;
               }
               // The thumbnail overload scales pages to thumbWidth by thumbHeight; both write one
               // TIFF at targetPath.
               if (context.args.thumbnailSize.length() == 0)
               {
                   pdf.saveDocAsTiffImage( context.args.targetPath, pageRange, imageType, (float)0.1, pdfDensity );
               }
               else
               {
                   pdf.saveDocAsTiffImage( context.args.targetPath, pageRange, context.args.thumbWidth, context.args.thumbHeight,
                           imageType, (float)0.1, pdfDensity );
               }
               FileStringUtils.setFilePermission(context.args.targetChmod, context.args.targetPath);
            }
            else
              savePdfPagesAsImages(pdf, extension, baseName, targetDirectory);

            if ( "png".equals(extension) )
            {
               String fileBaseName = baseName;
               String fileExtension = extension;
               // With no range the wildcard matches every page, e.g. base out gives out_*.png, and
               // the regex keeps the digits after out_ for the page-order sort.
               String pageRange = context.args.pageNumberRange.length() == 0 ? "*" : context.args.pageNumberRange;
               File targetDir = new File(targetDirectory);
                /*
                 * if page suffixes are kept, accept only file names that
                 * start with baseName + underline
                 */
               String pattern = null;
               String filter;
               if(suffixStripper.keepPageSuffix) 
               {
                   pattern = Pattern.quote(fileBaseName +  "_" );
                   pattern += "([0-9]*)\\." + Pattern.quote(fileExtension);
                   filter = fileBaseName + "_" + pageRange + "." + fileExtension;
               }
               else
                  filter = fileBaseName + "." + fileExtension;
               // Only files in the target directory that match the filter are added to
               // outputFiles, in sorted order when page suffixes are kept.
               File[] files = targetDir.listFiles((java.io.FileFilter) new WildcardFileFilter(filter));
                /*
                 * sort files by the page number in the file name
                 */
               if(pattern != null) 
               {
                    Pattern pageNumberPattern = Pattern.compile(pattern);
                    Arrays.sort(files, new PageFileComparator(this, pageNumberPattern));
                }

               for (int i = 0; i < files.length; i++)
               {
                  String file = files[i].getAbsolutePath();
                  outputFiles.add(FileStringUtils.normalizePath(file) );
               }
            }
            // Tiling runs before scaling, so any scale parameters apply to the tiled results.
            ok += tileImages(outputFiles);
            ok += scaleImages(outputFiles);
            // At level 0 without forced SWF output a single image is renamed to the requested
            // target, and the list is updated only if the rename succeeded.
            if( context.args.enterpriseLevel == 0 && !context.args.forceSwfOutput && outputFiles.size() == 1 )
            {
                if( !FileStringUtils.renameFile( (String) outputFiles.get(0), targetFile ) )
                {
                    Logger.logWarnTagged("unable to rename: " + (String) outputFiles.get(0) + 
                        " to: " + targetFile, context.args.rid);
                }
                else
                {
                    outputFiles.set(0, targetFile);
                }
            }
        }
        catch (Exception e)
        {
            // A PdfBadFileException gets a message naming broken, encrypted or unsupported files;
            // any PdfException is also logged in detail, and every failure lands in lastError.
            if( e instanceof PdfBadFileException )
            {
                ok += "ERROR: cannot open pdf file, it is either broken, encrypted, or its format is unsupported (XFA PDF): "
                        + documentId;
            }
            else
            {
                ok += "ERROR: create PDF thumbnails failed: " + e.getMessage();
            }

            if (e instanceof PdfException)
                Logger.logErrorDetailed("[pdfone]", e, context.args);
            lastError = new AppException(e.getMessage(), 9999);
        }
        finally
        {
            // A failure while closing is logged and ignored; targetChmod is then applied to all
            // listed outputs, also after an error.
            try
            {
                pdf.close();
            }
            catch (Exception ignored)
            {
                Logger.logWarnExceptionTagged("ignore any exception here", ignored, this.context.args.rid);
            }
            for( int i = 0; i < outputFiles.size(); i++)
                FileStringUtils.setFilePermission( context.args.targetChmod, (String) outputFiles.get(i) );
             FileStringUtils.deleteFile( tmpFile );
        }
        return new String[] { FileStringUtils.nullToEmpty(targetFile), FileStringUtils.nullToEmpty(ok) };
    }
    
    public final String[] convertPdfToImagesOrSvg()
    {
       // The target extension decides: svg goes to the PDF-to-SVG path, everything else to raster
       // images.
       if(isSvgTarget())
       {
           return convertPdfToSvg();
       }
       else 
           return convertPdfToImages();
    }
  
    public final String[] convertToImages()
    {
        // Image and SVG sources are converted directly and the watermark is composed onto each
        // result; other formats go through their PDF.
        if (isImage(context.args.sourceExtension) || "svg".equals(context.args.sourceExtension))
        {
           // the watermark is not used in conversion, but applied to each resulting page
           String wmPath = Watermark.createWatermarkImage(this);
           String[] result = convertImage(context.args.documentId, context.args.targetPath, wmPath);
           FileStringUtils.deleteFile(wmPath);
           return result;
        }
        else
            return convertPdfToImagesOrSvg();
    }
    
    private String tileImages(ArrayList outputFiles)
    {
        String ok = "";
        // Does nothing without output files or without tileParams, returning an empty string.
        if ((outputFiles == null) || (outputFiles.size() == 0))
            return "";
        if(FileStringUtils.nullToEmpty(this.context.args.tileParams).length() == 0)
               return "";
        try
        {
          for (int i = 0; i < outputFiles.size(); i++)
          {
                 String file = (String)outputFiles.get(i);
                 String temp = FileStringUtils.createTempPath("tile", "." + FileStringUtils.getFileExtension(file));
                 String executable = this.swfConverter.convertPath;
                 String args = this.context.args.tileParams;
                 if (this.context.args.imageProcParams.length() > 0)
                     args += " " + this.context.args.imageProcParams;
                 if (this.context.args.monochromeOutput)
                     args += " -monochrome ";
                 if (this.context.args.dpi > 0)
                     args += " -resample " + this.context.args.dpi + " ";

                 // Each file is processed into a temporary file of the same extension and replaces
                 // the original only when that file is non-empty; otherwise the tool's output is
                 // kept for the return value, and an exception stops the loop and is recorded.
                 String tiled = CommandThread.runWithTimeout(timeout, executable, file, temp, args);
                /** if successfull rename temp png to original name */
                if(FileStringUtils.isNonEmptyFileOrUrl(temp))
                   FileStringUtils.renameFile(temp, file);
                else
                   ok += tiled + " \n"; 
          }
        }
        catch (Exception e)
        {
            this.lastError = new AppException(e.getMessage(), 9999);
        }
        return ok;
    }
    
    private String scaleImages(ArrayList outputFiles)
    {
        String ok = "";
        if ((outputFiles == null) || (outputFiles.size() == 0))
                    return "";
        // Mirrors tileImages with scaleParams: the same extra options, temporary file and
        // replace-only-on-success rule.
        if(FileStringUtils.nullToEmpty(this.context.args.scaleParams).length() == 0)
               return "";
        try
        {
              for (int i = 0; i < outputFiles.size(); i++)
              {
                    String file = (String)outputFiles.get(i);
                     String temp = FileStringUtils.createTempPath("scale", "." + FileStringUtils.getFileExtension(file));
                    String executable = this.swfConverter.convertPath;
                    String args = this.context.args.scaleParams;
                    if (this.context.args.imageProcParams.length() > 0)
                        args += " " + this.context.args.imageProcParams;
                    if (this.context.args.monochromeOutput)
                        args += " -monochrome ";
                    if (this.context.args.dpi > 0)
                        args += " -resample " + this.context.args.dpi + " ";

                    String scaled = CommandThread.runWithTimeout(timeout, executable, file, temp, args);
                    /** if successfull rename temp png to original name */
                    if(FileStringUtils.isNonEmptyFileOrUrl(temp))
                      FileStringUtils.renameFile(temp, file);
                    else
                      ok += scaled + " \n";
              } 
        }
        catch (Exception e)
        {
            this.lastError = new AppException(e.getMessage(), 9999);
        }
        return ok;
    }
    
    /**
     * Runs the convert executable on sourceFile, with a page selector when needed, then renames
     * dash-numbered page outputs to underscore numbering, composing the watermark on the way, and
     * finally adjusts the result name for single-page and single-image cases.
     */
    private String[] convertImage(String sourceFile, String targetPng, String watermarkFile)
    {
        String ok = "";
        int i = 0;
        try
        {
            String executable = this.swfConverter.convertPath;
            String args = "";
            // Options build up in order: resize from thumbnailRaw, then imageProcParams,
            // monochrome and resample when dpi is positive.
            if (context.args.thumbnailRaw.length() > 0)
                args += " -resize " + context.args.thumbnailRaw;
            if (context.args.imageProcParams.length() > 0)
               args += " " + context.args.imageProcParams;
            if (context.args.monochromeOutput)
               args += " -monochrome ";
            if (this.context.args.dpi > 0)
                args += " -resample " + this.context.args.dpi + " ";

            String input = sourceFile;

            int pageCount = 1;
            if (isPdf(sourceFile))
            {
               pageCount = (int)countPdfPages(sourceFile);
               // A PDF gets the page selector only when it has more than one page.
               if (pageCount > 1 )
               {
                  if (context.args.pageSuffix.length() > 0)
                  {    
                   input += context.args.pageSuffix;
                  }
               }
            }
            else if (context.args.pageSuffix.length() > 0)
            {
                // For TIFF or DICOM with singlePageRange the selector becomes a zero-based range
                // to the last frame, e.g. pageBegin 2 of 5 frames gives [1-4]; this rewrites
                // context.args.pageSuffix.
                if( (isTiff(sourceFile) || isDicom(sourceFile)) && context.args.singlePageRange) 
                {
                    pageCount = getPageCount(sourceFile);
                    if(pageCount > 1)
                       context.args.pageSuffix = "["+(context.args.pageBegin-1)+"-"+(pageCount-1)+"]";
                }
                input += context.args.pageSuffix;
            }
            
            FileStringUtils.deleteFile(targetPng);
            String tmpTargetFile = targetPng;
            // With a watermark the converter writes to a _wtm copy of the target, and the composed
            // image then goes to targetPng.
            if(watermarkFile != null )
               tmpTargetFile = targetPng + "_wtm." + context.args.targetExtension;
            ok = CommandThread.runWithTimeout(timeout, executable, input, tmpTargetFile, args) ;
            if(FileStringUtils.isNonEmptyFileOrUrl( tmpTargetFile )) 
            {  
                 // apply the watermark
                 if(watermarkFile != null ) 
                 {
                    Watermark.composeWatermark(this, watermarkFile, tmpTargetFile, targetPng);
                    FileStringUtils.deleteFile(tmpTargetFile);
                }
                resultFiles.add(targetPng);
            }
            // Renames the converter's dash-numbered outputs when there is no selector, a page
            // range or singlePageRange, starting at pageBegin - 1 and never below 0.
            if ((context.args.pageSuffix.length() == 0) || context.args.hasPageRange || context.args.singlePageRange)
            {
               String sourcePng = null;
               i = context.args.pageBegin - 1;
               if (i < 0)
                  i = 0;
               boolean isResizeResult = false;
               sourcePng = FileStringUtils.appendToFileName(tmpTargetFile, String.valueOf(i),ConverterArgs.dashSeparator);
               // If the first expected dash file is missing, numbering is taken to start one
               // higher and the index rises before each check.
               if (!FileStringUtils.isNonEmptyFileOrUrl( sourcePng ))
                  isResizeResult = true;
               // rename numbered pages from dash to underscore numbering
               while (i < 100000)
               {
                  // With zero-based files x-0 and x-1 the loop maps them to target_1 and target_2
                  // and stops at the missing x-2; when x-0 was missing, x-1 keeps number 1.
                  if(isResizeResult) 
                     i++;
                  sourcePng = FileStringUtils.appendToFileName(tmpTargetFile, String.valueOf(i),ConverterArgs.dashSeparator);
                  if (!FileStringUtils.isNonEmptyFileOrUrl( sourcePng )) 
                     break;
                  if(!isResizeResult) 
                     i++;     
                  String targetPngNew = FileStringUtils.appendToFileName(targetPng, String.valueOf(i), ConverterArgs.underscoreSeparator);
                  if(watermarkFile != null ) {
                    Watermark.composeWatermark(this, watermarkFile, sourcePng, targetPngNew);
                    FileStringUtils.deleteFile(sourcePng);
                    resultFiles.add(targetPngNew);
                  } else {
                    FileStringUtils.renameFile( sourcePng, targetPngNew );
                    resultFiles.add(targetPngNew);
                  }
                  FileStringUtils.setFilePermission( context.args.targetChmod, targetPngNew );
               }
            }
            // The outer test fails only for level above 0 or forced SWF with an empty pageRange,
            // exactly one result and an image source; that case falls to the final else and gets 1
            // appended.
            if ((context.args.enterpriseLevel <= 0 && !context.args.forceSwfOutput) || !context.args.pageRange.isEmpty()
                    || resultFiles.size() != 1 || !isImage(context.args.sourceExtension))
            { 
                if ((context.args.enterpriseLevel <= 0 && !context.args.forceSwfOutput) || !context.args.hasPageRange
                        || context.args.pageBegin != context.args.pageEnd || context.args.pageBegin <= 0
                        || resultFiles.size() != 1 || !isImage(context.args.sourceExtension))
                {
                    // Positive level or forced SWF without hasPageRange on a TIFF renames any
                    // remaining dash-numbered files to underscore numbering plus one, e.g. x-0 to
                    // x_1.
                    if ((context.args.enterpriseLevel > 0 || context.args.forceSwfOutput) && !context.args.hasPageRange && isTiff(context.args.sourceExtension)) 
                    {
                        int totalPages = getPageCount(input);
                        for(int pageIdx = 0; pageIdx < totalPages; pageIdx++) 
                        {
                            String sourcePng = FileStringUtils.appendToFileName(targetPng, String.valueOf(pageIdx), ConverterArgs.dashSeparator);
                            if ( FileStringUtils.isNonEmptyFileOrUrl( sourcePng ) )
                            {
                                FileStringUtils.renameFile( sourcePng, FileStringUtils.appendToFileName(targetPng, String.valueOf(pageIdx+1), ConverterArgs.underscoreSeparator) );
                            }
                        }
                    }
                }
                else
                {
                    // single page of a page range: put the page number into the result name
                    String sourcePng;
                    // Single page of a range: the one result gets pageBegin appended, and the list
                    // keeps the old name when the rename fails.
                    if ( FileStringUtils.isNonEmptyFileOrUrl( sourcePng = (String) resultFiles.get(0) ) )
                    {
                        String targetPngNew = FileStringUtils.appendToFileName(sourcePng, context.args.pageBegin + "", ConverterArgs.underscoreSeparator);
                        if (!FileStringUtils.renameFile( sourcePng, targetPngNew ))
                        {
                            Logger.logWarnTagged("unable to rename: " + sourcePng + " to " + targetPngNew, context.args.rid);
                        }
                        else
                        {
                            resultFiles.set(0, targetPngNew);
                        }
                    }
                }
            }
            /**
             * if single file
             */
            else
            {
                // A single image result gets 1 appended so it is named like the first page of a
                // paged output.
                String sourcePng;
                if (FileStringUtils.isNonEmptyFileOrUrl( sourcePng = (String) resultFiles.get(0) ))
                {
                    String targetPngNew = FileStringUtils.appendToFileName(sourcePng, "1", ConverterArgs.underscoreSeparator);
                    if (!FileStringUtils.renameFile( sourcePng, targetPngNew ))
                    {
                        Logger.logWarnTagged("unable to rename: " + sourcePng + " to " + targetPngNew, context.args.rid);
                    }
                    else
                        resultFiles.set(0, targetPngNew);
                }
            }
        }
        catch (Exception e)
        {
            this.lastError = new AppException(e.getMessage(), 9999);
        }
        return new String[] { FileStringUtils.nullToEmpty(targetPng), FileStringUtils.nullToEmpty(ok) };
    }

    public final void setSourceFilter()
    {
       // An explicit sourceEncoding wins over the extension and opens the source read-only as
       // encoded text with that encoding; an empty extension sets nothing.
       if (this.context.args.sourceEncoding.length() > 0 ) 
       {
           setOption("SourceFilter", "Text (encoded)");
           setOption("SourceFilterOptions", this.context.args.sourceEncoding);
           setOption("SourceReadOnly", true);
       }
       else if (this.context.args.sourceExtension.length() == 0)
           return;
       else {
       // Both sides are padded with spaces, so only whole extensions match: ods selects calc8,
       // while an extension missing from every list, such as xlsm, sets no source filter.
       String extension = " " + this.context.args.sourceExtension + " ";
       if (" html htm ".indexOf(extension) >= 0)
        {
         setOption("SourceFilter", "HTML (StarWriter)");
        }
       else if (" txt text ".indexOf(extension) >= 0) 
       {
          setOption("SourceFilter", "Text (encoded)");
          setOption("SourceFilterOptions", "UTF8,CRLF");
          setOption("SourceReadOnly", true);
       }
       else if (" rtf ".indexOf(extension) >= 0)
         setOption("SourceFilter", "Rich Text Format");
       else if (" doc dot ".indexOf(extension) >= 0)
         setOption("SourceFilter", "MS Word 97");
       else if (" xls xlt ".indexOf(extension) >= 0)
         setOption("SourceFilter", "MS Excel 97");
       else if (" ppt pot ".indexOf(extension) >= 0)
         setOption("SourceFilter", "MS PowerPoint 97");
       else if (" csv ".indexOf(extension) >= 0)
          // text - csv file type
       {
           setOption("SourceFilter", "Text - txt - csv (StarCalc)");
           setOption("SourceFilterOptions", this.context.args.csvImportSpec);
       }
       // OOXML formats
       else if (" docx dotm dotx ".indexOf(extension) >= 0)
         setOption("SourceFilter", "MS Word 2007 XML");
       else if (" xlsx xltm xltx ".indexOf(extension) >= 0)
         setOption("SourceFilter", "Calc MS Excel 2007 XML");
       else if (" pptx potm potx ".indexOf(extension) >= 0)
         setOption("SourceFilter", "Impress MS PowerPoint 2007 XML");
       // Open Document formats
       else if (" odt ott ".indexOf(extension) >= 0)
         setOption("SourceFilter", "writer8");
       else if (" ods ots ".indexOf(extension) >= 0)
         setOption("SourceFilter", "calc8");
       else if (" odp otp ".indexOf(extension) >= 0)
         setOption("SourceFilter", "impress8");
       }
    } 

    public final Context getContext()
    {
        return context;
    }

    public final SwfConverter getSwfConverter()
    {
        return swfConverter;
    }

    /**
     * Loads the PDF from the encodedSource URL with PDFBox, opens encrypted files with
     * openPassword and writes their text to targetPath in pdfEncoding; it returns a progress log
     * with any error appended and does not throw.
     */
    public final String extractPdfText()
    {
        String result = "";
        PDDocument document = null;
        OutputStreamWriter out = null;
        try {
           result += "creating url: " + this.context.args.encodedSource + "; tmpdir:" + System.getProperty("java.io.tmpdir") + "; ";
           document = PDDocument.load(new URL( this.context.args.encodedSource ), true);
           result += " document loaded; ";
           if(document.isEncrypted()) 
           {
             result += " encryption detected; ";
             document.openProtection(new StandardDecryptionMaterial( context.args.openPassword ));
             AccessPermission ap = document.getCurrentAccessPermission();
             // Without the right to extract content it returns the log with an error line and no
             // output file is written.
             if(!ap.canExtractContent() ) 
               return result += "ERROR: no permissions to extract text";
           }
           PDFTextStripper stripper = new PDFTextStripper(this.context.args.pdfEncoding);
           if ( this.context.args.sortTextByPosition )
             stripper.setSortByPosition(true);
           if (this.context.args.pageBegin > 0) 
           {
               // singlePageRange sets context.args.pageEnd to the document's last page, a change
               // later calls also see.
               if(this.context.args.singlePageRange) 
                   this.context.args.pageEnd = document.getNumberOfPages();
               result += "pages: "+this.context.args.pageBegin+"-"+this.context.args.pageEnd+"; ";
               stripper.setStartPage(this.context.args.pageBegin);
               stripper.setEndPage(this.context.args.pageEnd);
           }
           File outputFile = new File(this.context.args.targetPath);
           out = new OutputStreamWriter( new FileOutputStream( outputFile ), this.context.args.pdfEncoding );
           stripper.writeText(document, out);      
           result += "converted; ";
        } catch (Exception e) {
            result += "\nUnhandled exception: " + e.toString();
            Logger.logErrorDetailed("[pdfbox]", e, this.context.args);
        } finally {
            FileStringUtils.closeQuietly(out);
            FileStringUtils.closePdfBox(document);
        }
        return result;
    }

    /**
     * Extracts the message, then either renders its HTML straight to targetPdfUrl or loads the
     * output in the session, applies the email page style and stores the PDF; with redaction it
     * also stores an RTF copy and returns that path instead.
     */
    private String[] convertEmail(boolean justReturnTempFile)
    {
        String docId = context.args.documentId;
        String targetDir = FileStringUtils.getDirectoryPath(context.args.targetPath);
        String result = "";
        String tmpTarget = "";
        // External rendering is the default unless the legacy renderer is configured, and it
        // applies only when the extractor produced an HTML file.
        boolean externalConversion = !Configuration.getInstance().useLegacyEmailRenderer;
        // RTF output is made only when the caller asks for a temporary file and generateRtfWithPdf
        // is configured.
        boolean redaction = justReturnTempFile & Configuration.getInstance().generateRtfWithPdf;
        // An unlicensed context returns null; redact and esign check the license themselves first
        // and convertEmailDocument throws before calling.
        if (this.context.isUnlicensed())
            return null;
        try
        {
            // Outlook or IE parser
            MessageExtractor extractor =  MessageExtractor.create(context);
            extractor.parse(docId, targetDir, 9);
            if (extractor.getErrorMessage().length() > 0)
            {
                result += extractor.getErrorMessage();
            }
            else
            {
                String outputFile = extractor.getOutputFile();
                String path = "file:///" + outputFile;
                HtmlTable headers = extractor.getHeaders();
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                // Each header becomes one line with its name and colon right-aligned in 12
                // columns, e.g. a Subject header gives four spaces, then Subject:, a space and the
                // value.
                for (Pair pair : (Iterable<Pair>) headers)
                   pw.format("%12s %s\n", (String) pair.first + ':', pair.second);
                String headersSource = sw.getBuffer().toString();
                if (!this.context.args.hiddenOutput)
                    setOption("Hidden", this.context.args.hiddenOutput);
                setOption("SourceReadOnly", false);

                if (!outputFile.endsWith(".html"))
                   externalConversion = false;

                tmpTarget = context.args.targetPdfUrl;
                // External conversion
                if(externalConversion) 
                {
                    // The HTML file is written to the plain path of targetPdfUrl together with the
                    // headers; without redaction the method returns here with that URL.
                    new HtmlToPdf(outputFile).withHeader(extractor.getHeaders())
                            .convertTo(FileStringUtils.stripFileUrl(context.args.targetPdfUrl));
                    if (!redaction)
                        return new String[] {FileStringUtils.nullToEmpty(tmpTarget), FileStringUtils.nullToEmpty(result)};
                }
                // Reached for the session path and, when redaction needs the RTF, after external
                // rendering too.
                if (!loadDocument( path ))
                {
                    result += "ERROR: unable to open: " + outputFile + "\n"; 
                }
                else
                {
                    if (!externalConversion)
                    {
                        setOption("TargetFilter", targetFilterFor(outputFile));
                        if (this.session != null)
                            this.session.enableFlag(headersSource, true);
                        XNameAccess styleFamilies = this.session.getDocumentAccess();
                        // The Standard page style gets the configured email height, width and
                        // margins; any option left null is skipped.
                        XPropertySet standard =
                                    UnoRuntime.queryInterface( XPropertySet.class, styleFamilies.getByName("Standard"));
                        Configuration c = Configuration.getInstance();
                        setStyleProperty(standard, "Height", c.emailPageHeight);
                        setStyleProperty(standard, "Width", c.emailPageWidth);
                        setStyleProperty(standard, "TopMargin", c.emailPageMarginTop);
                        setStyleProperty(standard, "BottomMargin", c.emailPageMarginBottom);
                        setStyleProperty(standard, "LeftMargin", c.emailPageMarginLeft);
                        setStyleProperty(standard, "RightMargin", c.emailPageMarginRight);
                        result += ("storing: " + context.args.targetPdfUrl+"\n");
                        storeDocument( context.args.targetPdfUrl, false);
                    }
                    if (redaction)
                    {
                        setOption("TargetFilter", "Rich Text Format");
                        String pdfTarget = context.args.targetPdfUrl;
                        String targetRtf;
                        // change file extension
                        int index = pdfTarget.lastIndexOf('.');
                        // The RTF goes next to the PDF with its extension replaced, e.g. a.pdf
                        // becomes a.rtf; a path without a dot gets .rtf appended.
                        if( index != -1 ) 
                            targetRtf = pdfTarget.substring(0,index+1) + "rtf";
                        else
                            targetRtf = pdfTarget + ".rtf";
                        result += ("storing: " + targetRtf+"\n");
                        this.storeDocument(targetRtf, false);
                        // The session document is released after the RTF store; the non-redaction
                        // session path leaves that to disconnect().
                        unload();
                        tmpTarget = targetRtf;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            System.out.println(ex.getMessage());
            this.lastError = new AppException(ex.getMessage(), 9999);
        }
        return new String[] { FileStringUtils.nullToEmpty(tmpTarget), FileStringUtils.nullToEmpty(result) };
    }
    
    private static void setStyleProperty(XPropertySet style, String name, Option option) throws com.sun.star.uno.Exception
    {
        // The option is converted to the tmk unit and cast to short, so values outside -32768 to
        // 32767 wrap.
        if(option!=null)
            style.setPropertyValue(name, new Short((short) (int) option.convertTo("tmk")));
    }


    /**
     * Unlike the other email entry points an unlicensed context throws here; the PDF is then
     * converted to SWF unless the target is PDF at level 3, and the first element of the returned
     * array is always empty.
     */
    public final String[] convertEmailDocument()
    {
        String targetPath = "";
        String result = "";
        if (this.context.isUnlicensed())
        {
            throw new RuntimeException("Uninitialized regUtils");
        }
        try
        {
            String[] eml = convertEmail(true);
            result = eml[1];
            // isPdf goes through getFileExtension, so the bare target extension gets a dot first.
            if( !( isPdf( "."+context.args.targetExtension ) && context.args.enterpriseLevel == 3) ) 
            {
                result += convert2Swf(context.args.targetPdfPath, context.args.targetPath, context.args.enterpriseLevel);    
            }
        }
        catch (Exception e)
        {
            this.lastError = new AppException(e.getMessage(), 9999);
        }
        return new String[] { FileStringUtils.nullToEmpty(targetPath), FileStringUtils.nullToEmpty(result) };
    }

    public final String[] listAttachments()
    {
        String docId = context.args.documentId;
        String targetPath = "";
        String result = "";
        try
        {
            MessageExtractor extractor = MessageExtractor.create(context);
            // Parsing with no output directory and mode 0 is enough to list attachment names; the
            // extractor is cleaned up afterwards, and exceptions go into the returned text, not
            // lastError.
            extractor.parse(docId, null, 0);
            if (extractor.getErrorMessage().length() > 0)
            {
                result += extractor.getErrorMessage();
            }
            else
                targetPath = extractor.getAttachmentNames();
            extractor.cleanup();
        }
        catch (Exception e)
        {
            result += new AppException(e.getMessage(), 9999);
        }
        return new String[] { FileStringUtils.nullToEmpty(targetPath), FileStringUtils.nullToEmpty(result) };
    }

    public final String[] extractAttachments()
    {
        String docId = context.args.documentId;
        // A target that is not a directory and ends in .png has that extension removed and is
        // created as a directory, e.g. /out/mail.png becomes /out/mail; context.args.targetPath
        // keeps the new value.
        if(!FileStringUtils.isDirectory2(context.args.targetPath)) 
        {
            if("png".equals(FileStringUtils.getFileExtension(context.args.targetPath))) 
            {
                context.args.targetPath = context.args.targetPath.substring(0, context.args.targetPath.length()-"png".length()-1);
                FileStringUtils.makeDirectories(context.args.targetPath);
            }
        }
        // Attachments go to the directory part of the target; exceptions are added to the returned
        // text, not lastError.
        String targetPath = FileStringUtils.getDirectoryPath(context.args.targetPath);
        String extractLog = "";
        String result = "";
        try
        {
            extractLog += "extracting attachments to: " + targetPath + "\n";
            MessageExtractor extractor = MessageExtractor.create(context);
            extractor.parse(docId, targetPath, 0);
            extractLog += extractor.saveAttachments();
            if (extractor.getErrorMessage().length() > 0)
            {
                result += extractor.getErrorMessage();
            }
        }
        catch (Exception e)
        {
            result += new AppException(e.getMessage(), 9999);
        }
        return new String[] { FileStringUtils.nullToEmpty(extractLog), FileStringUtils.nullToEmpty(result) };
    }

    public final String createWatermark()
    {
        // Without watermark text nothing is produced; otherwise the stamped temporary file is
        // renamed onto targetPath.
        if(this.context.args.watermarkText.length() == 0)
            return "";
        String tempFile = swfConverter.createWatermark( this.context.args.documentId , 
                this.context.args.watermarkText,
                this.context.args.watermarkFont,
                this.context.args.watermarkSize,
                this.context.args.watermarkAlpha
                );
        FileStringUtils.renameFile( tempFile, this.context.args.targetPath ); 
        return "watermark file created: "+this.context.args.targetPath;
    }
    
    /**
     * Works on a temporary copy of the source: convertEmail turns it into a PDF, then documentId
     * points at that PDF, sourceExtension becomes pdf and applyRedaction processes it; documentId
     * and sourceExtension keep these values after return.
     */
    public final String[] redact()
    {
        String target = "", ok = "";
        if(this.context.isUnlicensed())
        {
            return null;
        }
        try
        {
            String tempSourceCopy = FileStringUtils.createTempPath("redact" , "."+context.args.sourceExtension) ;
            if(!FileStringUtils.copyFile( context.args.documentId, 
                                          tempSourceCopy ))
            {
                throw new IOException("Unable to copy: "+
                        context.args.documentId+" to "+tempSourceCopy);
            }    
            context.args.documentId = tempSourceCopy;
            
            String realTargetPath = context.args.targetPath;
            // targetPath is pointed at the copy's directory while convertEmail runs, because
            // convertEmail derives its extraction directory from it, and is restored afterwards.
            context.args.targetPath = FileStringUtils.getDirectoryPath( tempSourceCopy );
            
            String [] result = convertEmail(false);
            context.args.documentId = result[0];
            context.args.sourceExtension = "pdf";
            context.args.targetPath = realTargetPath;            
            ok = result[1];
            ok += applyRedaction();
            target = context.args.targetPath; 
            // Removes the copy and the .att directory kept beside it.
            FileStringUtils.deleteFile( tempSourceCopy );
            FileStringUtils.deleteRecursively( tempSourceCopy+".att" );  
        }
        catch (Exception e)
        {
            this.lastError = new AppException(e.getMessage(), 9999);
        }        
        return new String[] { FileStringUtils.nullToEmpty(target), FileStringUtils.nullToEmpty(ok) };
    }

    /**
     * Same steps as redact, with applyEsign run on the PDF that convertEmail produced.
     */
    public final String[] esign()
    {
        String target = "", ok = "";
        if(this.context.isUnlicensed())
        {
            return null;
        }
        try
        {
            String tempSourceCopy = FileStringUtils.createTempPath("esign" , "."+context.args.sourceExtension) ;
            if(!FileStringUtils.copyFile( context.args.documentId, 
                                          tempSourceCopy ))
            {
                throw new IOException("Unable to copy: "+
                        context.args.documentId+" to "+tempSourceCopy);
            }    
            context.args.documentId = tempSourceCopy;
            
            String realTargetPath = context.args.targetPath;
            context.args.targetPath = FileStringUtils.getDirectoryPath( tempSourceCopy );
            
            String [] result = convertEmail(false);
            context.args.documentId = result[0];
            context.args.sourceExtension = "pdf";
            context.args.targetPath = realTargetPath;            
            ok = result[1];
            ok += applyEsign();
            target = context.args.targetPath; 
        }
        catch (Exception e)
        {
            this.lastError = new AppException(e.getMessage(), 9999);
        }        
        return new String[] { FileStringUtils.nullToEmpty(target), FileStringUtils.nullToEmpty(ok) };
    }

    public final String applyRedaction()
    {
        // Uses the redaction configuration file and targetRedaction as the final output path.
        return applyRedactionMode(RedactionMode.REDACTION,
                context.args.redactionConfig, context.args.targetRedaction );
    }

    public final String applyEsign()
    {
        // Uses the e-sign configuration file and targetEsign as the final output path.
        return applyRedactionMode(RedactionMode.ESIGN, 
                context.args.esignConfig, context.args.targetEsign );
    }

    /**
     * Runs RedactionProcessor on documentId into a temporary PDF and renames it onto targetPath;
     * on success documentId points at the processed file, so later steps use it.
     */
    private String applyRedactionMode(RedactionMode redactionMode, String configFile, String targetPdf)
    {
        String result = "";
        String mode = redactionMode.name().toLowerCase();
        String MODE = mode.toUpperCase();
        // An empty configuration path skips processing and returns an empty string.
        if(configFile.length() == 0)
            return "";
        RedactionProcessor requestProcessor = new RedactionProcessor(this);
        String docIdRedacted = FileStringUtils.createTempPath( mode , ".pdf");
        requestProcessor.setInputPath( this.context.args.documentId );
        requestProcessor.setOutputPath( docIdRedacted );
        requestProcessor.setLayoutPath(
                FileStringUtils.normalizePath(configFile ) );
        requestProcessor.setFinalOutputPath( targetPdf );
        result += mode+": "+requestProcessor.getLayoutPath()+"\n";
        if(!requestProcessor.redact(redactionMode) ) 
        {
            Exception e = requestProcessor.getError();
            result += MODE+" ERROR"+"\n"+"exception: "+e.toString();
        } 
        else 
        {
            // A successful run that still recorded an error is reported as a warning about
            // unredacted images, and the output is kept.
            if(requestProcessor.getError() != null)
                result += MODE+" "+"WARNING: [pdfbox] error while applying redaction to images in PDF; some or all of the resulting images WILL NOT BE REDACTED."+"\n";
            if(FileStringUtils.isNonEmptyFileOrUrl( docIdRedacted ))
            {
                if(!FileStringUtils.renameFile( docIdRedacted, this.context.args.targetPath ))
                    result += MODE+" "+"ERROR"+"\n"+"tool is unable to rename: "+docIdRedacted+" to: "+this.context.args.targetPath;
                else {
                    this.context.args.documentId = this.context.args.targetPath;
                    result += MODE+" "+"SUCCESS"+"\n"+"file: "+this.context.args.targetPath;
                    if(requestProcessor.getFinalOutputPath().length() > 0) 
                    {
                        result += "\n"+"target redaction file: "+requestProcessor.getFinalOutputPath();
                    }
                }
            } else {
                result += MODE+" "+"ERROR"+"\n"+"tool has failed to create file: "+docIdRedacted;
            }        
        }        
        return result;
    }

    public final String[] convertImageToPdf()
    {
        String docId  =  context.args.documentId;
        String target =  context.args.targetPath;
        String output = "";
        try 
        {
            FileStringUtils.createTempPath(FileStringUtils.getFileName(docId) , ".jpg");
            // A fresh list collects files produced during the conversion so they can be deleted
            // right after it.
            this.resultFiles = new ArrayList();
            ImageToPdfConverter toPdfConverter = new ImageToPdfConverter();
            toPdfConverter.convert( this, docId, target );
            FileStringUtils.deleteFiles( this.resultFiles );
        } 
        catch (Exception ex)
        {
            this.lastError = new AppException(ex.getMessage(), 9999);
        }
        return new String[] { FileStringUtils.nullToEmpty(target), FileStringUtils.nullToEmpty(output) };
    }


    public final String runImageConvert(String sourcePdf, String targetSwf)
    {
       String detailedStat = "";
       try
       {
          // Runs the convert executable on the two paths with the converter's timeout and returns
          // its output, or an empty string when it throws.
          detailedStat = CommandThread.runWithTimeout(this.timeout, this.swfConverter.convertPath,
                sourcePdf, targetSwf);
       }
       catch (Exception e)
       {
          this.lastError = new AppException(e.getMessage(), 9999);
       }
       return FileStringUtils.nullToEmpty(detailedStat);
    }

    public final String getImageAttributes(String targetBuffer)
    {
       ImageAttributes attr = new ImageAttributes(this, targetBuffer);
       // restRoot selects the result: Page, Pages and convert2swf return image attributes,
       // Document returns document info, anything else null.
       if( "Page".equals(this.context.args.restRoot) 
             || "Pages".equals(this.context.args.restRoot)
             || "convert2swf".equals(this.context.args.restRoot) )
          return attr.getImageAttributes();
       else if ("Document".equals(this.context.args.restRoot) )
          return attr.getDocumentInfo();
       else
          return null;
    }
    
    /**
     * checks whether the cause of the last error has the given class
     */
    public final boolean isErrorOfClass(Object object)
    {
       // Compares Class.toString() of the wrapped cause with object.toString(), so passing a Class
       // such as IOException.class matches only that exact class, not its subclasses.
       if (( this.lastError == null) || (this.lastError.getWrappedException() == null) 
           || !this.lastError.getWrappedException().getClass().toString().equals(object.toString()))
          return false;
       return true;
    }
    
    
    /**
     * Converts the PDF, watermarked first when text is set, to SVG: a single requested page goes
     * through convertPage, otherwise splitPdf writes one file per page named with the underscore
     * separator; errors only go into the returned text.
     */
    private String[] convertPdfToSvg()
    {
        String documentId = ("pdf".equals(context.args.sourceExtension)) ? context.args.documentId : context.args.targetPdfPath;
        String text = "";
        
        // add watermark (if present) to a document before conversion
        String tmpFile = "";
        if(this.context.args.watermarkText.length() > 0)
        {
           documentId = tmpFile = swfConverter.createWatermark(documentId, this.context.args.watermarkText, this.context.args.watermarkFont, this.context.args.watermarkSize, this.context.args.watermarkAlpha);
        }
        
        String targetDocumentSvg = context.args.targetPath;
        String folder = FileStringUtils.getDirectoryPath(targetDocumentSvg);
        String name = FileStringUtils.removeExtension(targetDocumentSvg);

        Integer totalPages = null;

        try
        {
            SvgConverter converter = SvgConverter.getInstance();
            text += "info: PDF2SVG converting " + documentId + " to " + targetDocumentSvg + "\n";

            // Single page means positive pageBegin equal to pageEnd without hasPageRange, matching
            // the SWF naming rule.
            if ((this.context.args.pageBegin > 0)
                && (this.context.args.pageBegin == this.context.args.pageEnd) && !context.args.hasPageRange )
            {
               converter.convertPage(this, this.context.args.documentId, this.context.args.pageBegin, documentId, targetDocumentSvg);
            }
            else
            {
                if (this.context.args.generateXml)
                {
                   totalPages = new Integer(1);
                   TextExtractor.setPageCount(this.context.args.documentId, totalPages.intValue());
                }
                converter.splitPdf(this, this.context.args.documentId, documentId, folder, name, ConverterArgs.underscoreSeparator);
            }
        }
        catch (Exception ex)
        {
            text += "ERROR: exception by PDF2SVG conversion, reason: " + ex.getMessage();
            Logger.logWarnExceptionTagged("Logging exception just in case", ex, this.context.args.rid);
        }
        finally
        {
            if ((totalPages != null) && (totalPages.intValue() == 1))
            {
               TextExtractor.setPageCount(this.context.args.documentId, 0);
            }
            // The converted PDF, possibly the watermarked copy, is scheduled for cleanup after the
            // default wait timeout, also after an exception.
            CacheCleaner.scheduleCleanup(documentId, ConverterArgs.defaultWaitTimeout);
        }
        FileStringUtils.deleteFile(tmpFile);
        return new String[] { FileStringUtils.nullToEmpty(targetDocumentSvg), FileStringUtils.nullToEmpty(text) };
    }

    public final boolean isSvgTarget()
    {
        // A null context counts as not an SVG target.
        if( (this.context != null) && ("svg".equals(this.context.args.targetExtension)))
                return true;
        return false;
    }

    public final boolean isPdfTarget()
    {
        // A null context counts as not a PDF target.
        if( (this.context != null) && ("pdf".equals(this.context.args.targetExtension)))
                return true;
        return false;
    }

    public final String getExtractedTextJson() throws UnsupportedEncodingException
    {
       if (this.context.args.debugEnabled)
       Logger.logInfoTagged("Returning extracted text in JSON format for: " + this.context.args.documentId, this.context.args.rid);
       // Builds the JSON from the cached page text of documentId for the requested range.
       return TextExtractor.buildPagesJson(this.context.args.documentId, this.context.args.pageBegin, this.context.args.pageEnd,
                 this.context.args.textCacheWrite);
    }
    
    public final String getTextJson()
    {
       if (this.context.args.debugEnabled)
          Logger.logInfoTagged("Returning extracted text in JSON format for: " + this.context.args.documentId, this.context.args.rid);
          
       // Equal page bounds below -100 are rejected with a JSON error.
       if( (this.context.args.pageBegin == this.context.args.pageEnd) && 
           ((this.context.args.pageBegin < -100)) )
       {
          return "{\"error\":\"unsupported format of 'page number begin' and 'page number end' parameters\"}";
       }
       // singlePageRange removes the upper bound by passing Integer.MAX_VALUE as the end page.
       int endPage = this.context.args.singlePageRange ? Integer.MAX_VALUE : this.context.args.pageEnd;
       // Both bounds at -1 or a gettextPagesValue use the cache-writing extractor; any other range
       // uses extractTextSafely.
       if((  (context.args.pageBegin == context.args.pageEnd && context.args.pageBegin == -1 ) 
           || context.args.gettextPagesValue.length() > 0) )
       {   
          return TextExtractor.extractText(this.context.args.documentId, this.context.args.pageBegin, endPage,
                this.context.args.textCacheWrite, this.context.args);
       }   
       else
       {  
          return TextExtractor.extractTextSafely(this.context.args.documentId, this.context.args.pageBegin, endPage, this.context.args);
       }
    }

    public final String copySourceToTarget()
    {
        String input = this.context.args.documentId;
        String output = this.context.args.targetPath;
        StringBuilder out = new StringBuilder();
        out.append("copying source: ").append(input).append(" to target: ").append(output).append("\n");
        // Reports the copy's outcome in the returned text instead of throwing or setting
        // lastError.
        if(FileStringUtils.copyFile(input, output))
              out.append("successfuly copied source pdf to target location");
        else
              out.append("ERROR: ").append("unable to copy source pdf to target location");
        return out.toString();
    }

}

/*
 * Runs one document conversion job from the command line and gathers everything it reports as a
 * list of log lines. main calls run, which creates a TaskCommander for each attempt and hands it
 * the arguments, an extended timeout and this instance. run then reads the task's status, and the
 * task's own commander, to decide whether to stop, wait and retry, or give up, copying that
 * attempt's output and response status into this instance. execute parses the arguments into a
 * Context and answers data requests such as page counts, image attributes, text JSON and page
 * status directly. Every other request is dispatched by source and target extension to the pdf,
 * image, cad, dgn, email or service-based paths of a DocumentConverter2 bridge. The settings'
 * ConverterArgs, the output list filled by log, and the done, quiet and logEnabled flags are
 * shared by all of these paths and decide what is printed and which exit code main returns.
 */
package com.cylebex;

import com.cylebex.convert.DocumentConverter2;
import com.cylebex.convert.SwfConverter;
import com.cylebex.http.HttpStatus;
import com.cylebex.http.ServerRunner;
import com.cylebex.http.ServerShutdownThread;
import com.cylebex.log.CleanupOptions;
import com.cylebex.log.Configuration;
import com.cylebex.log.Logger;
import com.cylebex.task.TaskCommander;
import com.cylebex.task.TaskTimer;
import com.cylebex.utils.Context;
import com.cylebex.utils.ConverterArgs;
import com.cylebex.utils.FileStringUtils;
import com.cylebex.utils.PdfOneException;
import com.cylebex.utils.TriState;
import com.cylebex.utils.ZipEntryCache;
import com.synovel.cache.HtmlToPdf;
import com.synovel.cache.TextExtractor;
import com.cylebex.pagestatus.DefaultPageStatusTracker;
import com.cylebex.pagestatus.PageResult;
import com.cylebex.pagestatus.PageStatusTracker;
import com.brinemex.pdfone.PdfDocument;
import com.brinemex.pdfone.PdfException;
import com.ibm.icu.util.Calendar;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.lang.WrappedTargetException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The Commander class is the entry point of the convert2swf command line application:
 * it parses the arguments, runs the conversion with retries and collects the output.
 */
@SuppressWarnings("deprecation")
public class Commander {
	
	// configuration properties - conversion
	public boolean copiedFlag = false;
	/**
	 * Seconds to pause between attempts: waitForRecovery passes retrySeconds * 1000 - 1000 and
	 * 1000 to sleepRandomized.
	 */
	public int retrySeconds = Configuration.defaultTaskLoopWait;
	/**
	 * Upper bound of the attempt loop in run. It is also overwritten with errorCode to mark an
	 * unreadable source; run then stops retrying and saveLog writes the log at once.
	 */
	public int maxRetries = Configuration.defaultTaskLoopRetry;
	/**
	 * Attempt threshold. convertPages and the pdf-to-swf path compare loopCount with it, and run
	 * compares the attempt number t with it, before clearing the target or giving up on a missing
	 * source.
	 */
	private static int pageThreshold = Configuration.spareCounter;
	
	// global timer, restarted for each conversion step
	private TaskTimer globalTimer = null;
	
	// the life cycle management hook for clean shutdown
	private Thread shutdownHook = null;
	
	// settings
	private Context settings;
	/**
	 * When false, log stores lines without a timestamp and does not forward them to Logger, and
	 * main prints the collected lines to stdout once. Data requests switch it off so their answer
	 * is the bare program output.
	 */
	public boolean logEnabled = true;
	
	/** status flags */
	private boolean done = false;
	/**
	 * Atomic, so a cancel set on one thread is visible to isCancelled checks made on another.
	 */
	private AtomicBoolean cancelFlag = new AtomicBoolean (false);
	/**
	 * Set by runProxyServer once the server instance has been obtained.
	 */
	public boolean running = false;
	/**
	 * While true, log discards every line, including errors, so every branch that must report
	 * clears it before logging.
	 */
	private boolean quiet = false;
	
	/** output aggregator (log) */
	private ArrayList output = new ArrayList();
	/**
	 * Number of the current attempt, set from outside through setLoopCount. Several retry
	 * decisions compare it with Configuration.spareCounter, and saveLog writes only when it equals
	 * maxRetries.
	 */
	int loopCount = 0; // current retry loop
	/**
	 * Created in execute only after argument, license and init checks pass. It stays null for
	 * early returns, which is why the PdfOneException handler tests it before disconnecting.
	 */
	private DocumentConverter2 bridge; // job worker 
	/**
	 * Set when runProxyServer's wait loop ends.
	 */
	public boolean stopped = false;
	/**
	 * Sentinel value assigned to maxRetries to mean the source cannot be read and no further
	 * attempts should run.
	 */
	private static int errorCode = -1;
	
	/**
	 * True when image output is requested, meaning a thumbnail size or snapshot mode is set. A
	 * null argument set gives false. run and execute use it to choose the snapshot and thumbnail
	 * paths.
	 */
	public static boolean hasSource (ConverterArgs args) {
		if (args != null && 
				(args.thumbnailSize.length() > 0 || args.snapshotEnabled))
		{
			return true;
		}
		return false;
	}
	
	public final void setLoopCount (int value) {
		loopCount = value;
	}
	
	public final boolean isFinished () {
		return this.done;
	}
	
	/** getter: the complete output created by the operations of the library
	 * @return
	 */
	public ArrayList getOutput () {
		return output;
	}
	
	public final void cancel (boolean kill) {
		this.cancelFlag.set(true);
	}
	
	public final boolean isCancelled () {
		return this.cancelFlag.get();
	}
	
	/**
	 * Joins the stored lines with a newline between entries and none after the last, so an empty
	 * list gives an empty string. main and saveLog both read the result.
	 */
	public String getOutputLines () {
		StringBuffer sbuf = new StringBuffer ();
		for (int p = 0; p < output.size(); p++) {
			sbuf.append((String)output.get(p));
			if (p < output.size() - 1) sbuf.append("\n");
		}
		return sbuf.toString();
	}
	
	/** output log operations
	 * @param text
	 */
	public final void log (String text) {
		// A line dropped here is lost for good, because output is the only record main and saveLog
		// see.
		if (quiet) return;		
		if (text==null || text.length()==0) 
		{
			return;
		}
		StringBuffer sbuf = new StringBuffer ();
		if (logEnabled) {
			sbuf.append(
				FileStringUtils.getCurrentTimestamp()).append(" ").append(text);
		} else {
			sbuf.append(text);
		}
		// The stored line carries the timestamp only when logEnabled is on.
		output.add(sbuf.toString());
		// With logEnabled off, lines are stored without timestamps. This is used where the output
		// itself is the program's result, which main prints once instead of the Logger.
		if (logEnabled) Logger.logInfoTagged(text, this.settings == null ? null : this.settings.args.rid);
		// Runs after every accepted line, but saveLog writes only at the last attempt or after an
		// unreadable-source marker, and only when an error, warning or exception word is present.
		saveLog();
	}
	
	/** starts web-server implementation ongoing process and continues until the process is interrupted or shut down by external command */
	private void runProxyServer () {
		// Clears any running conversion timer before blocking, since proxy mode has no single
		// conversion to time.
		stopTimer();
		this.running = true;
		this.done = true;
		ServerRunner instance = ServerRunner.getInstance(this);
		System.out.println("Proxy Commander starting.");
		try
		{
			// The JVM shutdown hook receives the server instance, so an external shutdown can act
			// on the running server.
			Runtime.getRuntime().addShutdownHook(new ServerShutdownThread (instance));
			int status = 0;
			// Polls every 100 ms until the server instance reports state 0. Any exception ends the
			// wait early and is only printed.
			do {
				Thread.sleep (100);
			} while (status != instance.getState());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		this.stopped = true;
		System.out.println("Proxy Commander stopped.");
		// Pauses for the configured task loop wait after the server stops and before control
		// returns to execute.
		FileStringUtils.sleepMillis(Configuration.defaultTaskLoopWait);
	}
	
	/** un-registers runTimeShutdown hook */
	public final void unregisterShutdownHook () {
		// Removes the CommanderMonitor hook registered in execute, so it is not run at JVM exit
		// after a normal finish. The field is cleared in every case, so a second call does
		// nothing.
		try {
			if (null != shutdownHook) {
				Runtime.getRuntime().removeShutdownHook(shutdownHook);
			}
		}
		catch (java.lang.IllegalStateException ex_in) {
			// hook is already in the process of being executed, or the JVM is stopped
		}
		catch (Exception ex) {
			this.log("ERROR while un registering shutdown hook: " + ex.toString());
		}
		shutdownHook = null;
	}

	/**
	 * Converts image or pdf sources page by page through the bridge. Snapshot mode yields images
	 * or extracted text, and the other mode yields a pdf or swf. Both modes end by disconnecting
	 * the bridge, setting done and logging "finished".
	 */
	private void convertPages (boolean useSnapshotMode)
	{
		String tempTiffPath = "";
		FileStringUtils.ensureDirectory(this.settings.args.targetPath);
		// A DICOM source is first turned into a temporary TIFF. Only when that file is non-empty
		// are documentId and sourceExtension replaced, so the later bridge calls read the TIFF. On
		// failure the original source is kept and the bridge status is logged.
		if (DocumentConverter2.isDicom(this.settings.args.sourceExtension))
		{
			tempTiffPath = FileStringUtils.createTempPath("dicom", ".tiff");
			this.log("dicom: creating temporary tiff file");
			String dicomConversionStatus = this.bridge.runImageConvert(this.settings.args.documentId, tempTiffPath);
			if (!FileStringUtils.isNonEmptyFileOrUrl(tempTiffPath))
			{
				this.log("dicom: ERROR creating temporary tiff file: " + tempTiffPath);
				this.log(dicomConversionStatus);
			} else {
				this.settings.args.documentId = tempTiffPath;
				this.settings.args.sourceExtension = "tiff";
				this.log("dicom: using temporary tiff file: " + tempTiffPath);
			}
		}
		// detect text extraction mode
		if (useSnapshotMode == true) 
		{
			// A text target gets its text extracted. Any other target gets images, whose detail
			// text is element 1 of the returned array.
			if (this.settings.args.isTxtTarget())
			{
				this.log("extract text");
				this.log(this.bridge.extractPdfText());
			} else {
				String log_text = ((this.settings.args.thumbnailSize.length() > 0) ? "thumbnail" : "snapshot") + ": conversion begins " + ((this.settings.args.pageSuffix.length() > 0) ? "frames: " : "") + this.settings.args.pageSuffix;
				this.log(log_text);
				this.log(this.bridge.convertToImages()[1]);
			}
			// finish
			this.settings.args.targetPath = "";
			this.done = true;
			this.bridge.disconnect();
			this.log("finished");
			return;
		}
		else {
			String log_text = "image: conversion begins " + ((this.settings.args.pageSuffix.length() > 0) ? "frames: " : "") + this.settings.args.pageSuffix;
			this.log(log_text);
			if (this.settings.args.enterpriseLevel > 0)
			{
				this.log("info: splitting target file to pages");
			}
			String[] results;
			if ("pdf".equals(this.settings.args.targetExtension)) 
			{
				// Redaction or e-signature needs a finished pdf first. The target path is swapped
				// to a temporary pdf for the conversion and then restored, and documentId becomes
				// the temporary pdf, so applyRedaction and applyEsign read it while the original
				// target path is back in place.
				if (this.settings.args.redactionConfig.length() > 0 || this.settings.args.esignConfig.length() > 0) 
				{
					String tempPdf = FileStringUtils.createTempPath("redaction", ".pdf");
					String savedTargetPath = this.settings.args.targetPath;
					this.settings.args.targetPath = tempPdf;
					results = this.bridge.convertImageToPdf();
					this.settings.args.targetPath = savedTargetPath;
					this.settings.args.documentId = tempPdf;
					
					// redaction service
					String redactionResult = bridge.applyRedaction();
					this.log(redactionResult);
					
					// e-signature service
					redactionResult = bridge.applyEsign();
					this.log(redactionResult);
				} else {
					results = this.bridge.convertImageToPdf();
				}
			}
			else 
			{
				results = this.bridge.convertImageToSwf();
			}
			// Element 1 holds the detail text. It is logged when element 0 is empty or debug
			// output is on.
			if (results[0].length() == 0 || this.settings.args.debugEnabled)
			{
				this.log(results[1]);
			}
			// Past the threshold attempt the target path is cleared whether or not the conversion
			// produced a file.
			if (this.loopCount > Commander.pageThreshold) 
			{
				this.settings.args.targetPath = "";
			}
			// finish
			FileStringUtils.deleteFile(tempTiffPath);
			this.done = true;
			this.bridge.disconnect();
			this.log("finished");
		}
	}
		
	/**
	 * Splits the pdf at targetPath into one file per page and records each page in the page
	 * tracker under sessionId: UNKNOWN before the page is written, then DONE or FAILED depending
	 * on whether the page file is non-empty. Nothing happens unless both the source and the target
	 * exist and are non-empty.
	 */
	private void splitPdf () 
	{
		PdfDocument pdfDoc = null;
		int firstPage = 0,
			lastPage = 0;
		PageStatusTracker tracker = DefaultPageStatusTracker.getInstance();
		if (FileStringUtils.isNonEmptyFileOrUrl(this.settings.args.documentId) && 
				FileStringUtils.isNonEmptyFileOrUrl(this.settings.args.targetPath)) 
		{
			// Base for the page file names. The page number and ".pdf" are appended to it, so page
			// 3 becomes the base followed by "3.pdf".
			String pageTargetPathBase = FileStringUtils.getDirectoryPath(this.settings.args.targetPath) + FileStringUtils.removeExtension(this.settings.args.targetPath) + ConverterArgs.underscoreSeparator;
			// When exactly one page was requested through an explicit range that is not a
			// single-page range, the whole target already is that page. It is renamed rather than
			// split; for pageBegin = pageEnd = 5, the target becomes the base followed by "5.pdf".
			if ((this.settings.args.pageBegin > 0 && this.settings.args.pageEnd > 0 && this.settings.args.pageBegin == this.settings.args.pageEnd) 
					&& this.settings.args.hasPageRange && !this.settings.args.singlePageRange) 
			{
				String pageTarget = pageTargetPathBase + this.settings.args.pageBegin + "." + "pdf";
				tracker.setPageResult(this.settings.args.sessionId, this.settings.args.pageBegin, PageResult.UNKNOWN, pageTarget);
				FileStringUtils.renameFile(this.settings.args.targetPath, pageTarget);
				tracker.setPageResult(this.settings.args.sessionId, this.settings.args.pageBegin, 
					FileStringUtils.isNonEmptyFileOrUrl(pageTarget) ? PageResult.DONE : PageResult.FAILED, pageTarget);
			} else {
				ArrayList pages = new ArrayList ();
				
				try {					
					pdfDoc = new PdfDocument ();
					FileStringUtils.loadPdfWithOptions (pdfDoc, this.settings.args.targetPath, this.settings.args);
				
					int sourcePageCount = pdfDoc.getPageCount();
									
					firstPage = 1;
					lastPage = sourcePageCount;
									
					// File names use source page numbers from firstPage to lastPage, while
					// extraction counts pageNumber from 1 in the target, which holds only the
					// requested pages. With pageBegin 4 and pageEnd 6, target pages 1, 2 and 3
					// become files 4, 5 and 6. In single-page-range mode, lastPage follows the
					// target's page count instead, so a 3-page target starting at 4 also gives 4
					// to 6.
					if (this.settings.args.pageBegin > 0 && this.settings.args.pageEnd > 0 && this.settings.args.pageBegin <= this.settings.args.pageEnd) 
					{
						firstPage = this.settings.args.pageBegin;
						lastPage = this.settings.args.pageEnd;
						if (this.settings.args.singlePageRange) 
						{ 
							lastPage = firstPage + sourcePageCount - 1;
						}
					}
					
					// split
					boolean complete = true;
					int pageNumber = 1;
					for (int p = firstPage; p <= lastPage; p++) 
					{
						String pageTarget = pageTargetPathBase + p + "." + "pdf";
						tracker.setPageResult(this.settings.args.sessionId, p, PageResult.UNKNOWN, pageTarget);
						pdfDoc.extractPagesTo(pageTarget, Integer.toString(pageNumber));
						pageNumber++;
						pages.add(pageTarget);
						tracker.setPageResult(this.settings.args.sessionId, p, 
								FileStringUtils.isNonEmptyFileOrUrl(pageTarget) ? PageResult.DONE: PageResult.FAILED, pageTarget);
					}
					
					// set completion
					for (int p = 0; p < pages.size(); p++) 
					{
						if (!FileStringUtils.isNonEmptyFileOrUrl((String) pages.get(p))) complete = false;
					}
					
					FileStringUtils.closePdfDocument (pdfDoc);
					pdfDoc = null;
					
					if (complete == true) 
					{
						FileStringUtils.deleteFile(this.settings.args.targetPath);
					}
					// For a level-3 single-page extract without an explicit range, the first page
					// file is renamed back to the target path and the list of page files is then
					// deleted.
					if (!(this.settings.args.hasPageRange) && 3 == this.settings.args.enterpriseLevel 
							&& this.settings.args.pageBegin > 0 && this.settings.args.pageBegin == this.settings.args.pageEnd 
							&& (pages.size() > 0)) 
					{
						// just rename file in case it is a single file extract operation
						FileStringUtils.renameFile((String)pages.get(0), this.settings.args.targetPath);
						FileStringUtils.deleteFiles(pages);
					}
				} 
				catch (Exception ex) 
				{
					this.log("ERROR: unable to split PDF document: " + this.settings.args.documentId);
					if (ex instanceof PdfException || ex instanceof IOException) 
					{
						Logger.logErrorDetailed("[pdfone]", ex, this.settings.args);
					}
				} 
				finally 
				{
					// pdfDoc is set to null after the normal close, and this block closes it when
					// an exception left it open.
					FileStringUtils.closePdfDocument (pdfDoc);
				}
			}
		}
	}
	
	/**
	 * Handles msg and eml sources. Redaction takes precedence over e-signature, and both take
	 * precedence over attachment listing, attachment extraction and plain conversion. The page
	 * tracking session is started first and completed at the end on every path through this
	 * method.
	 */
	private void convertEmail () {
		// initialize
		PageStatusTracker pageTracker = DefaultPageStatusTracker.getInstance();
		pageTracker.startSession(this.settings.args);
		this.log("outlook msg / eml: conversion begins");
		String[] statusResults = {"", ""};
		if (this.settings.args.redactionConfig.length() > 0) 
		{
			statusResults = this.bridge.redact();
			this.log(statusResults[0]);
		} 
		else if (this.settings.args.esignConfig.length() > 0)
		{
			statusResults = this.bridge.esign();
			this.log(statusResults[0]);
		}
		else 
		{
			boolean tryToConvert = true;
			if (this.settings.args.getAttachments) 
			{
				statusResults = this.bridge.listAttachments();
				// The attachment listing becomes the whole program output. Earlier lines are
				// dropped and logging is switched off, so main prints only the list, without
				// timestamps.
				this.output.clear();
				this.logEnabled = false;
				log(statusResults[0]);
				tryToConvert = false;
			}
			else if (TriState.ON == this.settings.args.extractAttachments) 
			{
				statusResults = this.bridge.extractAttachments();
				this.log(statusResults[0]);
				tryToConvert = false;
			}
			if (tryToConvert) 
			{
				statusResults = this.bridge.convertEmailDocument();
				this.log(statusResults[0]);
				// A level-3 pdf target of an email is split into per-page files after conversion.
				if (DocumentConverter2.isPdf("."+this.settings.args.targetExtension) && this.settings.args.enterpriseLevel == 3)
				{
					this.splitPdf ();
				}
			}
		}
		// Detail text is logged when the status is empty, reads as an error, debug is on, or
		// redaction or e-signature ran. An attachment listing never adds it, so the listing stays
		// the sole output.
		if (!this.settings.args.getAttachments && (statusResults[0].length() == 0 
				|| FileStringUtils.isErrorLineWithOptions(statusResults[1], false) 
				|| this.settings.args.debugEnabled || this.settings.args.redactionConfig.length() > 0
				|| this.settings.args.esignConfig.length() > 0)) 
		{
			this.log(statusResults[1]);
		}
		// completion
		pageTracker.completeSession(this.settings.args.sessionId);
		this.done = true;
		this.settings.args.targetPath = "";
	}

	/**
	 * Performs one conversion attempt. It parses and validates the arguments, answers data
	 * requests without conversion, and dispatches by source and target type. Where the service is
	 * needed it connects, converts to pdf, checks the result and applies any post-processing.
	 * Every exit sets done, and most exits disconnect the bridge. done false means this attempt
	 * failed and may be retried by the caller.
	 */
	public final void execute (String[] args) {
		try
		{
			this.settings = new Context ();
			
			// quiet mode: no output is collected while initializing
			this.quiet = true;
			startTimer();
			Version.initialize();
			this.quiet = false;
			
			// parse arguments
			this.settings.verify(args);
		
			// determine module location relative to the working directory
			try 
			{
				// Unless the legacy renderer is configured, the renderer's executables are looked
				// up in ../modules relative to the working directory. If that lookup throws, the
				// shared configuration is switched to the legacy renderer for the rest of the
				// process.
				if (!Configuration.getInstance().useLegacyEmailRenderer)
				{
					String modulesDir = FileStringUtils.joinPath(System.getProperty("user.dir"), "../modules");
					HtmlToPdf.setExecutableDir(modulesDir);
				}
			} 
			catch (FileNotFoundException ex) 
			{
				Logger.logErrorException("Legacy email renderer used: " + ex.getMessage(), ex);
				Configuration.getInstance().useLegacyEmailRenderer = true;
			}
			
			// proxy mode operational on request (starts long running operation)
			if (this.settings.args.proxyConfigPath != null && this.settings.args.proxyConfigPath.length() > 0) 
			{
				this.done = true;
				this.quiet = true;
				this.runProxyServer ();
				return;
			}
	
			// --------- boolean checks on arguments: -------------------------------------------------------
			// * version, help requests
			// * argument validation (detect errors)
			// ----------------------------------------------------------------------------------------------
			String versionInfo = "convert2swf - library version 11.1.0031.3159\nCopyright (c) 2013 Example Software Ltd. All rights reserved.\n\n";
			// Version and help text are printed once by main without timestamps, because
			// logEnabled is off. The version text gets system information, and the help text gets
			// the usage string.
			if (this.settings.args.versionRequested || this.settings.args.helpRequested) 
			{
				this.logEnabled = false;
				if (this.settings.args.versionRequested) 
				{
					versionInfo += FileStringUtils.getSystemInfo();
				}
				else
				{
					versionInfo += this.settings.args.getUsage();
				}
				this.log(versionInfo);
				this.settings.args.targetPath = "";
				this.quiet = true;
				this.done = true;
				return;
			}
			
			// arguments that result in simple returning data back to stdout
			if ("1".equals(this.settings.args.totalPagesRequested) || "1".equals(this.settings.args.fastPageCountRequested)
					|| this.settings.args.attributesRequested || this.settings.args.getTextJson || this.settings.args.pageStatus)
			{
				// discard target path 
				this.settings.args.targetPath = "";
				this.done = true;
				this.quiet = true;
				this.settings.setRunMode(2);
			}
			
			// argument and license validation
			String seriousError = this.settings.getLicenseError();
			if (seriousError != null && seriousError.length() > 0)
			{
				this.logEnabled = false;
				// The license error frame must be printed even for data requests that set quiet
				// above.
				this.quiet = false; // a data request (quiet) gets the licence error too
				this.settings.args.targetPath = "";
				// complete 
				this.done = true;
				String errorLine = "ERROR: *************************************************************";
				this.log(errorLine);
				this.log(errorLine);
				this.log(errorLine);
				this.log(seriousError);
				this.log(errorLine);
				this.log(errorLine);
				this.log(errorLine);
				// discard target path 
				this.settings.args.targetPath = "";
				this.quiet = true;
				this.done = true;
				return;
			}
			
			// ---------- use case: separate jar initialization operation ------------------------------------
			if (this.settings.args.firstInit) 
			{
				this.done = true;
				this.quiet = false;
				this.log("convert2swf - library version 11.1.0031.3159");
				this.log("Copyright (c) 2013 Example Software Ltd. All rights reserved.");
				this.log("license: " + this.settings.describeStatus());
				this.log(FileStringUtils.getSystemInfo());
				int extractionResult = this.initializeLibrary();
				if (extractionResult == -1)
				{
					this.log("ERROR: unable to initialize jar library");
					return;
				}
				else if (extractionResult == -2)
				{
					this.log("ERROR: unable to initialize jar modules");
					return;
				}
				else if (extractionResult < 0)
				{
					this.log("ERROR: library initialization failed");
					return;
				}
				else if (extractionResult >= 0) 
				{
					this.log("info: jar library and modules successfully initialized");
				}
				return;
			}
			// saveLog writes here only in the cases it allows, such as a last attempt that already
			// contains an error word.
			saveLog(); // initial dump, good for debug
			
			// -------------------------------------------------------------
			// ++ initialize timer and common operating objects
			// -------------------------------------------------------------
			
			// register runTime shutdown hook to catch early expiration on time limit
			try {
				// The monitor is registered as a JVM shutdown hook. If registration fails, the
				// field is cleared so unregisterShutdownHook has nothing to remove.
				this.shutdownHook = new CommanderMonitor (this);
				Runtime.getRuntime().addShutdownHook (this.shutdownHook);
			} catch (java.lang.IllegalStateException ex_in) {
				// hook is already in the process of being executed, or the JVM is stopped
			} catch (Exception ex) {
				this.shutdownHook = null;
				this.log("ERROR while registering shutdown hook: " + ex.toString());
			}
			startTimer (); // global timer started with new attribute settings from start

			this.bridge = new DocumentConverter2 (this.settings);
			
			long pageCount = 0;
			
			// check same source/target
			if ((FileStringUtils.isWindows() && this.settings.args.documentId.toLowerCase().equals(this.settings.args.targetPath.toLowerCase())) ||
				(this.settings.args.documentId.equals(this.settings.args.targetPath))) {
				this.done = true;
				this.quiet = false;
				this.log("ERROR: source and target files are the same");
				return;
			}
			
			// ---- estimation of page count from native file format - pdf / image source ---
			if ("1".equals(this.settings.args.fastPageCountRequested) ||
					("1".equals(this.settings.args.totalPagesRequested) && 
						("pdf".equals(this.settings.args.sourceExtension) 										// native pdf
						|| DocumentConverter2.isCad(this.settings.args.sourceExtension)		 			// autocad					
						|| DocumentConverter2.isDgn(this.settings.args.sourceExtension)		 			// dgn
						|| DocumentConverter2.isImage(this.settings.args.sourceExtension))	 			// image
					)) {
				this.settings.args.targetPath = "";
				this.done = true;
				boolean useOffice = "xls".equals(this.settings.args.sourceExtension);
				// try to get page count using fast method
				pageCount = this.bridge.getPageCount (this.settings.args.documentId);
				// The count is printed when it is positive, when the source is a pdf, or when the
				// bridge recorded an error. For example, an image returning 0 without an error
				// falls through and is counted later through the service connection.
				if (pageCount > 0 || "pdf".equals(this.settings.args.sourceExtension) || this.bridge.getLastError() != null) 
				{
					this.settings.args.targetPath = "";
					this.quiet = false;	
					this.logEnabled = false;
					this.bridge.disconnect();
					this.log(pageCount + "");
					return;
				} 
				else 
				{
					// could not read page count - enforce default behavior of conversion
					this.settings.args.totalPagesRequested = "1"; 
				}
			}
			
			// no source given: print usage
			if (this.settings.args.documentId.isEmpty())
			{
				this.logEnabled = false;
				this.log(versionInfo + this.settings.args.getUsage());
				this.settings.args.targetPath = "";
				this.quiet = true;
				this.done = true;
				this.bridge.disconnect();
				return;
			}
			
			// email source: attachment listing
			if ((DocumentConverter2.isEmail(this.settings.args.sourceExtension) && this.settings.args.getAttachments == true && this.settings.args.isCoreLicensed())
			) 
			{
				this.convertEmail ();
				return;
			}
			
			// attributes of embedded images such as thumbnail image size
			if (this.settings.args.attributesRequested == true) 
			{
				String attrs;
				if (this.settings.args.debugEnabled) 
				{
					System.out.println("Calculating image attributes from: " + this.settings.args.documentId);
				}
				attrs = this.bridge.getImageAttributes(this.settings.args.documentId);
				// The bridge leaves an HTTP status in the args. On a 410 or 500 status the lookup
				// is repeated up to twice, with a randomized pause before each repeat.
				if (HttpStatus.HTTP_GONE == this.settings.args.responseStatus || HttpStatus.HTTP_INTERNAL_SERVER_ERROR == this.settings.args.responseStatus) 
				{
					Logger.logInfoTagged("retrying to get image attributes (1)...", this.settings.args.rid);
					FileStringUtils.sleepRandomized (500, 500);
					attrs = this.bridge.getImageAttributes(this.settings.args.documentId);
					if (HttpStatus.HTTP_GONE == this.settings.args.responseStatus  || HttpStatus.HTTP_INTERNAL_SERVER_ERROR == this.settings.args.responseStatus ) 
					{
						Logger.logInfoTagged("retrying to get image attributes (2)...", this.settings.args.rid);
						FileStringUtils.sleepRandomized (500, 500);
						attrs = this.bridge.getImageAttributes(this.settings.args.documentId);
					}
				}
				this.settings.args.targetPath = "";
				this.done = true;
				this.quiet = false;
				this.logEnabled = false;
				this.bridge.disconnect();
				this.log(attrs + "");
				return;
			}
			
			// output requested per page text extraction 
			if (this.settings.args.getTextJson == true) {
				String jsontext = null; // data
				try {
					jsontext = bridge.getTextJson();
				} catch (Exception ex) {
					Logger.logErrorTagged("text extraction JSON error, exception reason: " + ex.toString(), this.settings.args.rid);
					jsontext = "{\"error\":\"Unable to read data from json file\"}";
					this.settings.args.responseStatus = HttpStatus.HTTP_GONE;
				}
				this.settings.args.targetPath = ""; // no target file to be created
				this.done = true;
				this.quiet = true; // no further output
				this.logEnabled = false;
				this.bridge.disconnect();
				this.output.clear();
				this.output.add(jsontext);
				return;
			}
			
			// output requested per page text extraction 
			if (this.settings.args.getTextData) 
			{
				String jsontext = null;
				long milliStart;
				boolean targetFileCreated = false;
				try {
					// request text 
					milliStart = Calendar.getInstance().getTimeInMillis();
					jsontext = bridge.getExtractedTextJson();
					Logger.logInfoTagged("gettextdata: acquired json text data from source file: " + this.settings.args.documentId + 
							" in "  + (Calendar.getInstance().getTimeInMillis() - milliStart) + 
							" ms, data length: " + jsontext.length(), this.settings.args.rid);
					
					// optional text file creation
					if (this.settings.args.targetIsFile && this.settings.args.targetPath.length() > 0) 
					{
						// Empty text, or text beginning with an error object, is replaced by a
						// generic error and no file is written.
						if (jsontext.length() <= 0 || jsontext.indexOf("{\"error\":") == 0) 
						{
							jsontext = "{\"error\":\"unable to extract json data from source file\"}";
						} 
						else 
						{
							// If the first write fails, the target directory is created and the
							// write is tried once more.
							if (!FileStringUtils.writeFile(this.settings.args.targetPath, jsontext.getBytes("UTF-8"))) {
								String targetDir;
								if (!FileStringUtils.makeDirectories(targetDir = FileStringUtils.getDirectoryPath(this.settings.args.targetPath))) 
								{
									Logger.logErrorTagged("gettextdata: unable to create target directory: " + targetDir, this.settings.args.rid);
								}
								if (!FileStringUtils.writeFile(this.settings.args.targetPath, jsontext.getBytes("UTF-8"))) 
								{
									Logger.logErrorTagged("gettextdata: unable to save json text data to: " + this.settings.args.targetPath, this.settings.args.rid);
								} 
								else 
								{
									targetFileCreated = true;
								}
							}
							else 
							{
								targetFileCreated = true;
							}
							int sourcePageCount = TextExtractor.getPageCount(this.settings.args.documentId);
							jsontext = "{\"status\":\"text extracted and saved as json data\",\"converting\":" + sourcePageCount + "}"; 
							if (targetFileCreated) 
							{
								Logger.logInfoTagged("gettextdata: json text data saved in " + 
										(Calendar.getInstance().getTimeInMillis() - milliStart) + 
										" ms target: " + this.settings.args.targetPath, this.settings.args.rid);
							}
						}
					}
				} catch (Exception ex) {
					Logger.logErrorTagged("gettextdata: text extraction json error, exception reason: " + ex.toString(), this.settings.args.rid);
					jsontext = null;
				}
				// An exception, caught below, leaves jsontext null, which is turned into an error
				// object with status 410.
				if (jsontext == null) 
				{
					jsontext = "{\"error\":\"unable to read data from json file\"}";
					this.settings.args.responseStatus = HttpStatus.HTTP_GONE;
				}
				this.settings.args.targetPath = ""; // no target file to be created
				this.done = true;
				this.quiet = true; // no further output
				this.logEnabled = false;
				this.bridge.disconnect();
				this.output.clear();
				this.output.add(jsontext);
				return;
			}
			
			// output requested per page status 
			if (this.settings.args.pageStatus) 
			{
				this.reportPageStatus();
				return;
			}
			
			// --------------------------------------------------------------------------------------------------------
			// * dump initial info, basic differentiation of convert modes, validate conversion sources 
			// --------------------------------------------------------------------------------------------------------
			this.log("loop: " + this.loopCount);
			this.log("convert2swf -- mode: " + this.settings.describeStatus());
			this.log("version: 11.1.0031.3159");
			this.log("source: " + this.settings.args.documentId);
			if (this.settings.args.sourceExtension.length() > 0) 
			{
				this.log("srcext: " + this.settings.args.sourceExtension);
			}
			this.log("target: " + this.settings.args.targetPath);
			
			if (this.settings.args.enterpriseLevel > 0) 
			{
				this.log("e-paging: " + this.settings.args.enterpriseLevel);
			}

			// The session id is logged even when no tracking session is started.
			if (this.settings.args.sessionId.length() > 0) 
			{
				// start page tracking session; it is aborted unless a cad or email source is converted to pdf
				if (this.settings.args.documentId.length() > 0 && this.settings.args.targetPath.length() > 0 && this.settings.args.enterpriseLevel > 0) 
				{
					PageStatusTracker tracker = DefaultPageStatusTracker.getInstance();
					tracker.startSession(this.settings.args);
					// Only cad-to-pdf and email-to-pdf conversions keep their page tracking
					// session. Every other conversion aborts the session right after starting it.
					// Here isPdf is given the target path rather than an extension.
					if (!(DocumentConverter2.isCad(this.settings.args.sourceExtension) && DocumentConverter2.isPdf(this.settings.args.targetPath))
							&& !(DocumentConverter2.isEmail(this.settings.args.sourceExtension) && DocumentConverter2.isPdf(this.settings.args.targetPath)))
					{
						tracker.abortSession(this.settings.args.sessionId);
					}
				}
				this.log("sessionid: " + this.settings.args.sessionId);			
			}
			// create target directory - if possible 
			FileStringUtils.ensureDirectory(this.settings.args.targetPath);
			
			startTimer();
			
			// Any old target is deleted so the later existence checks cannot mistake a previous
			// run's file for this run's output.
			FileStringUtils.deleteFile(this.settings.args.targetPath);

			boolean swfTransform = ("pdf".equals(this.settings.args.sourceExtension));
			if (this.settings.args.watermarkText.length() > 0) 
			{
				this.log("watermark text : " + this.settings.args.watermarkText);
				this.log("watermark font : " + this.settings.args.watermarkFont);
				this.log("watermark size : " + this.settings.args.watermarkSize);
				this.log("watermark alpha: " + this.settings.args.watermarkAlpha);
			}
			
			// A pdf source with a pdf or TIFF target and a redaction config is handled without the
			// service: watermark, redaction, then e-signature.
			if
			(
				(
					(
							("pdf".equals(this.settings.args.sourceExtension) && "pdf".equals(this.settings.args.targetExtension)) 
						||	( "pdf".equals(this.settings.args.sourceExtension)  && DocumentConverter2.isTiff(this.settings.args.targetExtension))
					)
					&& this.settings.args.redactionConfig.length() > 0 
				) 
			) 
			{
				this.log(bridge.createWatermark());
				this.log("pdf file, encoding: " + this.settings.args.pdfEncoding);
				String redactionResult = bridge.applyRedaction();
				this.log(redactionResult);
				redactionResult = bridge.applyEsign();
				this.log(redactionResult);
				this.done = true; 
				this.bridge.disconnect();
				this.log("finished");
				return;		
			} 
			else if
			(
				("pdf".equals(this.settings.args.sourceExtension) &&  "pdf".equals(this.settings.args.targetExtension))
			)
			{
				this.log("pdf file, encoding: " + this.settings.args.pdfEncoding);
				this.log(bridge.copySourceToTarget());
				this.done = true; 
				this.bridge.disconnect();
				this.log("finished");
				return;				
			} 
			else if (Commander.hasSource(getConfig()) && !("pdf".equals(this.settings.args.targetExtension)) &&
					("pdf".equals(this.settings.args.sourceExtension) || DocumentConverter2.isImage(this.settings.args.sourceExtension))) 
			{
				this.convertPages(true);
				return;
			}
			else if (DocumentConverter2.isImage(this.settings.args.sourceExtension)) 
			{
				this.convertPages(false);
				return;
			}
			// # 1. source: pdf .... target: swf
			else if ("pdf".equals(this.settings.args.sourceExtension) && "swf".equals(this.settings.args.targetExtension)) 
			{
				if (this.settings.args.pageRange.length() > 0) 
				{
					this.log("pages: " + this.settings.args.pageRange);
				}
				this.done = true;
				this.startTimer();
				boolean isOpenError = false;
				// The open test runs only without an open password. A failure marks the source
				// unreadable: done false and maxRetries set to errorCode, so run stops retrying
				// and saveLog writes the log.
				if (this.settings.args.openPassword.length() == 0) 
				{
					// test whether the pdf file can be opened
					PdfDocument pdfDoc0 = null;
					try {
						this.log("info: testing pdf file...");
						pdfDoc0 = new PdfDocument();
						FileStringUtils.loadPdfWithOptions (pdfDoc0, this.settings.args.documentId, this.settings.args);
						pdfDoc0.close();
						pdfDoc0 = null;
					} catch (IOException ex) {
						isOpenError = true;
					} catch (PdfException ex) {
						isOpenError = true;
					} finally {
						FileStringUtils.closePdfDocument (pdfDoc0);
						pdfDoc0 = null;
					}
				}
				if (isOpenError) 
				{
					this.log ("ERROR: cannot open pdf file, it is either broken, encrypted, or its format is unsupported (XFA PDF): " + this.settings.args.documentId);
					this.done = false;
					this.maxRetries = Commander.errorCode;
					return;
				}
				this.log("info: conversion begins");
				String resultValue = this.bridge.convertPdfToSwf();
				// With ignoreSwfErrors set to 1 and a target present, the error words are
				// rewritten as notices, so the result no longer carries those words. Otherwise the
				// source is converted again through PNG images.
				if (FileStringUtils.isErrorLine(resultValue)) 
				{
					// if ignore option is selected, strip error lines from swf path output 
					if (this.settings.args.ignoreSwfErrors == 1 && 
							(FileStringUtils.isNonEmptyFileOrUrl(this.settings.args.targetPath) || FileStringUtils.isNonEmptyFileOrUrl(this.settings.args.resolvedTarget))) 
					{
						// ignore errors, preserve process
						resultValue = resultValue.replaceAll("warning", "notice (w)");
						resultValue = resultValue.replaceAll("error", "notice (e)");
						resultValue = resultValue.replaceAll("fatal", "notice (f)");
						resultValue = resultValue.replaceAll("WARNING", "NOTICE (w)");
						resultValue = resultValue.replaceAll("ERROR", "NOTICE (e)");
						resultValue = resultValue.replaceAll("FATAL", "NOTICE (f)");
					} else {
						// try as images
						resultValue = "info: retrying to convert source file as images...";
						resultValue += "\n" + this.bridge.convertToSwfViaPng();
					}
				}
				
				// check success
				if ((!FileStringUtils.isErrorLine(resultValue)) || (this.bridge.getLastError() != null)) 
				{
					if (this.bridge.getLastError() != null) 
					{
						resultValue += "\nbridge ERROR: " + this.bridge.getLastError() + "\n";
						if (this.loopCount > Commander.pageThreshold) 
						{
							this.settings.args.targetPath = "";
						}
					}
					else 
					{
						// send task complete signal when the target is generated
						if (FileStringUtils.isNonEmptyFileOrUrl(this.settings.args.targetPath) || FileStringUtils.isNonEmptyFileOrUrl(this.settings.args.resolvedTarget)) 
						{
							this.settings.args.targetPath = "";
							this.done = true;
						}						
					}
				} 
				else	
				{
					this.settings.args.targetPath = "";
					this.done = true;
				}
				
				this.log(resultValue);
				
				// finally: release remote resources of the session
				this.bridge.disconnect();
				this.log("finished");
				return;
			}
			// autocad operation
			else if (DocumentConverter2.isCad (this.settings.args.sourceExtension))
			{
				// Cad conversion requires the AutoCAD license feature. Without it, an error is
				// logged and the job ends as done, with no retry.
				if (this.settings.args.isAutocadLicensed()) 
				{
					PageStatusTracker tracker = DefaultPageStatusTracker.getInstance();
					tracker.startSession(this.settings.args);				
					// start cad conversion
					this.log("cad drawing: conversion begins");
					if (this.settings.args.enterpriseLevel > 0) 
					{
						this.log("info: splitting target file to pages");
					}
					String[] report = this.bridge.convertCad();
					if (report [0].length() == 0 || 
						FileStringUtils.isErrorLineWithOptions(report [1], false) ||
						this.settings.args.debugEnabled) 
					{
						this.log(report[1]);
						if (!FileStringUtils.isNonEmptyFileOrUrl(this.settings.args.documentId))
						{
							this.log("ERROR: source file not found.");
						}
					}
					// redaction / e-signature of the pdf output
					if ("pdf".equals(this.settings.args.targetExtension) && 
							(this.settings.args.redactionConfig.length() > 0 || this.settings.args.esignConfig.length() > 0)) 
					{
						this.log("redacted pdf file, encoding: " + this.settings.args.pdfEncoding);
						this.settings.args.documentId = this.settings.args.targetPdfPath;
						String redactionResult = bridge.applyRedaction();
						this.log(redactionResult);
						
						// e-signature service
						redactionResult = bridge.applyEsign();
						this.log(redactionResult);
					} else if (this.settings.args.enterpriseLevel > 0 && 
								DocumentConverter2.isPdf(this.settings.args.targetPath) && 
								((this.settings.args.pageBegin > 0 && this.settings.args.pageEnd > 0 && (this.settings.args.hasPageRange || this.settings.args.singlePageRange)) || !(this.settings.args.hasPageRange))) 
					{ 
						this.splitPdf ();
					}
					this.done = true; 
					this.bridge.disconnect();
					tracker.completeSession(this.settings.args.sessionId);				
					this.log("finished");
					return;
				} 
				// Handle no-licensed attempt
				else 
				{	
					String infoText = "Software license does not allow to complete this operation, missing AutoCAD feature flag";
					Logger.logErrorTagged(infoText, this.settings.args.rid);
					this.log("ERROR: " + infoText);
					this.done = true;
					this.settings.args.targetPath = "";
					return;
				}		
			}
			else if (DocumentConverter2.isDgn (this.settings.args.sourceExtension)) // dgn operation
			{
				if (this.settings.args.isAutocadLicensed()) 
				{
					// dispatch operation
					this.log("dgn drawing: conversion begins");
					if (this.settings.args.enterpriseLevel > 0) 
					{
						this.log("info: splitting target file to pages");
					}

					String[] report = this.bridge.convertCad2();
					if (report [0].length() == 0 || 
						FileStringUtils.isErrorLineWithOptions(report [1], false) ||
						this.settings.args.debugEnabled) 
					{
						this.log(report[1]);
						if (!FileStringUtils.isNonEmptyFileOrUrl(this.settings.args.documentId))
						{
							this.log("ERROR: source file not found.");
						}
					}
					// redaction / e-signature of the pdf output
					if ("pdf".equals(this.settings.args.targetExtension))
					{ 
						this.log("redacted pdf file, encoding: " + this.settings.args.pdfEncoding);
						this.settings.args.documentId = this.settings.args.targetPdfPath;
						String redactionResult = bridge.applyRedaction();
						this.log(redactionResult);
						
						// e-signature service
						redactionResult = bridge.applyEsign();
						this.log(redactionResult);
					} 
					this.done = true; 
					this.bridge.disconnect();
					this.log("finished");
					return;
				}
				// Handle no-licensed attempt
				else 
				{	
					String infoText = "Software license does not allow to complete this operation, missing AutoCAD feature flag";
					Logger.logErrorTagged(infoText, this.settings.args.rid);
					this.log("ERROR: " + infoText);
					this.done = true;
					this.settings.args.targetPath = "";
					return;
				}		
			}
			// # 2. email formats
			else if (DocumentConverter2.isEmail(this.settings.args.sourceExtension) && this.settings.args.extractAttachments == TriState.ON)
			{
				this.convertEmail();
				return;
			}
			
			// open the service connection, retry once after cleanup
			boolean connectionEstablished = false;
			Configuration globalConfig = Configuration.getInstance();
			// The service connection needs at least one configured ODC instance. A failed connect
			// triggers a process cleanup and exactly one more attempt.
			if (globalConfig.odcInstances > 0)
			{
				this.startTimer();
				this.globalTimer.stop(false);
				connectionEstablished = this.bridge.connect();				
				if (!connectionEstablished) 
				{
					CleanupOptions cleanup = CleanupOptions.getInstance(Configuration.getInstance());
					cleanup.checkProcesses (this.settings);
					connectionEstablished = this.bridge.connect();
				}
				this.log("info: connection status: " + connectionEstablished);
			}
			else 
			{
				// With no instances the job is cancelled, so the check below ends it as done and
				// it is not retried.
				this.quiet = false; // activate output
				this.log("ERROR: ODC instance count is 0, conversion is aborted.");
				this.cancel(true);
			}
			if (this.isCancelled()) 
			{
				this.done = true;
				this.bridge.disconnect();
				return;
			} 
			if (!connectionEstablished)
			{
				// A total-page request that cannot connect prints "0" as its answer. Any other job
				// ends with done false, so the caller may try again.
				if ("1".equals(this.settings.args.totalPagesRequested))
				{
					this.done = true;
					this.quiet = false;
					this.logEnabled = false;
					this.log("0");
				} 
				else 
				{
					this.done = false;
					this.log("ERROR: unable to connect to the service provider");
				}
				this.bridge.disconnect();
				return;
			}
			else 
			{
				this.log("info: service provider has accepted the connection");
			}
			

			// apply pdf export settings to the bridge
			try 
			{
				// Failures to apply the pdf export settings are printed, and conversion continues
				// with the remaining settings.
				this.settings.args.applyPdfSettings (bridge);
			} catch (com.sun.star.lang.IndexOutOfBoundsException ex) { ex.printStackTrace(); }
			  catch (WrappedTargetException ex) { ex.printStackTrace(); }
			  catch (UnknownPropertyException ex) { ex.printStackTrace(); }
			
			// 0. page range check: valid pdf document
			if (this.settings.args.pageRange.length() > 0) 
			{
				this.log("pages: " + this.settings.args.pageRange);
				// Page "0" ends the job. Once loopCount has passed spareCounter, a page range is
				// treated as missing and the job is cancelled instead of retried.
				if ("0".equals(this.settings.args.pageRange)) 
				{
					this.log("page 0 does not exists, exiting conversion");
					this.done = true;
					this.bridge.disconnect();
					return;
				} 
				else if (this.loopCount > Configuration.spareCounter) 
				{
					this.bridge.disconnect();
					this.log("page does not exists, exiting conversion");
					this.done = true;
					this.cancel(true);
					return;
				}
			}   

			String errorMessage = "";
			this.startTimer(); 
			
			// get number of pages if requested
			if ("1".equals(this.settings.args.totalPagesRequested))
			{
				// A total-page request that fell through the fast count is answered by the
				// service-based count.
				pageCount = this.bridge.countPages (this.settings.args.encodedSource);
				this.bridge.disconnect();
				this.done = true;
				this.quiet = false;
				this.logEnabled = false;
				this.log(pageCount + "");
				return;
			}


			if (DocumentConverter2.isEmail(this.settings.args.sourceExtension) && this.settings.args.isCoreLicensed()) 
			{
				this.convertEmail();
				this.bridge.disconnect();
				return;
			}

			
			// 1. convert source document to target pdf file
			FileStringUtils.deleteFile(this.settings.args.targetUrl);
			boolean isDone = false;	
			long starttime = FileStringUtils.currentTimeMillis();
			try 
			{
				// log destination desired
				this.log("info: attempt to convert source url: " + this.settings.args.encodedSource + " to target url: " + this.settings.args.targetUrl);
				// bridge config, activation
				this.bridge.setSourceFilter();
				isDone = this.bridge.convertToPdf();
				if (!isDone && this.bridge.getLastError() != null) 
				{
					this.log("ERROR: " + this.bridge.getLastError().getMessage());
				}
				// terminate canceled and timed out instances 
				if (4 == this.globalTimer.getState()) 
				{
					this.bridge.disconnect();
					this.done = false;
					this.quiet = false;
					isDone = false;
				}
			} 
			catch (AppException ex) 
			{ 
				isDone = false; 
				this.log(ex.getMessage());
				this.bridge.disconnect();
				FileStringUtils.sleepRandomized (1000, 1000);
				this.done = false;
				// A source that no longer exists ends the job without retrying.
				if (!FileStringUtils.isNonEmptyFileOrUrl(this.settings.args.documentId)) 
				{
					this.done = true;
					this.loopCount = maxRetries; // marks the last loop, so the log gets saved
					this.log("ERROR: unable to read source file");
					return;
				} 
				else if ((this.loopCount >= Configuration.spareCounter) 
						&& ex.getMessage() != null && ex.getMessage().indexOf("URL seems to be an unsupported one.") != -1) 
				{ 
					// existing but unreadable source file: skip further retries
					this.log("ERROR: the source file seems to be encrypted, corrupted or not available");
					this.maxRetries = Commander.errorCode;
					this.done = true;
				} 
				this.quiet = false;
			}
			long endtime = FileStringUtils.currentTimeMillis();
			
			this.log(this.bridge.log.toString());

			// source rejected by the service: treat as encrypted or corrupted
			if (this.loopCount >= Configuration.spareCounter && 
					(this.bridge.isErrorOfClass(com.sun.star.lang.IllegalArgumentException.class) || (this.bridge.isErrorOfClass(AppException.class) && this.bridge.getLastError().getCode() == 101))) 
			{ 
				this.log("ERROR: the source file seems to be encrypted, corrupted or not available");
				this.maxRetries = Commander.errorCode;
				this.done = true;
				// clean up
				this.bridge.disconnect();
				return;
			}
			
			this.log("info: service provider has returned the control to the main process");
			this.log("info: conversion interval: " + FileStringUtils.formatSeconds(endtime - starttime) + " seconds");
			
			// 2. check the created target
			if (this.settings.args.enterpriseLevel != 3) 
			{
				isDone = FileStringUtils.isNonEmptyFileOrUrl(this.settings.args.targetUrl);
				if (!isDone) 
				{
					this.done = false;
					errorMessage = "unable to access target PDF file or it has 0 length: " + this.settings.args.targetUrl;
				}
			} 
			else if (this.settings.args.enterpriseLevel == 3) 
			{
				this.done = isDone;
				this.bridge.disconnect();
				return;
			}

			this.globalTimer.stop(false);
			// operator canceled notification, cleanup
			if (this.isCancelled()) 
			{
				this.done = true;
				this.bridge.disconnect();
				return;
			}
			
			// done with errors: report the last error and exit
			if (!isDone || bridge.hasError()) 
			{
				if (errorMessage.length() > 0) 
				{
					this.log("ERROR: " + errorMessage);
				}
				if (bridge.hasError()) 
				{
					this.log("last exception:" + this.bridge.getLastError());
				}
				AppException lastError = this.bridge.getLastError();
				if (!this.quiet) 
				{
					if (lastError == null) 
					{
						// With output enabled but no recorded bridge error, a placeholder
						// exception with code 9999 is reported.
						lastError = new AppException("Unhandled exception.", 9999);
					}
					this.log(lastError.toString());
					if (lastError.getWrappedException() != null) 
					{
						Logger.logErrorExceptionTagged("Runtime exception: " + lastError.getWrappedException().getMessage(), lastError.getWrappedException(),
								this.settings == null ? null : this.settings.args.rid);
					}
				}
				this.bridge.disconnect();
				return;
			}
			
			// ---------------------------------------------------------------------------------
			// 3. then proceeding to optional redaction or swf creation  
			// ---------------------------------------------------------------------------------
			if (this.settings.args.isTxtTarget()) 
			{
				this.log("text file created, encoding: " + this.settings.args.officeEncoding);
			} 
			else if (this.settings.args.isPdfTarget() || 
					(DocumentConverter2.isTiff(this.settings.args.targetExtension) && this.settings.args.redactionConfig.length() > 0)) 
			{
				// For a TIFF target with redaction, the intermediate pdf at targetUrl, without its
				// file-URL prefix, becomes the source, and the real target is kept as the
				// redaction target. For a pdf target, the converted pdf itself is watermarked and
				// then redacted in place.
				if (DocumentConverter2.isTiff(this.settings.args.targetExtension) && this.settings.args.redactionConfig.length() > 0) 
				{
					this.settings.args.documentId = FileStringUtils.stripFileUrl(this.settings.args.targetUrl);
					this.settings.args.targetRedaction = this.settings.args.targetPath;
				} 
				else 
				{
					this.settings.args.documentId = this.settings.args.targetPath;
					this.log(bridge.createWatermark());
					this.log("pdf file, encoding: " + this.settings.args.pdfEncoding);
				}
				// redaction service
				String redactionResult = bridge.applyRedaction();
				this.log(redactionResult);
				
				// e-signature service
				redactionResult = bridge.applyEsign();
				this.log(redactionResult);
			}  	// proceeds to creation of swfs from created temporary pdf
			else if (this.settings.args.isCoreEnabled()) 
			{
				// start measuring for swf transforms
				this.startTimer ();
				// With core enabled, the intermediate pdf becomes images when image output was
				// requested, and becomes swf otherwise.
				if (hasSource (getConfig())) 
				{
					String token = (this.settings.args.thumbnailSize.length() > 0) ? "thumbnail" : "snapshot";
					this.log("info: " + token + " conversion begins");
					String[] statusResults = this.bridge.convertToImages();
					this.log(statusResults[1]);
				}
				else
				{
					this.log("info: swf conversion begins");
					this.log(this.bridge.convertPdfToSwf());
				}
			}				
			this.bridge.disconnect();
			this.done = true;
			this.log("finished"); 
			return;
		}
		catch (PdfOneException ex) 
		{
			this.log("ERROR: " + ex.getMessage());
			this.done = false;
			if (this.bridge != null) this.bridge.disconnect();
		}
	}

	/**
	 * Puts the page tracker's JSON status for the session as the only output. With a positive
	 * timeout, an absent status or "{Pages:[]}" is polled every 10 ms. For example, timeoutSeconds
	 * 2 allows up to 201 polls after the first two reads. A status still absent at the end becomes
	 * "{Pages:[]}", and an exception becomes an error object with status 410.
	 */
	private void reportPageStatus () 
	{
		String status = null;
		PageStatusTracker tracker = null;
		String sessionId = null;
		try {
			sessionId = this.settings.args.sessionId;
			tracker = DefaultPageStatusTracker.getInstance();
			status = tracker.getStatus(sessionId);
			if (this.settings.args.timeoutSeconds > 0 && (status == null || "{Pages:[]}".equals(status))) 
			{
				status = tracker.getStatus(sessionId);
				int timeSpentMillis = 0;
				// timeSpentMillis is increased by 10 each 10 ms sleep, so it counts ms and is
				// compared with the timeout in ms.
				while ((status == null || "{Pages:[]}".equals(status)) && timeSpentMillis <= this.settings.args.timeoutSeconds * 1000) 
				{
					FileStringUtils.sleepMillis(10);
					timeSpentMillis += 10;
					status = tracker.getStatus(sessionId);
				}
			}
			if (status == null) { status = "{Pages:[]}"; }
		} catch (Exception ex) {
			Logger.logErrorTagged("pagestatus: text extraction json error, exception reason: " + ex.toString(), this.settings.args.rid);
			status = null;
		}
		if (status == null) 
		{
			status = "{\"error\":\"unable to determine page status\"}";
			this.settings.args.responseStatus = HttpStatus.HTTP_GONE;
		}
		this.settings.args.targetPath = ""; // no target file to be created
		this.done = true;
		this.quiet = true; // no further output
		this.logEnabled = false;
		this.bridge.disconnect();
		this.output.clear();
		this.output.add(status);
		return;
	}
	
	/**
	 * Writes the output to the log path. It writes only at the last attempt or after the
	 * unreadable-source marker, and only when the lowercased output contains "error", "warning" or
	 * "exception".
	 */
	public final void saveLog () {		
		if (this.settings.args.logPath.length() <= 0) return;
		if (this.loopCount != this.maxRetries && this.maxRetries != Commander.errorCode) return;
		String logBuffer = FileStringUtils.nullToEmpty(this.getOutputLines()).toLowerCase();
		if (logBuffer.length() <= 0 || 
			(logBuffer.indexOf("error") <= -1 && logBuffer.indexOf("warning") <= -1 && logBuffer.indexOf("exception") <= -1)) return; 
		// A log path whose file name has no dot, or that is an existing directory, is treated as a
		// directory. The file convert2swf_ plus the timer creation time and attempt number, ending
		// in .log, is created in it. logPath is overwritten with that file, so later calls reuse
		// the same name.
		int dotIndex = FileStringUtils.getFileName(this.settings.args.logPath).indexOf(".");
		boolean isDirectoryPath = (dotIndex == -1) || FileStringUtils.isDirectory2(this.settings.args.logPath);
		if (isDirectoryPath) 
		{
			FileStringUtils.ensureDirectory(this.settings.args.logPath);
			this.settings.args.logPath = 
				(FileStringUtils.joinPath (this.settings.args.logPath, 
											("convert2swf_" + this.globalTimer.getCreatedTime() + "_" + this.loopCount + ".log")));
		} 
		else 
		{
			FileStringUtils.ensureDirectory(this.settings.args.logPath);
		}
		// Each write replaces the previous file with the full output so far.
		FileStringUtils.deleteFile(this.settings.args.logPath);
		FileStringUtils.writeFile(this.settings.args.logPath, this.getOutputLines().getBytes());
	}
	
	/**
	 * Synchronized because the timer holds a reference to this commander through setCommander. The
	 * stop message is logged only for runs longer than defaultWaitTimeout minus 30.
	 */
	public final synchronized void stopTimer () {
		if (null != this.globalTimer) 
		{
			this.globalTimer.setState(2);
			if (this.logEnabled && (this.globalTimer.getElapsed() > (ConverterArgs.defaultWaitTimeout - 30))) 
			{
				this.log("info: stopping global timer [" + this.globalTimer.getCreatedTime() + "], interval: " + FileStringUtils.formatSeconds((this.globalTimer.getElapsed())) + " secs");
			}
		}
	}

	private void startTimer () 
	{
		// Each call replaces the timer, so the previous one is stopped first.
		this.stopTimer (); 
		
		this.globalTimer = new TaskTimer (this.settings.args.convTimeout, true);
		Logger.logDebugTagged("re-starting global timer [" + globalTimer.getCreatedTime() +
				"], conversion timeout: " + 
				(this.settings.args.convTimeout), this.settings.args.rid);
		
		this.globalTimer.setCommander(this);
		// A convTimeout of 0 turns off timing: the timer is made for later checks but never started.
		if (this.settings.args.convTimeout == 0) return;
		this.globalTimer.startTimer ();
	}
	
	/* 	return codes:
	 *    0: successfully initialized library
	 *   -1: unable to touch library file
	 *   -2: unable to initialize jar modules 
	 *  -99: generic error on initialize jar library objects
	 */
	private int initializeLibrary () 
	{
		int result = 0;
		try {
			String location = ZipEntryCache.findJarPath (null);
			this.log("jar: " + location);
			// execute operation
			if (!FileStringUtils.touchFile(location)) 
			{
				return -1;
			}
			SwfConverter swfconv = new SwfConverter (this.settings);
			swfconv.initPaths (true);
			this.log("modules: " + this.settings.args.modulesDir);
			// check results
			if (!(swfconv.pdf2swfPath == null 
					|| swfconv.pdf2swfPath.length() == 0 
					|| swfconv.lastError != null)) 
			{
				result = 0;
			} 
			else 
			{
				if (swfconv.lastError != null) 
				{
					this.log(swfconv.lastError.toString());
				}
				result = -2;
			}
		} 
		catch (Exception ex) 
		{
			result = -99;
		}
		return result;
	}
	
	/**
	 * Appends the other commander's lines to this output, so across retries the output holds the
	 * lines of every attempt in order. The response status, error body and logging mode are
	 * overwritten by the latest attempt.
	 */
	private void copyResultsFrom (Commander source) {
		this.getConfig().responseStatus = source.settings.args.responseStatus;
		this.getConfig().errorBody = source.settings.args.errorBody;
		this.logEnabled = source.logEnabled;
		for (int p = 0; p < source.getOutput().size(); p++) 
		{
			this.output.add(source.getOutput().get(p));
		} 
	}
	
	/** This method encapsulates tasks to be done between retries during an async invocation of business logic. */
	private void waitForRecovery (int t, TaskCommander task) {
		// The first attempt never waits. Later attempts pause through sleepRandomized; with
		// retrySeconds 5 the call gets 4000 and 1000.
		if (t > 1) 
		{
			task.commander.log("info: waiting for the sevice to recover... (" + this.retrySeconds + " secs)");
			FileStringUtils.sleepRandomized((this.retrySeconds * 1000) - 1000, 1000);
		}	
	}
	
	/** gateway task (TaskCommander) calling operation
	 * @param args
	 * @return
	 */
	public int run (String args[]) {
		int status = 1;
		
		for (int t = 1; t <= this.maxRetries; t++) 
		{
			TaskCommander task = new TaskCommander ();
			// The task limit is the timeout parsed from the arguments plus 10 seconds of slack,
			// for example 120 + 10 = 130; a timeout of 0 (wait for infinite time) stays 0.
			int convTimeout = FileStringUtils.parseIntFromParams(args);
			int totalTimeout = convTimeout == 0 ? 0 : convTimeout + 10;
			task.execute (args, t, totalTimeout, this);
			// An attempt counts as finished when any of these hold. The task's status code is
			// positive and it is running or aborted. It is an init or image-output request and
			// still running. The task is aborted. Or the status code is 0, the task is running or
			// aborted, and either its output file exists or it has no output path.
			if ((task.getStatusCode() > 0 && (task.running.get() || task.isAborted())) ||
					(task.commander != null && task.commander.getConfig().firstInit && task.running.get()) ||
					(task.commander != null && hasSource(task.commander.getConfig()) && task.running.get()) ||
					task.isAborted() ||
					(task.getStatusCode() == 0 && (task.running.get() || task.isAborted()) && ((task.getOutputPath().length() > 0 && task.hasOutput()) || (task.getOutputPath().length() == 0)))
				) 
			{	
				status = 0;
				this.copyResultsFrom(task.commander);
				break;
			}
			else if (task.isFinished() && task.commander != null) 
			{
				// main task timeout, task is aborted
				task.commander.log("ERROR: main task timeout has occured, trying again (total timeout: " + totalTimeout + ")");
				task.commander.saveLog();
				status = 1;
				this.copyResultsFrom(task.commander);
				if (t <= this.maxRetries) 
				{
					this.waitForRecovery(t, task);
				}
			} 
			else if ((t > pageThreshold && task.getSourcePath().length() > 0 && !(task.commander != null ? FileStringUtils.isNonEmptyFileOrUrl(task.commander.getConfig().documentId) : false)) || task.commander.maxRetries == Commander.errorCode)
			{ 
				task.commander.log("ERROR: unable to open or read source file: " + task.getSourcePath());
				task.commander.saveLog();
				this.copyResultsFrom(task.commander);
				status = 1;
				return status;
			} 
			else 
			{
				if (t < this.maxRetries) 
				{
					this.waitForRecovery(t, task);
				}
				// From the fourth attempt on, a task that reports status 0 but has no output file
				// gets an error line and a log save.
				if (t > 3 && task.getStatusCode() == 0 && task.getOutputPath().length() > 0 && !task.hasOutput()) 
				{
					task.commander.log("ERROR: target file does not exist: " + task.getOutputPath());
					task.commander.saveLog();
				}
				this.copyResultsFrom(task.commander);
			}
		} // end of retry loop processing
		return status;
	}
	
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		// Exit code 0 needs a run status other than 1 and output that, lowercased, contains none
		// of "error", "warning" or "exception". Empty output therefore counts as success.
		Commander commander = new Commander ();
		int status = commander.run(args);
		// the result of a data request (logging off) is printed here, once
		if (!commander.logEnabled) System.out.println(commander.getOutputLines());
		// checks and application exit
		String outputbuffer = FileStringUtils.nullToEmpty (commander.getOutputLines()).toLowerCase();
		if (status != 1 && 
			(outputbuffer.length() <= 0 || (outputbuffer.indexOf("error") <= -1 && outputbuffer.indexOf("warning") <= -1 && outputbuffer.indexOf("exception") <= -1))) 
		{
			// ok
			System.exit(0);
		} else {
			System.exit(1);
		}
	}

	/**
	 * Copies only the retry settings and the copied flag. A null source leaves this instance
	 * unchanged.
	 */
	public final void copyConfigFrom (Commander source) {
		if (source == null) return;
		this.copiedFlag = source.copiedFlag;
		this.retrySeconds = source.retrySeconds;
		this.maxRetries = source.maxRetries;
	}
	
	/**
	 * Creates a Context and ConverterArgs when either is missing, so callers such as run and
	 * copyResultsFrom can read arguments even before execute has run.
	 */
	public final ConverterArgs getConfig () {
		if (this.settings == null || this.settings.args == null) 
		{
			if (this.settings == null) this.settings = new Context ();
			if (this.settings.args == null) this.settings.args = new ConverterArgs ();
		}
		return this.settings.args;
	}
	
	public final String getEncodingName () {
		return this.getConfig().proxyConfigPath;
	}
	
	public final String getTarget () {
		return this.getConfig().targetPath;
	}
	
	public final String getSource () {
		return this.getConfig().documentId;
	}
	
	public final String getLogPath () {
		return this.getConfig().logPath;
	}
	
	public final int getPageSplitMode () {
		return this.getConfig().enterpriseLevel;
	}
}

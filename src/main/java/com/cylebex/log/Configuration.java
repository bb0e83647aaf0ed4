/*
 * Holds every runtime setting as public mutable fields, with defaults in their initializers, in
 * one lazily created instance returned by getInstance. ConfigLoader overwrites the fields from the
 * properties file and calls createDirectories. validate checks the paths and specs that workers
 * need before they start and throws AppException on the first problem. Several timing fields hold
 * milliseconds, which toSeconds converts back for the toString summary. toXml renders the svg
 * converter settings as a small xml document, and getRandomUsageCount jitters worker usage counts.
 */
package com.cylebex.log;

import com.brabelio.core.LicenseKey;
import com.cylebex.AppException;
import com.cylebex.utils.FileStringUtils;
import com.cylebex.utils.Option;

import java.io.File;
import java.util.ArrayList;

public final class Configuration
{
	/**
	 * Filled by the loader as "[ssl ]socket,host=H,port=P"; validate rejects null or empty.
	 */
	public String httpServerSpec = "";
	public String httpHost = "";
	public int httpPort = 0;
	public int httpWorkersInitial = 10;	// number of initial worker threads (pool size)
	public int httpWorkersMax = 10;		// maximum number of concurrently running worker threads
    /**
     * Milliseconds; toString prints it in seconds through toSeconds.
     */
    public int httpSocketTimeout = 5000;	// socket timeout in ms
    public int httpResponseTimeout = 600000;	// response timeout in ms
    public int httpSendBufferSize = 65535;	// size of http socket's send buffer
    public boolean httpSslEnabled = false;
    public String httpSslKeystore = "";
    public String httpSslPassword = "";
	
	public String proxyHost = "";
	public int proxyPort = 0;
	/**
	 * Null until the loader builds it; validate rejects null or empty.
	 */
	public String proxySpec = null;

	public String workDirectory = "";
	public String odcWorkersDirectory = "";	// users parent directory
    public String tempDirectory = "";	// shared temp. directory for all workers

    public String odcWorkerHost = "";
	public int odcWorkerPort = 0;
    public boolean odcWorkerVisible = false;
    public boolean odcWorkerTimestamped = true;
	public int odcInstances = 3;
	/**
	 * validate requires this path to be readable.
	 */
	public String odcInstallation = "./program/";

	// listing of all worker directories (number = instance)
	public ArrayList<String> workerDirectories = new ArrayList<String>();
	
    /**
     * Milliseconds; the loader reads seconds and multiplies by 1000.
     */
    public int odcStartupDelay = 180000;
    /**
     * Base and spread for getRandomUsageCount.
     */
    public int odcUsageCount = 30;
    public int odcUsageCountRand = 3;

    /**
     * Milliseconds after loading; the loader's default of 3 seconds replaces this 4000.
     */
    public int sleepingDelay = 4000;
    public int startupDelay = 1000;
    public int shutdownDelay = 1000;

    /**
     * In seconds, going by toString and the 5-minute note on msoConvertTimeout; it is also the
     * source of that timeout and of the initial pageStatusExpiration.
     */
    static protected int defaultWorkerTimeout = 600;
    
    public int workerTimeout = defaultWorkerTimeout;
    
    public String jvmDailyRestart = "";
    public boolean restartJvmWhenIrresponsive = false;
    
	/**
	 * Also used by the loader as fallbacks when the task loop keys are absent.
	 */
	static public int defaultTaskLoopWait = 50;
	static public int defaultTaskLoopRetry = 5;
	public int taskLoopWait = defaultTaskLoopWait;
	public int taskLoopRetryMax = defaultTaskLoopRetry;
	
	public String imageMemoryLimit = "512MB";
	public String imageMapLimit = "1GB";
	public String imageDiskLimit = "20GB";
	public String imageTempPath = "";
	
	public String wmicTool = "C:/Windows/System32/wbem/wmic.exe";
	public boolean msoConvert = false;
	/**
	 * 600/2 = 300.
	 */
	public int msoConvertTimeout = defaultWorkerTimeout/2;  // 5 minutes
	public String optimize = "1";
	public int ignoreSwfErrors = 0;
	public int embedSwfFonts = 0;
	public String fidelity = "normal";
	public String xlsFidelity = "high";
	
	public boolean singleFile = true;
	public int tiffConversionMode = 1; // 1, page by page. 0, all-in-one.
	public int embedPdfFonts = 1; // full font embed is default
	public String targetChmod = "";
	public String targetRedaction = "";
	public String targetEsign = "";

	public String licenseLicensee = "EXAMPLE CORP";
	public String licenseDevApplication = "ExampleApp";
	public boolean usePdfCounter = false;
	public boolean useSwfCache = false;
	public String flashVersion = "10";
	public String spareText = ""; 	// reserve
	public boolean debug = false;
	
	/**
	 * Created on the first getInstance call; the synchronized method ensures concurrent first
	 * calls share one object.
	 */
	private static Configuration instance = null;

    public LicenseKey libraryHandle;
    public String licenseKey;
	public String solutionName;
	
	public String fontcacheDirectory;
	public String fontcacheBootstrapDoc;
	public int fontcacheBootstrapTimeout;

    

	/* constructor */
	private Configuration() { }

	public static synchronized Configuration getInstance()
	{
		if( instance == null )
		{
			instance = new Configuration();
		}

		return instance;
	}

	/**
	 * Calculates actual worker's usage count which is a random number within [usageCount-usageCountRand,usageCount+usageCountRand]
	 *
	 * @return usage count
	 */
	public final int getRandomUsageCount()
	{
        // Math.random() is in [0,1), so the factor lies in (-1,1]. With count 20 and rand 5,
        // random 0.1 gives (1-0.2)*5 = 4 and a result of 24; rand 0 always yields exactly the
        // count, and rand larger than count can produce a negative result.
        double numberRand = (1 - 2*Math.random())*odcUsageCountRand;
        double result = odcUsageCount + numberRand;

        return (int)Math.round(result);
	}
    
	private static int toSeconds(int msValue)
	{
		// Rounds to the nearest second: 5000 gives 5, 1499 gives 1 and 1500 gives 2.
		return (int)Math.round(0.001*msValue);
	}

    /** Validate configuration before workers will be started. */
    public final void validate()
    {
        // check main directory path
        File file = new File(odcInstallation);
        // canRead is false both when the path is missing and when it cannot be read.
        if (!file.canRead())
        {
            throw new AppException("config: Office Document Converter directory path (" + odcInstallation + ") does not exist or is not readable");
        }
        // check list of worker directory paths
        if (workerDirectories.isEmpty())
        {
            throw new AppException("config: no user installation parameter found");
        }
        // check proxy server address (empty?)
        if (proxySpec == null || proxySpec.equals(""))
        {
            throw new AppException("config: proxy host/port is empty");
        }
        // check http server address (empty?)
        if (httpServerSpec == null || httpServerSpec.length() == 0)
        {
            throw new AppException("config: http server host/port is empty");
        }
    }


    /**
     * Overwritten by the loader from svg_converter, canonicalized and, on Windows, given an
     * executable suffix.
     */
    public String svgConverterTool = "c:/Prizm/ip/App/Inkscape/inkscape.exe";
    /**
     * Null unless svg_converter_params is non-empty.
     */
    public ArrayList svgConverterParams = null;
    public int svgNumOfInstances = 5;
    /**
     * 300.
     */
    public int svgConvMaxTimeout = 5*60; 
    public int svgUsageCount = 50;
    public int svgUsageCountRand = 5;
    /**
     * Not set by the loader; only toString and toXml read it.
     */
    private int svgBootTimeout = 30;
    public boolean svgEnabled = true;
	
	/**
	 * Replaced by the loader with a canonical path under workDirectory, ending in a slash.
	 */
	public String textcacheDirectory = "textcache/";
	public int textcachePages = 3; // default
	public int textcacheWriteDelay = 30;
	public boolean textcacheWrite = true;

	public boolean excelPagination = false;
	
	/**
	 * 1800 initially; the loader recomputes it from the loaded workerTimeout.
	 */
	public int pageStatusExpiration = 3*defaultWorkerTimeout;

	/**
	 * Milliseconds; 0 when the configured interval is below 1.
	 */
	public int odcCleanupInterval = 0;

	public boolean sortTextByPosition = false;
	public boolean getAnnotations = false;
	public boolean ignoreGotoAnnotations = false;

	/**
	 * Overwritten by the loader with Logger's effective level.
	 */
	public LogLevel logLevel = LogLevel.INFO;
	
	/**
	 * The loader replaces this with use_legacy_email_renderer, whose default is false, so after
	 * loading the effective default is false.
	 */
	public boolean useLegacyEmailRenderer = true;
	
	public boolean generateRtfWithPdf = false;

	public String baseDirectory;
	
	public String redactionCustomFontFolder;
	public boolean redactionUseOtf = false;

	public String foundFontsFile;
	
    public String spareNullPath = null;
    public static int spareCounter = 2;
    public static int spareLimit = 5;
	
	/**
	 * Each stays null unless its email_page_* key is present and parses.
	 */
	public Option emailPageWidth = null;
	public Option emailPageHeight = null;
	public Option emailPageMarginTop = null;
	public Option emailPageMarginBottom = null;
	public Option emailPageMarginRight = null;
	public Option emailPageMarginLeft = null;
	
	public boolean httpUsePostNotGet = false;
	
	
	public boolean enabledByDefault = true;
	
	/**
	 * Provides information about configuration parameters.
	 */
	@Override
	public final String toString()
	{
		// Built by plain String concatenation, one labelled line per setting.
		String result = "Configuration:";
		
		result += "\n\thttp server listens on        : " + httpServerSpec;
		result += "\n\thttp server workers initial   : " + httpWorkersInitial;
		result += "\n\thttp server workers maximum   : " + httpWorkersMax;
		result += "\n\thttp server socket timeout    : " + toSeconds(httpSocketTimeout);
		result += "\n\thttp server send buffer size  : " + httpSendBufferSize;
		result += "\n\thttp server response timeout  : " + toSeconds(httpResponseTimeout);
		result += "\n\thttp server ssl enabled       : " + httpSslEnabled;
		// The keystore and password lines appear only when ssl is on; any non-empty password
		// prints as a fixed row of asterisks, so its length is not shown.
		result += "\n" + (httpSslEnabled ?
			        	"\thttp server ssl keystore      : " + httpSslKeystore + "\n" + 
			        	"\thttp server ssl password      : " + (httpSslPassword.length() > 0 ? "****************" : "") +"\n"
			      : "");
        // Starts with a tab, not a newline, because the previous segment always ends in "\n".
        result += "\ttemporary directory           : " + tempDirectory;
		result += "\n\tproxy listens on              : " + proxySpec;
		result += "\n\tOffice Document converter     : " + odcInstallation;
		for (int n = 0; n < workerDirectories.size(); n ++)
		{
			final String name = "\tworker (" + (n + 1) + ") directory          : " + workerDirectories.get(n);			
			result += "\n" + name;
		}

		result += "\n\tstartup delay per worker      : " + toSeconds(odcStartupDelay);
        result += "\n\tmax usage count per worker    : " + odcUsageCount;
        result += "\n\trandom count                  : " + odcUsageCountRand;
		result += "\n\tsleeping delay                : " + toSeconds(sleepingDelay);
		result += "\n\tstartup delay                 : " + toSeconds(startupDelay);
		result += "\n\tshutdown delay                : " + toSeconds(shutdownDelay);
		result += "\n\tworker timeout                : " + workerTimeout;
		result += "\n\tjvm restart when irresponsive : " + restartJvmWhenIrresponsive;
		result += "\n\tjvm daily restart at          : " + jvmDailyRestart;
		
		result += "\n\tlog level                     : " + logLevel;
		
		result += "\n\ttask loop wait                : " + taskLoopWait;
		result += "\n\ttask loop retry max           : " + taskLoopRetryMax;

		result += "\n\timage memory limit            : " + imageMemoryLimit;
		result += "\n\timage map limit               : " + imageMapLimit;
		result += "\n\timage disk limit              : " + imageDiskLimit;
		result += "\n\timage temp path               : " + imageTempPath;
		result += "\n\twmic tool                     : " + wmicTool;
		
		// Visibility is listed only when true.
		if (odcWorkerVisible) {
			result += "\n\tworker visibility             : " + odcWorkerVisible;		
		}
		result += "\n\tworker timestamped            : " + odcWorkerTimestamped;
		if (msoConvert) {
			result += "\n\tmso convert tool              : " + msoConvert;
			result += "\n\tmso convert tool timeout      : " + msoConvertTimeout;
		}
		// Optimize is listed unless empty.
		if (!"".equals(optimize))
		{
			result += "\n\toptimize                      : " + optimize;
		}
		result += "\n\tignore swf errors             : " + ignoreSwfErrors;
		result += "\n\tembed swf fonts               : " + embedSwfFonts;
		result += "\n\tfidelity                      : " + fidelity;
		result += "\n\txls fidelity                  : " + xlsFidelity;
		result += "\n\tsingle file                   : " + singleFile;
		// 1 prints page-by-page; any other value prints all-in-one.
		result += "\n\ttiff conversion mode          : " + (tiffConversionMode == 1 ? "page-by-page" : "all-in-one");
		String pdffont = "";
		// 1 is labelled full, 2 subset and anything else none, e.g. 0 prints "0 (none)".
		if (this.embedPdfFonts == 1) {
			pdffont = " (full)";
		} else if (this.embedPdfFonts == 2){
			pdffont = " (subset)";
		} else{
			pdffont = " (none)";
		}
		result += "\n\tembed pdf fonts               : " + embedPdfFonts + pdffont;
		
		result += "\n\tuse pdf counter for mso docs  : " + usePdfCounter;
		result += "\n\tuse swf cache                 : " + useSwfCache;
		// A value that parses to 0 (the loader stores "0" for an empty setting) prints as
		// automatic.
		result += "\n\tflashversion                  : " + (FileStringUtils.parseInt(flashVersion) == 0 ? "automatic" : flashVersion);
		if (!"".equals(targetChmod))
		{
			result += "\n\ttarget chmod                  : " + targetChmod;
		}
		
		result += "\n\tfontcache directory           : " + fontcacheDirectory;
		result += "\n\tfontcache bootstrap document  : " + fontcacheBootstrapDoc;
		result += "\n\tfontcache bootstrap timeout   : " + fontcacheBootstrapTimeout;

		result += "\n\tsvg converter tool            : " + svgConverterTool;
		result += "\n\tsvg conv max timeout          : " + svgConvMaxTimeout;
		// svgEnabled is not set by the loader, so with its default of true these lines are
		// printed.
		if (svgEnabled) {
			result += "\n\tsvg num of instances          : " + svgNumOfInstances;
			result += "\n\tsvg usage count               : " + svgUsageCount;
			result += "\n\tsvg usage count rand          : " + svgUsageCountRand;
            result += "\n\tsvg boot timeout              : " + svgBootTimeout;
		}
		
		result += "\n\ttextcache directory           : " + textcacheDirectory;
		result += "\n\ttextcache pages               : " + textcachePages;
		result += "\n\ttextcache write delay         : " + textcacheWriteDelay;
		result += "\n\ttextcache write               : " + textcacheWrite;
		
		result += "\n\texcel pagination enabled      : " + excelPagination;
		
		result += "\n\tpage status expiration        : " + pageStatusExpiration;
		
		result += "\n";
        result += "\n\twrapper copyright notice      : Copyright (C) 1999, 2010 Tanuki Software, Ltd.  All rights reserved.";
		result += "\n\tlicense info                  : Licensed to " + licenseLicensee + " for " + licenseDevApplication;
        result += "\n\tlicense key                   : " + licenseKey;
        result += "\n\tsolution name                 : " + this.solutionName + "\n";
		
		return result;
	}

   /**
    * Builds the svg converter initialization parameters as xml.
    * 
    * @return xml document text
    */
	public final String toXml()
	{
		// All values are ints, so no xml escaping is needed; with defaults the document begins
		// "<svgInit><numOfInstances>5</numOfInstances>".
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\"?>");
		xml.append("<svgInit>");
		xml.append("<numOfInstances>").append(svgNumOfInstances).append("</numOfInstances>");
		xml.append("<convMaxTimeout>").append(svgConvMaxTimeout).append("</convMaxTimeout>");
		xml.append("<usageCount>").append(svgUsageCount).append("</usageCount>");
		xml.append("<usageCountRand>").append(svgUsageCountRand).append("</usageCountRand>");
		xml.append("<bootTimeout>").append(svgBootTimeout).append("</bootTimeout>");
		xml.append("</svgInit>");
		return xml.toString();
	}


    /**
     * Creates necessary directories for execution of workers
     */
    public final void createDirectories()
    {
        // A message is logged only when makeDirectories reports true.
        if (FileStringUtils.makeDirectories(odcWorkersDirectory))
        {
            Logger.logInfo("created directory: " + odcWorkersDirectory);
        }
        if (FileStringUtils.makeDirectories(tempDirectory))
        {
            Logger.logInfo("created directory: " + tempDirectory);
        }
		
        // The textcache directory is deleted recursively first, so any cached text is removed on
        // every call.
        FileStringUtils.deleteRecursively(textcacheDirectory);		
        // When creation reports false, isDirectory2 separates a directory that already exists from
        // a real failure.
        if(!FileStringUtils.makeDirectories(textcacheDirectory)){
			if(!FileStringUtils.isDirectory2(textcacheDirectory)){
				Logger.logError("Unable to create text cache directory: " + textcacheDirectory);
			}else{
				Logger.logInfo("directory exists: " + textcacheDirectory);
			}
		}else{
			Logger.logInfo("created directory: " + textcacheDirectory);
		}
		
        if (FileStringUtils.makeDirectories(workDirectory))
        {
            Logger.logInfo("created directory: " + workDirectory);
        }
    }
	
}

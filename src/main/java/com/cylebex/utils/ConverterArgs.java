/*
 * Holds every option for one document conversion run and turns them into the paths, URLs and
 * option strings the conversion code reads. parseArguments starts from the shared Configuration
 * defaults, lets key=value arguments override them, and then builds the CSV import spec.
 * prepareOutputPaths uses the resulting source and target fields to fix the output file name, the
 * PDF and file URL forms, and the converterOptions command string. applyPdfSettings copies PDF
 * export choices onto a DocumentConverter2, and the license queries depend on a LicenseKey
 * installed through setLicenseChecker. getCpuUsage keeps its own baseline and reports process CPU
 * load since its previous call.
 */
package com.cylebex.utils;

import com.cylebex.convert.DocumentConverter2;
import com.cylebex.http.HttpStatus;
import com.cylebex.log.Configuration;
import com.cylebex.log.Logger;
import com.brabelio.core.LicenseKey;
import com.brabelio.core.ProductCode;
import com.sun.management.OperatingSystemMXBean;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.management.MBeanServer;

/**
 * Instances are mutable and have no synchronization, and most fields are public and read directly
 * by callers, so one instance should describe one conversion.
 */
public final class ConverterArgs
{
	/**
	 * Starting value of convTimeout; getUsage also prints it as the documented default.
	 */
	public static int defaultTimeout = 660;

	public static int defaultWaitTimeout = 600;

	public static String timeoutKey = "convtimeout";

	public static String dashSeparator = "-";

	/**
	 * Joins the one-based page range onto the output file name in prepareOutputPaths.
	 */
	public static String underscoreSeparator = "_";

	private static int defaultFlagOne = 1;

	public static int defaultThumbnailSize = 150;

	/**
	 * Seed for cadDpi, which the caddpi argument can replace and which getUsage reports.
	 */
	private static int defaultCadDpi = 1000;

	/**
	 * Stays HTTP_NULL unless parsing rejects a document identifier or finds one missing; later
	 * checks test isError so the first recorded failure is kept.
	 */
	public HttpStatus responseStatus = HttpStatus.HTTP_NULL;

	/**
	 * JSON error text that goes with a failing responseStatus.
	 */
	public String errorBody = null;

	public String proxyHost = "";

	public String proxyPort = "";

	/**
	 * File URL form of documentId; if it is empty, prepareOutputPaths reports failure unless proxy
	 * config or firstinit was given.
	 */
	public String encodedSource = "";

	public String documentId = "";

	public String sourceExtension = "";

	public String targetUrl = "";

	public String targetPdfUrl = "";

	public String targetPdfPath = "";

	public String targetPath = "";

	/**
	 * Copy of targetPath taken after every path adjustment in prepareOutputPaths.
	 */
	public String resolvedTarget = "";

	public String targetExtension = "";

	public String logPath = "";

	/**
	 * Raw pages value, passed unchanged to the converter as the PageRange property.
	 */
	public String pageRange = "";

	private String useLosslessCompression = "";

	private String jpegQuality = "";

	private String maxResolution = "";

	private String initialPage = "";

	private String magnification = "";

	private String zoomLevel = "";

	public String openPassword = "";

	private String permissionPassword = "";

	private String noPrintFlag = "";

	private String documentChanges = "";

	private String noCopyFlag = "";

	/**
	 * Normalized to one of a4, letter or original; any other value falls back to original.
	 */
	public String pageType = "original";

	public int cadDpi = defaultCadDpi;

	/**
	 * Zero means the source resolution, as the usage text states.
	 */
	public int dpi = 0;

	public int pdfDensity = 0;

	public String totalPagesRequested = "";

	public String fastPageCountRequested = "";

	public String modulesDir = "";

	/**
	 * Emitted as the -T option; when link window or target options are used without flashver it
	 * becomes 7.
	 */
	public int flashVersion = 10;

	/**
	 * Records that flashver was given, so the link options in prepareOutputPaths do not replace
	 * the chosen version.
	 */
	private boolean flashVersionSet = false;

	/**
	 * When true, prepareOutputPaths appends the -f option.
	 */
	private boolean fullPageFlag = true;

	/**
	 * pages value with every semicolon turned into a comma, e.g. 1;3;5 becomes 1,3,5; passed with
	 * -p only for PDF and TIFF sources.
	 */
	private String pageRangeSemicolon = "";

	/**
	 * Rebuilt from an empty string on each prepareOutputPaths call.
	 */
	public String converterOptions = "";

	public String proxyConfigPath = "";

	/**
	 * Lets prepareOutputPaths return true even with no source or target URL.
	 */
	public boolean firstInit = false;

	public int convTimeout = defaultTimeout;

	/**
	 * Kept as text; it is parsed as an int only when building options, and -O is added only for
	 * values above zero.
	 */
	private String optimizeLevel = "1";

	/**
	 * Forced to false whenever enterpriseLevel is positive after parsing.
	 */
	public boolean singleFile = true;

	private boolean linkToNewWindow = false;

	private String linkTarget = "";

	private String linkColor = "";

	private boolean linkNameUrl = true;

	private String internalLinkFunction = "";

	private String externalLinkFunction = "";

	private boolean disableLinks = false;

	private boolean insertStop = true;

	private boolean linkFunction = true;

	/**
	 * A positive value turns off singleFile, keeps generateXml and stops the page range from being
	 * added to directory-style output names.
	 */
	public int enterpriseLevel = 0;

	/**
	 * Set when prepareOutputPaths drops enterpriseLevel to 0 for a non-image source with a JPEG or
	 * PNG target.
	 */
	public boolean forceSwfOutput = false;

	public String officeEncoding = "UTF8,LF";

	public String pdfEncoding = "UTF-8";

	public String sourceEncoding = "";

	public String watermarkText = "";

	public String watermarkFont = "Arial";

	/**
	 * Clamped to at least 1 after parsing.
	 */
	public int watermarkSize = 130;

	/**
	 * Clamped to the range 0 to 100 after parsing.
	 */
	public int watermarkAlpha = 10;

	/**
	 * Lower-cased WIDTHxHEIGHT text; any non-empty value makes directory-style targets get a png
	 * extension.
	 */
	public String thumbnailSize = "";

	public String imageProcParams = "";

	public ArrayList imageProcList = new ArrayList();

	/**
	 * Zero-based bracketed page or range, e.g. pages=3-5 gives [2-4].
	 */
	public String pageSuffix = "";

	/**
	 * One-based page or range, e.g. pages=3-5 gives 3-5; appended to directory-style output names.
	 */
	public String pageNumberRange = "";

	public String thumbnailRaw = "";

	public int thumbWidth = 0;

	public int thumbHeight = 0;

	public boolean snapshotEnabled = false;

	/**
	 * One-based first page once a pages argument is parsed; stays -1 if there is none.
	 */
	public int pageBegin = -1;

	public int pageEnd = -1;

	/**
	 * Set only when the pages value has a dash after its first character.
	 */
	public boolean hasPageRange = false;

	/**
	 * Set for the N- form: split drops the trailing empty piece, so 2- becomes first and last page
	 * 2.
	 */
	public boolean singlePageRange = false;

	public boolean debugEnabled = false;

	/**
	 * Forced true by prepareOutputPaths when the target is not a directory.
	 */
	public boolean targetIsFile = false;

	public boolean versionRequested = false;

	public boolean extraOption = false;

	public boolean monochromeOutput = false;

	/**
	 * False only when xlsfidelity equals low, ignoring case.
	 */
	public boolean highFidelity = true;

	/**
	 * The debug argument clears this as well as turning debugging on.
	 */
	public boolean hiddenOutput = true;

	private String xlsFidelity = "high";

	public boolean getAttachments = false;

	/**
	 * UNDEFINED until the argument is seen; validateAttachmentOptions rejects a run that defines
	 * both this and preventExtractAttachments.
	 */
	public TriState extractAttachments = TriState.UNDEFINED;

	public boolean attachmentOption = false;

	public TriState preventExtractAttachments = TriState.UNDEFINED;

	public boolean useMsoConvert = false;

	public int msoConvertTimeout = 0;

	public String redactionConfig = "";

	public String targetRedaction = "";

	public String esignConfig = "";

	public String targetEsign = "";

	public boolean highlightESignFields = false;

	public int fontFlags = 0;

	public int xlsMargin = 0;

	public int xlsBorderDistance = 0;

	public int ignoreSwfErrors = 0;

	private int embedSwfFonts = 0;

	public int tiffConversion = 1;

	public int embedPdfFonts = 1;

	public String targetChmod = "";

	public boolean usePdfCounter = false;

	public boolean useSwfCache = false;

	/**
	 * Null until setLicenseChecker is called, and every license query returns false while it is
	 * null.
	 */
	private LicenseKey licenseChecker;

	/**
	 * Taken from Configuration and replaceable by the licensekey argument; a null key also makes
	 * license queries false.
	 */
	public String licenseKey;

	public String solution;

	private String swfFlashVersion = "10";

	public boolean helpRequested = false;

	private String tileOptions = "";

	public String tileParams = "";

	public boolean attributesRequested = false;

	/**
	 * Default 50; an unparsable argument value gives 100 instead.
	 */
	public int pageCountConfidence = 50;

	public boolean pageCountRequested = false;

	public boolean documentContentTypeRequested = false;

	private String scaleOptions = "";

	public String scaleParams = "";

	public String restRoot = "";

	public String additionalFormat = "";

	private String csvFieldSeparator = ",";

	private String csvTextDelimiter = "\"";

	/**
	 * Type code written into the CSV spec for columns whose header contains csvDateName.
	 */
	private int csvDateFormat = 3;

	/**
	 * One-based number of the line read as the CSV header, also written into the spec.
	 */
	private int csvFirstLine = 1;

	/**
	 * Matched as a case-sensitive substring of each CSV header field.
	 */
	private String csvDateName = "date";

	/**
	 * Built only when documentId has a csv extension; otherwise it stays null.
	 */
	public String csvImportSpec;

	/**
	 * Forces textCacheWrite on, and is cleared after parsing when enterpriseLevel is not positive.
	 */
	public boolean generateXml = false;

	public boolean textByPdfBox = true;

	public boolean getTextJson = false;

	public boolean getTextData = false;

	public String gettextPagesValue = "";

	public boolean getAnnotations = false;

	public boolean ignoreGotoAnnotations = false;

	public boolean pageStatus = false;

	/**
	 * Used as documentId when no document identifier was given.
	 */
	public String sessionId = "";

	public int timeoutSeconds = 0;

	public boolean textCacheWrite = true;

	public boolean excelPagination = false;

	public boolean sortTextByPosition = false;

	/**
	 * Process CPU time source for getCpuUsage, obtained in the constructor.
	 */
	private OperatingSystemMXBean osMxBean;

	/**
	 * Process CPU time in nanoseconds at the previous getCpuUsage call or at construction.
	 */
	private long lastCpuTime;

	/**
	 * System.nanoTime value paired with lastCpuTime.
	 */
	private long lastSystemNanos;

	/**
	 * Tag attached to the error messages this class logs.
	 */
	public String rid = "[0]";

	/**
	 * Creates the MXBean proxy and seeds the CPU baseline; a failure to obtain the proxy is
	 * rethrown as an unchecked exception, so the object is never built without it.
	 */
	public ConverterArgs()
	{
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		try {
			osMxBean = ManagementFactory.newPlatformMXBeanProxy(server,
					ManagementFactory.OPERATING_SYSTEM_MXBEAN_NAME,
					com.sun.management.OperatingSystemMXBean.class);
			lastCpuTime = osMxBean.getProcessCpuTime();
			lastSystemNanos = System.nanoTime();
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns process CPU time as a percentage of wall time since the last call, then moves the
	 * baseline forward. Example: 50 ms of CPU in 100 ms gives 50; several busy cores can give more
	 * than 100.
	 */
	public final long getCpuUsage()
	{
		long currentCpuTime = osMxBean.getProcessCpuTime();
		long currentSystemNanos = System.nanoTime();
		
		long cpuUsage = 0;
		// Guards the division: if nanoTime has not advanced, the result is 0.
		if (currentSystemNanos > lastSystemNanos)
		{
			// Both deltas are in nanoseconds and integer division truncates, so 0.9 percent
			// reports as 0.
			cpuUsage = (currentCpuTime - lastCpuTime) * 100 / (currentSystemNanos - lastSystemNanos);
		}
		
		lastCpuTime = currentCpuTime;
		lastSystemNanos = currentSystemNanos;
		
		return cpuUsage;
	}

	/**
	 * Applies Configuration values first, then overrides them argument by argument, so a later
	 * argument for the same key wins. Returns false for an empty argument list or a missing
	 * required identifier. A version argument returns true at once, which skips every remaining
	 * argument and all post-processing below.
	 */
	protected final boolean parseArguments(String[] arguments)
	{
		Configuration nc = Configuration.getInstance();

		// Configure from the configuration file but override with supplied
		// arguments.
		useMsoConvert = nc.msoConvert;
		msoConvertTimeout = nc.msoConvertTimeout;
		// A missing or empty optimize setting in the configuration falls back to level 1.
		if ((null != nc.optimize) && (!"".equals(nc.optimize))) {
			optimizeLevel = nc.optimize;
		}
		else {
			optimizeLevel = "1";
		}
		ignoreSwfErrors = nc.ignoreSwfErrors;
		embedSwfFonts = nc.embedSwfFonts;
		xlsFidelity = nc.xlsFidelity;
		singleFile = nc.singleFile;
		tiffConversion = nc.tiffConversionMode;
		embedPdfFonts = nc.embedPdfFonts;
		targetChmod = nc.targetChmod;
		targetRedaction = nc.targetRedaction;
		targetEsign = nc.targetEsign;
		// The watermark font default depends on the platform and replaces the field initializer on
		// every parse.
		watermarkFont = FileStringUtils.isLinux() ? "Helvetica" : "Arial";
		usePdfCounter = nc.usePdfCounter;
		useSwfCache = nc.useSwfCache;
		swfFlashVersion = nc.flashVersion;
		debugEnabled = nc.debug;
		licenseKey = nc.licenseKey;
		solution = nc.solutionName;
		textCacheWrite = nc.textcacheWrite;
		excelPagination = nc.excelPagination;
		sortTextByPosition = nc.sortTextByPosition;
		getAnnotations = nc.getAnnotations;
		ignoreGotoAnnotations = nc.ignoreGotoAnnotations;

		// Configuration defaults are already applied when an empty argument list returns false.
		if (arguments.length == 0)
		{
			return false;
		}
		for (int i = 0; i < arguments.length; i++)
		{
			// Null results, and pairs with an empty key or value, are skipped, so a flag such as
			// version still needs a non-empty value.
			String[] testRow = FileStringUtils.getKeyValueAt(arguments, i);
			if (testRow == null)
				continue;
			if ((testRow[0].length() == 0) || (testRow[1].length() == 0))
				continue;

			if ("version".equals(testRow[0]))
			{
				versionRequested = true;
				return true;
			}
			else if ("ooserver".equals(testRow[0]) || "proxyserver".equals(testRow[0]))
			{
				// Splits the value at the colon into host and port, e.g. localhost:8100.
				String[] hostPort = FileStringUtils.parseKeyValue(testRow[1], ":");
				proxyHost = hostPort[0];
				this.proxyPort = hostPort[1];

				if ("proxyserver".equals(testRow[0]))
				{
				}
			}
			else if ("source".equals(testRow[0]) || "doc".equals(testRow[0]) || "documentid".equals(testRow[0]))
			{
				// doc and documentid values longer than two characters need a leading e (base64)
				// or u (plain) marker; source values and shorter ones pass through unchanged.
				// Example: uC:\a.doc becomes C:\a.doc.
				if ("doc".equals(testRow[0]) || "documentid".equals(testRow[0]))
				{
					if ((testRow[1].length() > 2))
					{
						if ('e' == (testRow[1].charAt(0)))
						{
							String encodedString = testRow[1].substring(1);
							String decodedString = FileStringUtils.decodeBase64(encodedString);
							// An empty decode result records a 400 error and moves to the next
							// argument, leaving documentId unchanged.
							if (decodedString.length() <= 0)
							{
								responseStatus = HttpStatus.HTTP_BAD_REQUEST;
								errorBody = "{\"error\":\"Base64 decoding failed for DocumentID parameter\"}";
								continue;
							}
							else
							{
								testRow[1] = decodedString;
							}
						}
						else if ('u' == testRow[1].charAt(0))
						{
							String unencodedString = testRow[1].substring(1);
							if (unencodedString.length() <= 0)
							{
								responseStatus = HttpStatus.HTTP_BAD_REQUEST;
								errorBody = "{\"error\":\"Unencoding failed for DocumentID parameter\"}";
								continue;
							}
							else
							{
								testRow[1] = unencodedString;
							}
						}
						else
						{
							responseStatus = HttpStatus.HTTP_BAD_REQUEST;
							errorBody = "{\"error\":\"Missing decoding parameter (e, u) for DocumentID\"}";
							continue;
						}
						// Percent-decodes only when the text has no real backslash but contains an
						// encoded one, e.g. C:%5Cdir%5Ca.doc becomes C:\dir\a.doc.
						if ((testRow[1].indexOf('\\') == -1) && (testRow[1].toLowerCase().indexOf("%5c") != -1))
						{
							testRow[1] = PercentDecoder.decode(testRow[1]);
						}
					}
				}

				// The path is made absolute before the file URL is built, so both fields describe
				// the same file.
				documentId = FileStringUtils.getAbsolutePath2(testRow[1]);
				encodedSource = FileStringUtils.toFileUrl(documentId);
			}
			else if ("target".equals(testRow[0]))
			{
				targetPath = FileStringUtils.getAbsolutePath2(testRow[1]);
			}
			else if ("log".equals(testRow[0]))
			{
				logPath = testRow[1];
			}
			else if ("pages".equals(testRow[0]) || "gettextpages".equals(testRow[0]))
			{
				// gettextpages keeps its value separately but also sets pageRange, just like
				// pages.
				gettextPagesValue = "gettextpages".equals(testRow[0]) ? testRow[1] : "";
				pageRange = testRow[1];
				pageRangeSemicolon = pageRange.replaceAll(";", ",");
				int tempPageBegin = -1;
				int tempPageEnd = -1;

				// A dash at position 0 does not count as a range separator, so that value takes
				// the plain-number path below.
				if (testRow[1].indexOf('-') > 0)
				{
					String[] pageRangeArray;
					if ((pageRangeArray = testRow[1].split("-")).length == 2)
					{
						tempPageBegin = FileStringUtils.parseInt(pageRangeArray[0]);
						tempPageEnd = FileStringUtils.parseInt(pageRangeArray[1]);
						hasPageRange = true;
					}
					else if (pageRangeArray.length == 1)
					{
						tempPageBegin = FileStringUtils.parseInt(pageRangeArray[0]);
						tempPageEnd = FileStringUtils.parseInt(pageRangeArray[0]);
						hasPageRange = true;
						singlePageRange = true;
					}
				}
				else
				{
					// A single number sets only the first page; the last page stays -1 and goes
					// below zero after the decrement, which selects the single-page case.
					tempPageBegin = FileStringUtils.parseInt(testRow[1]);
				}
				// Converts to zero-based values for the suffix logic; 534 converts back to
				// one-based.
				tempPageBegin--;
				tempPageEnd--;

				// Example: pages=4 gives begin 3 and end -2, so pageNumberRange is 4, pageSuffix
				// is [3], and pageBegin and pageEnd both become 4.
				if (tempPageEnd < 0 && tempPageBegin >= 0)
				{
					pageNumberRange = String.valueOf((tempPageBegin + 1));
					pageSuffix = "[" + tempPageBegin + "]";
					tempPageEnd = tempPageBegin;
				}
				else if (tempPageBegin >= 0 && tempPageEnd >= tempPageBegin)
				{
					pageNumberRange = String.valueOf((tempPageBegin + 1)) + "-" + String.valueOf((tempPageEnd + 1));
					pageSuffix = "[" + tempPageBegin + "-" + tempPageEnd + "]";
				}
				else if (tempPageEnd < tempPageBegin)
				{
					Logger.logErrorTagged("'page number begin' parameter is higher than 'page number end' parameter, pages=" + pageRange, rid);
				}
				else if (tempPageEnd >= -1 && tempPageBegin >= -1)
				{
					tempPageBegin = -1;
					tempPageEnd = -1;
				}
				else
				{
					Logger.logErrorTagged("unsupported format of 'page number begin' and 'page number end' parameters, pages=" + pageRange, rid);
					tempPageBegin = Integer.MIN_VALUE;
					tempPageEnd = Integer.MIN_VALUE;
				}

				pageBegin = tempPageBegin + 1;
				pageEnd = tempPageEnd + 1;
			}
			else if ("usepng".equals(testRow[0]))
			{
				useLosslessCompression = testRow[1];
			}
			else if ("quality".equals(testRow[0]))
			{
				jpegQuality = testRow[1];
			}
			else if ("maxres".equals(testRow[0]))
			{
				maxResolution = testRow[1];
			}
			else if ("initpage".equals(testRow[0]))
			{
				initialPage = testRow[1];
			}
			else if ("magnif".equals(testRow[0]))
			{
				magnification = testRow[1];
			}
			else if ("zoom".equals(testRow[0]))
			{
				zoomLevel = testRow[1];
			}
			else if ("openpass".equals(testRow[0]))
			{
				openPassword = testRow[1];
			}
			else if ("permpass".equals(testRow[0]))
			{
				permissionPassword = testRow[1];
			}
			else if ("noprint".equals(testRow[0]))
			{
				noPrintFlag = testRow[1];
			}
			else if ("changes".equals(testRow[0]))
			{
				documentChanges = testRow[1];
			}
			else if ("nocopy".equals(testRow[0]))
			{
				noCopyFlag = testRow[1];
			}
			else if ("pagetype".equals(testRow[0]))
			{
				pageType = testRow[1].toLowerCase();
				if (!("a4".equals(pageType) || "letter".equals(pageType) || "original".equals(pageType)))
					pageType = "original";
			}
			else if ("caddpi".equals(testRow[0]))
			{
				// An unparsable value keeps the current cadDpi; the dpi and pdfdensity cases below
				// behave the same way.
				cadDpi = FileStringUtils.parseIntOrDefault(testRow[1], cadDpi);
			}
			else if ("dpi".equals(testRow[0]))
			{
				dpi = FileStringUtils.parseIntOrDefault(testRow[1], dpi);
			}
			else if ("pdfdensity".equals(testRow[0]))
			{
				pdfDensity = FileStringUtils.parseIntOrDefault(testRow[1], pdfDensity);
			}
			else if ("totalpages".equals(testRow[0]) || "totalpagecount".equals(testRow[0]) || "totalpagescount".equals(testRow[0]) || "totalpgcnt".equals(testRow[0]))
			{
				// Any non-empty value turns the page count request on; the value itself is not
				// read.
				totalPagesRequested = "1";
			}
			else if ("fastpgcnt".equals(testRow[0]) || "fastpagecount".equals(testRow[0]) || "fastpagescount".equals(testRow[0]) || "fastpages".equals(testRow[0]))
			{
				fastPageCountRequested = "1";
			}
			else if ("modulesdir".equals(testRow[0]))
			{
				modulesDir = testRow[1];
			}
			else if ("optimize".equals(testRow[0]))
			{
				optimizeLevel = testRow[1];
			}
			else if ("proxyconfig".equals(testRow[0]))
			{
				proxyConfigPath = testRow[1];
			}
			else if ("ooodir".equals(testRow[0]))
			{
			}
			else if ("firstinit".equals(testRow[0]))
			{
				firstInit = true;
			}
			else if ("singlefile".equals(testRow[0]) || "single_file".equals(testRow[0]))
			{
				singleFile = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("fidelity".equals(testRow[0]))
			{
			}
			else if ("linktownd".equals(testRow[0]))
			{
				linkToNewWindow = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("linktarget".equals(testRow[0]))
			{
				linkTarget = testRow[1];
			}
			else if ("linkcolor".equals(testRow[0]))
			{
				linkColor = testRow[1];
			}
			else if ("linknameurl".equals(testRow[0]))
			{
				linkNameUrl = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("inlinkfn".equals(testRow[0]))
			{
				internalLinkFunction = testRow[1];
			}
			else if ("exlinkfn".equals(testRow[0]))
			{
				externalLinkFunction = testRow[1];
			}
			else if ("linkfn".equals(testRow[0]))
			{
				linkFunction = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("linkdisable".equals(testRow[0]))
			{
				disableLinks = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("flashver".equals(testRow[0]))
			{
				// An unparsable value gives version 9 but still counts as explicitly set.
				flashVersion = FileStringUtils.parseIntOrDefault(testRow[1], 9);
				flashVersionSet = true;
			}
			else if ("sflashversion".equals(testRow[0]))
			{
				swfFlashVersion = testRow[1];
			}
			else if ("insertstop".equals(testRow[0]))
			{
				insertStop = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("enterprise".equals(testRow[0]) && FileStringUtils.parseInt(testRow[1]) > 0)
			{
				enterpriseLevel = FileStringUtils.parseInt(testRow[1]);
			}
			else if ("solution".equals(testRow[0]))
			{
				solution = testRow[1];
			}
			else if ("licensekey".equals(testRow[0]))
			{
				licenseKey = testRow[1];
			}
			else if ("wtmtext".equals(testRow[0]))
			{
				watermarkText = testRow[1];
			}
			else if ("wtmfont".equals(testRow[0]))
			{
				watermarkFont = testRow[1];
			}
			else if ("wtmsize".equals(testRow[0]))
			{
				// A value that does not parse gives 130, and anything below 1 is raised to 1.
				watermarkSize = FileStringUtils.parseIntOrDefault(testRow[1], 130);
				watermarkSize = watermarkSize < 1 ? 1 : watermarkSize;
			}
			else if ("wtmalpha".equals(testRow[0]))
			{
				watermarkAlpha = FileStringUtils.parseIntOrDefault(testRow[1], 10);
				watermarkAlpha = watermarkAlpha < 0 ? 0 : watermarkAlpha;
				watermarkAlpha = watermarkAlpha > 100 ? 100 : watermarkAlpha;
			}
			else if ("thumbnail".equals(testRow[0]))
			{
				// Example: 150x200 gives width 150 and height 200; with the x at position 0 both
				// parts stay empty.
				thumbnailSize = testRow[1].toLowerCase();
				thumbnailRaw = thumbnailSize;
				int thumbSplitPos = thumbnailSize.indexOf("x");
				String width = "";
				String height = "";
				if (thumbSplitPos > 0)
				{
					width = thumbnailSize.substring(0, thumbSplitPos);
					if (thumbSplitPos < thumbnailSize.length() - 1)
					{
						height = thumbnailSize.substring(thumbSplitPos + 1);
					}
				}
				thumbWidth = FileStringUtils.parseInt(width);
				thumbHeight = FileStringUtils.parseInt(height);
			}
			else if ("imageproc".equals(testRow[0]))
			{
				imageProcParams = testRow[1];
			}
			else if ("wtmimageproc".equals(testRow[0]))
			{
				imageProcList = FileStringUtils.splitSpaceSeparated(testRow[1]);
			}
			else if ("snapshot".equals(testRow[0]))
			{
				snapshotEnabled = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("srcext".equals(testRow[0]))
			{
				sourceExtension = testRow[1].toLowerCase();
			}
			else if ("debugcmd".equals(testRow[0]))
			{
				// Also writes the Configuration singleton, so the debug setting carries over to
				// other code that reads it.
				debugEnabled = FileStringUtils.parseBoolean(testRow[1]);
				nc.debug = debugEnabled;
			}
			else if ("target".equals(testRow[0]))
			{
				targetIsFile = testRow[1].length() > 0;
			}
			else if ("convtype".equals(testRow[0]))
			{
				FileStringUtils.parseInt(testRow[1]);
			}
			else if ("encoding".equals(testRow[0]))
			{
				// One encoding argument sets both the office and the PDF output encoding.
				officeEncoding = FileStringUtils.nullToEmpty(testRow[1]);
				pdfEncoding = officeEncoding;
			}
			else if ("monochrome".equals(testRow[0]))
			{
				monochromeOutput = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("xlsfidelity".equals(testRow[0]) || "xls_fidelity".equals(testRow[0]))
			{
				// Stored lower-cased so that isLowFidelity's exact comparison matches LOW as well.
				xlsFidelity = FileStringUtils.nullToEmpty(testRow[1]).toLowerCase();
				highFidelity = !"low".equalsIgnoreCase(xlsFidelity);
			}
			else if ("srcencoding".equals(testRow[0]))
			{
				sourceEncoding = FileStringUtils.nullToEmpty(testRow[1]);
			}
			else if ("hidden".equals(testRow[0]))
			{
				hiddenOutput = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("debug".equals(testRow[0]))
			{
				// This key can only turn debugging on; a false value changes nothing.
				if (FileStringUtils.parseBoolean(testRow[1]))
				{
					debugEnabled = true;
					hiddenOutput = false;
					nc.debug = true;
				}
			}
			else if ("getattachments".equals(testRow[0]))
			{
				getAttachments = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("extractattachments".equals(testRow[0]))
			{
				// Any value records an explicit choice, so a later validateAttachmentOptions call
				// can detect a conflict.
				extractAttachments = FileStringUtils.parseBoolean(testRow[1]) ? TriState.ON : TriState.OFF;
			}
			else if ("preventextractattachments".equals(testRow[0]))
			{
				preventExtractAttachments = FileStringUtils.parseBoolean(testRow[1]) ? TriState.ON : TriState.OFF;
			}
			else if ("usemsoconvert".equals(testRow[0]))
			{
				useMsoConvert = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("msoconverttimeout".equals(testRow[0]))
			{
				msoConvertTimeout = FileStringUtils.parseInt(testRow[1]);
			}
			else if ("redaction".equals(testRow[0]))
			{
				redactionConfig = FileStringUtils.nullToEmpty(testRow[1]);
			}
			else if ("targetredaction".equals(testRow[0]) || "target_redaction".equals(testRow[0]))
			{
				targetRedaction = FileStringUtils.nullToEmpty(testRow[1]);
			}
			else if ("esign".equals(testRow[0]))
			{
				esignConfig = FileStringUtils.nullToEmpty(testRow[1]);
			}
			else if ("targetesign".equals(testRow[0]) || "target_esign".equals(testRow[0]))
			{
				targetEsign = FileStringUtils.nullToEmpty(testRow[1]);
			}
			else if ("xlsmargin".equals(testRow[0]))
			{
				xlsMargin = FileStringUtils.parseInt(testRow[1]);
			}
			else if ("xlsborderdistance".equals(testRow[0]))
			{
				xlsBorderDistance = FileStringUtils.parseInt(testRow[1]);
			}
			else if ("ignoreswferrors".equals(testRow[0]) || "ignore_swf_errors".equals(testRow[0]))
			{
				ignoreSwfErrors = FileStringUtils.parseInt(testRow[1]);
			}
			else if ("embedswffonts".equals(testRow[0]) || "embed_swf_fonts".equals(testRow[0]))
			{
				embedSwfFonts = FileStringUtils.parseInt(testRow[1]);
			}
			else if ("tiffconversion".equals(testRow[0]) || "tiff_conversion".equals(testRow[0]))
			{
				tiffConversion = FileStringUtils.parseInt(testRow[1]);
			}
			else if ("embedpdffonts".equals(testRow[0]) || "embed_pdf_fonts".equals(testRow[0]))
			{
				embedPdfFonts = FileStringUtils.parseInt(testRow[1]);
			}
			else if ("targetchmod".equals(testRow[0]) || "target_chmod".equals(testRow[0]))
			{
				targetChmod = FileStringUtils.nullToEmpty(testRow[1]);
			}
			else if ("use_pdf_counter".equals(testRow[0]) || "usepdfcounter".equals(testRow[0]))
			{
				usePdfCounter = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("use_swf_cache".equals(testRow[0]) || "useswfcache".equals(testRow[0]))
			{
				useSwfCache = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("help".equals(testRow[0]) || "?".equals(testRow[0]))
			{
				helpRequested = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("maketile".equals(testRow[0]))
			{
				tileOptions = FileStringUtils.nullToEmpty(testRow[1]);
			}
			else if ("scale".equals(testRow[0]))
			{
				scaleOptions = FileStringUtils.nullToEmpty(testRow[1]);
			}
			else if ("attributes".equals(testRow[0]))
			{
				attributesRequested = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("pagecount".equals(testRow[0]))
			{
				pageCountRequested = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("documentcontenttype".equals(testRow[0]))
			{
				documentContentTypeRequested = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("desiredPageCountConfidence".equalsIgnoreCase(testRow[0]))
			{
				// An unparsable value gives 100, not the field's default of 50.
				pageCountConfidence = FileStringUtils.parseIntOrDefault(testRow[1], 100);
			}
			else if ("restroot".equalsIgnoreCase(testRow[0]))
			{
				restRoot = FileStringUtils.nullToEmpty(testRow[1]);
			}
			else if ("additional_format".equalsIgnoreCase(testRow[0]))
			{
				additionalFormat = FileStringUtils.nullToEmpty(testRow[1]);
			}
			else if ("csvFirstLine".equalsIgnoreCase(testRow[0]))
			{
				csvFirstLine = FileStringUtils.parseInt(testRow[1]);
			}
			else if ("csvFieldSeparator".equalsIgnoreCase(testRow[0]))
			{
				csvFieldSeparator = FileStringUtils.nullToEmpty(testRow[1]);
			}
			else if ("csvTextDelimiter".equalsIgnoreCase(testRow[0]))
			{
				csvTextDelimiter = FileStringUtils.nullToEmpty(testRow[1]);
			}
			else if ("csvDateFormat".equalsIgnoreCase(testRow[0]))
			{
				csvDateFormat = FileStringUtils.parseInt(testRow[1]);
			}
			else if ("csvNumberFormat".equalsIgnoreCase(testRow[0]))
			{
				FileStringUtils.parseInt(testRow[1]);
			}
			else if ("csvDateName".equalsIgnoreCase(testRow[0]))
			{
				csvDateName = FileStringUtils.nullToEmpty(testRow[1]);
			}
			else if ("generatexml".equals(testRow[0]))
			{
				generateXml = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("textbypdfbox".equals(testRow[0]))
			{
				textByPdfBox = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("gettextjson".equals(testRow[0]))
			{
				getTextJson = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("gettextdata".equals(testRow[0]))
			{
				getTextData = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("getannotations".equals(testRow[0]))
			{
				getAnnotations = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("ignoregotoannotations".equals(testRow[0]))
			{
				ignoreGotoAnnotations = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("pagestatus".equals(testRow[0]))
			{
				pageStatus = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("excel_pagination".equals(testRow[0]))
			{
				excelPagination = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("sessionid".equals(testRow[0]))
			{
				sessionId = FileStringUtils.nullToEmpty(testRow[1]);
			}
			else if ("timeout".equals(testRow[0]))
			{
				timeoutSeconds = FileStringUtils.parseInt(testRow[1]);
			}
			else if ("textcachewrite".equals(testRow[0]))
			{
				textCacheWrite = FileStringUtils.parseBoolean(testRow[1]);
			}
			else if ("rid".equalsIgnoreCase(testRow[0]))
			{
				rid = FileStringUtils.nullToEmpty(testRow[1]);
			}
			else if ("sortExtractedTextByPosition".equalsIgnoreCase(testRow[0]))
			{
				sortTextByPosition = FileStringUtils.parseBoolean(testRow[1]);
			}
		}

		// Runs before the enterprise check, so the text cache stays on even when generateXml is
		// cleared below.
		if (generateXml)
		{
			textCacheWrite = true;
		}

		// Runs after the loop, so csv options and documentId are final whatever order the
		// arguments came in.
		buildCsvImportSpec();

		// Only the first error is reported: an earlier decoding failure keeps its own message.
		if (attributesRequested && documentId.length() == 0 && !responseStatus.isError())
		{
			responseStatus = HttpStatus.HTTP_BAD_REQUEST;
			errorBody = "{\"error\":\"No document identifier given\"}";
			return false;
		}

		if (getTextJson && documentId.length() == 0 && !responseStatus.isError())
		{
			responseStatus = HttpStatus.HTTP_BAD_REQUEST;
			errorBody = "{\"error\":\"No document identifier given\"}";
			return false;
		}

		// Enterprise runs always use multi-file output, and XML generation is kept only for them.
		if (enterpriseLevel > 0)
		{
			singleFile = false;
		}
		else
		{
			generateXml = false;
		}

		// Happens after the identifier checks, so attributes or gettextjson with only a sessionid
		// still fail.
		if (documentId.length() == 0 && sessionId.length() > 0)
		{
			documentId = sessionId;
		}

		return true;
	}

	/**
	 * Exact match on the stored value; a configuration value that is not lower case is compared as
	 * is.
	 */
	public final boolean isLowFidelity()
	{
		return "low".equals(xlsFidelity);
	}

	/**
	 * Throws instead of returning false when both attachment options were given; otherwise returns
	 * true.
	 */
	protected final boolean validateAttachmentOptions()
	{
		if (TriState.UNDEFINED != extractAttachments && TriState.UNDEFINED != preventExtractAttachments)
		{
			throw new RuntimeException("Cannot use \"extractattachments\" and \"preventextractattachments\" together. To disable attachments extraction please only use \"preventextractattachments\"");
		}

		return true;
	}

	/**
	 * Completes the target path from the parsed fields, derives extensions and URLs, and builds
	 * converterOptions plus tile and scale parameters. Returns false only when there is no source
	 * or target URL and neither proxy config nor firstinit was given.
	 */
	protected final boolean prepareOutputPaths(String[] arguments)
	{
		// An empty target means output goes next to the source file.
		if (targetPath.length() == 0)
			targetPath = FileStringUtils.getDirectoryPath(documentId);

		// These extensions reflect the paths before adjustment; they are recomputed at 1110 after
		// targetPath changes.
		sourceExtension = FileStringUtils.getFileExtension(documentId).toLowerCase();
		targetExtension = FileStringUtils.getFileExtension(targetPath).toLowerCase();
		// Email sources, or extractattachments=1, with a directory-like target get a trailing
		// slash so the directory branch below handles them.
		if ((TriState.ON == extractAttachments || DocumentConverter2.isEmail(sourceExtension)) && 
			(targetPath.endsWith("/") || targetExtension.isEmpty()))
		{
			FileStringUtils.makeDirectories(targetPath);
			if (!targetPath.endsWith("/"))
			{
				targetPath += '/';
			}
		}

		if (targetPath.endsWith("/"))
		{
			FileStringUtils.makeDirectories(targetPath);
		}
		else if (targetExtension.isEmpty())
		{
			if (!targetPath.endsWith("/"))
			{
				FileStringUtils.makeDirectories(targetPath);
			}
		}

		String fileName;
		// The timeout is read again from the raw argument array, replacing the default.
		convTimeout = FileStringUtils.parseIntFromParams(arguments);

		// detect target type: directory or filename
		if (FileStringUtils.isDirectory2(targetPath))
		{
			fileName = FileStringUtils.getFileName(documentId);

			String ext = (thumbnailSize.length() > 0 || snapshotEnabled) ? "png" : "swf";

			fileName = FileStringUtils.removeExtension(fileName);
			if (fileName.length() > 0)
			{
				// Adds a separator only when the path does not already end with one.
				targetPath += (targetPath.length() > 0 && targetPath.charAt(targetPath.length() - 1) == '/') ? "" : "/";
				targetPath += fileName + "." + ext;
			}
		}
		else
		{
			targetIsFile = true;
			String ext = FileStringUtils.getFileExtension(fileName = FileStringUtils.getFileName(targetPath));
			// An empty file name takes the source's base name with an swf extension.
			if (fileName.length() == 0)
			{
				String name = FileStringUtils.getFileName(documentId);
				ext = "swf";
				targetPath = FileStringUtils.joinPath(targetPath, FileStringUtils.removeExtension(name) + "." + ext);
			}

			// Recomputed from the target extension, replacing any snapshot argument.
			snapshotEnabled = (!"swf".equals(ext) && thumbnailSize.length() == 0);
			// Example cases: out.swf without thumbnail stays as is with no snapshot; out.pdf
			// becomes a snapshot and keeps its name; out with no extension becomes out.png; a
			// thumbnail request also appends .png when the extension is empty.
			if (thumbnailSize.length() == 0 && !snapshotEnabled)
			{
				if (!"swf".equals(ext) && ext.length() > 0)
				{
					targetPath = targetPath.substring(0, targetPath.length() - ext.length()) + "swf";
				}
				else if (ext.length() == 0)
				{
					targetPath += ".swf";
				}
			}
			else
			{
				if (ext.length() == 0)
				{
					targetPath += ".png";
				}
			}
		}

		// Only directory-style targets outside enterprise mode get the one-based page range joined
		// to the file name with an underscore.
		if (pageSuffix.length() > 0 && !targetIsFile && enterpriseLevel == 0)
		{
			targetPath = FileStringUtils.appendToFileName(targetPath, pageNumberRange, underscoreSeparator);
		}

		// create target paths to be used in OOo as URLs
		sourceExtension = FileStringUtils.getFileExtension(documentId).toLowerCase();
		targetExtension = FileStringUtils.getFileExtension(targetPath).toLowerCase();
		// For text output the PDF path is the target itself; otherwise the extension is swapped,
		// e.g. /out/report.swf gives /out/report.pdf.
		if ("txt".equals(targetExtension))
		{
			targetPath = targetPath.substring(0, targetPath.length() - targetExtension.length()) + "txt";
			targetPdfPath = targetPath;
		}
		else
		{
			targetPdfPath = targetPath.substring(0, targetPath.length() - targetExtension.length()) + "pdf";
		}
		targetPdfUrl = FileStringUtils.toFileUrl(targetPdfPath);
		targetUrl = FileStringUtils.toFileUrl(targetPath);

		// PSD sources always use their first frame.
		if ("psd".equals(sourceExtension))
		{
			pageSuffix = "[0]";
		}

		// correcting page range for WEB pic source format
		if (DocumentConverter2.isJpegOrPng(sourceExtension))
		{
			if (pageSuffix.length() > 0 && pageBegin > 0)
			{
				pageSuffix = "[" + (pageBegin - 1) + "]";
			}
		}

		// Reset so that repeated calls do not pile up options.
		converterOptions = "";

		// Link window and link target options fall back to flash version 7 unless flashver was
		// given.
		if (linkToNewWindow)
		{
			converterOptions += " -s linksopennewwindow=0";
			flashVersion = flashVersionSet ? flashVersion : 7;
		}

		if (linkTarget.length() > 0)
		{
			converterOptions += " -s linktarget=" + linkTarget;
			flashVersion = flashVersionSet ? flashVersion : 7;
		}

		if (linkColor.length() > 0)
		{
			converterOptions += " -s linkcolor=" + linkColor;
		}

		if (linkNameUrl)
		{
			converterOptions += " -s linknameurl";
		}

		if (internalLinkFunction.length() > 0)
		{
			converterOptions += " -s internallinkfunction=" + internalLinkFunction;
		}

		if (externalLinkFunction.length() > 0)
		{
			converterOptions += " -s externallinkfunction=" + externalLinkFunction;
		}

		if (disableLinks)
		{
			converterOptions += " -s disablelinks=1";
		}

		if (linkFunction)
		{
			converterOptions += " -s linkfunction";
		}

		if (flashVersion > 0)
		{
			converterOptions += " -T" + flashVersion;
		}

		if (insertStop)
		{
			converterOptions += " -s insertstop";
		}

		if (fullPageFlag)
		{
			converterOptions += " -f ";
		}

		// The page list reaches the converter only for PDF and TIFF sources.
		if (FileStringUtils.nullToEmpty(pageRangeSemicolon).length() > 0 && ("pdf".equals(sourceExtension) || DocumentConverter2.isTiff(sourceExtension)))
		{
			converterOptions += " -p " + pageRangeSemicolon;
		}

		if (FileStringUtils.nullToEmpty(openPassword).length() > 0)
		{
			converterOptions += " -P " + openPassword;
		}

		if (FileStringUtils.parseInt(optimizeLevel) > 0)
		{
			converterOptions += " -O" + FileStringUtils.parseInt(optimizeLevel);
		}

		// adding extra converter options
		if (embedSwfFonts == 1)
		{
			converterOptions += " -s storeallcharacters ";
		}

		if (FileStringUtils.parseInt(swfFlashVersion) > 0)
		{
			converterOptions += " -s flashversion=" + swfFlashVersion + " ";
		}

		// Converting a non-image source to a JPEG or PNG target turns off enterprise mode and
		// flags SWF output instead.
		if (!DocumentConverter2.isJpegOrPng(sourceExtension) && DocumentConverter2.isJpegOrPng(targetExtension))
		{
			// should force swf output
			if (enterpriseLevel > 0)
			{
				enterpriseLevel = 0;
				forceSwfOutput = true;
			}
		}

		resolvedTarget = targetPath;

		// Reads resize,x,y,crop,zoom with missing parts as 0. Example: 50,10,20,300,200 gives
		// -resize 50% and -crop 300x200+10+20.
		if (tileOptions.length() > 0)
		{
			String[] tilePartsArray = tileOptions.split(",");
			int resize = 0;
			int crop = 0;
			int zoom = 0;
			int xCoord = 0;
			int yCoord = 0;
			if (tilePartsArray.length > 0)
			{
				resize = FileStringUtils.parseInt(tilePartsArray[0]);
			}
			if (tilePartsArray.length >= 2)
			{
				xCoord = FileStringUtils.parseInt(tilePartsArray[1]);
			}
			if (tilePartsArray.length >= 3)
			{
				yCoord = FileStringUtils.parseInt(tilePartsArray[2]);
			}
			if (tilePartsArray.length >= 4)
			{
				crop = FileStringUtils.parseInt(tilePartsArray[3]);
			}
			if (tilePartsArray.length >= 5)
			{
				zoom = FileStringUtils.parseInt(tilePartsArray[4]);
			}

			if (resize > 0)
			{
				tileParams += " -resize " + resize + "% ";
			}

			tileParams += " -crop " + crop + "x" + zoom + "+" + xCoord + "+" + yCoord + " ";

			// Tile parameters join the image processing parameters only for image sources.
			if (DocumentConverter2.isImage(sourceExtension))
			{
				imageProcParams += " " + tileParams + " ";
			}
		}
		// Example: scale=75 gives -resize 75%, which also joins the image processing parameters
		// for image sources.
		if (scaleOptions.length() > 0)
		{
			scaleParams += " -resize " + scaleOptions + "% ";
			if (DocumentConverter2.isImage(sourceExtension))
			{
				imageProcParams += " " + scaleParams + " ";
			}
		}
		// determine operation mode: proxy/regular

		if (
			(encodedSource.length() == 0 || targetUrl.length() == 0) && 
			proxyConfigPath.length() == 0 && 
			!firstInit)
		{
			return false;
		}

		return true;
	}

	/**
	 * Sets converter properties only for options that were given; flag options must be exactly 1.
	 * Any failure from setProperty propagates as one of the declared exceptions.
	 */
	public final void applyPdfSettings(DocumentConverter2 converter) throws com.sun.star.lang.IndexOutOfBoundsException, com.sun.star.lang.WrappedTargetException, com.sun.star.beans.UnknownPropertyException
	{
		if (pageRange.length() > 0)
			converter.setProperty("PageRange", pageRange);
		if ("1".equals(useLosslessCompression))
			converter.setProperty("UseLosslessCompression", true);
		if (jpegQuality.length() > 0)
			FileStringUtils.parseLongOrDefault(jpegQuality, 90L);
		if (maxResolution.length() > 0)
			FileStringUtils.parseLongOrDefault(maxResolution, 300L);
		if (initialPage.length() > 0)
			FileStringUtils.parseLongOrDefault(initialPage, 1L);
		if (magnification.length() > 0)
			FileStringUtils.parseLongOrDefault(magnification, 0L);
		if (zoomLevel.length() > 0)
			FileStringUtils.parseLongOrDefault(zoomLevel, 100L);
		if (openPassword.length() > 0)
		{
			converter.setProperty("EncryptFile", true);
			converter.setProperty("DocumentOpenPassword", openPassword);
		}
		if (permissionPassword.length() > 0)
		{
			converter.setProperty("RestrictPermissions", true);
			converter.setProperty("PermissionPassword", permissionPassword);
		}
		if ("1".equals(noPrintFlag))
		;
		if (documentChanges.length() > 0)
			FileStringUtils.parseLongOrDefault(documentChanges, 4L);
		if ("1".equals(noCopyFlag))
			converter.setProperty("EnableCopyingOfContent", false);

		// Bookmarks and notes are exported for every target except plain text.
		if (!"txt".equals(targetExtension))
		{
			converter.setProperty("ExportBookmarks", true);
			converter.setProperty("ExportNotes", true);
			converter.setProperty("ExportBookmarksToPDFDestination", true);
		}
	}

	public final boolean isAutocadLicensed()
	{
		return hasServerLicense(ProductCode.PCC_SERVER_AUTOCAD);
	}

	public final boolean isCoreAvailable()
	{
		return hasServerLicense(ProductCode.PCC_SERVER_CORE);
	}

	/**
	 * False when either the key text or the checker is missing; otherwise the checker decides for
	 * the given product.
	 */
	private boolean hasServerLicense(ProductCode product)
	{
		return !(licenseKey == null || licenseChecker == null) && licenseChecker.hasFeature(product);
	}

	/**
	 * Depends on targetExtension from prepareOutputPaths; it is empty before that call, so this
	 * returns false.
	 */
	public final boolean isPdfTarget()
	{
		return "pdf".equals(targetExtension);
	}

	public final boolean isTxtTarget()
	{
		return "txt".equals(targetExtension);
	}

	/**
	 * Builds the help text from current field values, so the defaults it shows (optimize, dpi,
	 * flash version, encodings) include any overrides already parsed; it also reads the
	 * Configuration singleton.
	 */
	public final String getUsage()
	{
		return "Usage: java -jar convert2swfclient.jar argument1=value1 argument2=value2 ...\n" + "Argument list:\n" + "  ooserver    Office Document converter server hostname:port\n" + "  proxyserver Prizm Proxy server hostname:port\n" + "  source      source file path\n" + "  target      target directory or target file path\n" + "              if target is empty, the result is saved to the source directory\n"
				+ "  log         log file path, if not specified all logging goes to a terminal\n" + "  pages       indicates the range of pages to be printed, semicolon separated\n" + "              examples:\n" + "                 to print all pages, beginning from 2nd: 2-\n" + "                 to print 1st, 3rd, and 5th page: 1;3;5\n"
				+ "                 to print first 10 pages: 1-10\n" + "                 to print 1st, 2nd and a range from 10 to 20: 1;2;10-20\n" + "                 to print 2nd, and the rest from 10th: 2;10-\n" + "              thumbnails: supports only one frame or range of image frames\n"
				+ "  openpass    password that allows the user to open the PDF file,\n" + "              enclose the value in double-quotes if you want to use space(s)\n" + "              examples:\n" + "                 openpass=hj1uLWl\n" + "                 openpass=\"Best Converter 2 PDF and SWF\"\n"
				+ "  totalpages  returns the number of the pages in document\n" + "  fastpgcnt   returns the number of the pages in document based on properties\n" + "  pagetype    used when converting images to PDF, possible values:\n" + "                a4 - resize the result pages to A4 (210 x 297 mm)\n"
				+ "                letter - resize the result pages to Letter (8.5 x 11\")\n" + "                original (default) - keep the original size of the images\n" + "  dpi         used when converting images\n" + "                images default: " + ((dpi == 0) ? "0, i.e. the same as source" : dpi) + "\n"
				+ "  caddpi     used when converting CAD images\n" + "                CAD default: " + cadDpi + "\n" + "  pdfdensity  used when converting pdf document, default: " + ((pdfDensity == 0) ? "none" : pdfDensity) + "\n" + "  optimize    specifies the optimization level (0, 1, 2), default: " + optimizeLevel + "\n"
				+ "  modulesdir  directory to be used for modules and interprocess communication\n" + "  convtimeout maximum time to wait for the conversion to be done (in seconds)\n" + "              use 0 to wait for infinite time, default: " + defaultTimeout + " seconds\n"
				+ "  singlefile  use 1 to ignore % character in filename to suppress automatic\n" + "              output paging (default: 1)\n" + "  fidelity    the factor which will make docx, xlsx and pptx documents appear\n"
				+ "              exactly same as original; setting fidelity as 'high' means more\n" + "              time spent for conversion; setting as 'low' means\n" + "              no pre-processing, default: " + Configuration.getInstance().fidelity
				+ "\n" + "  linktownd   use 1 to open the hyperlink in the same window\n" + "  linktarget  sets the target window name of a hyperlink\n" + "  linkcolor   sets the color of a hyperlink button (format: RRGGBBTT), where:\n" + "                RRGGBB = the color in HTML notation\n" + "                TT = color transparency value (00-FF)\n"
				+ "  linknameurl link buttons will be named like the URL they refer to\n" + "                this is useful for iterating through the hyperlinks using\n" + "                actionscript (default: 1, use 0 to disable)\n" + "  inlinkfn    specified actionscript function is called when user clicks\n"
				+ "              on internal link (e.g. jump to a page)\n" + "  exlinkfn    specified actionscript function is called when user clicks\n" + "              on external link (e.g. http://www.sample-site.example/)\n" + "  linkfn      appends linkfunction parameter to the converter (default: 1)\n"
				+ "  linkdisable use 1 to disable hyperlinks\n" + "  insertstop  stop tag is inserted after each swf frame\n" + "                (default: 1, use 0 to disable)\n" + "  flashver    sets the flash version of the converted swf (default: " + flashVersion
				+ ")\n" + "  wtmtext     watermark text\n" + "  wtmfont     watermark font, default: " + watermarkFont + "\n" + "  wtmsize     watermark size, default: " + 130 + "\n" + "  wtmalpha    watermark opacity (1-100), default: " + 10 + "\n"
				+ "  thumbnail   specifies thumbnail image width and height, e.g.: 150x200\n" + "  snapshot    use 1 to create image snapshots from the source document\n" + "  imageproc   specifies aditional image processing parameters\n" + "  srcencoding specifies source text encoding\n"
				+ "                default: " + "UTF8,CRLF" + "\n" + "                list of all encodings:\n" + "                http://docs.python.org/release/2.4.2/lib/standard-encodings.html\n" + "  encoding    specifies output text encoding\n" + "                office doc default encoding: " + officeEncoding + "\n"
				+ "                pdf doc default encoding: " + pdfEncoding + "\n" + "  monochrome  use 1 to create monochrome output images\n" + "  xlsfidelity use low to convert xls files in lower fidelity\n"
				+ "  extractattachments use 1 to extract message attachments\n" + "  preventextractattachments use 1 to prevent message attachments extraction\n" + "  getattachments use 1 to get message attachment list\n" + "  csvFirstLine      CSV file import: number of the first line to convert,\n"
				+ "                    the first line in the file has the number 1, default: " + 1 + "\n" + "  csvFieldSeparator CSV file import: field separator, default: " + "," + "\n" + "  csvTextDelimiter  CSV file import: the text delimiter, default: " + "\"" + "\n"
				+ "  solution    solution name\n" + "  licensekey  license key\n\n" + "  proxyconfig proxy server configuration file\n" + "  ooodir      path to open Office Document converter installation\n" + "\n" + "Example 1:\n"
				+ "To convert sample.doc to sample.swf having Office Document converterg running\n" + "as a server (Office Document converter accepts connections on localhost\n" + "and port 8100), use command:\n" + "  java -jar convert2swfclient.jar ooserver=localhost:8100 source=sample.doc\n\n"
				+ "Example 2:\n" + "To convert sample.tif to sample.swf\n" + "  java -jar convert2swfclient.jar source=sample.tif\n\n" + "Note: If the registration information is not valid or empty, the library runs\n" + "in demo mode. Some features are limited.\n\n"
				+ "If proxyconfig file is specified the convert2swf runs in proxy mode.\n" + "All other parameters are ignored, except: ooodir.\n\n" + "Wrapper copyright notice:\n" + "Copyright (C) 1999, 2010 Tanuki Software, Ltd.  All rights reserved.\n" + "Licensed to " + Configuration.getInstance().licenseLicensee + " for "
				+ Configuration.getInstance().licenseDevApplication + "\n";
	}

	public final boolean isCoreLicensed()
	{
		return hasServerLicense(ProductCode.PCC_SERVER_CORE);
	}

	public final boolean isCoreEnabled()
	{
		return hasServerLicense(ProductCode.PCC_SERVER_CORE);
	}

	/**
	 * Must be called before the license queries can return true.
	 */
	public final void setLicenseChecker(LicenseKey checker)
	{
		licenseChecker = checker;
	}

	public final LicenseKey getLicenseChecker()
	{
		return licenseChecker;
	}

	// Builds the CSV import spec from the header line of the source file.
	private void buildCsvImportSpec()
	{
		// Does nothing unless documentId has a csv extension.
		if (!"csv".equals(FileStringUtils.getFileExtension(documentId)))
			return;
		String line = "";
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(documentId));
			// Reads csvFirstLine lines and keeps the last one, so 1 gives the first line; zero or
			// less reads nothing and leaves the line empty.
			for (int i = 0; i < csvFirstLine; i++)
				line = reader.readLine();
		}
		catch (IOException ex)
		{
			// A read failure is logged, and the spec is still built from whatever line was read.
			Logger.logErrorTagged("ERROR: exception while reading file: " + documentId + " cause: " + ex.getMessage(), rid);
		}
		finally
		{
			FileStringUtils.closeQuietly(reader);
		}
		// readLine returns null when the file has fewer lines than csvFirstLine, so the header
		// becomes empty.
		if (line == null)
			line = "";
		// Pattern.quote makes the separator literal, so values such as a pipe or dot split as
		// plain characters.
		String[] fields = line.split(Pattern.quote(csvFieldSeparator));
		csvImportSpec = (int) csvFieldSeparator.charAt(0) + "," + (int) csvTextDelimiter.charAt(0) + ",0," + csvFirstLine + ",";
		for (int j = 0; j < fields.length; j++)
		{
			String field = fields[j];
			// Adds an index/type pair for each header column, joined by slashes. Example: header
			// name,date with date format 3 gives 1/1/2/3, so the full spec is 44,34,0,1,1/1/2/3.
			csvImportSpec += (j > 0 ? "/" : "") + (j + 1) + "/";
			if (field.contains(csvDateName))
			{
				csvImportSpec += csvDateFormat;
			}
			else
			{
				csvImportSpec += "1";
			}
		}
	}
}

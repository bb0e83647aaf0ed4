/*
 * Fills a shared Configuration from a .properties file in one pass. loadConfig reads the file into
 * a temporary Properties, then assigns each field through small typed getters that take a default
 * for keys that are not set. Along the way it derives values: seconds become milliseconds, host
 * and port become spec strings, and work sub-directories are created on disk as their paths are
 * computed. An exception stops the remaining assignments and is added to an error buffer, which is
 * logged together with any email page size parse errors. The stream is closed and the Properties
 * dropped afterwards, so the getters only work while loadConfig runs.
 */
package com.cylebex.log;

import com.cylebex.utils.FileStringUtils;
import com.cylebex.utils.Option;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * App configuration loader, reads parameters from .properties file.
 */
public final class ConfigLoader
{
    /**
     * Read properties are stored here temporary and cleared after all parameters are loaded.
     */
    private Properties properties;

    /**
     * Collects failure text from loadConfig and getEmailPageSize; it is written to the log once,
     * at the end of loadConfig.
     */
    private StringBuffer errorLog = new StringBuffer();
    
    /**
     * Target object supplied by the caller; fields are overwritten in place, so any field whose
     * key is absent keeps the value it already had.
     */
    private Configuration configuration;
    
    public ConfigLoader(Configuration configuration)
    {
    	this.configuration = configuration;
    }

   /**
    * Loads configuration file with given file name (full path)
    * 
    * @param propertyFileName: File name (or full path)
    */
    protected final void loadConfig(String propertyFileName)
    {
        // Declared outside the try so the finally block can close it; it stays null if opening the
        // file throws.
        FileInputStream fileInputStream = null;
        try
        {
            // read properties from file
            properties = new Properties();
            // A missing or unreadable file throws here, jumps to the catch, and leaves every field
            // untouched.
            fileInputStream = new FileInputStream(propertyFileName);
            properties.load(fileInputStream);
			
			// install directory is the parent of the .properties file's directory
			configuration.baseDirectory = new File(propertyFileName).getAbsoluteFile().getParentFile().getParentFile().getAbsolutePath();

            // Each getter looks the key up in the Properties just loaded; the second argument is
            // the value used when the key is absent.
            configuration.httpHost = getString("http_host", "localhost");
            configuration.httpPort = getInt("http_port", 18680);
            configuration.httpWorkersInitial = getInt("http_workers_ini", 10);
            configuration.httpWorkersMax = getInt("http_workers_max", 50);
            // Keeps the maximum pool size at least the initial size, e.g. ini 10 and max 5 gives
            // max 10.
            configuration.httpWorkersMax = (configuration.httpWorkersMax < configuration.httpWorkersInitial
            	? configuration.httpWorkersInitial
            	: configuration.httpWorkersMax);

            // The file gives seconds; the next line stores milliseconds, e.g. 5 becomes 5000.
            configuration.httpSocketTimeout = getInt("http_socket_timeout", 5);
            configuration.httpSocketTimeout *= 1000;
            // Passing the field's current value as the default keeps the Configuration initializer
            // value (65535) when the key is absent.
            configuration.httpSendBufferSize = getInt("http_send_buffer_size", configuration.httpSendBufferSize);
            configuration.httpResponseTimeout = getInt("http_response_timeout", 600);
            configuration.httpResponseTimeout *= 1000;
            configuration.httpSslEnabled = getBoolean("http_ssl_enabled", false);
            // The raw keystore value is read without a default and passed through
            // getCanonicalPath.
            configuration.httpSslKeystore = FileStringUtils.getCanonicalPath(FileStringUtils.getProperty(properties, "http_ssl_keystore_file"));
            configuration.httpSslPassword = getStringOrEmpty("http_ssl_keystore_pass");
            // For example ssl enabled, host localhost, port 18680 gives "ssl
            // socket,host=localhost,port=18680"; Configuration.validate rejects an empty spec.
            configuration.httpServerSpec = (configuration.httpSslEnabled ? "ssl " : "")+ "socket,host=" + configuration.httpHost + ",port=" + configuration.httpPort;
			
			configuration.proxyHost = getString("proxy_host", "localhost");
            configuration.proxyPort = getInt("proxy_port", 18590);
            // Same format without the ssl prefix, e.g. "socket,host=localhost,port=18590".
            configuration.proxySpec = "socket,host=" + configuration.proxyHost + ",port=" + configuration.proxyPort;

			
            // The default "work" is a relative name and resolves against the process working
            // directory.
            configuration.workDirectory = getString("work_directory", "work");
            
            //in case of using an environment variable - i.e. $tmp or %SystemRoot%
            configuration.workDirectory = FileStringUtils.expandEnvVariables(configuration.workDirectory);
            // The work directory must exist before its odc_workers and temp sub-directories are
            // derived and created below.
            FileStringUtils.makeDirectories(configuration.workDirectory);

            configuration.odcWorkersDirectory = FileStringUtils.joinPath(configuration.workDirectory, "odc_workers");
            FileStringUtils.makeDirectories(configuration.odcWorkersDirectory);

            // A trailing slash is added before creating the directory, and the path is then
            // canonicalized on the following lines.
            configuration.tempDirectory = FileStringUtils.joinPath(configuration.workDirectory, "temp") + "/";
            FileStringUtils.makeDirectories(configuration.tempDirectory);
            configuration.tempDirectory = FileStringUtils.getCanonicalPath(configuration.tempDirectory);

            // search for Office Document Converter installation
            final String odcInstallation = getStringOrEmpty("odc_installation");
            // The stored path is the odc_installation value with a "program" segment appended,
            // made absolute and normalized; validate later requires it to be readable.
            configuration.odcInstallation = FileStringUtils.normalizePath(
                FileStringUtils.getAbsolutePath2(
                    FileStringUtils.appendPathSegment(
                        odcInstallation, "program")));
			
			configuration.odcWorkerHost = getString("odc_worker_host", "localhost");
            configuration.odcWorkerPort = getInt("odc_worker_port", 0);
            configuration.odcWorkerVisible = getBoolean("odc_worker_visible", false);
			configuration.odcWorkerTimestamped = getBoolean("odc_worker_timestamped", true);
		
			// workers go from 1..n (n = instances)
            configuration.odcInstances = getInt("odc_instances", 3);
            // The list is replaced rather than appended to, so only this load's workers are
            // listed; validate throws if it ends up empty, e.g. when odc_instances is 0 or
            // negative.
            configuration.workerDirectories = new ArrayList();
            for (int n = 0; n < configuration.odcInstances; n ++)
            {
                // Names are 1-based: with odc_instances 3 this yields worker-1, worker-2 and
                // worker-3 under odcWorkersDirectory.
                String userDir = configuration.odcWorkersDirectory + "/" + "worker-" + (n + 1);
				configuration.workerDirectories.add(userDir);
            }

            // in sec.
            configuration.odcStartupDelay = getInt("odc_startup_delay", 180);
            // 180 seconds becomes 180000 ms.
            configuration.odcStartupDelay *= 1000;
            // usage count
            configuration.odcUsageCount = getInt("odc_usage_count", 20);
            // usage count random number
            configuration.odcUsageCountRand = getInt("odc_usage_count_rand", 5);

            // in sec.
            int cleanupInterval = getInt("odc_cleanup_interval", 5*60);
            // A zero or negative interval is normalized to 0, e.g. -5 stays 0 after the
            // multiplication below.
            if (cleanupInterval < 1)
            {
                cleanupInterval = 0;
            }
            // The default of 300 seconds becomes 300000 ms.
            configuration.odcCleanupInterval = cleanupInterval*1000;

            // in sec.
            configuration.sleepingDelay = getInt("sleeping_delay", 3);
            // Sleeping, startup and shutdown delays are all read in seconds and stored in
            // milliseconds, e.g. 3 becomes 3000.
            configuration.sleepingDelay *= 1000;
            configuration.startupDelay = getInt("startup_delay", 1);
            configuration.startupDelay *= 1000;
            configuration.shutdownDelay = getInt("shutdown_delay", 2);
            configuration.shutdownDelay *= 1000;
            // in sec.
            configuration.workerTimeout = getInt("worker_timeout", Configuration.defaultWorkerTimeout);
            
            // maximum usage count for this jvm before restart
            getInt("jvm_max_usage_count", 0);
            
            // restart jvm daily at...
            configuration.jvmDailyRestart = getStringOrEmpty("jvm_daily_restart");

            // Unlike the delays above, the task loop wait is stored exactly as read, with no unit
            // conversion.
            configuration.taskLoopWait = getInt("task_loop_wait", Configuration.defaultTaskLoopWait);
            final int taskLoopRetryMax = getInt("task_loop_retry_max", Configuration.defaultTaskLoopRetry);
            // At least one attempt is kept: 0 or -3 both become 1.
            configuration.taskLoopRetryMax = (taskLoopRetryMax <= 0 ? 1 : taskLoopRetryMax);
            
            // special flag
            configuration.restartJvmWhenIrresponsive = getBoolean("restart_jvm_when_irresponsive", false);

			configuration.odcWorkerHost = getString("odc_worker_host", "localhost");
			
            //image service parameters
            configuration.imageMemoryLimit = getString("image_memory_limit", "512MB");
            configuration.imageMapLimit = getString("image_map_limit", "1GB");
            configuration.imageDiskLimit = getString("image_disk_limit", "20GB");
            configuration.imageTempPath = getString("image_temp_path", "");
			// An empty image temp path falls back to tempDirectory, which must therefore already
			// be set and canonicalized above.
			configuration.imageTempPath = (configuration.imageTempPath.length() == 0 ? configuration.tempDirectory : configuration.imageTempPath);
			configuration.wmicTool = getString("wmic_tool", configuration.wmicTool);
			
			// ocdservice app parameters
            configuration.msoConvert = getBoolean("msoconvert", false);
            // The default is the current field value, defaultWorkerTimeout/2, which is 300.
            configuration.msoConvertTimeout = getInt("msoconvert_timeout", configuration.msoConvertTimeout);

            final String optimizePair = getStringOrEmpty("optimize");
            // An empty or missing optimize setting keeps the existing value ("1" by default)
            // instead of clearing it.
            if (optimizePair.length() > 0)
            {
                configuration.optimize = optimizePair;
            }

            // findFirstKey chooses between the underscored and compact spellings of the same
            // setting; the chosen name is then read with the usual default.
            configuration.ignoreSwfErrors = getInt(findFirstKey("ignore_swf_errors", "ignoreswferrors"), 0);
            configuration.embedSwfFonts = getInt(findFirstKey("embed_swf_fonts", "embedswffonts"), 0);
            // Fidelity is fixed to "low" whatever the file says; only the xls fidelity is
            // configurable.
            configuration.fidelity = "low";
            configuration.xlsFidelity = getString(findFirstKey("xls_fidelity", "xlsfidelity"), "high");
            configuration.singleFile = getBoolean(findFirstKey("single_file", "singlefile"), true);
            // Per the Configuration field, 1 converts page by page and 0 produces all-in-one
            // output.
            configuration.tiffConversionMode = getInt(findFirstKey("tiff_conversion", "tiffconversion"), 1);
            configuration.embedPdfFonts = getInt(findFirstKey("embed_pdf_fonts", "embedpdffonts"), 1);
            configuration.targetChmod = getStringOrEmpty(findFirstKey("target_chmod", "targetchmod"));
            configuration.targetRedaction = getStringOrEmpty(findFirstKey("target_redaction", "targetredaction"));
            configuration.targetEsign = getStringOrEmpty(findFirstKey("target_esign", "targetesign"));

            configuration.redactionCustomFontFolder = getStringOrEmpty("redaction_custom_font_folder");
            // Read without a default; the raw value goes straight to parseBoolean.
            configuration.redactionUseOtf = FileStringUtils.parseBoolean(FileStringUtils.getProperty(properties, "redaction_use_otf"));
            configuration.foundFontsFile = getStringOrEmpty("found_fonts_file");
			
            configuration.licenseLicensee = getString("license_licensee", configuration.licenseLicensee);
            configuration.licenseDevApplication = getString("license_dev_application", configuration.licenseDevApplication);
            configuration.usePdfCounter = getBoolean(findFirstKey("use_pdf_counter", "usepdfcounter"), false);
            configuration.useSwfCache = getBoolean(findFirstKey("use_swf_cache", "useswfcache"), false);

            configuration.flashVersion = getStringOrEmpty(findFirstKey("flash_version", "flashversion"));
            // An empty flash version is stored as "0", which Configuration.toString prints as
            // "automatic".
            if(configuration.flashVersion.isEmpty())
            {
                configuration.flashVersion = "0";
            }
            
            configuration.licenseKey = getStringOrEmpty("license_key");
            configuration.solutionName = getStringOrEmpty("solution_name");

            configuration.fontcacheBootstrapTimeout = getInt("fontcache_bootstrap_timeout", 60);
            // The font cache sits under the canonical temp directory, named by fontcache_directory
            // (default "fontcache"); it is created before it is canonicalized.
            configuration.fontcacheDirectory = FileStringUtils.joinPath(configuration.tempDirectory, FileStringUtils.getPropertyOrDefault(properties, "fontcache_directory", "fontcache"));
            FileStringUtils.makeDirectories(configuration.fontcacheDirectory);
            configuration.fontcacheDirectory = FileStringUtils.getCanonicalPath(configuration.fontcacheDirectory);
            configuration.fontcacheBootstrapDoc = getString("fontcache_bootstrap_doc", "fontcache_bootstrap.pdf");
			
			String tool = getString("svg_converter", configuration.svgConverterTool);
			// On Windows a tool name without a .com or .exe suffix gets ".exe", e.g.
			// "C:/tools/conv" becomes "C:/tools/conv.exe".
			if (FileStringUtils.isWindows()) {
				if (!tool.endsWith(".com") && !tool.endsWith(".exe")) tool += ".exe";	
			}
			configuration.svgConverterTool = FileStringUtils.getCanonicalPath(tool);
			
            configuration.svgNumOfInstances = getInt("svg_num_of_instances", configuration.svgNumOfInstances);
            configuration.svgConvMaxTimeout = getInt("svg_conv_max_timeout", configuration.svgConvMaxTimeout);
            configuration.svgUsageCount = getInt("svg_usage_count", configuration.svgUsageCount);
            configuration.svgUsageCountRand = getInt("svg_usage_count_rand", configuration.svgUsageCountRand);

            // An empty setting leaves svgConverterParams as it was (null by default); otherwise
            // the trimmed text is split on single spaces, e.g. "-z --export-plain-svg" gives two
            // entries.
            String svgConverterParams = getStringOrEmpty("svg_converter_params").trim();
            if (svgConverterParams.length() > 0)
            {
                configuration.svgConverterParams = new ArrayList();

                String[] params = svgConverterParams.split(" ");
                for (int n = 0; n < params.length; n ++)
                {
					configuration.svgConverterParams.add(params[n]);
                }
            }
			
			// The textcache path lives under workDirectory. createDirectories on the next line
			// uses the already-set work, worker, temp and textcache paths, and wipes the textcache
			// directory before recreating it.
			configuration.textcacheDirectory = FileStringUtils.joinPath(configuration.workDirectory, getString("textcache_directory", "textcache"));
			configuration.createDirectories();
			// Canonicalized only after the directory exists, with a trailing slash added back.
			configuration.textcacheDirectory = FileStringUtils.getCanonicalPath(configuration.textcacheDirectory) + "/";
			configuration.textcachePages = getInt("text_cache_pages", configuration.textcachePages);
			configuration.textcacheWriteDelay = getInt("text_cache_write_delay", configuration.textcacheWriteDelay);
			
            final String textcacheWrite = getStringOrEmpty("textcache_write").trim();
            // A blank setting keeps the current value (true by default); any other text is parsed
            // as a boolean.
            if (textcacheWrite.length() == 0)
            {
                configuration.textcacheWrite = configuration.textcacheWrite;
            }
            else
            {
                configuration.textcacheWrite = FileStringUtils.parseBoolean(textcacheWrite);
            }
			
			// The default expiration is derived from workerTimeout, so it must come after that
			// field is read, e.g. 600 gives 1800 unless pagestatus_expiration overrides it.
			configuration.pageStatusExpiration = 3*configuration.workerTimeout;
			configuration.pageStatusExpiration = getInt("pagestatus_expiration", configuration.pageStatusExpiration);


			String level = getStringOrEmpty("log_level");
            //initialize the logger
            Logger.setLevel(level);
            // The field stores the level Logger actually holds after setLevel, not the raw string
            // from the file.
            configuration.logLevel = Logger.getLevel();


            configuration.debug = getBoolean("debug", false);
			
			//mso rendering files
			configuration.excelPagination = getBoolean("excel_pagination", false);
			
            configuration.sortTextByPosition = getBoolean("sortExtractedTextByPosition", false);
            configuration.getAnnotations = getBoolean("get_annotations", false);
            configuration.ignoreGotoAnnotations = getBoolean("ignoregotoannotations", false);
            
            configuration.useLegacyEmailRenderer = getBoolean("use_legacy_email_renderer", false);
            // The explicit key wins only when present; otherwise this follows
            // use_legacy_email_renderer, e.g. key absent and legacy true gives true.
            configuration.generateRtfWithPdf = properties.containsKey("generateRtfWithPdf") 
            		? getBoolean("generateRtfWithPdf", false)
            		: configuration.useLegacyEmailRenderer;
            		
            configuration.httpUsePostNotGet = getBoolean("http_use_post_not_get", false);
            
			// Each margin or size is null when its key is absent or fails to parse; parse failures
			// are recorded without stopping the load.
			configuration.emailPageHeight = getEmailPageSize("email_page_height");
			configuration.emailPageWidth = getEmailPageSize("email_page_width");
			configuration.emailPageMarginTop = getEmailPageSize("email_page_margin_top");
			configuration.emailPageMarginBottom = getEmailPageSize("email_page_margin_bottom");
			configuration.emailPageMarginLeft = getEmailPageSize("email_page_margin_left");
			configuration.emailPageMarginRight = getEmailPageSize("email_page_margin_right");
            
        }
        catch (Exception ex)
        {
            // One exception skips all later assignments, so fields after the failing step keep
            // their previous values.
            errorLog.append(ex.toString());
        }
        finally
        {
            // Runs whether loading succeeded or failed; the Properties is dropped afterwards, so
            // the getters below are only usable inside loadConfig.
            FileStringUtils.closeQuietly(fileInputStream);

            // the collected failures are reported, as nothing else reads them
            if (errorLog.length() > 0) Logger.logError("config: " + errorLog);

            // clear
            properties = null;
        }
    }

    private String getString(String key, String defaultValue)
    {
        // Returns the property text, or defaultValue when the key is absent.
        return FileStringUtils.getPropertyOrDefault(properties, key, defaultValue);
    }

    private String getStringOrEmpty(String key)
    {
        return FileStringUtils.getPropertyOrDefault(properties, key, "");
    }

    private int getInt(String key, int defaultValue)
    {
       // The raw value, possibly absent, is handed together with the default to the int parse
       // helper.
       return FileStringUtils.parseIntOrDefault(FileStringUtils.getProperty(properties, key), defaultValue);
    }

    private boolean getBoolean(String key, boolean defaultValue)
    {
        // Same pattern as getInt, using the boolean parse helper.
        return FileStringUtils.parseBooleanOrDefault(FileStringUtils.getProperty(properties, key), defaultValue);
    }

    private Option getEmailPageSize(String key) 
    {
		// An absent key yields null and leaves the matching field null; a value that Option
		// rejects is logged through errorLog, and null is returned.
		if (!properties.containsKey(key)) return null;
		try
		{
			return new Option(properties.getProperty(key));
		}
		catch (Exception ex)
		{
			errorLog.append("Error on parsing " + key +" parameter: " + ex.getMessage());
			return null;
		}
    }
    
	/**
	 * Returns the first key that is present with a non-empty value, checked in the order given; if
	 * none qualifies, it returns an empty key name, which the getters then look up like any other.
	 */
	private String findFirstKey(String... keys)
	{
		for (String key: keys)
			if (properties.containsKey(key) && properties.getProperty(key).length() > 0)
				return key;
		return "";
	}
}

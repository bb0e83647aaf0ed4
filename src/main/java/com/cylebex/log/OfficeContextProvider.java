/*
 * Runs the proxy server that hands incoming UNO connections to a pool of office worker processes.
 * The path constructor loads and validates configuration, activates the license, scans fonts,
 * resets the temp directory, registers a shutdown hook and creates the UNO acceptor and bridge
 * factory. serve() then prepares Windows font cache data and DLLs, starts SVG converters, workers,
 * the folder cleanup daemon and the HTTP state monitor, and blocks in acceptConnections(). stop(),
 * reached through ShutdownHook, sets the stopping flag and then tears resources down. Errors while
 * constructing end the JVM with exit code 1 or 2.
 */
package com.cylebex.log;

import com.cylebex.AppException;
import com.cylebex.convert.SwfConverter;
import com.cylebex.http.HttpServer;
import com.cylebex.redaction.shape.ScanningFontManager;
import com.cylebex.task.ProcessTask;
import com.cylebex.utils.Context;
import com.cylebex.utils.FileStringUtils;
import com.cylebex.utils.ProcessKiller;
import com.synovel.cache.SvgConverter;
import com.sun.star.bridge.BridgeExistsException;
import com.sun.star.bridge.XBridgeFactory;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.connection.AlreadyAcceptingException;
import com.sun.star.connection.ConnectionSetupException;
import com.sun.star.connection.XAcceptor;
import com.sun.star.connection.XConnection;
import com.sun.star.connection.XConnectionBroadcaster;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;

import org.apache.commons.lang.StringUtils;

public final class OfficeContextProvider {

	// the configuration
	protected Configuration config = null;

	/**
	 * The worker pool from CleanupOptions.getInstance; acceptConnections pops workers from it and
	 * stop() kills its tasks.
	 */
	private CleanupOptions pool = null;
	private Timer timer = null;
	private HttpServer stateMonitor = null;

	/**
	 * stop() sets this before calling stopAccepting, so a ConnectionSetupException raised while
	 * stopping ends the accept loop instead of being logged and retried.
	 */
	private AtomicBoolean stopping = new AtomicBoolean(false);

	/**
	 * Activated with the configured solution name and license key; its args supply the library
	 * handle, the rid for the status log and the SwfConverter setup.
	 */
	private Context licenseChecker;

	private XComponentContext componentContext = null;
	private XAcceptor acceptor = null;
	private XBridgeFactory bridgeFactory = null;

	/**
	 * Created only when odcCleanupInterval is non-zero, which is why stop() checks it for null.
	 */
	private ScheduledExecutorService cleanupExecutor;

	/**
	 * Each teardown step sits in its own try block so that one failure does not skip the later
	 * steps; a null pool, for example, only ends its own block. cleanupWorkFolders is the one step
	 * left unwrapped, so an exception there propagates and the banner is not logged.
	 */
	public final synchronized void stop() {
		stopping.set(true);

		try {
			if (stateMonitor != null)
				stateMonitor.stop();

			if (acceptor != null)
				acceptor.stopAccepting();
		} catch (Exception e) { // NOSONAR

		}

		try {
			if (cleanupExecutor != null) {
				cleanupExecutor.shutdown();
			}
		} catch (Exception e) { // NOSONAR
			Logger.logWarnException("Exception while shutting down the ODC cleanup timer.", e);
		}

		try {
			SvgConverter.getInstance().stopInstances();
		} catch (Exception e) {
		}

		try {
			pool.killAllTasks();
		} catch (Exception e) { // NOSONAR

		}

		cleanupWorkFolders();

		try {
			System.gc();
		} catch (Exception e) { // NOSONAR

		}

		try {
			System.runFinalization();
		} catch (Exception e) { // NOSONAR

		}

		logBanner("Office Document Converter Proxy Server Stopped");
	}

	public OfficeContextProvider(String configPath) {
		try {
			String configFilePath = FileStringUtils.getCanonicalPath(configPath);
			Logger.logInfo("config: reading configuration file: " + configFilePath);

			File f = new File(configFilePath);
			// An unreadable file is only logged here; execution still goes on to loadConfig.
			if (!f.canRead()) {
				Logger.logFatal("config: cannot read configuration file: " + configFilePath);
			}

			config = Configuration.getInstance();
			ConfigLoader configloader = new ConfigLoader(config);
			configloader.loadConfig(f.getAbsolutePath());
			Logger.logInfo("config: configuration file OK");

			// check license
			if (StringUtils.isBlank(config.licenseKey) || StringUtils.isBlank(config.solutionName)) {
				// This AppException reaches the first catch below, which exits with code 2.
				throw new AppException("No solution name or license key found in proxyserver_jar.properties.");
			}

			licenseChecker = new Context();
			this.licenseChecker.activate(config.solutionName, config.licenseKey, true);

			Configuration current = Configuration.getInstance();
			current.libraryHandle = this.licenseChecker.args.getLicenseChecker();
			ScanningFontManager manager = ScanningFontManager.getInstance().setIncludeOtf(current.redactionUseOtf)
					.addDirectory(current.baseDirectory + File.separator + "modules" + File.separator + "fonts")
					.addDirectories(current.redactionCustomFontFolder).ensureScanned();

			// The font list file is written only when a path for it is configured.
			if (!current.foundFontsFile.isEmpty()) {
				writeFontList(current.foundFontsFile, manager);
			}

			Logger.logInfo("Font folders: " + manager.getDirectories() + ", font names found: "
					+ manager.getFontCount());

			final String versionLine = "convert2swf - library version 11.1.0031.3159 -- mode: "
					+ this.licenseChecker.describeStatus();
			Logger.logInfo(versionLine);
			Logger.logInfo("version: 11.1.0031.3159");
			Logger.logInfo("Copyright (c) 2013 Accusoft Corporation. All rights reserved.");
			Logger.logInfo(FileStringUtils.getSystemInfo());

			// A limited license with a non-empty error message is logged between rows of stars,
			// but startup continues.
			if (licenseChecker.isLimited()) {
				String msg = licenseChecker.getLicenseError();
				if (msg != null && msg.length() > 0) {
					String stars = "ERROR: *************************************************************";
					Logger.logFatal(stars);
					Logger.logFatal(stars);
					Logger.logFatal(stars);
					Logger.logFatal(msg);
					Logger.logFatal(stars);
					Logger.logFatal(stars);
					Logger.logFatal(stars);
				}
			}
		} catch (AppException e) {
			Logger.logFatalException("Exception", e);
			System.exit(2);
		} catch (Exception e) {
			Logger.logFatalException("Cannot read configuration", e);
			System.exit(1);
		}

		try {
			Logger.logStatus("starting Office Document Converter proxy server...",
					licenseChecker.args.rid);
			if (config == null) {
				throw new Exception("no proxyserver_jar.properties specified");
			}
			try {
				config.validate();
			} catch (AppException e) {
				// A missing user installation parameter is tolerated, and the server keeps running
				// without office conversion; any other validation error is rethrown to the outer
				// catch and exits with code 1.
				if (!e.getMessage().contains("no user installation parameter found")) {
					throw e;
				}
				Logger.logInfo(
						"Warning: ODC instance count is 0 in proxyserver_jar.properties. Proxy Server will continue WITHOUT Office Document conversion support. If Office Document conversion requests are received they will be immediately aborted.");
			}
			System.out.println(config.toString());
			// Recursive deletion needs a path longer than 4 characters, so a value such as "/tmp"
			// (length 4) is never deleted, only created if absent.
			if (config.tempDirectory.length() > 4) {
				FileStringUtils.deleteRecursively(config.tempDirectory);
			}
			FileStringUtils.makeDirectories(config.tempDirectory);

			Runtime.getRuntime().addShutdownHook(new ShutdownHook(this));
			// Builds a local Java UNO component context; its service manager creates the Acceptor
			// and BridgeFactory services below.
			componentContext = Bootstrap.createInitialComponentContext(null);
			XMultiComponentFactory serviceManager = componentContext.getServiceManager();
			pool = CleanupOptions.getInstance(config);
			timer = new Timer();
			Object acceptorObject = serviceManager.createInstanceWithContext("com.sun.star.connection.Acceptor",
					componentContext);
			acceptor = UnoRuntime.queryInterface(XAcceptor.class, acceptorObject);
			Object bridgeFactoryObject = serviceManager
					.createInstanceWithContext("com.sun.star.bridge.BridgeFactory", componentContext);
			bridgeFactory = UnoRuntime.queryInterface(XBridgeFactory.class, bridgeFactoryObject);
			Logger.logInfo("Office Document Converter proxy server init OK");
		} catch (Exception e) {
			Logger.logFatalException("Cannot initialize Office Document Converter proxy server", e);
			System.exit(1);
		}
	}

	@SneakyThrows
	private static void writeFontList(String filePath, ScanningFontManager manager) {
		FileOutputStream stream = new FileOutputStream(filePath);
		Formatter formatter = new Formatter(stream);
		int maxLen = 0;
		for (String name : (Set<String>) manager.getFontNames())
			maxLen = Math.max(maxLen, name.length());
		String formatString = "%-" + String.valueOf(maxLen + 1) + "s\t%s\n";
		for (String name : (Set<String>) manager.getFontNames())
			formatter.format(formatString, name, manager.getFontFile(name).getAbsolutePath());
		formatter.close();
		stream.close();
	}

	/**
	 * Sets only config and pool; componentContext, acceptor, bridgeFactory and licenseChecker stay
	 * null.
	 */
	public OfficeContextProvider(Configuration c) {
		this.config = c;
		this.pool = CleanupOptions.getInstance(c);
	}

	/**
	 * Blocks on accept with config.proxySpec for each new connection and either gives it a pooled
	 * worker or rejects it. It returns when a setup exception occurs while stopping, or when any
	 * other failure leaves the connection null.
	 */
	private void acceptConnections() {
		while (true) {
			XConnection connection = null;
			try {
				connection = acceptor.accept(config.proxySpec);
			} catch (ConnectionSetupException e2) {
				if (stopping.get()) {
					return;
				}
				Logger.logError("Connection setup exception when trying to accept new connection");
				Logger.logError(e2.toString());
				continue;
			} catch (AlreadyAcceptingException e2) {
				Logger.logError("Instance is accepting connection already");
			} catch (IllegalArgumentException e2) {
				Logger.logError("Argument for connection accepting is illegal");
			} catch (Exception e2) {
			}
			if (connection == null) {
				return;
			}

			String connect = connection.getDescription();
			Map<String, String> info = new HashMap<>();
			String[] connectParam = connect.split(",");
			for (int i = 0; i < connectParam.length; i++) {
				String s = connectParam[i];
				if (s.startsWith("peerHost=")) {
					info.put("peerHost", s.split("=")[1]);
				} else if (s.startsWith("peerPort=")) {
					info.put("peerPort", s.split("=")[1]);
				} else if (s.startsWith("host=")) {
					info.put("host", s.split("=")[1]);
				} else if (s.startsWith("port=")) {
					info.put("port", s.split("=")[1]);
				}
			}
			String remote = info.get("peerHost") + ":" + info.get("peerPort");
			Logger.logInfo("incoming request for the worker (" + info.get("host") + ":"
					+ info.get("port") + ") for peer: " + remote);
			OfficeInstance instance;
			// A popped worker is used only if it has a non-zero process id or a non-empty task id;
			// otherwise, or if the pool is empty, the peer is rejected.
			if (((instance = pool.popProcess()) != null) && ((instance.getProcessId() != 0L)
					|| (instance.getTaskId().length() != 0))) {
				instance.activate();
				Logger.logInfo(pool.getStatus() + " -> " + instance + " serves " + remote);
				XConnectionBroadcaster broadcaster = UnoRuntime
						.queryInterface(XConnectionBroadcaster.class, connection);
				// The ProcessListener gets the worker, pool, peer and config and is attached to
				// this connection's stream events.
				broadcaster.addStreamListener(new ProcessListener(instance, pool, remote, config));
				try {
					// An unnamed bridge using the urp protocol; ConnectionInstanceProvider, built
					// on the worker, answers the remote side's requests for initial objects.
					bridgeFactory.createBridge("", "urp", connection, new ConnectionInstanceProvider(instance));
				} catch (IllegalArgumentException e) {
					Logger.logError("Illegal argument; connection=" + connection.toString() + " connectionPool="
							+ pool.getStatus() + "\ncause: "
							+ (e.getCause() != null ? e.getCause().toString() : "unknown"));
					Logger.logError(e.toString());
				} catch (Exception e) {
					if ((e instanceof BridgeExistsException)) {
						Logger.logError("Bridge already exists...");
						Logger.logError(e.toString());
					}
					Logger.logError(e.toString());
				}
			} else {
				Logger.logError(pool.getStatus() + " " + remote + " rejected, workes are busy");
				try {
					// A rejected peer still gets a bridge, but one backed by NullInstanceProvider
					// instead of a worker.
					bridgeFactory.createBridge("", "urp", connection, new NullInstanceProvider());
				} catch (IllegalArgumentException e) {
					Logger.logError("Illegal argument; connection=" + connection.toString() + " connectionPool="
							+ pool.getStatus() + "\ncause: "
							+ (e.getCause() != null ? e.getCause().toString() : "unknown"));
					Logger.logError(e.toString());
				} catch (Exception e) {
					if ((e instanceof BridgeExistsException)) {
						Logger.logError("Bridge already exists...");
						Logger.logError(e.toString());
					}
					Logger.logError(e.toString());
				}
			}
		}
	}

	/**
	 * Kills leftover office processes first (all of them on Windows, only acceptors elsewhere) and
	 * recreates the workers directory. It then starts one OfficeInstance per configured worker
	 * directory, using the zero-based index i and logging it as i + 1. Only instances with an
	 * active process join the pool; the others are stopped. refreshActiveProcesses runs once after
	 * the loop.
	 */
	public final void startWorkers() {

		OfficeInstance.testWmicTool();

		if (FileStringUtils.isWindows()) {
			CleanupOptions.stopAllOffice(config);
		} else {
			CleanupOptions.stopOfficeAcceptors(config);
		}

		if (FileStringUtils.isDirectory2(config.odcWorkersDirectory)) {
			String path = FileStringUtils.getAbsolutePath2(config.odcWorkersDirectory);
			boolean result = FileStringUtils.deleteRecursively(path);
			Logger.logInfo(
					"attempt to remove directory: " + path + " result: " + (result == true ? "success" : "failure"));
		}

		FileStringUtils.makeDirectories(config.odcWorkersDirectory);

		int i = 0;
		for (String directory : config.workerDirectories) {
			OfficeInstance object = new OfficeInstance(i, directory, this);
			Logger.logInfo("Terminating Office Document Converter process...");
			object.cleanupStaleProcesses();
			object.normalizeUrl();
			object.start();

			if (object.hasActiveProcess()) {
				pool.addProcess(object);
				Logger.logInfo("Worker-" + (i + 1) + " has been successfully appended to the connection pool");
			} else {
				Logger.logFatal("Worker-" + (i + 1) + " has NOT been appended to the connection pool");
				object.stopInstance();
			}
			i++;
		}
		pool.refreshActiveProcesses();
		Logger.logInfo(pool.getStatus() + " All worker instances have been started");
	}

	/**
	 * Blocks in acceptConnections and, once that returns, ends the JVM with System.exit(0), so
	 * callers never get control back.
	 */
	public final void serve() {

		cleanupWorkFolders();

		config.createDirectories();

		if (FileStringUtils.isWindows()) {

			if (config.fontcacheDirectory != null && config.fontcacheDirectory.length() != 0) {

				Logger.logInfo("preparing font cache data");

				FileStringUtils.makeDirectories(config.fontcacheDirectory);

				ProcessTask task = new ProcessTask();
				task.setReadLines(true);
				task.setCleanup(false);

				String bootstrapSwfBase = FileStringUtils.createTempPath("bootstrap", ".swf");

				SwfConverter pdf2swf = null;
				String path = null;
				String[] commandLine = null;
				int timeoutMilis = 0;

				// The modules directory is set to "../modules/" before SwfConverter is built and
				// its paths are set up.
				licenseChecker.args.modulesDir = "../modules/";
				pdf2swf = new SwfConverter(licenseChecker);
				pdf2swf.initPaths(false);
				pdf2swf.pdf2swfPath = FileStringUtils.getCanonicalPath(pdf2swf.pdf2swfPath);

				path = FileStringUtils.getDirectoryPath(pdf2swf.pdf2swfPath);

				// strip the trailing separator
				String modulesDir = path.substring(0, path.length() - 1);
				Logger.logDebug("%MODULES_DIR%: " + modulesDir);

				path = FileStringUtils.getDirectoryPath(config.tempDirectory);

				String tempBase = path.substring(0, path.length() - 1);
				Logger.logDebug("%TEMPBASE%: " + tempBase);

				String winDir = System.getenv("WinDir");
				winDir = FileStringUtils.nullToEmpty(winDir);
				Logger.logDebug("%WINDIR%: " + winDir);

				path = modulesDir + "/" + "fontcache_bootstrap.conf";
				Logger.logInfo("loading fontcache config template: " + path);
				// open the template file
				byte[] templBytes = FileStringUtils.readFileBytes(path);

				String templateText = new String(templBytes);
				// and substitute the tokens
				templateText = templateText.replace("%MODULES_DIR%", modulesDir);
				templateText = templateText.replace("%TEMPBASE%", tempBase);
				templateText = templateText.replace("%WINDIR%", winDir);

				path = this.config.tempDirectory + "/fonts.conf";
				Logger.logInfo("saving font.conf to: " + path);

				Logger.logDebug("fonts.conf file content:\n" + templateText);
				boolean saved = FileStringUtils.writeFile(path, templateText.getBytes());
				// now check that file was created and test its length
				if (saved && FileStringUtils.isNonEmptyFileOrUrl(path)) {
					// spareNullPath is set, in backslash form, only when the file was written and
					// is non-empty.
					this.config.spareNullPath = path.trim().replace('/', '\\');
					Logger.logDebug("font.conf saved and it has length > 0, config.fontsConfig: "
							+ this.config.spareNullPath);
				} else {
					Logger.logWarn("unable to save: " + path);
				}

				path = FileStringUtils.getDirectoryPath(pdf2swf.pdf2swfPath);
				String pdfFile = FileStringUtils.joinPath(path, config.fontcacheBootstrapDoc);

				commandLine = new String[] { pdf2swf.pdf2swfPath, "-s", "linknameurl", "-s", "linkfunction", "-T10",
						"-s", "insertstop", "-f", "-O1", "-s", "storeallcharacters", pdfFile, "-p", "1", "-o",
						bootstrapSwfBase };

				// The timeout is configured in seconds, so 30 gives 30000 ms; the loop polls every
				// 100 ms and stops waiting once that time has passed.
				timeoutMilis = config.fontcacheBootstrapTimeout * 1000;

				Logger.logDebug("executing: " + FileStringUtils.joinObjects(commandLine, " "));
				task.execute(commandLine, config.fontcacheBootstrapTimeout);

				long t = System.currentTimeMillis();
				long now;
				while (task.isRunning()) {
					now = System.currentTimeMillis();
					if ((now - t) > timeoutMilis) {
						Logger.logError("task timeout (" + config.fontcacheBootstrapTimeout + " s): "
								+ task.getCommandLine());
						break;
					}
					FileStringUtils.sleepMillis(100);
				}

				// A task still running after the wait is terminated so that startup can go on.
				if (task.isRunning()) {
					Logger.logWarn("terminating task: " + task.getCommandLine());
					task.terminate();
				}
				Logger.logInfo("font cache data ready");
			} else {
				Logger.logInfo("font cache directory value is empty, skipping font cache directory creation");
			}
			// The DLL copy runs only on Windows, whether or not font cache data was built.
			copyDlls();
		}
		initSvgConverters();
		startWorkers();
		Logger.logInfo("Proxy listening on " + config.proxySpec);
		new JvmRestartScheduler().setSchedule(this.config.jvmDailyRestart);
		// An interval of 0 disables the cleanup daemon; otherwise WorkerFolderCleanup runs with a
		// fixed delay in milliseconds, the first time one interval after start.
		if (config.odcCleanupInterval == 0) {
			Logger.logInfo(
					"[worker folders cleanup] odc_cleanup_interval is set to DISABLE, not starting the worker folders cleanup daemon.");
		} else {
			Logger.logInfo("[worker folders cleanup] Starting the worker folders cleanup daemon with an interval of "
					+ config.odcCleanupInterval + "ms.");
			cleanupExecutor = Executors.newScheduledThreadPool(1, new DaemonThreadFactory(this));
			cleanupExecutor.scheduleWithFixedDelay(new WorkerFolderCleanup(config, pool), config.odcCleanupInterval,
					config.odcCleanupInterval, TimeUnit.MILLISECONDS);
		}

		stateMonitor = HttpServer.getInstance(config);
		stateMonitor.start();

		// Waits in 100 ms steps for at most httpSocketTimeout / 100 polls, so 5000 gives 50 polls,
		// about 5 s; startup continues even if the monitor has not started.
		for (int i = 0; i < (config.httpSocketTimeout / 100); i++) {
			if (stateMonitor.isRunning()) {
				break;
			}
			FileStringUtils.sleepMillis(100);
		}

		logBanner("Office Document Converter Proxy Server Started");
		// Returns only when the accept loop ends, after which the remaining shutdown steps run.
		acceptConnections();

		// When spareText is set, processes are killed by that path before the process exits.
		if ((config.spareText != null) && (config.spareText.length() > 0)) {
			Logger.logInfo("Terminating any running OdfConverter processes: " + config.spareText);
			ProcessKiller.killByPath(config.spareText);
		}

		Logger.logInfo("Listening on " + config.proxySpec + " stopped, waiting for thread shutdown");
		try {
			if (timer != null) {
				timer.cancel();
			}
		} catch (Exception e) {
			Logger.logInfo(e.toString());

		}

		Logger.logInfo("Terminating normally");
		System.exit(0);
	}

	public static void logBanner(String message) {
		String displayMsg = "\n=========================================================" + "\n\n" + "  " + message
				+ "\n " + "\n=========================================================" + "\n\n";

		Logger.logInfo(displayMsg);

	}

	public final XComponentContext getComponentContext() {
		return componentContext;
	}

	public final XBridgeFactory getBridgeFactory() {
		return bridgeFactory;
	}

	/**
	 * Copies two DLLs from the JVM's working directory into the temp directory; a failed copy is
	 * only logged.
	 */
	private void copyDlls() {
		String dlls[] = { "SwfToolsShim.dll", "EasyHook32.dll" };

		String sourceDir = System.getProperty("user.dir");
		Logger.logInfo("initializing dlls in work directory...");
		for (int i = 0; i < dlls.length; i++) {
			String source = FileStringUtils.joinPath(sourceDir, dlls[i]);
			String target = FileStringUtils.joinPath(config.tempDirectory, dlls[i]);
			Logger.logDebug("copying: " + source + " to " + target);
			if (FileStringUtils.copyFile(source, target))
				Logger.logDebug("file copied");
			else
				Logger.logError("unable to copy file: " + source + " to " + target);
		}
		Logger.logDebug("work directory initialized...");
	}

	/**
	 * Reads the Configuration singleton rather than this.config. If the tool path has no
	 * "/inkscape", SVG is disabled, default arguments are chosen and no processes start. Otherwise
	 * svgNumOfInstances instances are started.
	 */
	private static void initSvgConverters() {
		SvgConverter svgConverter = com.synovel.cache.SvgConverter.getInstance();

		Configuration config = Configuration.getInstance();

		svgConverter.configurePool(config.svgConverterTool, config.toXml());

		String svgConverterTool = config.svgConverterTool.toLowerCase();

		if (svgConverterTool.indexOf("/inkscape") == -1) {
			// setting default svg converter parameters
			config.svgEnabled = false;
			if ((config.svgConverterParams == null) || (config.svgConverterParams.size() == 0)) {
				config.svgConverterParams = new ArrayList<String>();
				// indexOf must be greater than 0, so the tool name must come after some leading
				// path, not at position 0.
				if (svgConverterTool.indexOf("/pdftocairo") > 0) {
					config.svgConverterParams.add("-svg");
				} else if (svgConverterTool.indexOf("/pdf2svg") > 0) {
					// pdf2svg gets no default parameters
				}
			}

			svgConverter.setExtraArgs(config.svgConverterParams);
			Logger.logInfo("svg converter process initialized...");
			return;
		}

		Logger.logInfo("filling-up the svg converter process pool...");
		int i = 1;
		// Because i is declared outside the loop, the first failed start ends the loop, and the
		// remaining instances are never started.
		try {
			for (; i <= config.svgNumOfInstances; i++) {
				Logger.logInfo("starting svg converter instance [" + i + " / " + config.svgNumOfInstances + "]");
				svgConverter.startInstance();
			}
		} catch (Exception e) {
			Logger.logErrorException("error by starting svg converter instances", e);
		}
		Logger.logInfo("svg converter process pool initialized...");
	}

	public final CleanupOptions getPool() {
		return pool;
	}

	/**
	 * Removes the workers directory (stopping all office processes first on Windows), then the
	 * temp and text cache directories, each only when its path is longer than 4 characters. It
	 * also removes "exec*" directories and "tmp*" entries found directly in the work directory.
	 */
	private void cleanupWorkFolders() {
		if (FileStringUtils.isDirectory2(config.odcWorkersDirectory)) {

			if (FileStringUtils.isWindows())
				CleanupOptions.stopAllOffice(config);

			String path = FileStringUtils.getAbsolutePath2(config.odcWorkersDirectory);
			boolean result = FileStringUtils.deleteRecursively(path);
			Logger.logInfo(
					"attempt to remove directory: " + path + " result: " + (result == true ? "success" : "failure"));
		}

		if (this.config.tempDirectory.length() > 4) {
			boolean result = FileStringUtils.deleteRecursively(this.config.tempDirectory);
			Logger.logInfo("attempt to remove directory: " + this.config.tempDirectory + " result: "
					+ (result == true ? "success" : "failure"));
		}
		if (this.config.textcacheDirectory.length() > 4) {
			boolean result = FileStringUtils.deleteRecursively(this.config.textcacheDirectory);
			Logger.logInfo("attempt to remove directory: " + this.config.textcacheDirectory + " result: "
					+ (result == true ? "success" : "failure"));
		}

		File f = new File(this.config.workDirectory);
		File[] c = f.listFiles();
		if (c != null) {
			for (int i = 0; c != null && i < c.length; i++) {
				f = c[i];
				String name = f.getName();
				if (name.startsWith("exec") && f.isDirectory()) {
					boolean result = FileStringUtils.deleteRecursively(f.getAbsolutePath());
					Logger.logInfo("attempt to remove directory: " + f.getAbsolutePath() + " result: "
							+ (result == true ? "success" : "failure"));
				} else if (name.startsWith("tmp")) {
					boolean result = FileStringUtils.deleteFile(f.getAbsolutePath());

					// A tmp entry that cannot be deleted now is marked for deletion when the JVM
					// exits.
					if (result == false) {
						// If we can't get rid of the temp file now, schedule it for later
						f.deleteOnExit();
					}
				}
			}
		}
	}
}

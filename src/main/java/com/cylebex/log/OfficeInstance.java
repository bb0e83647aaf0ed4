/*
 * Runs one external office converter process per worker and connects to it over UNO. start()
 * builds the soffice command line and calls launch(), which runs it through the launcher in the
 * working directory, reads the process id from the launcher output and records it; on Windows a
 * WMIC process query is the fallback. waitForConnection() then calls tryConnect() repeatedly until
 * a connection, bridge and remote component context exist. activate(), checkHealth() and restart()
 * track usage and responsiveness, and restart() calls stopInstance(), start() and
 * waitForConnection() in that order. Teardown goes through stopInstance() and terminate(), which
 * kill by process id, by Linux task id or by a Windows port lookup, then delete the per-instance
 * user installation directory.
 */
package com.cylebex.log;

import com.cylebex.AppException;
import com.cylebex.Version;
import com.cylebex.task.TaskTimer;
import com.cylebex.utils.FileStringUtils;
import com.ibm.icu.util.Calendar;
import com.sun.star.bridge.XBridge;
import com.sun.star.connection.NoConnectException;
import com.sun.star.connection.XConnection;
import com.sun.star.connection.XConnector;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class provides an ODC instance which is launched using its executable
 * and then connected via UNO API
 */
public final class OfficeInstance extends Thread {
	/**
	 * Configuration taken from the context provider in the constructor; the delays, ports, limits
	 * and flags used throughout come from here.
	 */
	Configuration settings;
	
	/**
	 * Creates a new instance of class <code>OfficeInstance</code>
	 * 
	 * @param workerIndex  index of the worker
	 * @param fileUrl      base URL of the user installation directory of this instance
	 */
	public OfficeInstance(int workerIndex, String fileUrl, OfficeContextProvider contextProvider) {
		this.workerIndex = workerIndex;
		this.fileUrl = fileUrl;
		this.contextProvider = contextProvider;
		this.settings = contextProvider.config;
		timestamped = settings.odcWorkerTimestamped;
		host = settings.odcWorkerHost;
		// With a base port of 2002, worker 0 listens on 2002 and worker 3 on 2005. A base port of
		// 0 keeps port 0, which makes getConnectString() use a named pipe instead of a socket.
		if (settings.odcWorkerPort == 0) {
			port = 0;
		} else {
			port = settings.odcWorkerPort + this.workerIndex;
		}
		// Each constructed instance is added to the static list that isKnownProcessId() scans;
		// nothing in this class removes it.
		instances.add(this);
	}

	/**
	 * Returns the path of the soffice launcher in the working directory
	 * 
	 * @return the launcher path
	 */
	public static String getBinaryPath() {
		String binaryPath;
		// Linux uses a shell launcher script, other systems soffice.bin; both are resolved against
		// the JVM working directory, not the office installation.
		if (FileStringUtils.isLinux()) {
			binaryPath = FileStringUtils.joinPath(System.getProperty("user.dir"), "soffice.sh");
		} else {
			binaryPath = FileStringUtils.joinPath(System.getProperty("user.dir"), "soffice.bin");
		}
		return binaryPath;
	}

	/**
	 * Launches the SOffice application which provides the ODC services using
	 * following command line (essential options only)
	 * 
	 * <pre>
	 * soffice -env:UserInstallation=file://c:/some/folder
	 *         -nodefault
	 *         -nofirststartwizard
	 *         -nolockcheck
	 *         -nologo
	 *         -norestore
	 *         -accept="socket,host=0,port=2002;urp;"
	 * </pre>
	 */
	private void launch(String[] command) throws IOException {
		// Only one thread at a time gets past this check. A concurrent caller returns at once
		// without an exception, and start() counts that return as a successful launch.
		if (!this.launching.compareAndSet(false, true)) {
			return;
		}
		try {
			// Clears the previous connection state so that the next waitForConnection() builds a
			// fresh bridge to the new process.
			this.connection = null;
			this.bridge = null;
			this.componentContext = null;
			this.runtime = Runtime.getRuntime();
	
			String binaryPath = OfficeInstance.getBinaryPath();
			
			Logger.logOdcInfo(getLogPrefix() + " is launching Office Document Converter (port: "+port+")");

			if (binaryPath.length() > 0) {
				// Puts the launcher path in front of the soffice command, e.g. {launcher,
				// .../soffice, -env:UserInstallation=..., ...}, so the launcher receives the whole
				// command as its arguments.
				String[] cmdArray = (String[])FileStringUtils.concatArrays(new String[][]{new String[]{binaryPath}, command});
				
				if (FileStringUtils.isWindows()) {
					// Starting at index 1 leaves the launcher path unquoted while every soffice
					// argument is wrapped in double quotes for the Windows command line.
					for (int i = 1; i < cmdArray.length; i++) {
						cmdArray[i] = "\"" + cmdArray[i] + "\"";
					}
				}
				
				// Post-increment: the first launch sees 0 and skips the cleanup. Every later
				// launch first kills Windows soffice processes still bound to this port, so the
				// new process can bind it.
				if (this.launchAttempts++ > 0) {
					this.cleanupStaleProcesses();
				}
				
				String cmdOutput = FileStringUtils.runCommandTask(cmdArray,  10, true, false);
				
				// on Linux, log the content of the instance log file
				if (FileStringUtils.isLinux()) {
					String instanceLogPath = this.userInstallDir.substring("file://".length()) + "_instance.log";
					Logger.logInfo(getLogPrefix() + " Instance log file path: " + instanceLogPath);						
					
					ArrayList<String> lines = FileStringUtils.readLinesWithEncoding(instanceLogPath, true, "ISO-8859-1");
					String data = "";
					for (String s: lines) {
						data += s + "\n";
					}
					Logger.logInfo(getLogPrefix() + " Instance log file content: " + data);						
				}
				
				
				// The marker is matched case-insensitively because both sides are lower-cased; -1
				// means the launcher reported no id.
				int pidMarkerPos = cmdOutput.toLowerCase().indexOf("Success, process id:".toLowerCase());
				if (pidMarkerPos == -1) {
					Logger.logError(getLogPrefix() + " " + cmdOutput);
					Logger.logError(getLogPrefix() + " [0] Process id not found");				
				}
				
				// On Windows, a missing marker triggers a WMIC lookup of soffice.exe by this port,
				// with up to four passes.
				if (pidMarkerPos == -1 && FileStringUtils.isWindows()) {
					long processId = this.findProcessId(Configuration.getInstance().wmicTool, "soffice.exe", this.port ,true);
					// A marker file named soffice_pid_<id> is created in the work directory. If
					// that fails, the RuntimeException thrown here skips the retry loop in start()
					// and lands in its generic handler.
					String pidFilePath = FileStringUtils.joinPath(this.settings.workDirectory, "soffice_pid_" + processId);
					try {
						File pidFile = new File(pidFilePath);
						pidFile.createNewFile();
						Logger.logDebug("Stored SOffice processId as file: "
							+ pidFile.getAbsolutePath());
					} catch (IOException e) {
						throw new RuntimeException("Error while creating a PID file for soffice instance with pid="
							+ (processId), e);
					}
					
					if (processId > 0) {
						// Rebuilds the launcher's output format so that the single parsing path
						// below handles both sources.
						cmdOutput = "Success, process id: " + processId + "    ";
					} else {
						Logger.logError(getLogPrefix() + " [0] Process id not found (using wmic tool)");
					}
				}
				
				// parse the process id from the output and store it
				pidMarkerPos = cmdOutput.toLowerCase().indexOf("Success, process id:".toLowerCase());
				// Still no marker after the fallback: the IOException makes start() try another
				// launch.
				if (pidMarkerPos == -1) {
					Logger.logError(getLogPrefix() + " " + cmdOutput);
					Logger.logError(getLogPrefix() + " [1] Process id not found");
					throw new IOException(getLogPrefix() + " Process id not found.");
				}
				
				// Takes the text after the marker, trims it and cuts it at the first space; e.g.
				// "Success, process id: 4711 started" yields "4711".
				String pidStr = cmdOutput.substring(pidMarkerPos + "Success, process id:".length());				
				String pidStrTrim = pidStr.trim();
				int pidTrimSpacePos = pidStrTrim.indexOf(" ");
				if (pidTrimSpacePos >= 0) {
					pidStrTrim = pidStrTrim.substring(0, pidTrimSpacePos);
				}
				long pId = FileStringUtils.parseLong(pidStrTrim.trim());
				// Negative parse results are stored as 0, which means "no process id" everywhere
				// in this class.
				this.processId = (pId > 0) ? pId : 0;

				// A zero id aborts only on Windows; on Linux the launch continues and the instance
				// is tracked by its task id.
				if (this.processId == 0 && FileStringUtils.isWindows()) {
					Logger.logError(getLogPrefix() + " " + cmdOutput);
					Logger.logError(getLogPrefix() + " [2] Process id not found.");
					throw new IOException(getLogPrefix() + " Process id not found.");
				}
				
				// log message, new process instance ready
				Logger.logInfo(getLogPrefix() + " " + cmdOutput);
				Logger.logInfo(getLogPrefix() + " process id : " + this.processId);
				if (FileStringUtils.isLinux()) Logger.logInfo(getLogPrefix() + "    task id : " + FileStringUtils.nullToEmpty(this.taskId));
				Logger.logInfo(getLogPrefix() + "  directory : " + this.userInstallDir);
				Logger.logInfo(getLogPrefix() + "    accepts : " + getConnectString());
			}
			else { // binary not specified
				// run command directly without binary
				this.process = this.runtime.exec(command);
				if (this.process != null) {
					Logger.logInfo(getLogPrefix() + "   task id : " + FileStringUtils.nullToEmpty(this.taskId));
					Logger.logInfo(getLogPrefix() + " directory : " + this.userInstallDir);
					Logger.logInfo(getLogPrefix() + "   accepts : " + getConnectString());
				}
			}
		} finally {
			// The flag is cleared in finally so that a launch that threw can be retried by
			// start()'s loop.
			this.launching.set(false);
		}
	}

	/**
	 * Writes a one-line batch file that makes the WMIC tool list processes captioned binName with
	 * their command lines into a temporary result file, runs it, and scans the result for a line
	 * that starts with the binary name and contains "port=<port>". It makes up to four passes when
	 * tryFindingProcessId is true, otherwise one. It returns 0 when nothing matches.
	 */
	private long findProcessId(String wmicTool, String binName, int port, boolean tryFindingProcessId) {
		long result = 0;
		int retryCount = (tryFindingProcessId ? 4 : 1);
		
		for (int retry = 1; result == 0 && retry <= retryCount; ++retry) {
			String locBinName = binName.toLowerCase();
			String portFilter = ("port=" + port).toLowerCase();
			
			// Find a process whose caption is the binary name and whose command line contains the port
			String resultFile = FileStringUtils.createTempPath("pslist", ".txt");
			// WMIC's /OUTPUT option receives the path with backslashes; the same converted path is
			// read back and deleted below.
			String resultFileWmicTool = resultFile.replace('/', '\\');
			String cmdFile = FileStringUtils.createTempPath("pslist", ".cmd");
	
			FileStringUtils.writeFile(cmdFile,
				(wmicTool + " /OUTPUT:\"" + resultFileWmicTool + "\" PROCESS WHERE (caption=\"" + locBinName + "\") GET Caption,Commandline,Processid"
					).getBytes());
	
			String[] cmdArray = new String[] {cmdFile};
			
			String cmdOutput = FileStringUtils.runCommandTask(cmdArray, 3, false, true);
			
			// parse the result file for the process id and clean up
			ArrayList<String> lines = FileStringUtils.readLines(resultFileWmicTool, false);
	
			boolean found = false;
			for (int i = 0; i < lines.size(); i++) {
				String line = lines.get(i).toLowerCase();
				// The line must begin with the binary name, because the caption is the first
				// column of the WMIC output.
				if (line.indexOf(locBinName) != 0) {
					continue;
				}
				if (line.indexOf(portFilter) <= 0) {
					continue;
				}
				// Splits on single spaces and, from the word with the caption, scans backwards
				// from the last word, where the Processid column is. The first positive number
				// wins; e.g. a matching line ending in "... port=2002;urp; 4711" yields 4711.
				String[] words = line.split(" ");
				for (int j = 0; j < words.length; j++) {
					if (words[j].indexOf(locBinName) == 0) {
						// k stops above 0 so that word 0, the caption, is not parsed as an id.
						for (int k = words.length - 1; k > 0; k--) {
							long parsePid = FileStringUtils.parseLong(words[k]);
							if (parsePid > 0) {
								result = parsePid;
								found = true;
								break;
							}
						}
					}
					if (found) break;
				}
				if (found) break;
			}
				
			if (result == 0 && tryFindingProcessId) {
				Logger.logError(getLogPrefix() + " [2] Process id not found, retry: " + retry);
				Logger.logError(getLogPrefix() + " " + cmdOutput);
			}
			
			// The temporary files are deleted after each pass, whether or not a process was found.
			FileStringUtils.deleteFile(resultFileWmicTool);
			FileStringUtils.deleteFile(cmdFile);
			
			// With retries enabled, a failed pass waits a randomized interval based on 500 before
			// the next lookup.
			if (result == 0 && retryCount > 1) {
				FileStringUtils.sleepRandomized(500, 500);
			}
		}
		
		return result;
	}
	
	
	/**
	 * The sandbox flag chooses between a task-id and a process-id label for log lines.
	 */
	private String describeId() {
		return Version.isNotSandboxed ? "tid: " + FileStringUtils.nullToEmpty(this.taskId) : "pid: " + this.processId;
	}
	
	/**
	 * Starts the ODC service as an external process
	 */
	@Override
	public final void start() {
		// A recorded process id or task id blocks a second start; restart() clears both before it
		// calls start() again.
		if ((this.processId > 0) || (FileStringUtils.nullToEmpty(this.taskId).length() > 0)) {
			Logger.logOdcInfo(
				getLogPrefix() + " ERROR: Office Document Converter instance has been launched already (" + describeId() + ")");
			return;
		}

		if (this.isShutdown()) {
			Logger.logOdcInfo(getLogPrefix() + " is shutdowned (new instance start aborted)...");
			return;
		}

		Logger.logOdcInfo(getLogPrefix() + " is starting new Office Document Converter instance");

		// The -invisible option is added unless the instance is configured as visible.
		String invisible = settings.odcWorkerVisible ? "" : "-invisible";

		// on Linux, the connect string serves as the task id
		this.taskId = FileStringUtils.isLinux() ? this.getConnectString() : "";

		// LibreOffice installations get the options with a double dash
		String firstWordDash = "";
		// indexOf > 0 needs "libreoffice" after the first character of the installation path, e.g.
		// "/opt/libreoffice"; the options then get a second dash, so "-nologo" becomes "--nologo".
		if (settings.odcInstallation.indexOf("libreoffice") > 0) {
			firstWordDash = "-";
		}
		
		// With timestamping, each start gets a new user installation directory fileUrl + "_" +
		// milliseconds; without it the suffix is "_0". isKnownProcessId() compares against this
		// value.
		this.timestamp = this.timestamped ? Calendar.getInstance().getTimeInMillis() : 0;
		this.userInstallDir = this.fileUrl + '_' + this.timestamp;
		// The -accept value ends up like "socket,host=localhost,port=2002,tcpNoDelay=1;urp;", the
		// same connect string that tryConnect() uses.
		String[] command = new String[] { FileStringUtils.normalizePath(FileStringUtils.appendPathSegment(settings.odcInstallation, "soffice")),
				"-env:UserInstallation=" + this.userInstallDir, firstWordDash + "-nofirststartwizard",
				firstWordDash + "-nolockcheck", firstWordDash + "-nologo", firstWordDash + "-nodefault",
				firstWordDash + "-norestore", firstWordDash + "-headless", firstWordDash + invisible,
				firstWordDash + "-accept=" + this.getConnectString() + ",tcpNoDelay=1;urp;"
		};

		try {
			int restartCount = 1;
			boolean launchSuccessful = false;
			// Makes up to spareLimit launch attempts. Each one waits a randomized startupDelay
			// first, and each failure waits about twice sleepingDelay, also randomized, before the
			// next.
			while (restartCount <= Configuration.spareLimit) {
				if (this.isShutdown()) {
					Logger.logOdcInfo(getLogPrefix() + " is shutdowned (new instance launch aborted)...");
					return;
				}
				
				// randomized delay before each launch attempt
				FileStringUtils.sleepRandomized(settings.startupDelay, 500);

				try {
					this.launch(command);
					launchSuccessful = true;
					break;
				} catch (IOException ex) {
					// The fatal command log is written only when the last allowed attempt has
					// failed.
					if (restartCount == Configuration.spareLimit) {
						Logger.logFatal(
							getLogPrefix() + " Cannot launch " + getLogPrefix() + " server instance; command = "
								+ FileStringUtils.joinObjects(command, " "));
					}
					String retryMessage = getLogPrefix() + " Retrying to start the " + getLogPrefix() + " server instance again... ("
							+ restartCount + " / " + Configuration.spareLimit + ") ";
					if (restartCount < Configuration.spareLimit) {
						Logger.logOdcInfo(retryMessage);
					} else {
						Logger.logFatal(retryMessage);
					}
				}

				++restartCount;

				FileStringUtils.sleepRandomized((2 * settings.sleepingDelay), 3000);
			}
			
			// Running out of attempts becomes an IOException so that the handler below deals with
			// it.
			if (!launchSuccessful) {
				throw new IOException("Unable to instantiate Office Document Converter Server.");
			}
		} catch (IOException ex) {
			// A failure of the first worker (index 0 or less) stops the whole server: the
			// AppException leaves start(). Other workers only log a hint and return without a
			// running process.
			if (this.workerIndex <= 0) {
				Logger.logFatal("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				Logger.logFatal("!                                                                           !");
				Logger.logFatal("!  Unable to launch at least one Office Document Converter server instance  !");
				Logger.logFatal("!  Proxy server can NOT run                                                 !");
				Logger.logFatal("!                                                                           !");
				Logger.logFatal("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				throw new AppException("Office Document Converter failed to start");
			}
			Logger.logFatal("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			Logger.logFatal("!                                                                                               !");
			Logger.logFatal("!  Increase your memory or decrease the value of 'odc_instances' in proxyserver_jar.properties  !");
			Logger.logFatal("!                                                                                               !");
			Logger.logFatal("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		} catch (Exception ex) {
			// Exceptions other than IOException, such as the RuntimeException from PID file
			// creation, are logged, and the JVM exits with status 1 when enabledByDefault is set.
			Logger.logFatal("Unhandled exeption has occured while launching Office Document Converter (command="
				+ FileStringUtils.joinObjects(command, " ") + ") ");
			Logger.logFatal(ex.toString());
			if (settings.enabledByDefault) {
				System.exit(1);
			}
		}
	}

	
	
	public final long getProcessId() {
		return this.processId;
	}

	/**
	 * Returns "" rather than null when no task id is recorded.
	 */
	public final String getTaskId() {
		return FileStringUtils.nullToEmpty(this.taskId);
	}

	/** Terminates an already started ODC */
	private void terminate() {
		
		// A Process object exists only when launch() ran the command without the launcher.
		if (this.process != null) {
			try {
				this.connection.close();
			}
			catch (Exception ex) {}
			try {
				this.process.destroy();
			}
			catch (Exception ex) {}
			Logger.logOdcInfo(this + " destroyed");
			this.process = null;
		}
		
		if (this.processId > 0) {
			Logger.logOdcInfo(this.getLogPrefix() + " is terminating Office Document Converter instance (" + describeId() + ")");
			// Asks the launcher with "-t" to terminate the recorded soffice process id.
			String cmdOutput = FileStringUtils.runCommandWithDefaultTimeout(new String[]{OfficeInstance.getBinaryPath(), "-t", this.processId + "", "soffice"});
			Logger.logInfo(cmdOutput);
		}
		
		// These two calls cover the other platforms: killAllTasks() does nothing with an empty
		// task id, and cleanupStaleProcesses() returns at once off Windows.
		this.killAllTasks();
		this.cleanupStaleProcesses();
	}

	/** On Windows, kills soffice processes still bound to the port of this instance */
	public final void cleanupStaleProcesses() {
		
		// Everything below uses WMIC and batch files, so it only runs on Windows.
		if (!FileStringUtils.isWindows()) {
			return;
		}
		
		Logger.logOdcInfo(getLogPrefix() + " is pre-checking Office Document Converter binary processs instance (port: "+this.port+")");
		
		// Overwrites processId with the soffice.bin found on this port, using single-pass lookups;
		// after a successful kill the field ends up 0.
		this.processId = this.findProcessId(Configuration.getInstance().wmicTool, "soffice.bin", this.port ,false);
		
		if (this.processId > 0) {
			this.killProcess(this.processId);
			
			this.processId = this.findProcessId(Configuration.getInstance().wmicTool, "soffice.bin", this.port, false);
			if (this.processId == 0) {
				Logger.logOdcInfo(getLogPrefix() + " Office Document Converter binary processs instance has been successfully terminated (port: "+this.port+")");
			}
			else {
				Logger.logOdcInfo(getLogPrefix() + " ERROR: Unable to terminate Office Document Converter binary processs instance (port: "+this.port+")");
			}
			
			Logger.logOdcInfo(getLogPrefix() + " is pre-checking Office Document Converter processs running in background (port: "+this.port+")");
			// The soffice.exe check runs only when a soffice.bin process had been found on this
			// port.
			long foundPid = this.findProcessId(Configuration.getInstance().wmicTool, "soffice.exe", this.port, false);
			if (foundPid > 0) {
				this.killProcess(foundPid);
				
				foundPid = this.findProcessId(Configuration.getInstance().wmicTool, "soffice.exe", this.port, false);
				if (foundPid == 0)  {
					Logger.logOdcInfo(getLogPrefix() + " Office Document Converter processs instance has been successfully terminated (port: "+this.port+")");
				}
				else {
					Logger.logOdcInfo(getLogPrefix() + " ERROR: Unable to terminate Office Document Converter processs instance (port: "+this.port+")");
				}
			}
			else {
				Logger.logOdcInfo(getLogPrefix() + " Office Document Converter processs pre-check successful (port: "+this.port+")");
			}
		}
		else {
			Logger.logOdcInfo(getLogPrefix() + " Office Document Converter binary processs pre-check successful (port: "+this.port+")");	
		}
		
		// The user installation directory is removed at the end of every Windows call, including
		// when nothing was found.
		this.removeUserInstallation();
	}
	
	private void killProcess(long processId) {
		
		// An id of 0 means "not found" from findProcessId(), so there is nothing to delete.
		if (processId == 0) {
			return;
		}
		
		String cmdFile = FileStringUtils.createTempPath("pslist", ".cmd");
		
		// Writes a batch file that tells the WMIC tool to delete the process with this id; the
		// file is removed after it runs.
		FileStringUtils.writeFile(cmdFile,
				(Configuration.getInstance().wmicTool + " PROCESS WHERE (processid="+processId+") DELETE").getBytes());		
		
		String[] cmdArray = new String[] {cmdFile};
		
		Logger.logInfo(getLogPrefix() + " Deleting running process (process id:" + processId + ")");
		
		String cmdOutput = FileStringUtils.runCommandTask(cmdArray, 3, false, true);
		Logger.logInfo(getLogPrefix() + " Process deleted (process id:" + processId + "), output: " + cmdOutput);
		
		FileStringUtils.deleteFile(cmdFile);
		
	}
	
	
	/**
	 * Checks that the WMIC tool runs by redirecting its environment listing into a temporary log
	 * file; a non-empty log counts as success. It returns early only on Linux.
	 */
	public static void testWmicTool() {
		if (FileStringUtils.isLinux()) {
			return;
		}
		
		Logger.logInfo("Testing WMIC tool...");
		
		String cmdFile = FileStringUtils.createTempPath("wmictool", ".cmd");
		String logFile = FileStringUtils.createTempPath("wmictool", ".log");
		
		FileStringUtils.writeFile(cmdFile, (Configuration.getInstance().wmicTool + " environment > \"" + logFile + "\"").getBytes());
		
		String[] cmdArray = new String[] {cmdFile};
		
		String cmdOutput = FileStringUtils.runCommandTask(cmdArray, 10, false, true);
		Logger.logInfo("WMIC tool execution: " + cmdOutput);
		
		if (FileStringUtils.isNonEmptyFileOrUrl(logFile)) {
			Logger.logInfo("WMIC tool test successful");
		}
		else {
			Logger.logError("WMIC tool test failed");
		}
		
		FileStringUtils.deleteFile(cmdFile);
		FileStringUtils.deleteFile(logFile);
	}
	
	/**
	 * Asks the launcher with "-k" to kill everything under this task id. It then makes up to 5
	 * rounds of listing with "-l", parsing each "pid [...]" entry, sending kill -9 to each id and
	 * waiting shutdownDelay. Any exception is caught and logged, so callers continue with their
	 * cleanup.
	 */
	private void killAllTasks() {
		try {
			if (FileStringUtils.nullToEmpty(this.taskId).length() > 0) {
				Logger.logInfo(getLogPrefix() + " is terminating Office Document Converter instance (" + describeId() +")");
				String cmdOutput = FileStringUtils.runCommandWithDefaultTimeout(new String[]{OfficeInstance.getBinaryPath(), "-k", FileStringUtils.nullToEmpty(this.taskId) + ""});
				Logger.logInfo(getLogPrefix() + " " + cmdOutput);
				
				int i = 0;
				while (i < 5) {
			
					cmdOutput = FileStringUtils.runCommandWithDefaultTimeout(new String[]{OfficeInstance.getBinaryPath(), "-l", FileStringUtils.nullToEmpty(this.taskId) + ""});
					Logger.logInfo(getLogPrefix() + " " + cmdOutput);
	
					int pPos = cmdOutput.indexOf("pid [");
					// A listing without "pid [" means that no task of this id is left.
					if (pPos == -1) {
						Logger.logInfo(getLogPrefix() + " All process tasks have been terminated succesfully, task id: " + FileStringUtils.nullToEmpty(this.taskId));
						break;
					}
					Logger.logInfo(getLogPrefix() + " Process termination loop: " + (i+1) + ", task id: " + FileStringUtils.nullToEmpty(this.taskId));
	
					ArrayList<Long> pidList = new ArrayList<Long>();
					int processCrPos = -1;
					Long parsePid = -1L;
					while (pPos != -1 && (processCrPos = cmdOutput.indexOf("]", pPos)) != -1) {
	
						// Takes the text from after "pid [" up to the character before the closing
						// bracket; e.g. "pid [ 4711 ]" gives " 4711", which trims to 4711.
						String tempPId = cmdOutput.substring(pPos + 5, processCrPos - 1);
	
						parsePid = Long.valueOf(FileStringUtils.parseLong(tempPId.trim()));
						if (parsePid.longValue() == 0) { // should not be 0
							Logger.logError(getLogPrefix() + " Error: parsed process id value is zero (0), begin: " + pPos + ", end: " + processCrPos + ", task id: " + FileStringUtils.nullToEmpty(this.taskId));
						}
						else {
							pidList.add(parsePid);
						}
	
						// The search continues after the closing bracket, so every entry in the
						// listing is visited once.
						pPos = cmdOutput.indexOf("pid [", processCrPos);
					}
	
					// When no id can be parsed, one more "-k" is sent and the loop ends instead of
					// repeating blindly.
					if (pidList.size() == 0) {
						Logger.logError(getLogPrefix() + " Unable to parse process id list, task id: " + FileStringUtils.nullToEmpty(this.taskId));
						Logger.logError(getLogPrefix() + " Trying to terminate the process tasks once again, task id: " + FileStringUtils.nullToEmpty(this.taskId));
						cmdOutput = FileStringUtils.runCommand(new String[]{OfficeInstance.getBinaryPath(), "-k", FileStringUtils.nullToEmpty(this.taskId) + ""});
						Logger.logInfo(getLogPrefix() + " " + cmdOutput);
						
						break;
					}
	
					for (int k = 0; k < pidList.size(); k++) {
						Long curr = pidList.get(k);
							
						Logger.logInfo(getLogPrefix() + " Terminating process (" + describeId() + ")");
						cmdOutput = FileStringUtils.runCommand(new String[] { "kill", "-9", curr.longValue() + "" });
						Logger.logInfo(cmdOutput);
						FileStringUtils.sleepRandomized(250, 100);
					}
	
					FileStringUtils.sleepRandomized(settings.shutdownDelay, 500);
							
					++i;
				}
			
				
				// check again if there are some remaining tasks
				
				cmdOutput = FileStringUtils.runCommand(new String[]{OfficeInstance.getBinaryPath(), "-l", FileStringUtils.nullToEmpty(this.taskId) + ""});
	
				// A final listing after the loop; any entry left triggers one last "-k".
				int pPos = cmdOutput.indexOf("pid [");
				if (pPos != -1) {
					Logger.logInfo(getLogPrefix() + " " + cmdOutput);
					Logger.logError(getLogPrefix() + " Error: unable to terminate some tasks of the process with task id: " + FileStringUtils.nullToEmpty(this.taskId));
					Logger.logError(getLogPrefix() + " Trying to terminate the process tasks once again, task id: " + FileStringUtils.nullToEmpty(this.taskId));
					cmdOutput = FileStringUtils.runCommand(new String[]{OfficeInstance.getBinaryPath(), "-k", FileStringUtils.nullToEmpty(this.taskId) + ""});
					Logger.logInfo(cmdOutput);
				}
				
				// Clearing the task id lets start() launch again and stops later terminate() calls
				// from repeating this work.
				this.taskId = "";
				
				removeUserInstallation();
			}	
		}
		catch (Exception ex) {
			Logger.logError("An unexpected error has occured in 'killAllTasks' method: " + ex.toString());
		}
	}
	
	/**
	 * Returns true if ODC should be shut down
	 */
	public synchronized final boolean isShutdown() {
		return this.shutdown;
	}

	/** Mark ODC server instance for shutdown */
	public final void markShutdown(boolean affect) {
		Logger.logOdcInfo(getLogPrefix() + " is shutdowned (signal received)...");
		// The flag is only ever set in this class, never cleared; the argument is not used.
		this.shutdown = true;
	}

	/** Stops a already started master process - frees resources */
	public final void stopInstance() {
		// A connected instance is first asked to shut itself down through OfficeTerminator on its
		// remote context, with up to shutdownDelay allowed for it to finish.
		if (this.componentContext != null) {
			// terminate the instance via its remote component context
			Thread terminateThread = new OfficeTerminator(this.componentContext);
			Logger.logOdcInfo(getLogPrefix() + " terminating " + this);
			terminateThread.start();
			
			// join the terminator thread if possible
			try {
				terminateThread.join(settings.shutdownDelay);
			} catch (InterruptedException ex) {
			}

			// Without a known process or task id, the instance is killed only if the terminator
			// thread is still running; with one, terminate() runs in every case.
			if (this.processId <= 0 && FileStringUtils.nullToEmpty(this.taskId).length() <= 0) {
				// no process or task id known, terminate only if the terminator thread hangs
				if (terminateThread.isAlive()) {
					
					Logger.logError(("<ODCProcess " + this.fileUrl + "; process=" + this.process + "; connectStr=" + this.getConnectString() + "; usage=" + this.usageCount + " " + describeId() +" >") + " did not react on terminate, killing this instance");
					this.terminate();
				}
				else {
					Logger.logOdcInfo(this + " terminated");
				}
			}
			else {
				// ODC process has been launched, terminate it using the exe launch parameters
				this.terminate();
			}
			this.componentContext = null;
		}
		else {
			this.terminate();
		}
		
		this.removeUserInstallation();
		this.runtime.gc();
	}

	/**
	 * Restart ODC process instance (only if it is not at that time doing any work)
	 * and make available components
	 */
	public final boolean restart() {
		// do not restart twice
		if (!this.restarting.compareAndSet(false, true)) {
			Logger.logOdcInfo(this + " is already restarting");
			return true;
		}

		// stop this process instance
		this.stopInstance();

		// give the instance time to stop
		try {
			Thread.sleep(settings.shutdownDelay);
		} catch (InterruptedException ex) {
		}
		// collect the garbage left after the process stops
		this.runtime.gc();

		// restart this process instance
		this.processId = 0;
		this.taskId = "";
		this.start();
		// Fails when no connection is made within odcStartupDelay; usageCount is reset only after
		// a successful reconnect.
		if (!this.waitForConnection(settings.odcStartupDelay)) {
			Logger.logError("could not restart Office Document Converter process instance " + this + ", terminating");
			this.stopInstance();
			this.restarting.set(false);
			return false;
		}
		this.usageCount = 0;

		this.restarting.set(false);
		return true;
	}

	/**
	 * Gets a Connector from the local component context, connects with the same string passed to
	 * -accept, creates a urp bridge and asks it for "StarOffice.ComponentContext". The fields are
	 * set only after all three steps succeed. NoConnectException means the process is not up yet;
	 * other exceptions are logged as errors; both return false.
	 */
	private boolean tryConnect(int tryIndex, int numberOfTries) {

		XBridge bridge = null;
		XComponentContext xcomponentcontext = null;
		XConnection connection = null;
		boolean ret = false;

		try {
			// query local component context first
			XComponentContext ctx = this.contextProvider.getComponentContext();

			Object mgr = ctx.getServiceManager().createInstanceWithContext("com.sun.star.connection.Connector", ctx);
		
			XConnector connector = UnoRuntime.queryInterface(XConnector.class,
					mgr);
			connection = connector.connect(this.getConnectString());

			if (connection == null) {
				throw new NoConnectException("cannot connect to ODC (connector.connect has returned null)");
			}

			// each process instance needs its own bridge
			bridge = this.contextProvider.getBridgeFactory().createBridge("", "urp", connection, null);
			
			if (bridge == null) {
				throw new NoConnectException("cannot create ODC bridge using bridge factory");
			}

			// get the remote instance of the ODC
			Object oBridge = bridge.getInstance("StarOffice.ComponentContext");
			xcomponentcontext = UnoRuntime.queryInterface(XComponentContext.class, oBridge);

			if (xcomponentcontext == null) {
				throw new NoConnectException("cannot get ODC instance of XComponentContext");
			}
			
			this.connection = connection;
			this.bridge = bridge;
			this.componentContext = xcomponentcontext;
			ret = true;
		} catch (NoConnectException noex) {
			Logger.logOdcInfo(this + " [" + tryIndex + " / " + numberOfTries + "] not yet responsive : " + noex);
			Logger.logOdcInfo(this + " [" + tryIndex + " / " + numberOfTries + "] instance not responsive, retrying to connect... (connection: " + connection + " bridge: " + bridge + " context: " + xcomponentcontext + ")");

			ret = false;
		} catch (Exception ex) {
			Logger.logError(getLogPrefix() + " could not connect to Office Document Converter instance");
			
			ret = false;
		}

		return ret;
	}

	/**
	 * Waits until process can be connected
	 */
	public final boolean waitForConnection(int maxWait) {

		boolean error = false;

		int i = 1;
		// E.g. maxWait 30000 and sleepingDelay 1000 give 30 tries. If maxWait is below
		// sleepingDelay this is 0, and the loop gives up after the first failed try.
		int numberOfTries = maxWait / settings.sleepingDelay;
		while (!this.tryConnect(i++, numberOfTries)) {
			// give up after the last try
			if (i > numberOfTries) {
				error = true;
				break;
			}
			// A shutdown during the wait ends it with true, so callers do not treat it as a failed
			// connection.
			if (this.isShutdown()) {
				return true;
			}
			try {
				// wait before the next try
				Thread.sleep(settings.sleepingDelay);
			} catch (java.lang.InterruptedException ie) {
			}
		}

		// After marking shutdown, the check below returns true rather than false for this
		// time-out.
		if (error && settings.restartJvmWhenIrresponsive)
		{
			Logger.logFatal("jvm restart now (worker instance irresponsive)");

			// mark this instance for shutdown
			markShutdown(true);
		}

		if (this.isShutdown()) {
			return true;
		} else if (error) {
			Logger.logError("time-out for process attempting to connect");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Counts a new use of the instance and starts monitoring it
	 */
	public final void activate() {
		// Each activation counts a use, records the start time, retires the previous timer and
		// starts a new TaskTimer with workerTimeout plus a MonitorThread for this instance.
		this.usageCount++;
		this.startTime = System.currentTimeMillis();
		resetMonitor();

		this.monitor = new TaskTimer(settings.workerTimeout, this.toString());
		this.monitor.startTimer();
		
		new MonitorThread(this, this).start();
	}

	/** Returns the status of the monitoring thread */
	public final String getMonitorStatus() {
		if (this.monitor != null) {
			return this.monitor.getLabel();
		}
		return "";
	}

	/** Resets the monitoring thread for the next round of this instance */
	public final void resetMonitor() {
		if (this.monitor != null) {
			// Also called by resetIdleTimer(), so the old timer is set to state 2 before it is
			// replaced or the idle time is cleared.
			this.monitor.setState(2);
		}
	}

	/**
	 * Returns the time in milliseconds elapsed since the instance has been
	 * activated recently
	 */
	public final long getIdleTime() {
		// A null start time counts as 0, so after resetIdleTimer() the idle time equals the
		// current epoch time in milliseconds, a very large value.
		return System.currentTimeMillis() - FileStringUtils.unboxLongOrZero(this.startTime);
	}

	/**
	 * Destroys the idle timer
	 */
	public final void resetIdleTimer() {
		this.startTime = null;
		resetMonitor();
	}

	/**
	 * This method tests if ODC is responsive
	 */
	public final boolean checkResponsive() {
		ResponseChecker checker = new ResponseChecker(this, settings);
		checker.start();
		return checker.isResponsive();
	}

	/**
	 * This method checks if the instance is fully up and running
	 */
	public final boolean checkHealth() {
		
		// Shutdown is only logged here; each restart condition below checks it separately.
		if (this.isShutdown()) {
			Logger.logOdcInfo(this.getLogPrefix() + " instance " + this + " daemon appears to be shutdowned");
		}

		// 1) responsiveness of a launched process (restart condition - immediate)
		if ((this.processId > 0 || FileStringUtils.nullToEmpty(this.taskId).length() > 0) && !this.checkResponsive() && !this.isShutdown()) {
			Logger.logOdcInfoTagged(this.getLogPrefix() + " instance " + this + " is not responsive anymore, restarting, recent source: " + this.recentSource, this.logTag);
			return this.restart();
		}
		
		// 2) maximum usage count reached
		if (this.usageCount > 0 && this.usageCount >= settings.getRandomUsageCount() && !this.isShutdown()) {
			Logger.logOdcInfoTagged(this.getLogPrefix() + " max usage count for the instance of " + this + " reached, restarting, recent source: " + this.recentSource, this.logTag);
			return this.restart();
		}

		// 3) desktop component from XComponentLoader cannot be created
		if (this.usageCount > 0 && this.usageCount < settings.getRandomUsageCount() && !this.isShutdown() && !(new ResponseChecker(this, settings)).hasValidDesktop()) {
			Logger.logOdcInfoTagged(this.getLogPrefix() + " instance " + this + " does not provide valid desktop component, restarting, recent source: " + this.recentSource, this.logTag);
			return this.restart();
		}
		
		return true;
	}

	/**
	 * This string is used for connection (-accept option of soffice.bin executable)
	 */
	private String getConnectString() {
		String connectStr = "";
		// Port 0 gives a pipe named after the 1-based worker number, e.g. worker 0 uses
		// "pipe,name=convert2swf-instance-1"; otherwise "socket,host=<host>,port=<port>".
		if (this.port == 0) {
			// shared memory (pipe)
			connectStr = "pipe,name=convert2swf-instance-" + (this.workerIndex + 1);
		} else {
			// sockets
			connectStr = "socket,host=" + this.host + ",port=" + this.port;
		}
		return connectStr;
	}

	@Override
	public final String toString() {
		// E.g. "Worker-2 (1 use, pid: 4711)"; "uses" is plural for every count other than 1.
		return getLogPrefix() + " (" + usageCount + " use" + (usageCount == 1 ? "" : "s") + ", " + describeId() + ")";
	}

	/**
	 * Returns true if a process, task or bridge of this instance exists
	 */
	public final boolean hasActiveProcess() {
		// True if any one of the four markers (Process object, process id, task id or bridge) is
		// set.
		return !(this.process == null && this.processId == 0 && FileStringUtils.nullToEmpty(this.taskId).length() == 0 && this.bridge == null);
	}

	/**
	 * Worker numbers in logs are 1-based, so index 0 shows as "Worker-1".
	 */
	private String getLogPrefix() {
		return "Worker-" + (this.workerIndex + 1);
	}

	public final synchronized XComponentContext getComponentContext() {
		return this.componentContext;
	}

	public final synchronized XBridge getBridge() {
		return this.bridge;
	}

	/**
	 * Set by launch(); stopInstance() and restart() call gc() on it.
	 */
	private Runtime runtime = null;

	/**
	 * Set only when launch() runs the command without the launcher.
	 */
	private Process process = null;

	private int port = 0;

	private String host = "";

	private Integer workerIndex;

	/** base URL of the user installation directory */
	private String fileUrl;

	/**
	 * fileUrl + "_" + timestamp, set by start(); null before the first start, which
	 * removeUserInstallation() checks.
	 */
	private String userInstallDir;

	/** numbers of OO uses */
	private Integer usageCount = 0;

	/** time of the recent activation of the instance */
	private Long startTime = null;

	/** connection between this VM and the UNO server */
	private XBridge bridge = null;

	/** remote component context according to instanciated bridge */
	private XComponentContext componentContext = null;

	/**
	 * Set by tryConnect() together with the bridge and context; closed in terminate().
	 */
	private XConnection connection = null;

	/** local component context provider (needed for connecting to ODC) */
	OfficeContextProvider contextProvider;

	/** error timer */
	TaskTimer monitor = null;

	/**
	 * 0 means no known process id; launch() and cleanupStaleProcesses() set it.
	 */
	private long processId = 0;

	/**
	 * On Linux the connect string, set by start(); empty elsewhere and after killAllTasks().
	 */
	private String taskId = "";

	/** set to true when the instance is being restarted */
	public AtomicBoolean restarting = new AtomicBoolean(false);

	/** when shutdown == true, this instance should not be recycled */
	private boolean shutdown = false;

	/** number of launch attempts */
	private int launchAttempts = 0;

	/**
	 * Guards launch() against concurrent runs; it is cleared in launch()'s finally block.
	 */
	private AtomicBoolean launching = new AtomicBoolean(false);

	/**
	 * Both appear in the restart messages of checkHealth(); nothing in this class assigns them
	 * after construction.
	 */
	public String recentSource = null;
	public String logTag = "[0]";

	/**
	 * Start time in milliseconds when timestamped, else 0; it is the suffix of userInstallDir.
	 */
	private long timestamp;
	private boolean timestamped;

	private static List instances = new ArrayList();

	/**
	 * Compares the argument with each instance's timestamp, not with an operating system process
	 * id; "0" matches any untimestamped instance. A null argument throws IllegalArgumentException.
	 */
	public static boolean isKnownProcessId(String processId) {
		if (processId == null) {
			throw new IllegalArgumentException("processId cannot be null");
		}
		for (Object instance : instances) {
			OfficeInstance officeInstance = (OfficeInstance)instance;
			if (processId.equals(String.valueOf(officeInstance.timestamp))) {
				return true;
			}
		}
		return false;
	}
	
	// Deletes the files in the gallery folder of the user installation
	public final void cleanupGallery() {
		// Deletes only the plain files directly inside user/gallery and leaves subdirectories in
		// place.
		String url = this.userInstallDir + "/user/gallery/";
		File f = new File(FileStringUtils.stripFileUrl(url));
		if (!f.exists() || !f.isDirectory()) {
			return;
		}
		
		File[] files = f.listFiles();
		for (File file : files) {
			if (!file.isFile()) {
				continue;
			}
			Logger.logDebug("PPT cleanup, deleting " + file.getAbsolutePath());
			file.delete();
		}
	}

	/**
	 * Turns fileUrl into an absolute path. Any value longer than 6 characters has its old
	 * installation removed and its directory created and then deleted recursively.
	 */
	public final void normalizeUrl() {
		fileUrl = FileStringUtils.getAbsolutePath2(fileUrl);

		if (fileUrl != null && fileUrl.length() > 6) {
			removeUserInstallation();
			FileStringUtils.makeDirectories(fileUrl);
			fileUrl = FileStringUtils.getAbsolutePath2(fileUrl);
			FileStringUtils.deleteRecursively(fileUrl);
		}

		if (fileUrl != null && fileUrl.length() > 0 && !fileUrl.startsWith("file:///")) {
			fileUrl = FileStringUtils.isWindows() ? "file:///" + fileUrl : "file://" + fileUrl;
			fileUrl = fileUrl.replace(" ", "%20");
		}
	}

	private void removeUserInstallation() {
		if (this.userInstallDir == null) {
			return;
		}
		// Converts the user installation URL into a file system path for the directory deletion
		// below.
		String filePath = FileStringUtils.stripFileUrlOption(this.userInstallDir, true);
		
		// delete also workerX_instance.log associated to this instance
		String instFileUrl = this.userInstallDir.substring("file://".length()) + "_instance.log";
		// The instance log is deleted even when the directory itself is missing.
		FileStringUtils.deleteFile(instFileUrl);
		
		// The early return for a missing directory applies only in debug mode; otherwise deletion
		// is attempted anyway.
		if (!FileStringUtils.isDirectory2(filePath) && settings.debug) {
			Logger.logInfo("directory cannot be removed because it does not exist: " + filePath);
			return;
		}
		
		boolean success = FileStringUtils.deleteRecursively(filePath);
		// The result is logged on success, or in debug mode on failure too.
		if (success || settings.debug) {
			Logger.logInfo("attempt to remove directory: " + filePath + " result: " + (success ? "success" : "failure"));
		}
	}

}

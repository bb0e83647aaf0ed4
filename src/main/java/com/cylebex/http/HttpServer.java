/*
 * Runs a listening socket on its own thread and hands each accepted connection to an HttpWorker,
 * run by a fixed-size thread pool whose queue holds as many tasks as there are workers.
 * getInstance must run first, because start and run read the configuration it stores. start then
 * launches run, which binds, sets state 2 and accepts until stop sets state 1 and closes the
 * socket. Connections refused by the worker limit or a full queue get a 503 busy reply. A timer
 * logs StatsTask figures every five minutes, and the static log helpers split multi-line messages
 * into one entry per line.
 */
package com.cylebex.http;

import com.cylebex.log.Configuration;
import com.cylebex.log.Logger;
import com.cylebex.utils.FileStringUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * Simple HTTP server that hands accepted connections to a queued executor.
 */
public class HttpServer extends StatefulThread implements Runnable {

	/**
	 * Static, so start's switch to the https prefix applies to every log line from this class and
	 * from its workers.
	 */
	private static String				logPrefix		= "[http-server]";
	private ExecutorService				executor		= null;
	private BlockingQueue				queue			= null;
	/**
	 * Shared with every HttpWorker, which counts itself in and out of it; the worker constructor
	 * compares it to httpWorkersMax to refuse new connections.
	 */
	private AtomicInteger				workerCounter	= new AtomicInteger();
	/**
	 * Volatile because stop, on another thread, reads it to close the socket that run blocks on in
	 * accept.
	 */
	private volatile ServerSocket		serverSocket	= null;

	protected Configuration				config			= null;

	/**
	 * Static so HttpWorker.sendBusyResponse can read it; getInstance overwrites both timeouts from
	 * each configuration it is given.
	 */
	protected static int				socketTimeout	= 5000;
	protected static int				workerTimeout	= 180000;

	String logTag = "[0]";
	   
	protected HttpServer() {
		logTag = "[0]";
	}

	/*
	 * Timer for periodically logging server statistics
	 */
	private Timer timer = new Timer();

	/*
	 * http singleton
	 */
	private static HttpServer instance = null;

	/*
	 * Returns the singleton HttpServer instance - or creates one if it does not exist - and sets the timeouts from
	 * the given configuration
	 */
	public static synchronized HttpServer getInstance(final Configuration config) {
		if (instance == null) {
			instance = new HttpServer();
			instance.config = config;
		}

		// Runs on every call, even when the instance already exists, so the timeouts follow the
		// latest configuration while config keeps the first one.
		socketTimeout = config.httpSocketTimeout;
		workerTimeout = config.httpResponseTimeout;
		return instance;
	}

	/**
	 * Logs each non-empty line of the message via Logger.logInfoTagged.
	 *
	 * @param message
	 *            the message
	 */
	protected static void logInfo(String message, String threadName) {
		// A message without a newline is logged untrimmed; otherwise each part is trimmed and
		// blank parts are dropped, so "a\n\n  b\r" logs "a" and "b" as two entries.
		if (message.indexOf("\n") == -1) {
			Logger.logInfoTagged(logPrefix + " " + message, threadName);
		} else {
			String[] parts = null;
			parts = message.split("\n");
			for (int i = 0; i < parts.length; i++) {
				String part = null;
				part = parts[i].endsWith("\n") ? parts[i].substring(0, parts[i].length() - 1) : parts[i];
				part = part.trim();
				if (part.length() > 0) {
					Logger.logInfoTagged(logPrefix + " " + part, threadName);
				}
			}
		}
	}

	/**
	 * Logs each non-empty line of the message via Logger.logErrorTagged.
	 *
	 * @param message
	 *            the message
	 */
	protected static void logDebug(final String message, String threadName) {
		if (message.indexOf("\n") == -1) {
			Logger.logErrorTagged(logPrefix + " " + message, threadName);
		} else {
			String[] parts = null;
			parts = message.split("\n");
			for (int i = 0; i < parts.length; i++) {
				String part = null;
				part = parts[i].endsWith("\n") ? parts[i].substring(0, parts[i].length() - 1) : parts[i];
				part = part.trim();
				if (part.length() > 0) {
					Logger.logErrorTagged(logPrefix + " " + part, threadName);
				}
			}
		}
	}

	/**
	 * Logs the message, then each non-empty line of the exception, via Logger.logErrorTagged.
	 *
	 * @param message
	 *            the message
	 */
	protected static void logError(final String message, final Exception e1, String threadName) {
		Logger.logErrorTagged(logPrefix + " " + message, threadName);

		// A null exception leaves only the message line in the log.
		if(e1 == null)
			return;
		
		String[] parts = null;
		// Only the exception's toString text is split and logged, not its stack trace.
		parts = e1.toString().split("\n");
		for (int i = 0; i < parts.length; i++) {
			String part = null;
			part = parts[i].endsWith("\n") ? parts[i].substring(0, parts[i].length() - 1) : parts[i];
			part = part.trim();
			if (part.length() > 0) {
				Logger.logErrorTagged(logPrefix + " " + part, threadName);
			}
		}
	}

	/**
	 * Logs each non-empty line of the message via Logger.logFatalTagged.
	 *
	 * @param message
	 *            the message
	 */
	private static void logWarning(String message, String threadName) {
		if (message.indexOf("\n") == -1) {
			Logger.logFatalTagged(logPrefix + " " + message, threadName);
		} else {
			String[] parts = null;
			parts = message.split("\n");
			for (int i = 0; i < parts.length; i++) {
				String part = null;
				part = parts[i].endsWith("\n") ? parts[i].substring(0, parts[i].length() - 1) : parts[i];
				part = part.trim();
				if (part.length() > 0) {
					Logger.logFatalTagged(logPrefix + " " + part, threadName);
				}
			}
		}
	}
	
	/**
	 * Server's HTTP server code.
	 */
	public void run() {
		try {
			logInfo("starting...", logTag);

			final long logPeriod = 5 * 60 * 1000;
			// A cancelled Timer cannot schedule new tasks, so each run replaces it; the first
			// statistics entry is logged at once and then every 300000 ms.
			timer.cancel();
			timer = new Timer();
			timer.schedule(new StatsTask(this), 0, logPeriod);

			// The queue capacity and both pool sizes equal httpWorkersMax, so with 10 the pool
			// runs 10 workers and queues 10 more before execute throws RejectedExecutionException.
			queue = new ArrayBlockingQueue<Runnable>(config.httpWorkersMax);

			executor = new ThreadPoolExecutor(config.httpWorkersMax, config.httpWorkersMax, socketTimeout,
					TimeUnit.SECONDS, queue);

			logInfo("created queue pool: " + config.httpWorkersMax, logTag);
			logInfo("binding to: " + config.httpServerSpec, logTag);

			serverSocket = null;
			HttpWorker worker = null;
			Socket socket = null;
			// httpHost selects the local interface to bind; the backlog of -1 below lets
			// ServerSocket use its default.
			InetAddress inetAddress = InetAddress.getByName(config.httpHost);
			if (config.httpSslEnabled) {

				// The keystore and its password become JVM-wide system properties, each set only
				// when non-empty, before the default SSL factory is fetched.
				if (config.httpSslKeystore.length() > 0) {
					System.setProperty("javax.net.ssl.keyStore", config.httpSslKeystore);
				}
				if (config.httpSslPassword.length() > 0) {
					System.setProperty("javax.net.ssl.keyStorePassword", config.httpSslPassword);
				}
				SSLServerSocketFactory sslserversocketfactory = null;
				sslserversocketfactory = (SSLServerSocketFactory) SSLServerSocketFactory.getDefault();
				serverSocket = (SSLServerSocket) sslserversocketfactory.createServerSocket(config.httpPort, -1, inetAddress);
			} else {
				serverSocket = new ServerSocket(config.httpPort, -1, inetAddress);
			}

			logInfo("binded to: " + config.httpServerSpec, logTag);
			
			// State 2 is set only after binding succeeds, so a bind failure reaches the catch
			// below with the state unchanged.
			this.setState(2);
			
			// accept blocks until a connection arrives or stop closes the listening socket.
			while ((1 != this.getState() && 0 != this.getState())) {
				try {
					socket = serverSocket.accept();

					worker = new HttpWorker(config, socket, workerCounter);

					executor.execute(worker);
					
				} catch (RejectedExecutionException quota) {
					// Reached when the HttpWorker constructor refuses the connection because the
					// active count reached httpWorkersMax, or when the executor's queue is full.
					logWarning("too many concurrent requests, please increase (double) the parameter http_workers_max in proxyserver_jar.properties file", logTag);
					// If the constructor threw, worker still holds the previous connection's
					// object or null, so that name or the accepting thread's name labels the busy
					// reply, which also closes the socket.
					logDebug(HttpWorker.sendBusyResponse((worker != null ? worker.threadName : Thread.currentThread().getName()), socket, FileStringUtils.formatBase32Bracketed(0)), logTag);
				}
			}
			
			// let's terminate, we oversaw stop state
			throw new InterruptedException("Http Server stop request");
			
		} catch (InterruptedException e) {
			logInfo("stopping server...", logTag);
		} catch (Exception e) {
			// Closing the socket in stop makes accept throw; with state 1 this is the normal stop
			// path, while in any other state it is logged as fatal.
			if (1 != this.getState()) {
				Logger.logFatalExceptionTagged("unknown exception", e, logTag);
			} else {
				logInfo("stopping server...", logTag);
			}
		}

		// shutdown refuses new tasks but lets queued and running workers finish; the socket is
		// closed here too when run ends without stop.
		if (executor != null) {
			executor.shutdown();
		}
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				logError("error closing server socket", e, logTag);
			}
		}
		timer.cancel();
		// State 0 is what stop polls for and what start requires before launching again.
		this.setState(0);
		logInfo("server stopped", logTag);
	}

	public final synchronized void start() {
		// Reads config, so getInstance must have stored one before start is called.
		if(config.httpSslEnabled == true)
			logPrefix = "[https-server]";
		
		try {
			if (0 != this.getState()) {
				return;
			}
			// This thread field is what stop interrupts.
			thread = new Thread(this);
			thread.start();
		} catch (Exception e) {
			logError("error starting server", e, logTag);
		}
	}

	public final void stop() {
		try {
			this.setState(1);
			// Sets state 1, interrupts the thread, closes the listening socket to wake accept, then
			// polls every 100 ms for up to two seconds until run sets state 0.
			thread.interrupt();
			ServerSocket listening = serverSocket;
			if (listening != null) {
				listening.close();
			}
			for (int i=0; i<20; i++) {
				Thread.sleep(100);
				if(this.getState() == 0) {
					return;
				}
			}
		} catch (InterruptedException e) {
			Logger.logWarnExceptionTagged("nothing to report", e, logTag);
		} catch (Exception e) {
			// Also catches the exception raised by a null thread when stop runs before start.
			Logger.logWarnExceptionTagged("nothing to report", e, logTag);
		}
	}

}

/*
 * Serves one accepted connection on a pool thread. run counts itself into the server's shared
 * counter and starts a ClientHandler on a separate thread. It polls the handler until it finishes
 * or the response timeout passes, sends a 503 busy reply on timeout, and closes the socket. The
 * constructor runs on the accepting thread and throws RejectedExecutionException once the counter
 * reaches httpWorkersMax; HttpServer answers that with sendBusyResponse.
 */
package com.cylebex.http;

import com.cylebex.log.Configuration;
import com.cylebex.utils.FileStringUtils;
import com.ibm.icu.util.Calendar;

import java.io.BufferedInputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class HttpWorker implements Runnable {

	private Socket			socket;
	private Configuration config = null;
	protected String threadName;
	private AtomicInteger activeWorkers;
	private String requestId;
	private AtomicLong idCounter;
	
	HttpWorker(Configuration config, Socket socket, AtomicInteger activeWorkers) {
		this.socket = socket;
		this.config = config;
		this.activeWorkers = activeWorkers;
		this.threadName = Thread.currentThread().getName() + "-w-" + activeWorkers.get();
		// Each worker seeds its own counter with the current time, so run's single addAndGet makes
		// the request id from that millisecond value plus one.
		this.idCounter = new AtomicLong(Calendar.getInstance().getTimeInMillis());
		if(activeWorkers.get() >= config.httpWorkersMax)
			throw new RejectedExecutionException("too much load");
	}
	
	private void logInfo(String msg) {
		HttpServer.logInfo("[" + threadName + "] " + msg, requestId);
	}
	
	private void logDebug(String msg) {
		HttpServer.logDebug("[" + threadName + "] " + msg, requestId);
	}
	
	public final synchronized void run() {
		ClientHandler handler = null;
		Thread thread = null;
		activeWorkers.incrementAndGet();
		this.threadName = Thread.currentThread().getName() + "-w-" + activeWorkers.get();
		this.requestId = FileStringUtils.formatBase32Bracketed(this.idCounter.addAndGet(1L));
		try {
			
			logInfo("worker executing the request");
			
			handler = new ClientHandler(threadName, config, socket, requestId);
			thread = new Thread(handler, handler.clientName);
			thread.start();
			int i = 0;
			// The timeout is in milliseconds and is polled every 100 ms; for example, 30000 ms gives
			// 300 polls.
			int maxPolls = config.httpResponseTimeout/100; // 10 times a second, each 100ms
			

			// A timeout under 100 ms gives zero polls, so the handler is only checked once, after
			// the loop.
			while(i++ < maxPolls && handler.isRunning() == true) {
				FileStringUtils.sleepMillis(100);
			}
			
 			if(handler.isRunning() == true) {
				logDebug("worker timeout has occured");
				// The handler thread is not stopped here; the busy reply goes to the same socket
				// and closes it.
				logDebug(sendBusyResponse(threadName, socket, requestId));
			} else {
				logInfo("worker finished the request execution");
			}
		} catch(Exception ignore) {
			;
		} finally {
			try {
				if(null != socket) {
					FileStringUtils.closeSocket(socket);
					socket = null;
				}
			} catch(Exception ignore) {
				;
			}
		}
		// Every exception above is caught, so this decrement pairs with the increment unless an
		// Error escapes.
		activeWorkers.decrementAndGet();
		
	}
	
	public static String sendBusyResponse(String threadName, Socket s, String requestId) {
		BufferedInputStream in = null;
		PrintStream out = null;
		int b, i = 0;
		StringBuffer msg = new StringBuffer(requestId + " [" + threadName + "] busy");
		try {
			// A closed or unconnected socket gets no reply, but the finally block still closes it
			// and the message is still returned for logging.
			if (s.isClosed() || !s.isConnected()) {
				return msg.toString();
			} else {
				s.setSoTimeout(HttpServer.socketTimeout);
				s.setTcpNoDelay(true);
				in = new BufferedInputStream(s.getInputStream());
				try {
					// read HTTP headers
					while (i++ < 1024 && (b = in.read()) != -1) {
						;
					}
				} catch (Exception ignore) {
					;
				}
				out = new PrintStream(s.getOutputStream());
				// Writes "HTTP/1.0 503 Unavailable Server Too Busy", then a blank line, then the
				// body "busy".
				out.print("HTTP/1.0 " + HttpStatus.HTTP_UNAVAILABLE + " Server Too Busy");
				out.write(HttpNewline.CRLF);
				out.write(HttpNewline.CRLF);
				out.print("busy");
				out.write(HttpNewline.CRLF);
				out.flush();
			}
		} catch (Exception e) {
			;
		} finally {
			FileStringUtils.closeSocket(s);
		}
		return msg.toString();
	}
}

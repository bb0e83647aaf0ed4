/*
 * Singleton that tracks the converter's state. start launches run on one thread and a
 * ConverterStartThread that serves the converter on another. run logs a banner, marks state 2 and
 * polls every 100 ms until the state becomes 1 or 0. stop sets state 0, which ends that loop, then
 * waits two seconds while run logs its stopped banner.
 */
package com.cylebex.http;

import com.cylebex.Commander;
import com.cylebex.log.Logger;
import com.cylebex.log.OfficeContextProvider;

public final class ConverterRunner extends StatefulThread implements Runnable {

	private static ConverterRunner instance = null;

	Commander commander = null;

	/*
	 * Single instance of ConverterRunner.
	 */
	private ConverterRunner() {
	}

	/**
	 * The commander is stored only on the first call; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static synchronized ConverterRunner getInstance(Commander commander) {
		if (instance == null) {
			instance = new ConverterRunner();
			instance.commander = commander;
		}

		return instance;
	}

	public final void run() {
		try {

			OfficeContextProvider.logBanner("Office Document Converter Proxy Server Initializing");

			this.setState(2);

			do {
				Thread.sleep(100);
			} while ((1 != this.getState() && 0 != this.getState()));

			// let's terminate, we oversaw stop state
			throw new InterruptedException("received Office Document Converter Proxy Server stop request");

		} catch (InterruptedException e) {
			Logger.logInfo("stopping Office Document Converter Proxy Server...");
		} catch (Exception e) {
			Logger.logErrorException("error stopping Office Document Converter Proxy Server", e);
		}

		// Both catch paths fall through here, leaving state 0 so a later start call is accepted.
		this.setState(0);

		OfficeContextProvider.logBanner("Office Document Converter Proxy Server Stopped");
	}

	public final synchronized void start() {
		try {
			if (0 != this.getState()) {
				return;
			}
			thread = new Thread(this);
			thread.start();

			new ConverterStartThread(this).start();
		} catch (Exception e) {
			Logger.logErrorException("error starting Office Document Converter", e);
		}
	}

	public final void stop() {
		try {
			this.setState(0);
			for (int i = 0; i < 20; i++) {
				Thread.sleep(100);
			}
			return;
		} catch (InterruptedException e) {
			Logger.logWarnException("nothing to report", e);
		} catch (Exception e) {
			Logger.logWarnException("nothing to report", e);
		}
		return;
	}
}

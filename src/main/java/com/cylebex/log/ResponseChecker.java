package com.cylebex.log;

import com.sun.star.frame.XComponentLoader;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

/**
 * Asks an office instance for its Desktop over the UNO bridge; started as a thread, so a hung
 * office cannot block the caller longer than the sleeping delay.
 */
final class ResponseChecker extends Thread {
	private OfficeInstance process;
	private Configuration settings;
	/**
	 * Volatile because the checker thread writes it and the caller of isResponsive reads it. It
	 * stays false until the check finishes.
	 */
	private volatile boolean responsive = false;

	ResponseChecker(OfficeInstance process, Configuration settings) {
		this.process = process;
		this.settings = settings;
		// Daemon, so a check stuck in a hung office does not keep the JVM from exiting.
		setDaemon(true);
	}

	public final void run() {
		responsive = hasValidDesktop();
	}

	/** Waits for the check started by start(), at most the sleeping delay */
	public final boolean isResponsive() {
		try {
			// The wait is in milliseconds, and a delay of 0 waits without limit. If start() was
			// never called, join returns at once and the result is false.
			join(settings.sleepingDelay);
		} catch (InterruptedException e) {
		}
		return responsive;
	}

	/** True if the connected office hands out a Desktop that can load documents */
	public final boolean hasValidDesktop() {
		try {
			XComponentContext ctx = process.getComponentContext();
			if (ctx == null) {
				return false;
			}
			Object desktop = ctx.getServiceManager().createInstanceWithContext("com.sun.star.frame.Desktop", ctx);
			return UnoRuntime.queryInterface(XComponentLoader.class, desktop) != null;
		} catch (Exception e) {
			// Any exception from the bridge counts as unresponsive.
			return false;
		}
	}
}

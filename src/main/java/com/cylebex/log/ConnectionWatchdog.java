/*
 * Polls the handler's watchdog state every 100 ms until it reads 2 or 4. Only when it reads 4 does
 * it call onDisconnect, then pauseWatchdog, then dispose on the handler.
 */
package com.cylebex.log;

import com.cylebex.utils.FileStringUtils;

final class ConnectionWatchdog extends Thread {
	private ProcessListener handler;

	ConnectionWatchdog(ProcessListener connectionHandler) {
		super();
		this.handler = connectionHandler;
	}

	public final void run() {
		do {
			FileStringUtils.sleepMillis(100);
		} while ((2 != this.handler.watchdog.getState()) && (4 != this.handler.watchdog.getState()));

		if (4 == this.handler.watchdog.getState()) {
			this.handler.onDisconnect();
			this.handler.pauseWatchdog();
			this.handler.dispose();
		}
	}
}

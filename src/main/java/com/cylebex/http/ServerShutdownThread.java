package com.cylebex.http;

import com.cylebex.utils.FileStringUtils;

/**
 * Stops the server runner and waits for it to shut down.
 */
public final class ServerShutdownThread extends Thread {

	private ServerRunner server = null;

	public ServerShutdownThread(ServerRunner server) {
		this.server = server;
		// Starting the runner here means that building this shutdown thread also starts the
		// server.
		server.start();
	}

	public final void run() {
		System.out.println("[ServerRunnerThread thread] Shutting down");

		// After the stop request, the state is polled once per second, up to ten times, so
		// shutdown waits at most about ten seconds.
		server.stop();

		// try 10 times
		for (int i = 0; i < 10; i++) {
			FileStringUtils.sleepMillis(1000);
			if (0 == server.getState()) {
				break;
			}
		}

		System.out.println("[ServerRunnerThread thread] Shutdown complete");
	}
}

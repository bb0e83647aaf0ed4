/*
 * Singleton supervisor thread. start sets state 2 and launches run, which starts the
 * ConverterRunner singleton with the same commander and polls every 250 ms until stop sets state
 * 1. run then stops the converter runner, which waits two seconds, and sets state 0, the value
 * ServerShutdownThread polls for.
 */
package com.cylebex.http;

import com.cylebex.Commander;
import com.cylebex.log.Logger;

/**
 * Singleton thread for running the server.
 */
public final class ServerRunner extends StatefulThread implements Runnable {

	/*
	 * Single instance of ServerRunner.
	 */
	private static ServerRunner instance = null;

	/*
	 * Single instance of ConverterRunner.
	 */
	private static ConverterRunner converterRunner = null;

	private Commander	commander;
	
	private ServerRunner() {
	}

	public static synchronized ServerRunner getInstance(Commander commander) {
		if (instance == null) {
			instance = new ServerRunner();
			instance.commander = commander;
		}

		return instance;
	}

	// Thread implementation
	private Thread runnerThread = null;

	public final void run() {
		try {
			System.out.println("Server Runner started.");
			this.setState(2);

			// Start converter runner
			converterRunner = ConverterRunner.getInstance(this.commander);
			converterRunner.start();

			// Only state 1 ends this loop; unlike in ConverterRunner, state 0 does not.
			do {
				Thread.sleep(250);
			} while (1 != this.getState());
			// let's terminate, we oversaw stop state
			throw new InterruptedException("Server Runner stop request.");

		} catch (InterruptedException e) {
			System.out.println("Server Runner stopping.");
			converterRunner.stop();
		} catch (Exception e) {
			Logger.logErrorException("error stopping Server Runner", e);
		}
		System.out.println("Server Runner stopped.");
		this.setState(0);
	}

	public final synchronized void start() {
		if (0 != this.getState()) {
			return;
		}
		// Set before the thread starts, so a second start call returns at the check above even
		// before run sets state 2.
		this.setState(2);
		try {
			this.runnerThread = new Thread(this);
			this.runnerThread.start();
		} catch (Exception e) {
			Logger.logErrorException("error starting Server Runner", e);
		}
	}

	public final void stop() {
		this.setState(1);
	}
}

/*
 * JVM shutdown hook that calls stop() on the server it was created with.
 */
package com.cylebex.log;

final class ShutdownHook extends Thread {
	private OfficeContextProvider server;

	ShutdownHook(OfficeContextProvider server) {
		super();
		this.server = server;
	}

	public final void run() {
		this.server.stop();
	}
}

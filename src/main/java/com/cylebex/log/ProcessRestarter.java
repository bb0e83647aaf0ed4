package com.cylebex.log;

/**
 * Checks an office instance on its own thread, restarting it when needed, and hands it back to
 * the pool when it is usable.
 */
final class ProcessRestarter extends Thread {
	private OfficeInstance process;
	private CleanupOptions pool;

	ProcessRestarter(OfficeInstance process, CleanupOptions pool) {
		this.process = process;
		this.pool = pool;
	}

	public final void run() {
		// A shut-down instance is left alone and not returned to the pool.
		if (process.isShutdown()) {
			return;
		}
		if (process.checkHealth()) {
			// If the pool refuses the instance, nothing is logged.
			if (pool.addProcess(process)) {
				Logger.logOdcInfoTagged(pool.getStatus() + " " + process + " is back in the connection pool", process.logTag);
			}
		} else {
			// An instance that fails the health check is neither added nor retried here.
			Logger.logError(process + " could not be restarted, not returned to the connection pool");
		}
	}
}

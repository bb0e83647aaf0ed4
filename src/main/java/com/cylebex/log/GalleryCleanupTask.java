/*
 * A Runnable that logs a message and then calls cleanupGallery on each OfficeInstance in the
 * pool's activeProcesses array. The running flag makes a call that finds it set return at once,
 * and the finally block clears it even if a cleanup throws.
 */
package com.cylebex.log;

final class GalleryCleanupTask implements Runnable {
	private CleanupOptions pool;
	private boolean running;

	GalleryCleanupTask(CleanupOptions _pool) {
		this.pool = _pool;
		this.running = false;
	}

	public final void run() {
		if (this.running)
			return;
		synchronized (this) {
			this.running = true;
			try {
				Logger.logInfo(
						new StringBuilder().append("Running post-PPT LO ").append("./user/gallery cleanup").toString());
				OfficeInstance[] officeInstances = this.pool.activeProcesses;
				for (OfficeInstance instance : officeInstances) {
					instance.cleanupGallery();
				}
			} finally {
				this.running = false;
			}
		}
	}

	public final boolean getRunning() {
		return this.running;
	}
}

/*
 * Releases a cached PDF document after a delay on a thread of its own. scheduleCleanup builds a
 * cleaner and starts a thread for it. run waits the given number of seconds in one-second sleeps,
 * then asks the shared PdfDocumentCache to release the source path.
 */
package com.synovel.cache;

import com.cylebex.log.Logger;

import java.util.Calendar;

public final class CacheCleaner implements Runnable {

	private String sourcePath = null;
	private int delaySeconds = 0;

	@Override
	public final void run() {
		Logger.logDebug("cleaning the cache for the sourceFilePath: "
				+ this.sourcePath);

		long startTime = Calendar.getInstance().getTime().getTime();
		// Deadline in epoch milliseconds: with delaySeconds 3 and a start of 10000, the loop keeps
		// sleeping until the clock reads at least 13000.
		long endTime = startTime + (delaySeconds * 1000);
		while (startTime < endTime) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			startTime = Calendar.getInstance().getTime().getTime();
		}

		PdfDocumentCache.getInstance().release(sourcePath);
	}

	private CacheCleaner(String sourceFilePath, int delaySeconds) {
		this.sourcePath = sourceFilePath;
		this.delaySeconds = delaySeconds;
	}

	public static void scheduleCleanup(String pdfFilePath, int delaySeconds) {
		CacheCleaner cleaner = new CacheCleaner(pdfFilePath, delaySeconds);
		try {
			Thread t = new Thread(cleaner);
			t.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}

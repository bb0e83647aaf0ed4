/*
 * Writes one page's JSON text to a data file on a background thread after a randomised delay. The
 * write is retried several times, and on success TextExtractor is told about the source and page.
 * start2 copies its arguments into a fresh writer and starts one thread; run does the waiting,
 * writing and logging.
 */
package com.synovel.cache;

import com.cylebex.log.Logger;
import com.cylebex.utils.FileStringUtils;

public final class LazyCacheWriter implements Runnable {

	private String dataFilePath;
	private String sourcePath;
	private String jsonText;
	private int pageNumber;
	private int delayMillis;
	private int lastPage;

	@Override
	public final void run() {
		FileStringUtils.sleepRandomized(delayMillis, 5000);
		try {
			// The last page gets ten write attempts and any other page five, with a randomised
			// pause after each failure.
			int maxTry = pageNumber == this.lastPage ? 10 : 5;
			boolean success = false;
			for (int i = 1; i <= maxTry; i++) {
				// save the json text for the page
				success = FileStringUtils.writeFile(
						dataFilePath, jsonText.getBytes("UTF-8"), true);
				if (success) {
					break;
				} else {
					FileStringUtils.sleepRandomized(100, 2000);
				}
			}

			if (success) {
				Logger.logInfo("CacheLazyWriter: json text data saved to "
						+ dataFilePath + " source: " + sourcePath + " page: "
						+ pageNumber);

				// Reached only after a successful write.
				TextExtractor.takeCachedJson(sourcePath, pageNumber);
			} else {
				Logger
						.logError("CacheLazyWriter: JSON data file cannot be created even after 5 retries, data file path: "
								+ dataFilePath);
			}
		} catch (Exception ex) {
			Logger.logError("CacheLazyWriter: Error saving JSON data file: "
					+ dataFilePath + " cause:" + ex.toString());
		}
	}

	public static void start2(String dataFilePath, String sourcePath,
			String jsonText, int pageNumber,int lastPage, int delaySeconds) {
		LazyCacheWriter writer = new LazyCacheWriter();
		writer.dataFilePath = dataFilePath;
		writer.sourcePath = sourcePath;
		writer.jsonText = jsonText;
		writer.pageNumber = pageNumber;
		writer.lastPage = lastPage;
		// Seconds become milliseconds here, so 2 gives a delayMillis of 2000.
		writer.delayMillis = delaySeconds * 1000;
		try {
			Thread t = new Thread(writer);
			t.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}

package com.synovel.cache;

import com.cylebex.log.Logger;
import com.cylebex.utils.FileStringUtils;
import com.brinemex.pdfone.PdfDocument;

/**
 * Open file cache The class is used to cache the pdf file opened
 * 
 * 
 */
public class PdfDocumentCache extends ResultCache {

	private static PdfDocumentCache instance = null;

	PdfDocumentCache() {
	}

	public synchronized static PdfDocumentCache getInstance() {
		if (instance == null) {
			synchronized (PdfDocumentCache.class) {
				if (instance == null) {
					instance = new PdfDocumentCache();
				}
			}
		}

		return instance;
	}

	/**
	 * Opens or returns (acquire true) or closes and removes (acquire false) the cached document;
	 * synchronized so both share one view of the map.
	 */
	private synchronized PdfDocument acquireDocument(String sourceFilePath,
			boolean acquire) {
		if (sourceFilePath == null) {
			return null;
		}

		PdfDocument pdfDocument = null;
		String fileKey = null;

		// identify the last '.' before the extension
		int lastDotIndex = sourceFilePath.lastIndexOf('.');
		// identify the last '_' before the extension
		int lastUnderscore = sourceFilePath.lastIndexOf('_');
		// the '_' before the last one
		int anotherUnderscore = sourceFilePath.lastIndexOf('_', lastUnderscore - 1);
		int lastSlashIndex = sourceFilePath.lastIndexOf('/');
		// A name like "/d/report_x_3.pdf" keys on "/d/report"; all three separators must come
		// after the last '/'.
		if (lastSlashIndex < anotherUnderscore
				&& lastSlashIndex < lastUnderscore
				&& lastSlashIndex < lastDotIndex
				&& anotherUnderscore != -1 && lastUnderscore != -1
				&& lastDotIndex != -1) {
			// the part after the last underscore is the page number
			String key = sourceFilePath.substring(0, anotherUnderscore);
			String pageNum = sourceFilePath.substring(lastUnderscore + 1, lastDotIndex);
			int pageNumberInt = FileStringUtils.parseInt(pageNum);
			// Page 0 or an unparsable number keeps the full path as the key.
			if (pageNumberInt != 0) {
				fileKey = key;
			} else {
				fileKey = null;
			}
		}

		String pdfFileKey = sourceFilePath;
		if (fileKey != null) {
			pdfFileKey = fileKey;
		}
		CacheEntry cacheEntry = (CacheEntry) entries.get(pdfFileKey);

		if (acquire) {
			if (cacheEntry == null) {
				// The new document is stored unloaded; the caller is expected to open it.
				pdfDocument = new PdfDocument();
				// create a new cache entry for the document
				CacheEntry entry = new CacheEntry();
				entry.setDocument(pdfDocument);
				// store the entry to the memory
				entries.put(pdfFileKey, entry);
			} else {
				pdfDocument = cacheEntry.getDocument();
			}
		} else {
			if (cacheEntry != null) {
				PdfDocument doc = cacheEntry.getDocument();
				try {
					doc.close();
				} catch (Exception e) {
					Logger.logDebug("Error closing PDF document, sourcePdfFile: "
							+ sourceFilePath + " key: " + pdfFileKey);
				}

				// remove from cache
				entries.remove(pdfFileKey);
			}
			pdfDocument = null;
		}

		return pdfDocument;
	}

	public final PdfDocument acquire(String sourceFilePath) {
		return acquireDocument(sourceFilePath, true);
	}

	public final PdfDocument release(String sourceFilePath) {
		return acquireDocument(sourceFilePath, false);
	}
}

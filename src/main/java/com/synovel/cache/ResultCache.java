/*
 * Keeps conversion results in a concurrent map keyed by a cache string, which subclasses reach
 * through the protected entries field. storeResult adds an entry only when the key is absent, so
 * the first stored result for a key wins. lookup returns whatever is mapped, or null.
 */
package com.synovel.cache;

import com.cylebex.log.Logger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Conversion result cache The class is used to cache the conversion result
 * 
 * 
 */
public class ResultCache {
	protected ConcurrentHashMap entries = new ConcurrentHashMap(1000);

	ResultCache() {
	}

	public final void storeResult(String cacheKey, int pageNumber, CacheEntry result) {
		// Results without a target file are never stored.
		if (cacheKey == null || result == null || result.getTargetFile() == null) {
			return;
		}

		CacheEntry cacheEntry = (CacheEntry) entries.get(cacheKey);
		if (cacheEntry == null) {
			Logger
					.logDebug("addding infos to cache, key: " + cacheKey
							+ " page: " + pageNumber + " result: "
							+ result.toString());
			entries.put(cacheKey, result);
		}
	}

	/**
	 * Looks up by data alone; page is only logged.
	 */
	public final CacheEntry lookup(String data, String page) {
		String cacheKey = data;
		Logger.logDebug("looking up for the key: " + cacheKey + " page: "
				+ page);
		CacheEntry cacheEntry = (CacheEntry) entries.get(cacheKey);
		if (cacheEntry == null) {
			Logger.logDebug("result not found");
		} else {
			Logger.logDebug("result found: " + cacheEntry);
		}

		return cacheEntry;
	}
}

/*
 * Maps a source path to a derived file and hands it back only while it is still usable. get drops
 * an entry whose file is gone and evicts one older than the file at the key path. put and evict
 * delete a temporary file before its entry is replaced or removed. The single instance is created
 * lazily on the first getInstance call.
 */
package com.synovel.cache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class FileCache {

	private Map entries;
	private static FileCache instance = null;

	public static FileCache getInstance() {
		if (instance == null) {
			instance = new FileCache();
		}
		return instance;
	}

	private FileCache() {
		this.entries = new HashMap();
	}

	private final void evict(String key) {

		CachedFile cachedFile = (CachedFile) this.entries.get(key);
		if (cachedFile == null)
			return;

		if (cachedFile.temporary) {
			cachedFile.file.delete();
		}

		this.entries.remove(key);
	}

	public final CachedFile get(String key) {
		CachedFile cachedFile = (CachedFile) entries.get(key);
		if (cachedFile == null)
			return null;
		// A vanished file is only unmapped here; there is nothing left to delete.
		if (!cachedFile.file.isFile()) {
			entries.remove(key);
			return null;
		}

		File uncached = new File(key);
		if (cachedFile.file.lastModified() < uncached.lastModified()) {
			evict(key);
			return null;
		}

		return cachedFile;
	}

	public final void put(String key, CachedFile value) {
		if (entries.containsKey(key)) {
			evict(key);
		}

		entries.put(key, value);
	}
}

/*
 * Pairs a cached file with a flag telling FileCache whether to delete it on eviction.
 */
package com.synovel.cache;

import java.io.File;

public final class CachedFile {

	public File file;
	public boolean temporary;

	public CachedFile(File file, boolean temporary) {
		this.file = file;
		this.temporary = temporary;
	}
}

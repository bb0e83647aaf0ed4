// Replaces com.levigo.jbig2.util.cache.CacheFactory (levigo jbig2-imageio): only the string decoder its callers use.
package com.levigo.jbig2.util.cache;

public class CacheFactory {
	public static String K(String s) {
		return s;
	}
}

// Replaces com.levigo.jbig2.util.log.LoggerFactory (levigo jbig2-imageio): only the string decoder its callers use.
package com.levigo.jbig2.util.log;

public class LoggerFactory {
	public static String K(String s) {
		return s;
	}
}

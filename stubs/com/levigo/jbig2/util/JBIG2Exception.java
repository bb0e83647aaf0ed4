// Replaces com.levigo.jbig2.util.JBIG2Exception (levigo jbig2-imageio): only the string decoder its callers use.
package com.levigo.jbig2.util;

public class JBIG2Exception {
	public static String g(String s) {
		return s;
	}
}

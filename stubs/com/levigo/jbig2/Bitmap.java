// Replaces com.levigo.jbig2.Bitmap (levigo jbig2-imageio): only the string decoder its callers use.
package com.levigo.jbig2;

public class Bitmap {
	public static String g(String s) {
		return s;
	}
}

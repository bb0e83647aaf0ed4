// Replaces com.levigo.jbig2.decoder.arithmetic.CX (levigo jbig2-imageio): only the string decoder its callers use.
package com.levigo.jbig2.decoder.arithmetic;

public class CX {
	public static String g(String s) {
		return s;
	}
}

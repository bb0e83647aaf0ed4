// Replaces net.sf.retrotranslator.runtime.java.lang._String (retrotranslator runtime): the called members only.
package net.sf.retrotranslator.runtime.java.lang;

public class _String {
	public static String g(String s) {
		return s;
	}

	public static String replace(String s, CharSequence target, CharSequence replacement) {
		return s.replace(target, replacement);
	}
}

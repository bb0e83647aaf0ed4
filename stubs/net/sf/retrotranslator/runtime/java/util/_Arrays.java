// Replaces net.sf.retrotranslator.runtime.java.util._Arrays (retrotranslator runtime): the called members only.
package net.sf.retrotranslator.runtime.java.util;

public class _Arrays {
	public static String g(String s) {
		return s;
	}

	public static String toString(int[] a) {
		return java.util.Arrays.toString(a);
	}
}

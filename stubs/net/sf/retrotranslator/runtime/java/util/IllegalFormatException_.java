// Replaces net.sf.retrotranslator.runtime.java.util.IllegalFormatException_ (retrotranslator runtime): the called members only.
package net.sf.retrotranslator.runtime.java.util;

public class IllegalFormatException_ {
	public static String g(String s) {
		return s;
	}
}

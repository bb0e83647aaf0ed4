// Replaces net.sf.retrotranslator.runtime.java.util.FormatterClosedException_ (retrotranslator runtime): the called members only.
package net.sf.retrotranslator.runtime.java.util;

public class FormatterClosedException_ {
	public static String g(String s) {
		return s;
	}
}

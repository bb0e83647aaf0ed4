// Replaces net.sf.retrotranslator.runtime.impl.WeakIdentityTable (retrotranslator runtime): the called members only.
package net.sf.retrotranslator.runtime.impl;

public class WeakIdentityTable {
	public static String g(String s) {
		return s;
	}
}

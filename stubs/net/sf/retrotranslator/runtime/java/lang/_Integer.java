// Replaces net.sf.retrotranslator.runtime.java.lang._Integer (retrotranslator runtime): the called members only.
package net.sf.retrotranslator.runtime.java.lang;

public class _Integer {
	public static Integer valueOf(int i) {
		return Integer.valueOf(i);
	}
}

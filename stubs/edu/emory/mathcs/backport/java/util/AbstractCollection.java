// Replaces edu.emory.mathcs.backport.java.util.AbstractCollection (backport-util-concurrent): the called members only.
package edu.emory.mathcs.backport.java.util;

public class AbstractCollection {
	public static String g(String s) {
		return s;
	}
}

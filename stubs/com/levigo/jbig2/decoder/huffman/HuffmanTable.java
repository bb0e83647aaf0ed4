// Replaces com.levigo.jbig2.decoder.huffman.HuffmanTable (levigo jbig2-imageio): only the string decoder its callers use.
package com.levigo.jbig2.decoder.huffman;

public class HuffmanTable {
	public static String g(String s) {
		return s;
	}
}

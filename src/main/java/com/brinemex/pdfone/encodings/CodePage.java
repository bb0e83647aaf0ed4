/*
 * Converts between chars and single bytes through two parallel static tables that must be filled
 * before use: a byte found at index i in byteTable maps to charTable[i], and the reverse. Values
 * missing from a table become (char)-1 or byte -1.
 */
package com.brinemex.pdfone.encodings;

class CodePage {
	static char[] charTable;
	static byte[] byteTable;
	
	private static int indexOfChar(char ch) {
		for(int i = 0; i < charTable.length; i++)
			if(charTable[i] == ch)
				return i;
		return -1;
	}
	
	private static int indexOfByte(short s) {
		for(int i = 0; i < byteTable.length; i++)
			if(byteTable[i] == s)
				return i;
		return -1;
	}
	
	public static char[] getChars(byte[] ba) {
		char cs[] = new char[ba.length];
		for(int i = 0; i < ba.length; i++)
			cs[i] = (char)(indexOfByte((short)ba[i]) != -1 ? charTable[indexOfByte((short)ba[i])] : -1);
		return cs;
	}
	
	public static byte[] getBytes(String s) {
		byte [] ba = new byte[s.length()];
		for(int i = 0; i < s.length(); i++)
			ba[i] = (byte)(indexOfChar(s.charAt(i)) != -1 ? byteTable[indexOfChar(s.charAt(i))] : -1);
		return ba;
	}
}

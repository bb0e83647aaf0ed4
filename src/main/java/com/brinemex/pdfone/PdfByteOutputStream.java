package com.brinemex.pdfone;

import com.brinemex.pdfone.encodings.PdfEncodings;

import java.io.ByteArrayOutputStream;

/**
 * Utility class to append raw pdf syntax.
 */
public final class PdfByteOutputStream extends ByteArrayOutputStream{
	
	/**
	 * Constructs a <CODE>ByteArrayOutputStream</CODE> of the sepcified size
	 */
	public PdfByteOutputStream(int size) {
		super(size);
	  }

	/**
	 * Constructs a <CODE>ByteArrayOutputStream</CODE>.
	 */
	public PdfByteOutputStream() {
		super();
	  }

	/**
	 * Returns an internal buffer directly.
	 * <p>
	 * This method is different from the <CODE>toByteArray</CODE> method
	 * of the ByteArrayOutputStream,
	 * as it avoids the extra copy required by <CODE>toByteArray</CODE>.
	 * </p>
	 * @return buffer
	 */
	public synchronized byte[] getBuffer() {
		return buf;
	}

	
	/**
	 * Append the "int" to the byteArrayOutputStream
	 * @param i to be appended
	 */
	public void writeInt(int i){
		write( (byte) (i >> 24));
		write( (byte) (i >> 16));
		write( (byte) (i >> 8));
		write( (byte) i);
	}

	/**
	 * Append the "short" to the byteArrayOutputStream
	 * @param s to be appended
	 */
	public void writeShort(int s) {
		write((byte) (s >> 8));
		write((byte) s);
	}

	/**
	 * Append the "string" to the byteArrayOutputStream
	 * @param s to be appended
	 */
	public void writeString(String s, int unicode) {
		byte[] strBuf;
		strBuf = PdfEncodings.getBytes(s, unicode);
		byte[] cpy = new byte[strBuf.length];
		int i, next;
		for (i=0, next=(i); i < strBuf.length; i=next)
			cpy[next] =strBuf[next++];

		write(cpy,0,strBuf.length);
	}
	
	/**
	 * Decodes an obfuscated string by XOR-ing its characters, from the
	 * last one backwards, with two alternating keys.
	 */
	public static String decodeString(String source) {
		final int HIGH_SHIFT_KEY = 4;
		final int LOW_SHIFT_KEY = 2;
		char[] buffer = new char[source.length()];
		int index = buffer.length - 1;
		int currentKey; 
		int xorKey;
		
		while (index >= 0) {
			currentKey = ((HIGH_SHIFT_KEY << 3) ^ (LOW_SHIFT_KEY ^ 5));
			buffer[index] = (char) (source.charAt(index--) ^ currentKey);
			if (index < 0) {
				break;
			}
			
			xorKey = ((LOW_SHIFT_KEY ^ 5) << 3) ^ LOW_SHIFT_KEY;
			buffer[index] = (char) (source.charAt(index--) ^ xorKey);
		}
		return new String(buffer);
	}

	public static String decryptString(String s) {
		return s;
	}

	public static String g(String s) {
		return s;
	}
}

/*
 * Reads big-endian numbers, strings and offsets from an in-memory byte array through one cursor,
 * position, which every read advances and which seek, setFilePointer and skipBytes set directly.
 * All multi-byte reads are built on read(). It yields the next byte as 0 to 255, or -1 once the
 * cursor passes the end, so reading past the data returns values built from -1 instead of
 * throwing. After close sets data to null, any read throws NullPointerException, because only
 * ArrayIndexOutOfBoundsException is caught.
 */
package com.brinemex.xtremefontengine;

import edu.emory.mathcs.backport.java.util.AbstractCollection;

import java.io.EOFException;
import java.io.IOException;

class FontByteReader extends FontDataReader { 	
	
	/**
	 * Index of the next byte to read; it may exceed data.length, and reads then return -1 or stop
	 * early.
	 */
	long position; 
	/**
	 * Scratch buffer reused by every readLong call, so overlapping readLong calls on one instance
	 * would overwrite each other's bytes.
	 */
	private byte b1[] = new byte[8]; 
	byte data[]; 
	
	public int read(byte[] b) throws IOException { 
		int t = 0; 
		try { 
			int i = 0; 
			for (t = 0; i < b.length; ++i) { 
				++t; 
				b[i] = data[(int)position++]; 
			} 
			return t; 
		} catch (ArrayIndexOutOfBoundsException e) { 			
			return t; 
		}
	} 
	public byte readByte() throws IOException { 
		return (byte)readUnsignedByte(); 
	} 
	public final float readFloat() throws IOException { 
		return Float.intBitsToFloat(readInt()); 
	} 		
	public byte[] readBytes(int length) throws IOException { 
		byte[] b = new byte[length]; 
		int i = 0; 
		for (int j = 0; j < length; ++j) { 
			b[i++] = readByte(); 
		} 
		return b; 
	} 
	public long length() throws IOException { 
		return data.length; 
	} 
	/**
	 * Joins offSize bytes big-endian; for example, offSize 2 with bytes 0x01 0x02 gives 0x0102 =
	 * 258, and offSize 0 returns 0.
	 */
	public int readOffset(int offSize) throws IOException { 
		int offset = 0; 
		for(int i = 0; i < offSize; i++){ 
			offset = offset << 8 | readUnsignedByte(); 
		} 
		return offset; 
	} 
	public void close() throws IOException { 
		data = null; 
	} 
	/**
	 * Skips one leading byte of 31 or less, then appends bytes as chars while their signed value
	 * is above 31, so 0x80 and up, or the -1 returned past the end, stop the loop.
	 */
	public String readString() throws IOException {		
		int b = -1; 
		StringBuffer s = new StringBuffer(); 
		b = readByte(); 
		if (b <= 31) { 
			b = readByte(); 
		} 
		while (b > 31) { 
			s.append((char)b); 
			try { 
				b = readByte(); 
			} catch(EOFException e) { 
				break; 
			} 
		} 
		return s.toString(); 
	} 
	public String getString() throws IOException { 
		return new String(data, AbstractCollection.g("")); 
	} 
	public void readFully(byte[] b, int off, int len) throws IOException { 
		int n = 0; 
		do { 
			int count = read(b, off+n, len-n); 
			if (count < 0) { 
				throw new EOFException(); 
			} 
			n += count; 
		} while (n < len); 
	} 
	public int[] readUnsignedBytes(int length) throws IOException { 
		int[] ub = new int[length]; 
		int i = 0; 
		for (int j = 0; j < length; ++j) { 
			ub[i++] = read() & 0xff; 
		} 
		return ub; 
	} 
	/**
	 * Ends a line at \n, \r, \r\n or the end of data and drops the terminator; returns null only
	 * when the end is reached with nothing read.
	 */
	public final String readLine() throws IOException {
		StringBuffer input = new StringBuffer();
		int c = -1;
		boolean eol = false;
		while (!eol) {
			switch (c = read()) {
				case -1:
				case '\n': eol = true; break;
				case '\r':
					eol = true;
					long cur = getFilePointer();
					// After \r, peeks one byte and rewinds to it unless it is \n, so a lone \r
					// does not consume the next line's first byte.
					try { if ((read()) != '\n') {
						seek(cur);
						break;
					}
				} catch (ArrayIndexOutOfBoundsException e) {} break;

				default:
					input.append((char)c);
					break;
			}

		}
		
		if ((c == -1) && (input.length() == 0)) {
			return null;
		}
		return input.toString();
	} 
	public int readCard16() throws IOException { 
		return readUnsignedShort(); 
	} 
	public final double readDouble() throws IOException { 
		return Double.longBitsToDouble(readLong()); 
	} 
	public final short readShort() throws IOException { 
		int i1 = read(); 
		int i2 = read(); 
		return (short)((i1 << 8) + (i2 << 0)); 
	} 
	public boolean hasRemaining() { 
		if (position < data.length) { 
			return true; 
		} 
		return false; 
	} 
	public void setFilePointer(long newPosition) throws IOException { 
		position = newPosition; 
	} 
	/**
	 * Clamps at the end: with 10 bytes and position 8, skipBytes(5) moves to 10 and returns 2.
	 */
	public int skipBytes(int n) throws IOException { 
		if (position + n > data.length) { 
			int skipped = (int) (data.length - position); 
			position = data.length; 
			return skipped; 
		} 
		position += n; 
		return n; 
	} 
	/**
	 * Reads eight bytes into b1 and joins them big-endian; only b1[0] keeps its sign, and the rest
	 * are masked to 0..255.
	 */
	public final long readLong() throws IOException { 		
		read(b1, 0, 8);		
		return ((long)b1[0] << 56) +  
			((long)(b1[1] & 255) << 48) +  
			((long)(b1[2] & 255) << 40) +  
			((long)(b1[3] & 255) << 32) +  
			((long)(b1[4] & 255) << 24) +  
			((b1[5] & 255) << 16) +  
			((b1[6] & 255) <<  8) +  
			((b1[7] & 255) <<  0);		
	} 
	public final int read(byte[] b, int off, int len) throws IOException { 
		int t = 0; 
		try { 
			for (int i = 0; i < len; i++) { 
				++t; 
				b[i+off] = data[(int)position++]; 
			} 
			return t; 
		} catch (ArrayIndexOutOfBoundsException e) { 			
			return t; 
		}
	} 
	public long getFilePointer() throws IOException { 
		return position; 
	} 
	public int readSID() throws IOException { 
		return readUnsignedShort(); 
	} 
	public FontByteReader(byte[] byteArray) { 
		position = 0; 
		data = byteArray; 
	} 
	public final char readChar() throws IOException { 
		int i1 = read(); 
		int i2 = read(); 
		return (char)((i1 << 8) + (i2 << 0));
		
	} 
	public void seek(long pos) throws IOException { 
		position = pos; 
	} 
	public int readCard8() throws IOException { 
		return readUnsignedByte(); 
	} 	
	public final int readInt() throws IOException { 		
		int i1 = read(); 
		int i2 = read(); 
		int i3 = read(); 
		int i4 = read(); 
		return (i1 << 24) + (i2 << 16) + (i3 << 8) + (i4 << 0); 
	} 
	public final int readUnsignedByte() throws IOException { 
		return read(); 
	} 
	/**
	 * Returns -1 rather than throwing at the end, but position++ has already run, so the cursor
	 * still moves past the end each time.
	 */
	public int read() throws IOException { 
		int value = 0; 
		try { 
			value = data[(int)position++] & 0xff; 
			return value; 
		} catch (ArrayIndexOutOfBoundsException e) { 
			return -1; 
		} 
	} 
	/**
	 * Combines four bytes big-endian and masks the result to 0..4294967295, so bytes FF FF FF FF
	 * give 4294967295 instead of -1.
	 */
	public long readUnsignedInt() throws IOException { 
		int i1 = read(); 
		int i2 = read(); 
		int i3 = read(); 
		int i4 = read(); 
		return ((i1 << 24) | (i2 << 16) | (i3 << 8)| i4) & 0xffffffffL;
		
	} 
	public final int readUnsignedShort() throws IOException { 
		int ch1 = read(); 
		int ch2 = read(); 
		return (ch1 << 8) + (ch2 << 0); 
	} 
	/**
	 * Rewinds to 0 first, so this overload always copies from the start of data regardless of the
	 * cursor.
	 */
	public void readFully(byte[] b) throws IOException { 
		seek(0L); 
		readFully(b, 0, b.length); 
	} 
	public boolean readBoolean() throws IOException { 
		int ch = read(); 
		if (ch != 0) { 
			return true; 
		} 
		return false; 
	} 
	public int readOffSize() throws IOException { 
		return readUnsignedByte(); 
	} 
}

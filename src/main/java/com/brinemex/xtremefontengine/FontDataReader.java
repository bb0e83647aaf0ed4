/*
 * Declares random-access reading and writing over font data. It covers typed reads of bytes,
 * shorts, ints, floats, lines and strings, and CFF reads such as readCard8, readOffSize,
 * readOffset and readSID. Positioning goes through setFilePointer, seek and getFilePointer,
 * alongside length, channel and descriptor accessors. CFFType1Font uses it in a fixed order:
 * readLine and getFilePointer to locate the header, setFilePointer to move there, readCard8 and
 * readOffSize for the header fields, and close when the font is closed.
 */
package com.brinemex.xtremefontengine;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Encapsulates random access to font data.
 */
class FontDataReader {
	
	/**
	 * check and readCIDData both pass filePosition here before reading the CFF header or data.
	 */
	public void setFilePointer(long l) throws IOException {
			
	}
	
	/**
	 * check stores the value returned after the marker line as filePosition.
	 */
	public long getFilePointer() throws IOException {
		return 0;
		 
	}

	public int readUnsignedByte() throws IOException {
		return 0;
		
	}

	public int read() throws IOException {
		return 0;
		
	}

	public int read(byte[] bytes) throws IOException {
		return 0;
		
	}

	public int read(byte[] bytes, int offset, int length) throws IOException {
		return 0;
		
	}

	public void readFully(byte[] bytes) throws IOException {
		
	}

	public void readFully(byte[] bytes, int pointer, int length)
			throws IOException {
		
	}

	public int skipBytes(int s) throws IOException {
		return 0;
		
	}

	public byte[] readBytes(int s) throws IOException {
		return null;
		
	}

	public byte readByte() throws IOException {
		return 0;
		
	}

	public short readShort() throws IOException {
		return 0;
		
	}

	public int readUnsignedShort() throws IOException {
		return 0;
		
	}

	public int readInt() throws IOException {
		return 0;
		
	}

	public long readUnsignedInt() throws IOException {
		return 0;
		
	}

	
	public long readLong() throws IOException {
		return 0;
		
	}

	public char readChar() throws IOException {
		return 0;
		
	}

	public float readFloat() throws IOException {
		return 0;
		
	}

	public double readDouble() throws IOException {
		return 0;
		
	}

	/**
	 * check calls this repeatedly and tests each returned line for marker strings.
	 */
	public String readLine() throws IOException {
		return null;
		
	}

	public String readUTF() throws IOException {
		return null;
		
	}

	/**
	 * check calls this three times in a row for the major version, minor version and header size.
	 */
	public int readCard8() throws IOException {
		return 0;
		
	}

	public int readCard16() throws IOException {
		return 0;
		
	}

	public String readString() throws IOException {
		return null;
		
	}

	public int readOffset(int offSize) throws IOException {
		return 0;
		
	}

	public int[] readUnsignedBytes(int count) throws IOException {
		return null;
		
	}

	public int readSID() throws IOException {
		return 0;
		
	}

	public void writeBoolean(boolean v) throws IOException {
		
	}

	public void writeByte(int v) throws IOException {
		
	}

	public void writeShort(int v) throws IOException {
		
	}

	public void writeChar(int v) throws IOException {
		
	}

	public void writeInt(int v) throws IOException {
		
	}

	public void writeLong(long v) throws IOException {
		
	}

	public void writeFloat(float v) throws IOException {
		
	}

	public void writeDouble(double v) throws IOException {
		
	}

	public void writeBytes(String s) throws IOException {
		
	}

	public void writeChars(String s) throws IOException {
		
	}

	public void writeUTF(String s) throws IOException {
		
	}

	public void write(int b) throws IOException {
		
	}

	/**
	 * CFFType1Font.close calls this when its reader field is non-null.
	 */
	public void close() throws IOException {
		
	}

	
	public long length() throws IOException {
		return 0;
		
	}

	public FileChannel getChannel() {
		return null;
		
	}

	public FileDescriptor getFD() throws IOException {
		return null;
	
	}

	public void write(byte[] b) throws IOException {
		
	}

	public void write(byte[] b, int off, int len) throws IOException {
		
	}

	public void setLength(long newLength) throws IOException {
		
	}

	public void seek(long pos) throws IOException {
		
	}

	/**
	 * check accepts the header only when the value returned here is at most 4.
	 */
	public int readOffSize() throws IOException {
		return 0;

	}
	
	public boolean readBoolean() throws IOException {
		return false;
	}
	
	private void fillBuffer(byte[] bytes, int off, int len) throws IOException{
		
	}
	
	public String getAbsoluteFilePath() {
		return null;
	}

	public boolean hasRemaining() throws IOException {
		return false;
	}
}

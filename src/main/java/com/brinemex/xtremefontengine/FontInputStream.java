/*
 * Reads big-endian numbers, raw bytes and byte-per-char text from an input stream, and counts
 * consumed bytes in position, which serves as the file pointer. Every read goes through a
 * DataInputStream layered on a BufferedInputStream, which is marked at construction. seek and
 * setFilePointer rewind to that mark and read forward again, so random access reaches only as far
 * back as the mark allows and costs time in proportion to the target offset. length and
 * hasRemaining are derived from position plus what available() reports. readLine uses seek to push
 * back one byte after a lone carriage return.
 */
package com.brinemex.xtremefontengine;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class FontInputStream extends FontDataReader {

	/**
	 * Holds the mark set in the constructor; seek calls reset() on it.
	 */
	BufferedInputStream bufferedInput;
	DataInputStream dataInput;
	/**
	 * Bytes consumed since the mark, advanced by the reading methods that add to it; seek sets it
	 * to the target offset.
	 */
	long position;

	/**
	 * Collects bytes above 0x1F as chars and stops at the first byte at or below 0x1F, which is
	 * consumed, or at end of stream. Because readByte is signed, bytes 0x80 and above read as
	 * negative and also end the text. For example, 0x05 'A' 'B' 0x00 yields "AB" and consumes four
	 * bytes. End of stream before any text byte has been read throws EOFException.
	 */
	public String readString() throws IOException {
		int cByte = -1;
        StringBuffer str = new StringBuffer();

        // A leading control byte (0x00-0x1F) is skipped before the text
        cByte = readByte();

        if (cByte <= 0x1F) {
        	cByte = readByte();
        }
        while(cByte > 0x1F)  {
        	str.append((char) cByte);
        	try {
	        	cByte = readByte();
        	} catch (EOFException e) {
				break;
			}
        }
        return str.toString();
	}

	/**
	 * Reads numBytes signed bytes one at a time and throws EOFException if the stream ends first.
	 */
	public byte[] readBytes(int numBytes) throws IOException {
        byte[] byteData = new byte[numBytes];

        for(int i = 0; i < numBytes; i++) {
        	byteData[i] = readByte();
        }
        return byteData;
	}

	/**
	 * Assembles four bytes big-endian. The mask keeps the result non-negative when the top bit is
	 * set, so 0xFF 0xFF 0xFF 0xFE gives 4294967294 rather than -2.
	 */
	public long readUnsignedInt() throws IOException {
		int result1 = read();
        int result2 = read();
        int result3 = read();
        int result4 = read();
		return ((long)(result1 << 24 | result2 << 16 | result3 << 8 | result4) & 0xFFFFFFFFL);
	}

	/**
	 * Adds whatever count the underlying read returns, which may be less than len.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		int no = 0;
		no = dataInput.read(b, off, len);
		position += no;
		return no;
	}

	public final int readUnsignedByte() throws IOException {
		position += 1;
		return dataInput.readUnsignedByte();
	}

	/**
	 * Returns the counter kept by this class, not a position queried from the stream.
	 */
	public long getFilePointer() throws IOException {
		return position;
	}

	/**
	 * Meaningful for offSize 0 to 4. A size of 0 returns 0, and three bytes 0x01 0x02 0x03 give
	 * 0x010203, which is 66051. Larger sizes shift the high bytes out of the int.
	 */
	public int readOffset(int offSize) throws IOException
    {
        int offsetValue;
        // Big-endian value of offSize bytes
        int n = 0;
        offsetValue = 0;
        while (n < offSize)
        {
            offsetValue = (offsetValue << 8) | readUnsignedByte();
            n++;
        }
        return offsetValue;
    }

	public final int readInt() throws IOException {
		position += 4;
		return dataInput.readInt();
	}

	/**
	 * Same as readUnsignedShort, giving 0 to 65535.
	 */
	public int readCard16() throws IOException {
		return readUnsignedShort();
	}

	/**
	 * Since length() is position plus available(), this is true exactly when available() reports
	 * at least one byte, and the InputStream contract lets that be an estimate. An IOException
	 * prints its trace and yields false.
	 */
	public boolean hasRemaining() {
		try {
			if (getFilePointer() < length()) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public int read() throws IOException {
		position += 1;
		return dataInput.read();
	}

	public final double readDouble() throws IOException {
		return dataInput.readDouble();
	}

	public final int readUnsignedShort() throws IOException {
		position += 2;
		return dataInput.readUnsignedShort();
	}

	/**
	 * Cost grows with l because every call replays from the mark, even a one-byte step back.
	 * reset() may throw IOException once more bytes than the readlimit have been read since the
	 * mark.
	 */
	public void seek(long l) throws IOException {
		// Rewind to the mark set in the constructor, then read forward
		bufferedInput.reset();
		position = 0;
		for(int i = 0; i < l; i++) {
			dataInput.read();
			position++;
		}
	}

	public final String readUTF() throws IOException {
		return dataInput.readUTF();
	}

	public final char readChar() throws IOException {
		return dataInput.readChar();
	}

	public void close() throws IOException {
		dataInput.close();
	}

	public FontInputStream(InputStream is) throws IOException {
		bufferedInput = new BufferedInputStream(is);
		dataInput = new DataInputStream(bufferedInput);
		position = 0;
		// The readlimit is whatever available() reports at this moment, so how far seek can later
		// rewind depends on that value.
		bufferedInput.mark(bufferedInput.available());
	}

	public boolean readBoolean() throws IOException {
		return dataInput.readBoolean();
	}

	public int read(byte[] buffer) throws IOException {
		int no = 0;
		no = dataInput.read(buffer);
		position += no;
		return no;
	}

	/**
	 * Equals the true size only when available() reports every remaining byte.
	 */
	public long length() throws IOException {
		return position + dataInput.available();
	}

	public final long readLong() throws IOException {
		return dataInput.readLong();
	}

	public int[] readUnsignedBytes(int len) throws IOException {
		int[] n = new int[len];
		for(int i = 0; i < len; i++) {
			n[i] = read() & 0xFF;
		}
		return n;
	}

	private String readLineFrom(FontInputStream dis) throws IOException {

		StringBuffer line = new StringBuffer();
		int currsymb = -1;
		boolean eol = false;
		while (!eol) {
			switch (currsymb = dis.read()) {
			case -1:
			case '\n':
				eol = true;
				break;
			case '\r':
				eol = true;
				long cur = getFilePointer();
				if (dis.read() != '\n') {
					dis.seek(cur);
				}
				break;
			default:
				line.append((char) currsymb);
				break;
			}
		}
		if ((currsymb == -1) && (line.length() == 0)) {
			return null;
		}
		return line.toString();
	}

	/**
	 * Blocks until the buffer is full and throws EOFException if the stream ends first. position
	 * grows only after a complete read.
	 */
	public final void readFully(byte[] buffer) throws IOException {
		dataInput.readFully(buffer);
		position += buffer.length;
	}

	public int readOffSize() throws IOException {
		return readUnsignedByte();
	}

	public final float readFloat() throws IOException {
		return dataInput.readFloat();
	}

	/**
	 * May skip fewer than n bytes; position grows by the count actually skipped.
	 */
	public int skipBytes(int n) throws IOException {
		int no = dataInput.skipBytes(n);
		position += no;
		return no;
	}

	/**
	 * Alias of seek, with the same replay cost.
	 */
	public void setFilePointer(long l) throws IOException {
		seek(l);
	}

	public int readSID() throws IOException {
		return readUnsignedShort();
	}

	public final void readFully(byte[] buffer, int idx, int count) throws IOException {
		dataInput.readFully(buffer, idx, count);
		position += count;
	}

	public final short readShort() throws IOException {
		position += 2;
		return dataInput.readShort();
	}

	/**
	 * Ends a line at \n, \r, \r\n or end of stream, and each byte becomes the char of the same
	 * value, 0 to 255. After a \r it reads one byte ahead and, if that byte is not \n, seeks back
	 * so the next call sees it. For "ab\r\ncd", successive calls return "ab", "cd", then null.
	 * null comes only at end of stream with no characters collected.
	 */
	public final String readLine() throws IOException {

		StringBuffer line = new StringBuffer();
		int currsymb = -1;
		boolean eol = false;
		while (!eol) {
			switch (currsymb = read()) {
			case -1:
			case '\n':
				eol = true;
				break;
			case '\r':
				eol = true;
				// Offset just after the \r, where a following byte that is not \n gets pushed back
				// to.
				long cur = getFilePointer();
				if (read() != '\n') {
					seek(cur);
				}
				break;
			default:
				line.append((char) currsymb);
				break;
			}
		}
		if ((currsymb == -1) && (line.length() == 0)) {
			return null;
		}
		return line.toString();
	}

	public int readCard8() throws IOException {
		return readUnsignedByte();
	}

	/**
	 * Signed, from -128 to 127; readString relies on this sign when deciding where text ends.
	 */
	public byte readByte() throws IOException {
		position += 1;
		return dataInput.readByte();
	}
}

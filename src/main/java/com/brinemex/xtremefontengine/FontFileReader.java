/*
 * Gives random access to a font file by forwarding reads, writes and seeks to one
 * RandomAccessFile, and adds helpers that build unsigned big-endian numbers and short strings from
 * its bytes. All methods share that handle's single file pointer, so a caller seeks first and then
 * reads fields in order; readFully(byte[]) instead rewinds to zero itself. Writes need a writable
 * mode, and close releases the handle.
 */
package com.brinemex.xtremefontengine;

import java.io.EOFException;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

class FontFileReader extends FontDataReader
{
  RandomAccessFile file;
  String filePath;
  
  /**
   * The chained constructor stores the absolute path first; the assignment after it replaces that
   * with the name exactly as passed, so a relative name stays relative.
   */
  public FontFileReader(String name, String mode)
    throws FileNotFoundException
  {
    this(new File(name), mode);
    
    this.filePath = name;
  }
  
  /**
   * Opens the file at once; the mode string goes to RandomAccessFile, so "r" gives a read-only
   * handle and a missing file in that mode throws FileNotFoundException.
   */
  public FontFileReader(File file, String mode)
    throws FileNotFoundException
  {
    this.filePath = file.getAbsolutePath();
    this.file = new RandomAccessFile(file, mode);
  }
  
  public void write(int b)
    throws IOException
  {
    this.file.write(b);
  }
  
  // Always reads from the start of the file.
  public final void readFully(byte[] b)
    throws IOException
  {
    // Afterwards the pointer sits at b.length, so any earlier position is lost; a file shorter
    // than b throws EOFException.
    this.file.seek(0L);
    this.file.readFully(b);
  }
  
  public void write(byte[] b, int off, int len)
    throws IOException
  {
    this.file.write(b, off, len);
  }
  
  public long getFilePointer()
    throws IOException
  {
    return this.file.getFilePointer();
  }
  
  public void setFilePointer(long newPosition)
    throws IOException
  {
    seek(newPosition);
  }
  
  public void setLength(long newLength)
    throws IOException
  {
    this.file.setLength(newLength);
  }
  
  public long length()
    throws IOException
  {
    return this.file.length();
  }
  
  public final String readLine()
    throws IOException
  {
    // Each byte becomes one char with no charset decoding, as RandomAccessFile.readLine does.
    return this.file.readLine();
  }
  
  public void seek(long pos)
    throws IOException
  {
    this.file.seek(pos);
  }
  
  private void fillBuffer(byte[] b, int off, int len)
    throws IOException
  {
    this.file.write(b, off, len);
  }
  
  public void write(byte[] b)
    throws IOException
  {
    this.file.write(b);
  }
  
  public boolean readBoolean()
    throws IOException
  {
    return this.file.readBoolean();
  }
  
  public final void writeByte(int v)
    throws IOException
  {
    this.file.writeByte(v);
  }
  
  public final void writeBoolean(boolean v)
    throws IOException
  {
    this.file.writeBoolean(v);
  }
  
  public final int readUnsignedByte()
    throws IOException
  {
    return this.file.readUnsignedByte();
  }
  
  public final void writeShort(int v)
    throws IOException
  {
    this.file.writeShort(v);
  }
  
  public final void writeChar(int v)
    throws IOException
  {
    this.file.writeChar(v);
  }
  
  public final void writeInt(int v)
    throws IOException
  {
    this.file.writeInt(v);
  }
  
  public final void writeLong(long v)
    throws IOException
  {
    this.file.writeLong(v);
  }
  
  public final void writeFloat(float v)
    throws IOException
  {
    this.file.writeFloat(v);
  }
  
  public final void writeDouble(double v)
    throws IOException
  {
    this.file.writeDouble(v);
  }
  
  public final void writeBytes(String s)
    throws IOException
  {
    this.file.writeBytes(s);
  }
  
  public final void writeChars(String s)
    throws IOException
  {
    this.file.writeChars(s);
  }
  
  public final void writeUTF(String str)
    throws IOException
  {
    this.file.writeUTF(str);
  }
  
  public final int readInt()
    throws IOException
  {
    return this.file.readInt();
  }
  
  public final long readLong()
    throws IOException
  {
    return this.file.readLong();
  }
  
  public final float readFloat()
    throws IOException
  {
    return this.file.readFloat();
  }
  
  public final double readDouble()
    throws IOException
  {
    return this.file.readDouble();
  }
  
  public final char readChar()
    throws IOException
  {
    return this.file.readChar();
  }
  
  public final short readShort()
    throws IOException
  {
    return this.file.readShort();
  }
  
  public final String readUTF()
    throws IOException
  {
    return this.file.readUTF();
  }
  
  public final FileDescriptor getFD()
    throws IOException
  {
    return this.file.getFD();
  }
  
  public final int readUnsignedShort()
    throws IOException
  {
    return this.file.readUnsignedShort();
  }
  
  public int skipBytes(int n)
    throws IOException
  {
    return this.file.skipBytes(n);
  }
  
  public final void readFully(byte[] b, int off, int len)
    throws IOException
  {
    this.file.readFully(b, off, len);
  }
  
  public int read(byte[] b)
    throws IOException
  {
    return this.file.read(b);
  }
  
  public int read(byte[] b, int off, int len)
    throws IOException
  {
    return this.file.read(b, off, len);
  }
  
  public final FileChannel getChannel()
  {
    return this.file.getChannel();
  }
  
  public int read()
    throws IOException
  {
    return this.file.read();
  }
  
  public void close()
    throws IOException
  {
    this.file.close();
  }
  
  // Skips one leading control byte, then collects bytes until the next one or end of file.
  public String readString()
    throws IOException
  {
    int j = -1;
    StringBuffer buffer = new StringBuffer();
    int i;
    // The first byte is always read; it is dropped only when it is 0 to 31 or negative, and then
    // the next byte starts the string.
    if ((j = readByte()) <= 31) {
      j = readByte();
    }
    // Bytes are signed, so 0x80 and above are negative and end the string just like a control
    // byte; the terminator is consumed. Example: 0A 41 42 00 skips 0A, appends A and B, stops on
    // 00 and returns "AB".
    for (i = j; i > 31; i = j)
    {
      buffer.append((char)i);
      try
      {
        j = readByte();
      }
      catch (EOFException e)
      {
        // End of file mid-string returns what was collected, but end of file on the first one or
        // two reads still throws.
        break;
      }
    }
    return buffer.toString();
  }
  
  public byte[] readBytes(int length)
    throws IOException
  {
    int j = 0;
    byte[] bytes = new byte[length];
    // Reads byte by byte through readByte, so running out of data throws EOFException.
    for (int i = 0; i < length; i++) {
      bytes[(j++)] = readByte();
    }
    return bytes;
  }
  
  public byte readByte()
    throws IOException
  {
    return this.file.readByte();
  }
  
  public int[] readUnsignedBytes(int length)
    throws IOException
  {
    int j = 0;
    int[] values = new int[length];
    for (int i = 0; i < length; i++) {
      // read() returns -1 at end of file and -1 & 0xFF is 255, so past the end this fills slots
      // with 255 instead of throwing.
      values[(j++)] = (read() & 0xFF);
    }
    return values;
  }
  
  public int readOffSize()
    throws IOException
  {
    return readUnsignedByte();
  }
  
  // Big-endian value of offSize bytes.
  public int readOffset(int offSize)
    throws IOException
  {
    int k = 0;
    // Example: offSize 3 with bytes 01 02 03 gives 0x010203, which is 66051; offSize 0 gives 0,
    // and offSize 4 with a first byte of 0x80 or more turns the int negative.
    for (int j = 0; j < offSize; j++) {
      k = k << 8 | readUnsignedByte();
    }
    return k;
  }
  
  public int readCard8()
    throws IOException
  {
    return readUnsignedByte();
  }
  
  public int readCard16()
    throws IOException
  {
    return readUnsignedShort();
  }
  
  public long readUnsignedInt()
    throws IOException
  {
    int k = read();
    int j = read();
    int m = read();
    int n = read();
    // Masking to long keeps the top bit unsigned: FF FF FF FF yields 4294967295, not -1.
    long i = (k << 24 | j << 16 | m << 8 | n) & 0xFFFFFFFFL;
    return i;
  }
  
  public int readSID()
    throws IOException
  {
    return readUnsignedShort();
  }
  
  public boolean hasRemaining()
    throws IOException
  {
    // True only while the pointer is before the end; a pointer seeked past the end also gives
    // false.
    if (getFilePointer() < length()) {
      return true;
    }
    return false;
  }
  
  public String getAbsoluteFilePath()
  {
    return this.filePath;
  }
}

// Replaces com.sun.media.jai.codec.FileSeekableStream (Java Advanced Imaging): the called members only,
// a file opened for reading that the ImageCodec decoders read through ImageIO.
package com.sun.media.jai.codec;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileSeekableStream implements Closeable {
	final RandomAccessFile file;

	public FileSeekableStream(File file) throws IOException {
		this.file = new RandomAccessFile(file, "r");
	}

	public void close() throws IOException {
		file.close();
	}
}

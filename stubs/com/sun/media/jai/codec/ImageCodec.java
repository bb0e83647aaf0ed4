// Replaces com.sun.media.jai.codec.ImageCodec (Java Advanced Imaging): the called members only, the decoders
// taken from ImageIO (TIFF from jai-imageio-core).
package com.sun.media.jai.codec;

import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.FileImageInputStream;

public class ImageCodec {
	// null when no decoder is known for the format name, as in JAI; param (a JAI ImageDecodeParam) is only ever null
	public static ImageDecoder createImageDecoder(String name, FileSeekableStream src, Object param) throws IOException {
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(name);
		if (!readers.hasNext())
			return null;
		ImageReader reader = readers.next();
		reader.setInput(new FileImageInputStream(src.file));
		return new ImageDecoder(reader);
	}
}

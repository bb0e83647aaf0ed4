// Replaces com.sun.image.codec.jpeg.JPEGImageDecoder (JDK <= 8, removed in Java 9): the called members only,
// handed on to the ImageIO JPEG reader.
package com.sun.image.codec.jpeg;

import java.awt.image.Raster;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class JPEGImageDecoder {
	private final InputStream src;

	JPEGImageDecoder(InputStream src) {
		this.src = src;
	}

	// the raw raster: the components as stored (YCbCr, CMYK ...), without colour conversion
	public Raster decodeAsRaster() throws IOException {
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("jpeg");
		if (!readers.hasNext())
			throw new IOException("no JPEG reader");
		ImageReader reader = readers.next();
		ImageInputStream iis = ImageIO.createImageInputStream(src);
		try {
			reader.setInput(iis);
			return reader.readRaster(0, null);
		} finally {
			reader.dispose();
			iis.close();
		}
	}
}

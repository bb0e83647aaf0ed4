// Replaces com.sun.image.codec.jpeg.JPEGCodec (JDK <= 8, removed in Java 9): the called members only, handed on to ImageIO.
package com.sun.image.codec.jpeg;

import java.io.InputStream;

public class JPEGCodec {
	public static JPEGImageDecoder createJPEGDecoder(InputStream src) {
		return new JPEGImageDecoder(src);
	}
}

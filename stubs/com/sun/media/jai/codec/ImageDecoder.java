// Replaces com.sun.media.jai.codec.ImageDecoder (Java Advanced Imaging): the called members only, handed on to
// an ImageIO reader.
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

import javax.imageio.ImageReader;

public class ImageDecoder {
	private final ImageReader reader;

	ImageDecoder(ImageReader reader) {
		this.reader = reader;
	}

	public int getNumPages() throws IOException {
		return reader.getNumImages(true);
	}

	public RenderedImage decodeAsRenderedImage() throws IOException {
		return decodeAsRenderedImage(0);
	}

	public RenderedImage decodeAsRenderedImage(int page) throws IOException {
		return reader.read(page);
	}
}

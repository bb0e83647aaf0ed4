// Replaces com.levigo.jbig2.JBIG2ImageReader (levigo jbig2-imageio): the called members only, the decoding
// handed on to org.apache.pdfbox.jbig2.JBIG2ImageReader (jbig2-imageio 3.0.4).
package com.levigo.jbig2;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

public class JBIG2ImageReader {
	private final org.apache.pdfbox.jbig2.JBIG2ImageReader reader;

	// the flag has no counterpart in jbig2-imageio and is not used
	public JBIG2ImageReader(ImageReaderSpi originatingProvider, boolean flag) throws IOException {
		reader = new org.apache.pdfbox.jbig2.JBIG2ImageReader(originatingProvider);
	}

	public JBIG2Globals processGlobals(ImageInputStream globalsStream) throws IOException {
		return new JBIG2Globals(reader.processGlobals(globalsStream));
	}

	public void setInput(Object input) {
		reader.setInput(input);
	}

	public void setGlobals(JBIG2Globals globals) throws IOException {
		reader.setGlobals(globals == null ? null : globals.globals);
	}

	public BufferedImage read(int imageIndex, JBIG2ReadParam param) throws IOException {
		return reader.read(imageIndex, param);
	}
}

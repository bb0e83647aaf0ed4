// Replaces com.levigo.jbig2.JBIG2ImageReaderSpi (levigo jbig2-imageio): the service provider of
// org.apache.pdfbox.jbig2 (jbig2-imageio 3.0.4).
package com.levigo.jbig2;

public class JBIG2ImageReaderSpi extends org.apache.pdfbox.jbig2.JBIG2ImageReaderSpi {
}

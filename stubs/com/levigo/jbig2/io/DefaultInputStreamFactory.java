// Replaces com.levigo.jbig2.io.DefaultInputStreamFactory (levigo jbig2-imageio): handed on to
// org.apache.pdfbox.jbig2.io.DefaultInputStreamFactory (jbig2-imageio 3.0.4), whose getInputStream(InputStream) it inherits.
package com.levigo.jbig2.io;

public class DefaultInputStreamFactory extends org.apache.pdfbox.jbig2.io.DefaultInputStreamFactory {
}

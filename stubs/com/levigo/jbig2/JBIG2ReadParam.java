// Replaces com.levigo.jbig2.JBIG2ReadParam (levigo jbig2-imageio): the read parameters of
// org.apache.pdfbox.jbig2 (jbig2-imageio 3.0.4).
package com.levigo.jbig2;

public class JBIG2ReadParam extends org.apache.pdfbox.jbig2.JBIG2ReadParam {
}

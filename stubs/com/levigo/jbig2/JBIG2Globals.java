// Replaces com.levigo.jbig2.JBIG2Globals (levigo jbig2-imageio): holds the global segments read by
// org.apache.pdfbox.jbig2.JBIG2ImageReader (jbig2-imageio 3.0.4).
package com.levigo.jbig2;

public class JBIG2Globals {
	final org.apache.pdfbox.jbig2.JBIG2Globals globals;

	JBIG2Globals(org.apache.pdfbox.jbig2.JBIG2Globals globals) {
		this.globals = globals;
	}
}

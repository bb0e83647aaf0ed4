package com.brinemex.pdfone;

import java.io.IOException;

/**
 * ICC based color space; the profile's alternate space or number of components sets the
 * color code (7, 8, 9 or 20, 21, 22 for gray, RGB, CMYK).
 */
class ICCBasedColorSpace extends ColorSpace2 {

	/**
	 * colorSpace must be a PdfArray such as [/ICCBased stream], or the cast fails.
	 */
	ICCBasedColorSpace(Object colorSpace, PdfContentStreamRenderer renderer) throws IOException, PdfException {
		super(colorSpace, renderer);
		colorSpaceType = 24;
		processICCBasedColorSpace((PdfArray) colorSpace, false);
	}
}

/*
 * Builds a three-component CIE-based color space with type code 17, then reads its parameters
 * through processCIEbasedColorspace.
 */
package com.brinemex.pdfone;

import java.io.IOException;

class CalRGBColorSpace extends ColorSpace2 {

	CalRGBColorSpace(Object arr, PdfContentStreamRenderer renderer) throws IOException, PdfException {
		super(arr, renderer);
		colorSpaceType = 17;
		numComponents = 3;
		processCIEbasedColorspace((PdfArray) arr, false);
	}
}

package com.brinemex.pdfone;

import java.io.IOException;
import java.util.List;

/**
 * Pattern color space [/Pattern base] of uncolored patterns; the base space sets the color code
 * (28 gray, 29 RGB, 30 CMYK) that the color operands of scn are read in.
 */
class PatternColorSpace extends ColorSpace2 {

	PatternColorSpace(Object colorSpace, PdfContentStreamRenderer renderer) throws IOException, PdfException {
		super(colorSpace, renderer);
		colorSpaceType = 27;
		List list = ((PdfArray) colorSpace).getList();
		// Without a base space only the type is set, and numComponents and colorCode keep their
		// defaults.
		if (list.size() < 2)
			return;
		baseSpace = renderer.getViewerColorspace(renderer.getObject((PdfObject) list.get(1)));
		if (baseSpace != null) {
			numComponents = baseSpace.numComponents;
			// Any component count other than 1, 3 or 4 gives color code 0.
			colorCode = numComponents == 1 ? 28 : numComponents == 3 ? 29 : numComponents == 4 ? 30 : 0;
		}
	}
}

package com.brinemex.pdfone;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

/**
 * Indexed color space [/Indexed base hival lookup]: the base space sets the color space type
 * (4 gray, 5 RGB, 6 CMYK based) and the number of components, the lookup table is kept as stream.
 */
class IndexedColorSpace extends ColorSpace2 {

	IndexedColorSpace(Object colorSpace, PdfContentStreamRenderer renderer) throws IOException, PdfException {
		super(colorSpace, renderer);
		List list = ((PdfArray) colorSpace).getList();
		// The array needs at least four entries. Base, hival and lookup are each resolved, so
		// indirect references work.
		PdfObject base = renderer.getObject((PdfObject) list.get(1));
		if (base instanceof PdfName)
			setBaseColorspaceName(((PdfName) base).getString(), true);
		else if (base instanceof PdfArray)
			processCIEbasedColorspace(base, true);
		// hival is the highest index, so the table holds hival + 1 colors.
		highIndex = ((PdfNumber) renderer.getObject((PdfObject) list.get(2))).getInt();
		PdfObject lookup = renderer.getObject((PdfObject) list.get(3));
		// A lookup string is wrapped in a stream with an empty dictionary so both forms are read
		// alike. Any other kind leaves stream unset.
		if (lookup instanceof PdfStream)
			stream = (PdfStream) lookup;
		else if (lookup instanceof PdfString)
			stream = new PdfStream(new PdfDict(new HashMap()),
					ByteBuffer.wrap(PdfString.toBytes(((PdfString) lookup).getString())));
	}
}

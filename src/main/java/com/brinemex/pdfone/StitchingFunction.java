/*
 * Holds the sub-functions passed in as functionVals, stored as given in components. The
 * constructor fills the inherited bounds and samples arrays from two arrays in the function
 * dictionary; each is read only when its key is present.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTCode;

/**
 * Function made of several sub-functions. Two number arrays are read from the
 * function dictionary when present.
 * 
 */
class StitchingFunction extends RangeMapper {

	RangeMapper[] components;

	StitchingFunction(PdfDict functionParms, RangeMapper[] functionVals) {
		if (functionParms.map
				.containsKey((new PdfName(PdfByteOutputStream.decryptString("")))))
		{
			PdfArray array = ((PdfArray) functionParms.map
					.get(new PdfName(PdfCCITTCode.decryptString(""))));
			this.bounds = new float[array.getList().size()];
			for (int i = 0; i < array.getList().size(); i++) {
				// Every element must be a PdfNumber, or the cast throws ClassCastException; an
				// empty array leaves a zero-length field.
				this.bounds[i] = ((PdfNumber) array.getList().get(i)).getFloat();
			}
		}
		if (functionParms.map.containsKey(
				new PdfName(PdfByteOutputStream.decryptString("")))) {
			PdfArray array = (PdfArray) functionParms.map
					.get(new PdfName(PdfCCITTCode.decryptString("")));
			this.samples = new float[array.getList().size()];
			for (int i = 0; i < array.getList().size(); i++) {
				this.samples[i] = ((PdfNumber) array.getList().get(i)).getFloat();
			}
		}
		this.components = functionVals;

	}

}

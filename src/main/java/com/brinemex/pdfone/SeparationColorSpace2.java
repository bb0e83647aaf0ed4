/*
 * Builds a separation colour space from a colour-space array, checking the colorants at index 1
 * first. Only when validation leaves validColors false are the alternate space at index 2 and the
 * tint function at index 3 read. A named alternate sets a colour code and a component count. An
 * indirect alternate is resolved and handed to the ICC-based, CIE-based or Lab handling.
 */
package com.brinemex.pdfone;

import java.io.IOException;

class SeparationColorSpace2 extends ColorSpace2 {

	private void parseArray(PdfArray array) throws PdfException, IOException {
		
		colorSpaceType = 23;
		PdfObject colorants = (PdfObject)array.getList().get(1); 
		if (colorants instanceof PdfArray) {
			// Each colorant is validated in order, and the loop stops at the first one that leaves
			// validColors false.
			for (int i = 0; i < ((PdfArray)colorants).getList().size(); i++) {
				validateColor((PdfName)((PdfArray)colorants).getList().get(i));
				if (!validColors)
					break;
			}
		} else if (colorants instanceof PdfName) {
			validateColor((PdfName)colorants);
		}
			
		if (!validColors) {
			PdfObject alternateCS = (PdfObject)array.getList().get(2);
				// The named branches set component counts 1, 3, 4, 1 and 3 for codes 13, 14, 15,
				// 18 and 19; a name matching none leaves colorCode and numComponents unchanged.
				if (alternateCS instanceof PdfName) {
					String csName = ((PdfName)alternateCS).getName();
					if (csName.equals(PdfSearchItem.decodeString(""))) {
						colorCode = 13;
						numComponents = 1;
					}
					else if (csName.equals(PdfObject.decodeString(""))) {
						colorCode = 14;
						numComponents = 3;
					}
					else if (csName.equals(PdfSearchItem.decodeString(""))) {
						colorCode = 15;
						numComponents = 4;
					}
					else if (csName.equals(PdfObject.decodeString(""))) {
						colorCode = 18;
						numComponents = 1;
					}
					
					else if (csName.equals(PdfSearchItem.decodeString(""))) {
						colorCode = 19;
						numComponents = 3;
									}
			}
			else if (alternateCS instanceof PdfIndirectReference) {
				// The reference is resolved once, and only an array result is handled, with its
				// first element naming the space family.
				alternateCS = baseDevice.getObject(alternateCS);
				if (alternateCS instanceof PdfArray) {
					PdfArray temp = (PdfArray) alternateCS;
					PdfName type = (PdfName)temp.getList().get(0);
					String name = type.getName();
					if (name.equals(PdfObject.decodeString(""))) {
						colorSpaceType = 23;
						processICCBasedColorSpace(temp,false);
					}
					else if (name.equals(PdfSearchItem.decodeString(""))) {
						colorSpaceType = 23;
						colorCode = 18;
						processCIEbasedColorspace(temp,false);
					}
					else if (name.equals(PdfObject.decodeString(""))) {
						colorSpaceType = 23;
						colorCode = 19;
						processCIEbasedColorspace(temp,false);
						}
					else if (name.equals(PdfSearchItem.decodeString(""))) {
						colorSpaceType = 23;
						colorCode = 26;
						// The Lab space is built from the array's second entry, with the same
						// device used for resolving.
						baseSpace = new LabColorSpace(temp.getList().get(1), baseDevice);
						}

				}
			}
			// The tint function is loaded only on the fallback path, so valid colorants leave
			// function as the superclass set it.
			function = getFunction((PdfObject)array.getList().get(3));
		}
	}
		
	public SeparationColorSpace2(Object colorspace, PdfContentStreamRenderer parent) throws IOException, PdfException {
		super(colorspace, parent);
		// The superclass receives the same object first; the cast here means anything other than a
		// PdfArray fails with a ClassCastException.
		PdfArray array = (PdfArray) colorspace;
		parseArray(array);
	}
	
}

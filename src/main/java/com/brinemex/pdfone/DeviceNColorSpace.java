/*
 * Reads a DeviceN colour-space array as laid out in the PDF format: entry 1 holds the colorant
 * names, entry 2 the alternate space and entry 3 the tint function. Each colorant name is passed
 * to validateColor. If validColors is true afterwards, parsing stops and neither the alternate
 * space nor the function is read. Otherwise the alternate space sets numComponents and colorCode,
 * or is handed to processCIEbasedColorspace when it is an array.
 */
package com.brinemex.pdfone;

import java.io.IOException;

class DeviceNColorSpace extends ColorSpace2 {

    DeviceNColorSpace(Object colorSpace, PdfContentStreamRenderer headRenderer) throws IOException, PdfException {
        super(colorSpace, headRenderer);
        // The argument is cast without a check, so colorSpace must be a PdfArray.
        parseArray((PdfArray)colorSpace);
    }
    
    private void parseArray(PdfArray colorSpace) throws PdfException, IOException {
        colorSpaceType = 25;
        Object colorsList = null;
        PdfObject base = (PdfObject) colorSpace.getList().get(1);
        if (base instanceof PdfArray) { 
            colorsList = ((PdfArray) base);
            for (int i = 0; i < ((PdfArray)colorsList).getList().size(); i++) {
                PdfName temp = (PdfName) ((PdfArray) colorsList).getList().get(i);
                validateColor(temp);
                // Stops at the first name that leaves validColors false, so the names after it are
                // not checked.
                if (!validColors) {
                    break;
                }
            }
        } else if (base instanceof PdfName) {
            validateColor((PdfName) base);
        } 
        
        if (validColors) {
            return;
        }

        PdfObject base1 = (PdfObject) colorSpace.getList().get(2);
        if (base1 instanceof PdfIndirectReference) {
            // An indirect reference is resolved through baseDevice before its type is tested.
            base1 = baseDevice.getObject(base1);
        } 
        if (base1 instanceof PdfName) {
            String baseColorspace = ((PdfName) base1).getName();
            // The first three names are compared ignoring case and the last two exactly. A name
            // that matches none leaves numComponents and colorCode unchanged here.
            if (baseColorspace.equalsIgnoreCase(PdfException.g(""))) {
                numComponents = 3;
                colorCode = 11;
            } else if (baseColorspace.equalsIgnoreCase(PdfGraphicsState.g(""))) {
                numComponents = 4;
                colorCode = 10;
            } else if (baseColorspace.equalsIgnoreCase(PdfException.g(""))) {
                numComponents = 1;
                colorCode = 12;
            } else if (baseColorspace.equals(PdfGraphicsState.g(""))) {
                numComponents = 1;
                colorCode = 18;
            } else if (baseColorspace.equals(PdfException.g(""))) {
                numComponents = 3;
                colorCode = 19;
            }
        } else if (base1 instanceof PdfArray) {
            // it has to be a CIE based colorspace that's okay
            processCIEbasedColorspace(base1, false);
        }
        
        // The function is read even when the alternate space name matched none of the cases above.
        this.function = getFunction((PdfObject) colorSpace.getList().get(3));
    }

}

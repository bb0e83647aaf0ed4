/*
 * Builds a CIE-based gray color space: the base constructor runs first, then the type code is set
 * and the array is handed to the shared CIE setup.
 */
package com.brinemex.pdfone;

import java.io.IOException;

class CalGrayColorSpace extends ColorSpace2 {
    
    CalGrayColorSpace(Object arr, PdfContentStreamRenderer renderer) throws IOException, PdfException {
        super(arr, renderer);
        colorSpaceType = 16;
        setupCieBased( (PdfArray)arr );
    }
    
    private void setupCieBased( PdfArray arr ) throws IOException, PdfException {
        super.processCIEbasedColorspace(arr, false);
    }
}

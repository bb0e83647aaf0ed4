package com.brinemex.pdfone;

/**
 * An image whose stream data is already encoded; it is written as it is.
 */
abstract class PdfPreEncodedImage extends PdfImage {
}

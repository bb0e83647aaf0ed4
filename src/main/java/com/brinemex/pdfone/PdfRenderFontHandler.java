package com.brinemex.pdfone;

/**
 * Rendering font handler that can be set on the rendering options.
 */
public interface PdfRenderFontHandler {
}

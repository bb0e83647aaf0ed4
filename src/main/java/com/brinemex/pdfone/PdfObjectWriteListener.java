package com.brinemex.pdfone;

/**
 * Listener that a document hands to its writer, together with the kind of objects it listens to.
 */
public interface PdfObjectWriteListener {
}

package com.brinemex.pdfone;

/**
 * Marks the classes of the library that user code works with.
 */
public interface Usable {
}

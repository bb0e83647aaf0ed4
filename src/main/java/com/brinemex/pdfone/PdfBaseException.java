package com.brinemex.pdfone;

/**
 * Base class for handling exceptions.
 */
abstract class PdfBaseException extends java.lang.Exception {

	private static final long serialVersionUID = 1L;

	public abstract String toString();

	public abstract String getMessage();
}

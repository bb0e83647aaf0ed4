/*
 * An exception that keeps its own message, which is null from the no-argument constructor, and
 * that formats toString as the class name followed by the message. g and decodeString both return
 * their argument unchanged.
 */
package com.brinemex.pdfone;

/**
 * Thrown when a PDF document or an operation on it fails.
 */
public class PdfException extends PdfBaseException {

	private static final long serialVersionUID = 1L;

	private String message;

	public PdfException() {
		super();
	}

	public PdfException(String message) {
		super();
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public String toString() {
		String name = getClass().getName();
		return (message != null) ? name + ": " + message : name;
	}

	public static String g(String s) {
		return s;
	}

	public static String decodeString(String s) {
		return s;
	}
}

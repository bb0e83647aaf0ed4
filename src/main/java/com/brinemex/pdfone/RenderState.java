/*
 * Exception type that keeps its own message and returns it from both getMessage and toString.
 */
package com.brinemex.pdfone;

class RenderState extends PdfBaseException {

	private static final long serialVersionUID = 1L;
	private String message;

	public RenderState(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public String toString() {
		return message;
	}
}

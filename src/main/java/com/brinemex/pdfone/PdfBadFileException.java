package com.brinemex.pdfone;

/**
 * PdfBadFileException is thrown when a bad file is detected. The reason will
 * be specified in the constructor.
 */
public final class PdfBadFileException extends PdfException {

	public PdfBadFileException() {
		super();
	}

	public PdfBadFileException(String message) {
		super(message);
	}
	
	static final long serialVersionUID = -3387516993124221023L;
}

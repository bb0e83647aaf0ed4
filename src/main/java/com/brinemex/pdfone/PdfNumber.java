package com.brinemex.pdfone;

/**
 * A numeric PDF object.
 */
public interface PdfNumber {

	double getVal();

	float getFloat();

	/**
	 * May narrow the value: a PdfLong keeps only its low 32 bits.
	 */
	int getInt();
}

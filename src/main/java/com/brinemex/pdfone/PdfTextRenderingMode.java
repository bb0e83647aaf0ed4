package com.brinemex.pdfone;

public interface PdfTextRenderingMode {
	
	/**
	 * Text rendering mode 0
	 */
	static final int FILL					= 0;

	/**
	 * Text rendering mode 1
	 */
	static final int STROKE					= 1;

	/**
	 * Text rendering mode 2
	 */
	static final int FILL_N_STROKE			= 2;

	/**
	 * Text rendering mode 3
	 */
	static final int INVISIBLE							= 3;

	/**
	 * Text rendering mode 4
	 */
	static final int FILL_N_ADD_TO_PATH_FOR_CLIPPING	= 4;

	/**
	 * Text rendering mode 5
	 */
	static final int STROKE_N_ADD_TO_PATH_FOR_CLIPPING	= 5;

	/**
	 * Text rendering mode 6
	 */
	static final int FILL_N_STROKE_N_ADD_TO_PATH_FOR_CLIPPING	= 6;

	/**
	 * Text rendering mode 7
	 */
	static final int ADD_TO_PATH_FOR_CLIPPING	= 7;						 
	
}

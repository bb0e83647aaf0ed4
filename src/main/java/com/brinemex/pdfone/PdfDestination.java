/*
 * Integer codes for the PDF destination view modes (Fit, FitH, FitR, XYZ and bounding-box
 * variants). The values 0 to 7 are each used once.
 */
package com.brinemex.pdfone;

public interface PdfDestination {
	 public static final int FITH = 0;
	 public static final int FITBH = 1;
	 public static final int FITV = 3;
	 public static final int FITBV = 2;
	 public static final int FIT = 5;
	 public static final int FITB = 4;
	 public static final int FITR = 6;
	 public static final int XYZ = 7;
}

package com.brinemex.pdfone;

/**
 * Converts lengths between the measurement units of the library and PDF
 * units (1/72 inch). Units: 0 and 1 are points (PDF units), 3 inches and
 * 4 millimetres.
 */
public class PdfMeasurement {

	private PdfMeasurement() {
	}

	private static double pointsPerUnit(int unit) {
		switch (unit) {
		case 3:
			return 72.0;
		case 4:
			// 25.4 millimetres to the inch, so 10 mm are about 28.35 points.
			return 72.0 / 25.4;
		// Units 0 and 1 and any unknown unit count as points.
		default:
			return 1.0;
		}
	}

	public static double convertToPdfUnit(int unit, double value) {
		return value * pointsPerUnit(unit);
	}

	public static double convertToMeasurementUnit(int unit, double value) {
		return value / pointsPerUnit(unit);
	}
}

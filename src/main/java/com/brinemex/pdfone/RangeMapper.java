/*
 * Linearly rescales values between ranges and picks the smaller or larger of two floats.
 */
package com.brinemex.pdfone;

class RangeMapper {
	
	float[] samples;
	float[] bounds;
	int count;
	
	float mapRange(float theta, float oMin, float oMax, float nMin,
			float nMax) {
		// Example: 5 in 0..10 mapped to 100..200 gives 100*5/10+100 = 150.
		return (nMax - nMin) * (theta - oMin) / (oMax - oMin) + nMin;
	}
	float max(float num1, float num2) {
		if (num1 < num2) { return num2; } else { return num1; }
	}
	
	public RangeMapper() {}
	
	float min(float num1, float num2) {
		if (num1 > num2) { return num2; } else { return num1; }
	}
}

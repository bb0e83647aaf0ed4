package com.brinemex.pdfone;

import java.awt.color.ColorSpace;
import java.io.IOException;

/**
 * CIE L*a*b* color space. Colors are taken relative to the space's white point (which has Y = 1)
 * and converted through the D50 based CIE XYZ space of Java to RGB.
 */
class LabColorSpace extends ColorSpace2 {

	LabColorSpace(Object colorSpace, PdfContentStreamRenderer renderer) throws IOException, PdfException {
		super(colorSpace, renderer);
		colorSpaceType = 26;
		numComponents = 3;
	}

	private static float inverse(float t) {
		// This is the inverse of the L*a*b* function f: a cube above 6/29 and a line below it. At
		// t = 6/29 both give 216/24389, so the curve is continuous.
		return t > 6f / 29f ? t * t * t : 3f * (6f / 29f) * (6f / 29f) * (t - 4f / 29f);
	}

	/**
	 * Converts L*, a*, b* to red, green and blue in 0..1.
	 */
	float[] labToRGB(float[] lab) {
		float fy = (lab[0] + 16f) / 116f;
		// X and Z are scaled by the D50 white point, Y by 1. L* = 100 with a* = b* = 0 gives fy =
		// 1 and exactly the white point.
		float[] xyz = { inverse(fy + lab[1] / 500f) * 0.9642f, inverse(fy), inverse(fy - lab[2] / 200f) * 0.8249f };
		for (int i = 0; i < 3; i++)
			xyz[i] = Math.max(0f, Math.min(xyz[i], 1.99f));
		float[] rgb = ColorSpace.getInstance(ColorSpace.CS_CIEXYZ).toRGB(xyz);
		for (int i = 0; i < 3; i++)
			rgb[i] = Math.max(0f, Math.min(rgb[i], 1f));
		return rgb;
	}
}

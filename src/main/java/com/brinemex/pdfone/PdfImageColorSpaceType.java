/*
 * Integer codes for the colour space of a PDF image, kept as interface constants so code can
 * compare or switch on plain ints; values run 0 to 30, then jump to 61 and 62.
 */
package com.brinemex.pdfone;

public interface PdfImageColorSpaceType
{
	int NONE = 0;
	int GRAY = 1;
	int RGB = 2;
	int CMYK = 3;
	int INDEXED_GRAY = 4;
	int INDEXED_RGB = 5;
	int INDEXED_CMYK = 6;
	int ICC_GRAY = 7;
	int ICC_RGB = 8;
	int ICC_CMYK = 9;
	int DeviceN_AlternateCMYK = 10;
	int DeviceN_AlternateRGB = 11;
	int DeviceN_AlternateGRAY = 12;
	int Separation_GRAY = 13;
	int Separation_RGB = 14;
	int Separation_CMYK = 15;
	int CalGray = 16;
	int CalRGB = 17;
	int Separation_CalGRAY = 18;
	int Separation_CalRGB = 19;
	int ICC_AlternateGRAY = 20;
	int ICC_AlternateRGB = 21;
	int ICC_AlternateCMYK = 22;
	/**
	 * Separation and Separation_ICCBased both equal 23, so a comparison or switch on the int
	 * cannot tell them apart.
	 */
	int Separation = 23;
	int Separation_ICCBased = 23;
    int ICCBased = 24;
	int DeviceN = 25;
    int Lab = 26;
	int Pattern = 27;
    int Pattern_DeviceGray = 28;
	int Pattern_DeviceRGB = 29;
	int Pattern_DeviceCMYK = 30;
	int INDEXED_DeviceN = 61;
	int INDEXED_Separation = 62;
}

/*
 * Declares what a font backend provides: loading a font from bytes at a given size and resolution,
 * reporting its metrics and style names, and returning glyph outlines as java.awt.Shape objects
 * for characters, strings, glyph names, glyph indices or CID tokens, each with a vertical-mode
 * flag.
 */
package com.brinemex.pdfone;

import java.awt.Shape;
import java.io.IOException;

interface FontProcessorStrategy {
	double getFontSize();

	void setFontSize(double d) throws PdfBaseException; 

	int getEncoding();
	
	long getXRes();
	long getYRes();

	float getStem_v();
	
	String getStyle_name();

	float getCap_height();

	float getX_height();

	int getBbox_x_min();

	int getBbox_y_min();

	int getBbox_x_max();

	int getBbox_y_max();

	short getDescent();

	short getAscent();

	short getLeading();

	short getUnderscore_position();

	short getUnderscore_size();

	/**
	 * The family name of the font is the name that will be presented to the user in font related selection menus.
 	 */
	String  getFamily_name();

	String getPostscript_name();

	String getName();

	int getUnits_per_em();

	/**
	 * Encoding codes for getEncoding; ENCODING_NONE shares the value 0 with ENCODING_ADOBE_CUSTOM,
	 * so the two compare equal.
	 */
	static final int ENCODING_ADOBE_CUSTOM = 0;
	static final int ENCODING_UNICODE = 1;
	static final int ENCODING_APPLE_ROMAN = 2;
	static final int ENCODING_MS_SYMBOL = 3;
	static final int ENCODING_NONE = 0;
	
	int getErrorCode();

	Shape getShapeForChar(double size, char ch, boolean isVertMode) throws PdfBaseException;

	/**
	 * The text variants take whole strings plus a flag for embedded fonts, and
	 * getShapeForIdentityH_Text also takes a cmapVersion.
	 */
	Shape getShapeForText(double size, String text, boolean isVertMode, boolean k_isEmbedded) throws PdfBaseException;

	Shape getShapeForIdentityH_Text(double size, String text, boolean isVertMode, boolean k_isEmbedded, float cmapVersion) throws PdfBaseException;
	
	public int getContoursCountForChar(double size, char ch, boolean isVertMode, boolean iscff);

    void dispose() throws IOException;    

	void createFont(String name, byte[] cmfidata, double size, long xRes, long yRes, int grayresLevel) throws PdfBaseException;

	Shape getShapeForGlyphName(double size, String glyphNm, boolean isVertMode) throws PdfBaseException;
	
    public Shape getShapeForGlyphIndex(double size, long gid, boolean isVertMode) throws PdfBaseException;

	boolean isFontAttributesLoaded();
	
	boolean isVertical_direction();

    public Shape getShapeForStringArray(double size, String[] cid_tokens, boolean isVertMode, boolean isIdentityH) throws PdfBaseException;
}

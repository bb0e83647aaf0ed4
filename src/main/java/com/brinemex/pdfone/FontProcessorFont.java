package com.brinemex.pdfone;

import java.awt.Shape;
import java.io.IOException;

/** 
	 * This class acts as the delegator for getting to all FontProcessor
	 * implementations
	 *
 */
class FontProcessorFont
{
	private FontProcessorStrategy font;
	
	public FontProcessorFont( FontProcessorStrategy font )
	{
		this.font = font;
	}

	/** This method returns whether the font has vertical direction.
	 *
	 * @return the boolean result
	 **/
	public boolean isVertical_direction() {
		return font.isVertical_direction();
	}

	/** This method returns the ascent of the font.
	 *
	 * @return the short result
	 * @see     #getDescent
	 **/
	public short getAscent() {
		return font.getAscent();
	}

	/** This method returns the bbox_x_max of the font.
	 *
	 * @return the int result 
	 * @see     #getBbox_x_min
	 * @see     #getBbox_y_min
	 * @see     #getBbox_y_max
	 **/
	public int getBbox_x_max() {
		return font.getBbox_x_max();
	}

	/** This method returns the bbox_x_min of the font.
	 *
	 * @return the int result 
	 * @see     #getBbox_x_max
	 * @see     #getBbox_y_min
	 * @see     #getBbox_y_max
	 **/
	public int getBbox_x_min() {
		return font.getBbox_x_min();
	}

	/** This method returns the bbox_y_max of the font.
	 *
	 * @return the int result 
	 * @see     #getBbox_x_min
	 * @see     #getBbox_x_max
	 * @see     #getBbox_y_min
	 **/
	public int getBbox_y_max() {
		return font.getBbox_y_max();
	}

	/** This method returns the bbox_y_min of the font.
	 *
	 * @return the int result 
	 * @see     #getBbox_x_min
	 * @see     #getBbox_x_max
	 * @see     #getBbox_y_max
	 **/
	public int getBbox_y_min() {
		return font.getBbox_y_min();
	}

	/** This method returns the cap_height of the font.
	 *
	 * @return the float result 
	 * @see     #getDescent
	 **/
	public float getCap_height() {
		return font.getCap_height();
	}

	/** This method returns the descent of the font.
	 *
	 * @return the short result
	 * @see     #getAscent
	 **/
	public short getDescent() {
		return font.getDescent();
	}

	/** This method returns the family_name of the font.
	 *
	 * @return the String result 
	 * @see     #getName
	 * @see     #getPostscript_name
	 * @see     #getStyle_name
	 **/
	public String getFamily_name() {
		return font.getFamily_name();
	}

	/** This method returns the name of the font from the
	 * loaded font name.
	 *
	 * @return the method to get the String 
	 * @see     #getPostscript_name
	 * @see     #getFamily_name
	 * @see     #getStyle_name
	 **/
	public String getName() {
		return font.getName();
	}

	/** This method returns the postscript_name of the font.
	 *
	 * @return the String result 
	 * @see     #getFamily_name
	 * @see     #getName
	 * @see     #getStyle_name
	 **/
	public String getPostscript_name() {
		return font.getPostscript_name();
	}

	/** This method returns the stem_v of the font.
	 *
	 * @return the float result 
	 * @see     #isFontAttributesLoaded
	 **/
	public float getStem_v() {
		return font.getStem_v();
	}

	/** This method returns the style_name of the font.
	 *
	 * @return the String result 
	 * @see     #getFamily_name
	 * @see     #getPostscript_name
	 * @see     #getName
	 **/
	public String getStyle_name() {
		return font.getStyle_name();
	}

	/** This method returns the underscore_position of the
	 * font.
	 *
	 * @return the short result
	 * @see     #getUnderscore_size
	 * @see     #getLeading
	 **/
	public short getUnderscore_position() {
		return font.getUnderscore_position();
	}

	/** This method returns the underscore_size of the font.
	 *
	 * @return the short result
	 * @see     #getLeading
	 * @see     #getUnderscore_position
	 **/
	public short getUnderscore_size() {
		return font.getUnderscore_size();
	}

	/** This method returns the x_height of the font.
	 *
	 * @return the float result 
	 * @see     #getDescent
	 **/
	public float getX_height() {
		return font.getX_height();
	}

	/** This method returns the leading of the font.
	 *
	 * @return the short leading      
	 * @see     #getUnderscore_size
	 * @see     #getUnderscore_position
	 **/
	public short getLeading() {
		return font.getLeading();
	}

	/** This method returns the encoding value of the font.
	 *
	 * @return hold the integer as the encoding value       
	 * @see     #getContoursCountForChar
	 **/
	public int getEncoding() {
		return font.getEncoding();
	}

	/**
	 * Gets the units_per_em of this <code>FontProcessorStrategy</code> object.
	 *
	 */
	public int getUnits_per_em() {
		return font.getUnits_per_em();
	}

	/**
	 * Gets the x_resolution of this <code>FontProcessorStrategy</code> object.
	 *
	*/
	public long getXRes() {
		return font.getXRes();
	}

	/**
	 * Gets the y_resolution of this <code>FontProcessorStrategy</code> object.
	 *
	 */
	public long getYRes() {

		return font.getYRes();
	}

	/**
	 * Gets the font size of this <code>FontProcessorStrategy</code> object.
	 *
	 */
	public double getFontSize() {
		
		return font.getFontSize();

	}

	/** This method returns the fontAttributesLoaded status
	 * of the font.
	 *
	 * @return the boolean result     
	 * @see     #getStem_v
	 **/
	public boolean isFontAttributesLoaded() {
		return font.isFontAttributesLoaded();
	}

	/**
	 * This method sets the font size.
	 *
	 * @param size Size of the font
	 * @exception PdfBaseException Thrown when any problem occurs while setting the size of the font.
	 */
	public synchronized void setFontSize( double size ) throws PdfBaseException
	{
		font.setFontSize( size );
	}

	  /**
	   * This method returns a Shape for the supplied string array.
	   *
	   * @param fontSize		is the suggested font size to be applied while creating font
	   * @param txt			is the string array object for which the Shape is required
	   * @param isKerning	specifies what needs to be apply Kerning or not.
	   * @param isANSI		specifies if the encoding of font is ANSI  or not
	   * @return 			returns the Shape object
	   * @exception PdfBaseException 	Thrown when any problem occurs while constructing shape of the input string.
	   */
	public synchronized Shape  getShapeForStringArray( double fontSize, String[] txt, boolean isKerning, boolean isANSI ) throws PdfBaseException
	{
		return font.getShapeForStringArray( fontSize, txt, isKerning, isANSI );
	}

	/** This method returns a Shape for the given chacracter and font size.
	 *
	 * @param fontSize 	is the this font size to be applied to the glyph
	 * @param ch 		is the character for which we need a Shape to be returned
	 * @param isANSI 	specifies if the encoding of font is ANSI  or not
	 * @return 			returns the Shape object for perticular character
	 * @exception PdfBaseException 	Thrown when any problem occurs while constructing the shape of the input character.
	 **/
	public synchronized Shape  getShapeForChar( double fontSize, char ch, boolean isANSI ) throws PdfBaseException
	{
		return font.getShapeForChar( fontSize, ch, isANSI );
	}

	/** This method returns a Shape for the given Identity-H encoded text.
	 *
	 * @param fontSize		is the this font size to be applied to the glyph 
	 * @param text			is the string object for which the Shape need to returned
	 * @param isKerning		specifies if kerning needs to apply or not 
	 * @param isANSI		specifies if the encoding of font is ANSI  or not
	 * @param charWidthForCharCodeZero	the width used for character code zero
	 * @return 				returns the Shape object
	 * @exception PdfBaseException 	Thrown when any problem occurs while constructing the shape of the input string.
	 **/
	public synchronized Shape  getShapeForIdentityH_Text( double fontSize, String text, boolean isKerning, boolean isANSI, float charWidthForCharCodeZero ) throws PdfBaseException
	{
		return font.getShapeForIdentityH_Text( fontSize, text, isKerning, isANSI, charWidthForCharCodeZero );
	}

	/** This method returns a Shape for the given text string
	 *
	 * @param fontSize		is the this font size to be applied to the glyph 
	 * @param text			is the string object for which the Shape need to returned
	 * @param isKerning		specifies if kerning needs to apply or not 
	 * @param isANSI		specifies if the encoding of font is ANSI  or not
	 * @return 				returns the Shape object
	 * @exception PdfBaseException 	Thrown when any problem occurs while constructing the shape of the input string.
	 **/
	public synchronized Shape  getShapeForText( double fontSize, String text, boolean isKerning, boolean isANSI )	throws PdfBaseException
	{
		return font.getShapeForText( fontSize, text, isKerning, isANSI );
	}

	/** This method returns a Shape object for the given glyph name.
	 *
	 * @param fontSize 		is the this font size to be applied to the glyph
	 * @param glyphName 	is the glyph name for which we need a Shape to be returned
	 * @param isANSI 		specifies if the encoding of font is ANSI  or not
	 * @return return the Shape object for  glypname
	 * @exception PdfBaseException Thrown when any problem occurs while constructing the shape of the supplied glyph name.
	 **/
	public synchronized Shape  getShapeForGlyphName( double fontSize, String glyphName, boolean isANSI ) throws PdfBaseException
	{
		return font.getShapeForGlyphName( fontSize, glyphName, isANSI );
	}


	/** This method returns a Shape object for the given glyph index.
	 *
	 * @param fontSize is this font size to be applied to the glyph 
	 * @param glyphIndex is the glyph index for which we need a Shape to be returned 
	 * @param isANSI 	specifies if the encoding of font is ANSI  or not
	 * @return returns the Shape object for the glyph index 
	 * @exception PdfBaseException Thrown when any problem occurs while constructing the shape of the supplied glyph index.
	 **/
	public synchronized Shape  getShapeForGlyphIndex( double fontSize, long glyphIndex, boolean isANSI ) throws PdfBaseException
	{
		return font.getShapeForGlyphIndex( fontSize, glyphIndex, isANSI );
	}

	 /** This method returns the count of contours of the glyph for the given character.
	 *
	 * @param fontSize is the this font size to be applied to the glyph
	 * @param ch is the character for which the contour count is required	 
	 * @param isANSI 	specifies if the encoding of font is ANSI  or not
	 * @param isKerning		specifies what needs to be apply Kerning or not.
	 * @return  returns the number of contours for the character as a signed integer 
	 **/
	public synchronized int getContoursCountForChar( double fontSize, char ch, boolean isKerning, boolean isANSI )
	{
		return font.getContoursCountForChar( fontSize, ch, isKerning, isANSI );
	}
	
	/**
	 * This method creates the font.
	 * 
	 * @param FontBaseName while creating the font this name will be taken
	 *           as the base name
	 * @param fileContents font file
	 * @param pSize font size and this size will be treated as per 
	 *            the suggested font size
	 * @param xres x Resolution
	 * @param yres y Resolution
	 * @param encoding encoding of the font
	 * @exception PdfBaseException failed while creating/reinitialising
	 *                            the font
	 */
	public void createFont( String FontBaseName, byte [] fileContents, double pSize, long xres, long yres, int encoding	) throws PdfBaseException
	{
		font.createFont( FontBaseName, fileContents, pSize, xres, yres, encoding );
	}
	
	/**
	 * This <code>FontProcessorStrategy</code> method returns the error  occured while using FontProcessor.
	 * 
	 * @return returns fontError code while using FontProcessor   
	 */
	public int getErrorCode() 
	{
		return font.getErrorCode();
	}

	/**
	 * This <code>FontProcessorStrategy</code> method disposes font.
	 * 
	 * @exception IOException will be thrown if any error occured while executing the method
	 */
	public synchronized void dispose() throws IOException
	{
		font.dispose();		
	}
}

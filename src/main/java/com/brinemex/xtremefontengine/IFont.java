package com.brinemex.xtremefontengine;

import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.List;
import java.util.TreeMap;

/**
Represents basic functionality that all fonts must support.

All Fonts in the library inherit this interface

*/
public interface IFont
{
/**
Closes the font file and performs clean up.
@exception java.io.IOException
*/
	public void close() throws java.io.IOException;

/**
Returns the list of encoding types supported by this font
@return a list of supported encodings
@see com.brinemex.xtremefontengine.EncodingType
*/
	public List<EncodingType> getSupportedEncodings();

/**
Returns the type of this font
@return one of FontType.Type1, FontType.CFF, FontType.TrueType, FontType.TrueTypeCollection
@see com.brinemex.xtremefontengine.FontType
*/
	public FontType getFontType();

/**
Returns the bounding box of the font
@return an int[4] having the following structure:
</p>
<table border="1" <tr>
<th><p>Value</p></th><th><p>Description</p></th>
</tr>
<tr>
<td><p>int[0]</p></td><td><p>xMin in font design units</p></td>
</tr>
<tr>
<td><p>int[1]</p></td><td><p>yMin in font design units</p></td>
</tr>
<tr>
<td><p>int[2]</p></td><td><p>xMax in font design units</p></td>
</tr>
<tr>
<td><p>int[3]</p></td><td><p>yMax in font design units</p></td>
</tr>
</table>

*/
	public int[] getBBox();

/**
Returns the number of glyphs in the font
@return number of glyphs

*/
	public int getNumberOfGlyphs();


/**
Returns the ascent value of the font
@return ascent as an integer in font design units
*/
	public int getAscent();

/**
Returns the descent value of the font
@return descent as an integer in font design units
*/
	public int getDescent();

/**
Returns a path of the outline of a given charcode from the font
@param charcode    charcode for which outline is required
@param FontSize    fontSize in points
@param flags	   specifies various parameters required for retrieving the outlines. This has to be a logical OR of all the values required.
	Valid values are declared as static constants in the class XtremeFontEngine.
@param enc_type    encoding type whose encoding vector is to be used for rendering.Valid values are one of the values in the enum EncodingType.
@return a GeneralPath representing the outline of the charcode
@exception java.io.IOException
@exception com.brinemex.xtremefontengine.XFEException
@see com.brinemex.xtremefontengine.EncodingType
*/
    public GeneralPath getOutlineForCharcode(int charcode, float FontSize, int flags, EncodingType enc_type)
        throws IOException, XFEException;

/**
Returns a path of the outline of a given glyphID from the font
@param GID	GlyphID for which outline is required
@param FontSize	fontSize in points
@param flags	specifies various parameters required for retrieving the outlines. This has to be a logical OR of all the values required.
	Valid values are declared as static constants in the class XtremeFontEngine.
@param enc_type	encoding type whose encoding vector is to be used for rendering. Valid values are one of the values in the enum EncodingType.

@return a GeneralPath representing the outline of the glyphID
@exception java.io.IOException
@exception	com.brinemex.xtremefontengine.XFEException
@see com.brinemex.xtremefontengine.EncodingType
*/
    public GeneralPath getOutlineForGlyphID(int GID, float FontSize, int flags, EncodingType enc_type)
        throws IOException, XFEException;

/**
Returns a path of the outline of a given glyphname from the font
@param name	glyphName for which outline is required
@param FontSize	fontSize in points
@param flags	specifies various parameters required for retrieving the outlines. This has to be a logical OR of all the values required. Valid values are declared as static constants in the class XtremeFontEngine.
@param enc_type	encoding type whose encoding vector is to be used for rendering. Valid values are one of the values in the enum EncodingType.
@return a GeneralPath representing the outline of the glyphname
@exception java.io.IOException
@exception	com.brinemex.xtremefontengine.XFEException
@see com.brinemex.xtremefontengine.EncodingType
*/
    public GeneralPath getOutlineForGlyphName(String name, float FontSize, int flags, EncodingType enc_type)
        throws IOException, XFEException;

/**
	Returns a stream that can be used to embed a font or its sub-set in a document.
	@param subset set based on whether a complete font or a subset of the font is to be embedded.
	@param subsetstring the characters that are required in the font subset.
	@return  A stream containing the font.
	@exception java.io.IOException
	@exception com.brinemex.xtremefontengine.XFEException
*/
	public byte[] getStreamforEmbedding(boolean subset,List<String> subsetstring) throws IOException, XFEException;

/**
Returns the number of properties of this font instance
@return the number of properties.
@exception com.brinemex.xtremefontengine.XFEException
@see com.brinemex.xtremefontengine.FontPropertyInfo
*/
	public int getPropertyCount() throws XFEException;

/**
Returns the advance width of a character as a float.
@param charcode
@param encoding_type
@return	the advance width as a float.
*/
    public float getAdvanceWidthX(int charcode, int encoding_type);
	
/**
	Gets the units_per_em value of the font.
	@return	the units_per_em value as an integer.
*/
	public int getUnits_per_em();
	

/**
Returns the info about the specified font level property
@param index of the property.
@return	a FontPropertyInfo instance containing various details about the font property.
@exception com.brinemex.xtremefontengine.XFEException
@see com.brinemex.xtremefontengine.FontPropertyInfo
@see com.brinemex.xtremefontengine.FontPropertyInfo#getPropertyName()
@see com.brinemex.xtremefontengine.FontPropertyInfo#getPropertyType()
@see com.brinemex.xtremefontengine.FontPropertyInfo#getPropertyValue()
@see com.brinemex.xtremefontengine.FontPropertyInfo#getPropertyDescription()
*/

	public FontPropertyInfo getPropertyInfo(int index)
		throws XFEException;

/**
Builds a mapping from glyph IDs to their corresponding names from the font
@return a TreeMap of Integer, String, maintained in glyphID order and each entry contains a glyph identifier and the corresponding name.
@exception java.io.IOException
*/
	public TreeMap<Integer, String> getGlyphIDNameMap() throws IOException;

	/**
	Checks whether the contents of a FontDataReader are a font of this type
	*/
	boolean check (FontDataReader p) throws IOException;

/**
Returns a java.awt.Font object initialised with the equivalent native physical font
@param embolden set this to true for a bold appearance
@param slant set this to true for an italic appearance
@param matched since there may not exist a native physical font that's an exact match, embolden and slant are used as indications.
@exception java.io.IOException
@exception com.brinemex.xtremefontengine.XFEException
@see java.awt.Font

*/
	public Font getJavaAWTFont(boolean embolden,boolean slant,boolean[] matched)
		throws java.io.IOException, com.brinemex.xtremefontengine.XFEException;
}

/*
 * Holds one font's type code, name, size, style bits, ascent, descent and descriptor flags, filled
 * only through the package-private constructors, and formats them into one summary string for
 * display. The integer constants give the values stored in fontType and the encoding codes used
 * with this font. toString builds its output from text returned by helper calls, and choosing a
 * label for the type and the style depends on fontName being non-null.
 */
package com.brinemex.pdfone;

import com.levigo.jbig2.util.log.LoggerFactory;

public class PdfTextFontInfo {
	
		static public final int	FONT_TYPE_UNKNOWN 				= 0;
		static public final int	FONT_TYPE_TYPE1 				= 1;
		static public final int	FONT_TYPE_TRUETYPE				= 2;
		static public final int	FONT_TYPE_TYPE3					= 3;
		static public final int	FONT_TYPE_TYPE0					= 4;
		static public final int	FONT_TYPE_MULTIPLEMASTER_TYPE1	= 5;
		
		static public final int	ENCODING_WINANSIENCODING		= 1;
		static public final int	ENCODING_MACROMANENCODING		= 2;
		static public final int	ENCODING_STANDARDENCODING		= 3;
		static public final int	ENCODING_IDENTITY_H				= 4;
		static public final int	ENCODING_IDENTITY_V				= 5;
		static public final int	ENCODING_CUSTOM_ENCODING		= 6;
		static public final int	ENCODING_BUILT_IN				= 7;
		
	int fontType;		
	public int getFontType() { return fontType; }	

	String fontName;		
	public String getFontName() { return fontName; }	
	
	/**
	 * May be stored negative, because PdfTextState.setFontSize writes the raw value; the getter
	 * returns its magnitude, so -12 reads as 12.
	 */
	float fontSize;
	public float getFontSize() { return (float) Math.abs(fontSize); }
	
	int fontStyle;
	public int getFontStyle() { return fontStyle; }
	
	double ascent;
	public double getAscent() { return ascent; }
	
	double descent;
	public double getDescent() { return descent; }
		
	/**
	 * Raw font flags and the three flags derived from them, copied in by the full constructor; no
	 * getters here, so other package code reads them directly.
	 */
	int flags;
	boolean fixedPitch;
	boolean embedded;
	boolean symbolic;
	
	PdfTextFontInfo(int fontType,
					String fontName,
					float fontSize,
					int fontStyle,
					double ascent,
					double descent,
					int flags,
					boolean fixedPitch,
					boolean embedded,
					boolean symbolic)
	{	
		this.fontName 		= fontName;
		this.fontSize 		= fontSize;
		this.fontStyle 		= fontStyle;
		this.ascent 		= ascent;
		this.descent 		= descent;
		this.fontType 		= fontType;
		this.flags 			= flags;
		this.fixedPitch 	= fixedPitch;
		this.embedded 		= embedded;
		this.symbolic 		= symbolic;		
	}

	/**
	 * Leaves every field at its Java default: null name and zero numbers, so toString prints raw
	 * numbers for type and style.
	 */
	PdfTextFontInfo() {};

	public String toString() {
		StringBuffer sb 		= new StringBuffer();
		String s; 
		
		sb.append(LoggerFactory.K("")).append(fontName);		
		sb.append(PdfFileAttachment.unscramble("" )); 
		
		// With a known name, the type code is shown as a label from the switch; otherwise the raw
		// integer is appended.
		if(fontName != null)
		{
		switch(fontType)
		{
		case FONT_TYPE_TYPE1:
			sb.append(""); 
			break;
		case FONT_TYPE_TRUETYPE:
			sb.append(""); 
			break;
		case FONT_TYPE_TYPE3:
			sb.append(LoggerFactory.K("")); 
			break;
		case FONT_TYPE_TYPE0:
			sb.append(""); 
			break;
		case FONT_TYPE_MULTIPLEMASTER_TYPE1:
			sb.append(PdfFileAttachment.unscramble("" )); 
			break;
		default:
			sb.append(LoggerFactory.K("" ));
			break;					
		}
		}
		else
			sb.append(fontType);
		
		// Appends the stored fontSize, not getFontSize(), so a negative size keeps its sign here.
		sb.append(new StringBuffer().insert(0, PdfFileAttachment.unscramble("" )).append(fontSize).toString());
		sb.append(LoggerFactory.K("")); 		
		
		if(fontName != null)
		{
		// Bit 1 and bit 2 of fontStyle pick the label: a style of 3 takes the first branch, 1 the
		// second, 2 the third, and 0 or any value with neither bit set takes the last.
		s = "";
		
		// style bits: 1 and 2
		if ((fontStyle & 1) == 1 && (fontStyle & 2) == 2)
			s = PdfFileAttachment.unscramble("" );
		else if ((fontStyle & 1) == 1)
			s = "";
		else if ((fontStyle & 2) == 2)
			s = "";
		else
			s = LoggerFactory.K("" );
		
		sb.append(s);

		}
		else
			sb.append(fontStyle);
			
		sb.append(new StringBuffer().insert(0, PdfFileAttachment.unscramble("" )).append(ascent).toString());
		
		sb.append(new StringBuffer().insert(0, LoggerFactory.K("" )).append(descent).toString());		
		
		return sb.toString();
	}

	/**
	 * Builds a result of the same length by walking p from its last character to its first, XORing
	 * characters alternately with KEY2 and KEY1.
	 */
	public static String unscramble(String p)
	{
		int KEY1 = (2^5)<<3^(3^5); 			
		int KEY2 = (2^5)<<4^(3^5)<<1;	
		
		char ca[]=new char[p.length()]; 	
   	  
		int j=p.length()-1; 			  	
		int i=j; 			
		
		// For a length of 3, index 2 uses KEY2, index 1 uses KEY1 and index 0 uses KEY2; the break
		// stops an odd-length string after its first character.
		while ( i>=0 )	{
			ca[j--]=(char)(p.charAt(i--)^KEY2 ); 	
			if (i<0) break; 	//Dont count this byte
			ca[j--]=(char)( p.charAt(i--)^KEY1 );
		}
   	  
		return new String( ca );	
	}
		
	/**
	 * Returns the argument unchanged, as g does.
	 */
	public static String decodeString(String s) {
		return s;
	}

	public static String g(String s) {
		return s;
	}
}

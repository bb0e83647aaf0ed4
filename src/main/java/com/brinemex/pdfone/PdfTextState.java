/*
 * Carries the text-state values used while text is shown: character and word spacing, horizontal
 * scale, leading, rise, rendering mode and the current font. Package code sets the values through
 * the package-private setters, and public getters expose them. The font size is not a field of
 * this class and is read from and written to the attached PdfTextFontInfo. So setFontInfo must be
 * called before getFontSize or setFontSize.
 */
package com.brinemex.pdfone;

public class PdfTextState {
			
	float charSpace;
	float wordSpace;
	float horizontalScale;
	float leading;
	float rise;	
	int renderingMode;	
	/**
	 * Stored by reference, so setFontSize changes the PdfTextFontInfo object itself, and any other
	 * holder of that object sees the new size.
	 */
	PdfTextFontInfo fontInfo;

	/**
	 * Gets the leading.
	 */
	public float getLeading() { return leading; }

	/**
	 * Gets the font size.
	 */
	public float getFontSize() { return fontInfo.getFontSize(); }

	/**
	 * Gets the word spacing.
	 */
	public float getWordSpace() { return wordSpace; }

	
	/**
	 * Gets the character spacing.
	 */
	public float getCharSpace() { return charSpace; }

	/**
	 * Gets the horizontal scale.
	 */
	public float getHorizontalScale() { return horizontalScale; }
		
	/**
	 * Gets the font info.
	 */
	public PdfTextFontInfo getFontInfo() { return fontInfo; }	

	/**
	 * Gets the rise of the text.
	 */
	public float getRise() { return rise; }

	/**
	 * Gets the rendering mode.
	 */
	public int getRenderingMode() { return renderingMode; }
	
	/**
	 * Leaves every number at zero and fontInfo null.
	 */
	PdfTextState() {	}

	/**
	 * Sets the six numeric values but not the font, so fontInfo stays null until setFontInfo is
	 * called.
	 */
	PdfTextState(	
		float charSpace,
		float wordSpace,
		float horizontalScale,
		float leading,
		float rise,
		int renderingMode
		) {
		this.charSpace = charSpace;
		this.wordSpace = wordSpace;
		this.horizontalScale = horizontalScale;
		this.leading = leading;
		this.rise = rise;
		this.renderingMode = renderingMode;

	}
	
	void setFontInfo(PdfTextFontInfo fontInfo){ this.fontInfo = fontInfo; }	
	/**
	 * Throws NullPointerException when no font is attached; the value is kept as given, sign
	 * included.
	 */
	void setFontSize(float fontSize) { this.fontInfo.fontSize = fontSize; }
	void setHorizontalScale(float horizontalScale) { this.horizontalScale = horizontalScale; }
	void setLeading(float leading) { this.leading = leading; }
	void setWordSpace(float wordSpace) { this.wordSpace = wordSpace; }
	void setCharSpace (float charSpace) { this.charSpace = charSpace; }
	void setRise (float rise) { this.rise = rise; }	
	void setRenderingMode (int renderingMode) { this.renderingMode = renderingMode; }
	
	/**
	 * Same reverse alternating XOR walk as PdfTextFontInfo.unscramble, with its own pair of keys.
	 */
	public static String unscramble(String p)
	{
		int KEY1 = (3^5)<<4^3<<1;
		int KEY2 = (2^5)<<4^3<<1 ;
		
		char ca[]=new char[p.length()]; 	//Array of same length
   	  
		int j=p.length()-1; 			  	
		int i=j; 			//Index
		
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

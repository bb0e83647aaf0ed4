/*
 * Keeps one font's PCL 5 table values as package-private fields. Each setter stores its argument
 * as given, with no range checks or conversion.
 */
package com.brinemex.xtremefontengine;

/*
 * Holds the PCL 5 ('PCLT') table of a TrueType font.
 */
final class FontFileHeader {

	float version;
	long fontNumber;
	int pitch;
	int xHeight;
	int style;
	int typeFamily;
	int capHeight;
	int symbolSet;
	/**
	 * The three char arrays are stored by reference. Changes the caller later makes to an array it
	 * passed are seen through these fields.
	 */
	char[] typeFace;
	char[] characterComplement;
	char[] fileName;
	char strokeWeight;
	char widthType;
	int serifStyle;
	int reserved;

	public void setVersion(float version) {
		this.version = version;
	}

	public void setFontNumber(long fontNumber) {
		this.fontNumber = fontNumber;
	}

	public void setPitch(int pitch) {
		this.pitch = pitch;
	}

	public void setxHeight(int xHeight) {
		this.xHeight = xHeight;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void setTypeFamily(int typeFamily) {
		this.typeFamily = typeFamily;
	}

	public void setCapHeight(int capHeight) {
		this.capHeight = capHeight;
	}

	public void setSymbolSet(int symbolSet) {
		this.symbolSet = symbolSet;
	}

	public void setTypeFace(char[] typeFace) {
		this.typeFace = typeFace;
	}

	public void setCharacterComplement(char[] characterComplement) {
		this.characterComplement = characterComplement;
	}

	public void setFileName(char[] fileName) {
		this.fileName = fileName;
	}

	public void setStrokeWeight(char strokeWeight) {
		this.strokeWeight = strokeWeight;
	}

	public void setWidthType(char widthType) {
		this.widthType = widthType;
	}

	public void setSerifStyle(int serifStyle) {
		this.serifStyle = serifStyle;
	}

	public void setReserved(int reserved) {
		this.reserved = reserved;
	}
}

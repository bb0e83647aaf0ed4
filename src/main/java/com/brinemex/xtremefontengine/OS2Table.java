/*
 * Holds the metric, classification and range fields of an OS/2 font table as plain fields behind
 * getters and setters, with no derived values or checks. The vendID and panose arrays start
 * allocated with four chars and ten ints, and all other fields start at zero until set.
 */
package com.brinemex.xtremefontengine;

final class OS2Table {

	short type;
	short avgCharWidth;

	/**
	 * The strikeout, subscript and superscript values are signed shorts, so values below zero are
	 * kept as given.
	 */
	short strikeoutPosition;

	short strikeoutSize;

	short subscriptYOffset;

	short subscriptYSize;

	short subscriptXOffset;

	short subscriptXSize;

	short superscriptYOffset;

	short superscriptYSize;

	short superscriptXOffset;

	short superscriptXSize;

	/**
	 * The character index bounds are ints, so 16-bit unsigned values above 32767 stay positive.
	 */
	int firstCharIndex;

	int lastCharIndex;

	/**
	 * The selection value is held whole as an int, and no accessor here splits it into flag bits.
	 */
	int selection;

	/**
	 * The typographic metrics are plain ints, while avgCharWidth and the script fields are shorts,
	 * and the setters do no narrowing.
	 */
	int typoLineGap;

	int typoDescender;

	int typoAscender;

	/**
	 * winAscent and winDescent are stored as ints exactly as given, with no sign conversion here.
	 */
	int winDescent;

	int winAscent;

	/**
	 * The code page range masks are stored in longs, which hold unsigned 32-bit masks without sign
	 * loss.
	 */
	long codePageRange2;

	long codePageRange1;

	/**
	 * The four unicode range masks are each a long, set and read independently.
	 */
	long unicodeRange4;

	long unicodeRange3;

	long unicodeRange2;

	long unicodeRange1;

	/**
	 * Allocated with four slots, but setVendID replaces the array outright, so an array of a
	 * different length is accepted as is.
	 */
	char[] vendID = new char[4];

	/**
	 * Ten slots by default, and getPanose returns this same array, so a caller's writes change the
	 * table.
	 */
	int[] panose = new int[10];

	int weightClass;

	int widthClass;

	short familyClass;

	int version;

	/**
	 * The empty constructor leaves every scalar at zero, and only vendID and panose are allocated
	 * by their initializers.
	 */
	public OS2Table() {
	}

	public short getAvgCharWidth() {
		return avgCharWidth;
	}

	public void setAvgCharWidth(short avgCharWidth) {
		this.avgCharWidth = avgCharWidth;
	}

	public long getCodePageRange1() {
		return codePageRange1;
	}

	public void setCodePageRange1(long codePageRange1) {
		this.codePageRange1 = codePageRange1;
	}

	public long getCodePageRange2() {
		return codePageRange2;
	}

	public void setCodePageRange2(long codePageRange2) {
		this.codePageRange2 = codePageRange2;
	}

	public short getFamilyClass() {
		return familyClass;
	}

	public void setFamilyClass(short familyClass) {
		this.familyClass = familyClass;
	}

	public int getFirstCharIndex() {
		return firstCharIndex;
	}

	public void setFirstCharIndex(int firstCharIndex) {
		this.firstCharIndex = firstCharIndex;
	}

	public int getLastCharIndex() {
		return lastCharIndex;
	}

	public void setLastCharIndex(int lastCharIndex) {
		this.lastCharIndex = lastCharIndex;
	}

	public int[] getPanose() {
		return panose;
	}

	/**
	 * Stores the given array in place of the ten-slot default, and a null here makes getPanose
	 * return null.
	 */
	public void setPanose(int[] panose) {
		this.panose = panose;
	}

	public int getSelection() {
		return selection;
	}

	public void setSelection(int selection) {
		this.selection = selection;
	}

	public short getStrikeoutPosition() {
		return strikeoutPosition;
	}

	public void setStrikeoutPosition(short strikeoutPosition) {
		this.strikeoutPosition = strikeoutPosition;
	}

	public short getStrikeoutSize() {
		return strikeoutSize;
	}

	public void setStrikeoutSize(short strikeoutSize) {
		this.strikeoutSize = strikeoutSize;
	}

	public short getSubscriptXOffset() {
		return subscriptXOffset;
	}

	public void setSubscriptXOffset(short subscriptXOffset) {
		this.subscriptXOffset = subscriptXOffset;
	}

	public short getSubscriptXSize() {
		return subscriptXSize;
	}

	public void setSubscriptXSize(short subscriptXSize) {
		this.subscriptXSize = subscriptXSize;
	}

	public short getSubscriptYOffset() {
		return subscriptYOffset;
	}

	public void setSubscriptYOffset(short subscriptYOffset) {
		this.subscriptYOffset = subscriptYOffset;
	}

	public short getSubscriptYSize() {
		return subscriptYSize;
	}

	public void setSubscriptYSize(short subscriptYSize) {
		this.subscriptYSize = subscriptYSize;
	}

	public short getSuperscriptXOffset() {
		return superscriptXOffset;
	}

	public void setSuperscriptXOffset(short superscriptXOffset) {
		this.superscriptXOffset = superscriptXOffset;
	}

	public short getSuperscriptXSize() {
		return superscriptXSize;
	}

	public void setSuperscriptXSize(short superscriptXSize) {
		this.superscriptXSize = superscriptXSize;
	}

	public short getSuperscriptYOffset() {
		return superscriptYOffset;
	}

	public void setSuperscriptYOffset(short superscriptYOffset) {
		this.superscriptYOffset = superscriptYOffset;
	}

	public short getSuperscriptYSize() {
		return superscriptYSize;
	}

	public void setSuperscriptYSize(short superscriptYSize) {
		this.superscriptYSize = superscriptYSize;
	}

	public int getTypoAscender() {
		return typoAscender;
	}

	public void setTypoAscender(int typoAscender) {
		this.typoAscender = typoAscender;
	}

	public int getTypoDescender() {
		return typoDescender;
	}

	public void setTypoDescender(int typoDescender) {
		this.typoDescender = typoDescender;
	}

	public int getTypoLineGap() {
		return typoLineGap;
	}

	public void setTypoLineGap(int typoLineGap) {
		this.typoLineGap = typoLineGap;
	}

	public long getUnicodeRange1() {
		return unicodeRange1;
	}

	public void setUnicodeRange1(long unicodeRange1) {
		this.unicodeRange1 = unicodeRange1;
	}

	public long getUnicodeRange2() {
		return unicodeRange2;
	}

	public void setUnicodeRange2(long unicodeRange2) {
		this.unicodeRange2 = unicodeRange2;
	}

	public long getUnicodeRange3() {
		return unicodeRange3;
	}

	public void setUnicodeRange3(long unicodeRange3) {
		this.unicodeRange3 = unicodeRange3;
	}

	public long getUnicodeRange4() {
		return unicodeRange4;
	}

	public void setUnicodeRange4(long unicodeRange4) {
		this.unicodeRange4 = unicodeRange4;
	}

	public char[] getVendID() {
		return vendID;
	}

	/**
	 * Keeps the caller's array reference, so a later change to that array alters this table.
	 */
	public void setVendID(char[] vendID) {
		this.vendID = vendID;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getWeightClass() {
		return weightClass;
	}

	public void setWeightClass(int weightClass) {
		this.weightClass = weightClass;
	}

	public int getWidthClass() {
		return widthClass;
	}

	public void setWidthClass(int widthClass) {
		this.widthClass = widthClass;
	}

	public int getWinAscent() {
		return winAscent;
	}

	public void setWinAscent(int winAscent) {
		this.winAscent = winAscent;
	}

	public int getWinDescent() {
		return winDescent;
	}

	public void setWinDescent(int winDescent) {
		this.winDescent = winDescent;
	}

	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}
}

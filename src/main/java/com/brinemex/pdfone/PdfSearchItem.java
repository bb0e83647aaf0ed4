/*
 * Holds a search string with two integer settings, mode and options, both starting at zero unless
 * a constructor sets them, and compares items by all three values; it also carries a static
 * character transform and an identity helper.
 */
package com.brinemex.pdfone;

public class PdfSearchItem {

	private String searchText;
	private int searchMode = 0;

	public int getSearchMode() {
		return searchMode;
	}

	public String getSearchText() {
		return searchText;
	}

	public PdfSearchItem(String searchText) {
		this.searchText = searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	private int searchOptions = 0;

	public int getSearchOptions() {
		return searchOptions;
	}

	public PdfSearchItem(String searchText, int searchMode) {
		this.searchText = searchText;
		this.searchMode = searchMode;
	}

	/**
	 * Equal only when text, mode and options all match, so two items with the same text but
	 * different options differ; a null text on this item throws NullPointerException.
	 */
	public boolean equals(Object obj) {
		if ((obj instanceof PdfSearchItem)) {
			PdfSearchItem searchObj = (PdfSearchItem) obj;
			if ((this.searchText.equals(searchObj.searchText)
					&& this.searchMode == searchObj.searchMode && this.searchOptions == searchObj.searchOptions)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks the characters from last to first, XOR-ing them alternately with key and key1, so the
	 * last character always uses key; output length equals input length, and an empty input gives
	 * an empty string.
	 */
	public static String decodeString(String encodedString) {
		char[] data = encodedString.toCharArray();
		char[] decodedChar = new char[data.length];
		int key = ((3 ^ 5) << 3 ^ 4);
		int key1 = (2 << 3 ^ 2);
		int i = data.length - 1;
		while (i >= 0) {
			decodedChar[i] = (char) (data[i--] ^ key);
			if (i >= 0) {
				decodedChar[i] = (char) (data[i--] ^ key1);
			}
		}
		return new String(decodedChar);
	}

	public void setSearchMode(int searchMode) {
		this.searchMode = searchMode;
	}

	public void setSearchOptions(int searchOptions) {
		this.searchOptions = searchOptions;
	}

	public PdfSearchItem(String searchText, int searchMode, int searchOptions) {
		this.searchText = searchText;
		this.searchMode = searchMode;
		this.searchOptions = searchOptions;
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String g(String s) {
		return s;
	}
}

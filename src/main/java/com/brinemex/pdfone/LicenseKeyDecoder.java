/*
 * Turns a product key string into a plain one in steps run by decodeKey. Colons are dropped, then
 * parseSuffix strips the trailing digit run and derives columnCount. mapCharacters replaces each
 * digit and capital letter by its position in the digits or alphabet table. Finally fillGrid
 * spreads the result across columnCount rows of columnOrder.length characters, which joinRows
 * concatenates. parseSuffix must run before fillGrid, because fillGrid sizes the grid from the
 * columnCount that parseSuffix sets.
 */
package com.brinemex.pdfone;

class LicenseKeyDecoder {
	
	private static char[] digits = { };
	private static char[] alphabet = { };
	private static int[] columnOrder = { };
	private static int alphabetLength = columnOrder.length;
	
	private StringBuffer[] rows;
	private int columnCount;

	private LicenseKeyDecoder() {
	}

	private static int indexOfChar(char ch, char[] array) {
		int result = -1;
		for (int i = 0; i < array.length; i++) {
			if (ch == array[i]) {
				result = i;
				break;
			}
		}
		return result;
	}

	private static String removeColons(String input) {
		String result = "";
		int len = input.length();
		for (int i = 0; i < len; i++) {
			char ch = input.charAt(i);
			switch (ch) {
			case ':':
				break;

			default:
				result += ch;
			}
		}

		return result;
	}

	private static String mapCharacters(String input) {
		String result = "";
		int len = input.length();
		for (int i = 0; i < len; i++) {
			char srcChar = input.charAt(i);
			if (srcChar >= '0' && srcChar <= '9') {
				// A character missing from the table gives index -1, which maps to the character
				// one below '0' (or one below 'A' for letters).
				char destChar = (char) ('0' + indexOfChar(srcChar, digits));
				result += destChar;
			} else if (srcChar >= 'A' && srcChar <= 'Z') {
				char destChar = (char) ('A' + indexOfChar(srcChar, alphabet));
				result += destChar;
			} else
				result += srcChar;
		}

		return result;
	}

	private void fillGrid(String blurredKey2) {
		rows = new StringBuffer[columnCount];
		String blanks = "";
		for (int i = 0; i < alphabetLength; i++)
			blanks += " ";
		for (int i = 0; i < columnCount; i++) {
			rows[i] = new StringBuffer(blanks);
		}

		int counter = 0;
		int c = -1;
		int r = -1;
		int blurredKey2Len = blurredKey2.length();
		while (counter < blurredKey2Len) {
			// Characters fill one column through every row before moving on. With two rows, "abcd"
			// puts a and b at columnOrder[0] of rows 0 and 1, then c and d at columnOrder[1].
			r = (r + 1) % columnCount;
			if (r == 0)
				c++;
			rows[r].setCharAt(columnOrder[c], blurredKey2.charAt(counter++));
		}
	}

	private String joinRows() {
		String result = "";
		for (int i = 0; i < rows.length; i++) {
			// Rows are joined from first to last, and grid cells that were never written stay as
			// spaces.
			result += rows[i] + "";
		}

		return result;
	}

	private String parseSuffix(String paddedKey) {
		// Walks back over the trailing digits. For "ABC12" the suffix is "12", columnCount becomes
		// 12 / 2 = 6, and "ABC" is returned; an odd suffix sets columnCount to 0.
		int index = paddedKey.length();
		char ch;
		do {
			ch = paddedKey.charAt(--index);
		} while (ch >= '0' && ch <= '9');
		
		String suffix = paddedKey.substring(index + 1, paddedKey.length());
		int suffixIndex = index + 1;
		if (suffix.length() > 1) {
			int countOfZeros = countLeadingZeros(suffix);
			if (countOfZeros == 0) {
				suffixIndex = index + 1;
			} else {
				suffixIndex = index + countOfZeros;
			}
			suffix = suffix.substring(countOfZeros);
		}

		if ((Integer.parseInt(suffix) & 1) == 1) {
			columnCount = 0;
		} else {
			columnCount = Integer.parseInt(suffix) / 2;
		}

		return paddedKey.substring(0, suffixIndex);
	}

	private static int countLeadingZeros(String suffix) {
		int length = suffix.length();
		int index = suffix.indexOf('0');
		if (index == -1) {
			// no zeros in suffix
			return 0;
		} else {
			boolean foundZero = false;
			for (int i = 1; i < length; i++) {
				if (suffix.charAt(i) == '0')
					foundZero = true;
				else if (foundZero) {
					return i;
				}
			}
		}

		return 0;
	}

	static String decodeKey(String input) {
		return deobfuscate(input);
	}

	private static String deobfuscate(String input) {
		String blurredKey1 = removeColons(input);
		LicenseKeyDecoder decoder = new LicenseKeyDecoder();
		String blurredKey2 = decoder.parseSuffix(blurredKey1);
		blurredKey2 = mapCharacters(blurredKey2);
		decoder.fillGrid(blurredKey2);
		blurredKey2 = decoder.joinRows();

		return blurredKey2;
	}
}

/*
 * Checks an authorization key against a product key. Colons are stripped from the first key, the
 * second is decoded by LicenseKeyDecoder, and its trailing 'S' characters are trimmed; the two
 * results must then match exactly.
 */
package com.brinemex.pdfone;

class LicenseKeyValidator {
	
	private LicenseKeyValidator() {
	}
	
	static boolean isValidKey(String authorizationKey, String productKey) {
		boolean result = false;
		result = matchesKey(authorizationKey, productKey);
		return result;
	}
	
	private static boolean matchesKey(String authorizationKey, String productKey) {
		String inputsForProductKey = "";
		for (int i = 0; i < authorizationKey.length(); i++) {
			char ch = authorizationKey.charAt(i);
			switch (ch) {
			case ':':
				break;
			default:
				inputsForProductKey += ch;
			}
		}
		
		String deobfuscatedProductKey = LicenseKeyDecoder.decodeKey(productKey);
		int end = deobfuscatedProductKey.length() - 1;
		// Trims the run of trailing 'S' characters, so "ABCSS" becomes "ABC".
		for (int i = end; i >= 0; i--) {
			char ch = deobfuscatedProductKey.charAt(end);
			if (ch == 'S') {
				end--;
			} else
				break;
		}

		String productKeyWithoutSuffix = deobfuscatedProductKey.substring(0,
				end + 1);
		return productKeyWithoutSuffix.equals(inputsForProductKey);

	}
}

package com.brinemex.pdfone;

/**
 * This class activates PDF<b>One</b> using an authorization key and a product key.
 * Without a valid activation, PDF<b>One</b> stays in evaluation mode.
 */

public final class PDFOne {

	private static String expectedKey = "";

	private static boolean licensed = false;
	
	// Flag set to true as default
	private static boolean evaluationMode = true;

	private PDFOne() {
	}
	
	/**
	 * Activates the product with the authorization key and the product key.
	 * 
	 * @param 		authorizationKey 	- The authorization Key of your product.
	 * @param 		productKey 		- The Product Key of your product. 
	 */
	public static void activate(String authorizationKey, String productKey) {
		if (authorizationKey == null || productKey == null) {
			licensed = false;
		}

		if ((authorizationKey == "") || (productKey == "")) {
			licensed = false;
		}

		try {
			licensed = LicenseKeyValidator
					.isValidKey(authorizationKey, productKey);
		} catch (Exception e) {
			licensed = false;
		}

		if (licensed) {
			evaluationMode = authorizationKey
					.equals(expectedKey);
		} else {
			evaluationMode = true;
		}
	}

	static boolean isEvaluationMode() {
		return evaluationMode;
	}

	static boolean isLicensed() {
		return licensed;
	}

}

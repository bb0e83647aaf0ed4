package com.synovel.cache;

/**
 * Value conversions.
 */
public final class Conversion {

	private Conversion() {
	}

	/**
	 * Null for a null or empty string, else the string itself.
	 */
	public static String emptyToNull(String value) {
		// A blank string such as " " is kept; only length zero maps to null.
		return value == null || value.isEmpty() ? null : value;
	}
}

/*
 * Resolves property description text from a resource bundle loaded once, with the default locale,
 * when the class initializes.
 */
package com.brinemex.xtremefontengine;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class PropertyDescriptionLookup {

	private PropertyDescriptionLookup() {
	}

	/**
	 * A missing key yields the key between exclamation marks, so "size" gives "!size!" instead of
	 * an exception.
	 */
	public static String getString(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return new StringBuffer().append('!').append(key).append('!')
					.toString();
		}
	}

	private static final String bundleName = "com.brinemex.xtremefontengine.PropertyDescriptionBundle";
	private static final ResourceBundle bundle = ResourceBundle.getBundle(
			bundleName, Locale.getDefault());
}

/*
 * Looks up message texts by key in the PdfMessages resource bundle.
 */
package com.brinemex.pdfone;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up the texts of the library's messages.
 */
public class PdfMessages {

	private static final String BUNDLE_NAME = "com.brinemex.pdfone.PdfMessages"; //$NON-NLS-1$

	private PdfMessages() {
	}

	public static String getString(String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
		} catch (MissingResourceException e) {
			// A missing bundle or key gives the key between exclamation marks, such as !x!,
			// instead of an exception.
			return '!' + key + '!';
		}
	}
}

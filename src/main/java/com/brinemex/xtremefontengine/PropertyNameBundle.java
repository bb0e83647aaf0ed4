/*
 * Looks up property names in a resource bundle loaded once, for the default locale, when the class
 * initializes. A missing key returns the key wrapped in exclamation marks, so Weight gives
 * !Weight!.
 */
package com.brinemex.xtremefontengine;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class PropertyNameBundle{
	private static final String BUNDLE_NAME= "com.brinemex.xtremefontengine.PropertyNamesBundle"; //$NON-NLS-1$
	private static final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault());
	private PropertyNameBundle(){
	}
	public static String getString(String key){
		try{
			return bundle.getString(key);
		}catch(MissingResourceException e){
			return '!'+key+'!';
		}
	}
}

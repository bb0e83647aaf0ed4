/*
 * Looks up exception messages in a resource bundle loaded once at class initialization for the
 * default locale; a missing key comes back as !key!.
 */
package com.brinemex.xtremefontengine;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

class XFEExceptionMessages
{
	private static final String BUNDLE_NAME= "com.brinemex.xtremefontengine.XFEExceptionMessagesBundle"; //$NON-NLS-1$

	private static final ResourceBundle bundle = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private XFEExceptionMessages()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}
}

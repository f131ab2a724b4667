/*
 * Looks up text by key in the com.ibm.ut.common.Messages resource bundle for a given locale and
 * re-decodes each value as UTF-8. A key that cannot be found comes back marked with exclamation
 * marks.
 */
package com.ibm.ut.common;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *  This class handles reading messages from resource bundles.
 *
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.ut.common.Messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key, Locale locale) {
		try {
			ResourceBundle b = ResourceBundle.getBundle(BUNDLE_NAME, locale);
			String message = b.getString(key);
			// Each char is turned back into one byte, and the resulting bytes are decoded as
			// UTF-8.
			return new String(message.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (MissingResourceException e) {
			//let fall-through
		}
		// Reached when the bundle or key is missing, or when decoding fails; for example, key foo
		// yields !foo!.
		return '!' + key + '!';
	}
}

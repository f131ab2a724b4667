/*
 * Looks up localized strings in the Messages bundle and writes a whole bundle out as JavaScript
 * variable declarations. getString loads the bundle for the requested locale on every call.
 * printBundle writes one declaration per key and ends with the bundle's locale.
 */
package com.ibm.ut.common;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility class that provides convenience methods for retrieving translated text of plugin key/value pairs.
 * 
 *  
 */
public class MessageLibrary {

    private static final String        BUNDLE_NAME     = "com.ibm.ut.common.Messages";    //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private MessageLibrary () {}

    public static String getString (String key, Locale locale) 
	{
		try {
		    return ResourceBundle.getBundle(BUNDLE_NAME, locale).getString(key);
		} catch (MissingResourceException e) {
		    // A missing key comes back marked instead of throwing, so key title yields !title!.
		    return '!' + key + '!';
		}
	}
    
    public static void printBundle(ResourceBundle bundle, PrintWriter pw) throws UnsupportedEncodingException
	{
		Enumeration<String> keys = bundle.getKeys();
		while(keys.hasMoreElements())
		{
			String key = keys.nextElement();
			String val = bundle.getString(key);
			val = new String(val.getBytes("ISO-8859-1"), "UTF-8");
			val = val.replaceAll("\"", "");
			val = bundle.getString(key).replaceAll("'", "");
			if(val.startsWith("'"))
			{
				val = val.substring(1,val.length()-1);
			}
			// Key greeting is written as var greeting_msg = 'value'; with single quotes already
			// stripped so the literal stays closed.
			pw.append("var ");
			pw.append(key);
			pw.append("_msg");
			pw.append(" = '");
			pw.append(val);
			pw.append("';\n");
		}
		pw.append("var LANG = '");
		pw.append(bundle.getLocale().toString());
		pw.append("';\n");
	}
}

package com.ibm.ut.common.web;

import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.Platform;

/**
 * Provides a utility for locale functions
 * 
 */
public class LocaleUtil {
	
	/**
	 * Get the locale of the given request
	 * 
	 * @param req The request to the locale of
	 * @return locale The locale of the request
	 */
	public static Locale getLocale(HttpServletRequest req) {
		String lang = req.getParameter("lang");
		if ( lang != null ) {
			if (lang.length() >= 5) {
				return new Locale(lang.substring(0, 2), lang.substring(3, 5));
			} else if (lang.length()>=2 )
				lang = lang.substring(0, 2);
			return new Locale(lang);
		}
		
		Cookie[] cookies = req.getCookies();
		String cookie = null;
		if (cookies != null) {
			for (int c = 0; c<cookies.length; c++) {
				if (cookies[c].getName().equals("lang")) {
					cookie = cookies[c].getValue();
				}
			}
			if (cookie != null) {
				return new Locale(cookie);
			}
		}
		
		return req.getLocale();
	}
	
	/**
	 * Get the platform locale
	 * 
	 * @return locale
	 */
	public static Locale getPlatformLocale() {
		Locale locale = null;
		String nl = Platform.getNL();
		if (nl != null) {
			String[] nls = nl.split("_");
			if (nls.length == 1) {
				locale = new Locale(nls[0]);
			} else if (nls.length == 2) {
				locale = new Locale(nls[0], nls[1]);
			} else if (nls.length == 3) {
				locale = new Locale(nls[0], nls[1], nls[2]);
			}
		}
		if (locale == null) {
			locale = Locale.getDefault();
		}
		return locale;
	}

}

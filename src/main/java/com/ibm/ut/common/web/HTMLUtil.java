package com.ibm.ut.common.web;

import javax.servlet.http.HttpServletRequest;

/**
 * Helper class to provide HTML utilities
 *
 */
public class HTMLUtil {
	private static final String[] decoded = { "&", ">", "<", "\"", "'" };
	private static final String[] encoded = { "&amp;", "&gt;", "&lt;", "&quot;", "&#39;" };
	private static final String[] decoded2 = { "(", ")", ":", "\\" };
	private static final String[] encoded2 = { "%28", "%29", "%3A", "%5C" };
	
	/**
	 * Decode the given string
	 * 
	 * @param s The string to decode
	 * @return s The decoded string
	 */
	public static String decode(String s) {
		for (int i = encoded.length - 1; i >= 0; i--) 
			s = replaceAll(s, encoded[i], decoded[i]);
		for (int i = 0; i < encoded2.length; i++) 
			s = replaceAll(s, encoded2[i], decoded2[i]);
		return s;
	}
	
	/**
	 * Encode the given string
	 * 
	 * @param s The string to encode
	 * @return s The encoded string
	 */
	public static String encode(String s) {
		for (int i = 0; i < decoded.length; i++)
			s = replaceAll(s, decoded[i], encoded[i]);
		return s;
	}
	
	/**
	 * Removes a parameter from a URL
	 * 
	 * @param url The URL to remove the parameter from
	 * @param param The parameter to remove
	 * @return refactoredUrl The refactored URL w/o the parameter
	 */
	public static String removeURLParam(String url, String param) {
		String strippedUrl;
		String removedParam;

		int i = url.indexOf("&" + param + "=");
		if (i > -1) {
			strippedUrl = url.substring(0, i);
			removedParam = url.substring(i);
			// skip the leading '&' of the removed parameter when looking for the next one
			removedParam = (removedParam.indexOf("&", 1) > -1) ? removedParam.substring(removedParam.indexOf("&", 1)) : "";
			url = strippedUrl + removedParam;
			return url;
		}

		i = url.indexOf("?" + param + "=");
		if (i > -1) {
			strippedUrl = url.substring(0, i);
			removedParam = url.substring(i);
			removedParam = (removedParam.indexOf("&") > -1) ? '?' + removedParam.substring(removedParam.indexOf("&") + 1) : "";
			url = strippedUrl + removedParam;
			return url;
		}
		return url;
	}

	/**
	 * Add a parameter to the URL
	 * 
	 * @param url The URL to refactor
	 * @param name The name of the parameter to add
	 * @param val The value of the parameter to add
	 * @return refactoredURL The refactored URL
	 */
	public static String addURLParam(String url, String name, String val) {
		url = removeURLParam(url,name);
		char op = url.indexOf("?") == -1 ? '?' : '&';
		return url + op + name + '=' + val;
	}
	
	/**
	 * Resolve the given URL
	 * 
	 * @param url The URL to resolve
	 * @return The resolved URL
	 */
	public static String resolveURL(String url) {
		String last = null;
		while (url.contains("../") && !url.equals(last)) {
			last = url;
			url = url.replaceAll("/[^/]*/\\.\\.", "");
		}
		return url;
	}
	
	/**
	 * Get the base URL from the given servlet request
	 * 
	 * @param req The servlet request
	 * @return The base URL of the request
	 */
	public static String getICBaseURL(HttpServletRequest req) {
		return req.getRequestURL().toString().substring(0, req.getRequestURL().indexOf(req.getServletPath()));
	}
	
	/**
	 * Performs a replace all on the given string, replacing find with replace
	 * 
	 * @param str The string to replace all occurrences find with replace
	 * @param find The string to locate to replace
	 * @param replace The string to replace occurrences of find
	 * @return A string with all occurrences of find replaced with replace
	 */
	public static String replaceAll(String str, String find, String replace) {
		String[] split = ("START" + str + "END").split(find);
		StringBuffer buffer = new StringBuffer();
		for (int s = 0; s<split.length; s++) {
			buffer.append(split[s]);
			buffer.append(replace);
		}
		return buffer.substring(5, buffer.length() - ("END" + replace).length());
	}
	
	/**
	 * Get the accept type for the given HTTP servlet request
	 * 
	 * @param req The HTTP servlet request to get the accept type from
	 * @return null or the accept type for the HTTP servlet request
	 */
	public static String getAcceptType(HttpServletRequest req) {
		if (req.getParameter("accept") != null) {
			return req.getParameter("accept");
		}
		
		String uri = req.getRequestURL().toString();		
		if (uri.endsWith(".json")) {
			return "json";
		}
		if (uri.endsWith(".html")) {
			return "html";
		}
		if (uri.endsWith(".xml")) {
			return "xml";
		}
		if (uri.endsWith(".txt")) {
			return "text";
		}

		return req.getHeader("Accept");
	}
}

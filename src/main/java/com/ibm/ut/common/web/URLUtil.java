package com.ibm.ut.common.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Utility methods for URL manipulation.
 */
public class URLUtil {
	/**
	 * Opens a connection to the given URL.
	 * 
	 * @param url
	 *            the URL to connect to
	 * @return the connection
	 * @throws IOException
	 */
	public static URLConnection getConnection(URL url) throws IOException {
		return ProxyUtil.getConnection(url);
	}

	/**
	 * Opens a get stream to the given URL.
	 * 
	 * @param url
	 *            the URL to stream
	 * @return the stream of results
	 * @throws IOException
	 */
	public static InputStream getStream(URL url) throws IOException {
		return getConnection(url).getInputStream();
	}

	/**
	 * Opens a post stream to the given URL. This is essentially a simulation of a form post.
	 * 
	 * @param url
	 *            the URL to stream
	 * @param args
	 *            the parameters to put into the post
	 * @return the stream of results
	 * @throws IOException
	 */
	public static InputStream postStream(URL url, Properties args) throws IOException {
		URLConnection conn = ProxyUtil.getConnection(url);

		String data = "";
		// Each value must be a String, or getProperty returns null and encoding fails.
		Enumeration keys = args.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			data += "&" + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(args.getProperty(key), "UTF-8");
		}
		if (data.length() > 0) {
			// Strips the leading "&", so {a=1, b=2} gives "a=1&b=2". No args give an empty body.
			data = data.substring(1);
		}

		// Must be set before getOutputStream, which is what makes this a POST.
		conn.setDoOutput(true);
		OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
		out.write(data);
		out.flush();
		// The body is sent before the response is requested.
		out.close();

		return conn.getInputStream();
	}

	/**
	 * Opens a post stream to the given URL with the given body.
	 * 
	 * @param url
	 *            the URL to stream
	 * @param body
	 *            the body of the post
	 * @return the stream of results
	 * @throws IOException
	 */
	public static InputStream postStream(URL url, String body) throws IOException {
		URLConnection conn = ProxyUtil.getConnection(url);

		// Must be set before getOutputStream.
		conn.setDoOutput(true);
		PrintWriter pw = new PrintWriter(conn.getOutputStream());
		pw.append(body);
		pw.flush();
		pw.close();

		return conn.getInputStream();
	}

	/**
	 * Initiates a delete on the given URL.
	 * 
	 * @param url
	 *            the URL to delete
	 * @return the stream of responses
	 * @throws IOException
	 */
	public static InputStream deleteStream(URL url) throws IOException {
		URLConnection conn = ProxyUtil.getConnection(url);
		// The cast throws ClassCastException for connections that are not HTTP. The method must be
		// set before the request is sent by getInputStream.
		conn.setDoOutput(true);
		((HttpURLConnection) conn).setRequestMethod("DELETE");

		return conn.getInputStream();
	}

	/**
	 * Initiates a put on the given URL, with the given body.
	 * 
	 * @param url
	 *            the URL to call with put
	 * @param body
	 *            the body to send
	 * @return the stream of responses
	 * @throws IOException
	 */
	public static InputStream putStream(URL url, String body) throws IOException {
		URLConnection conn = ProxyUtil.getConnection(url);

		conn.setDoOutput(true);
		((HttpURLConnection) conn).setRequestMethod("PUT");
		PrintWriter pw = new PrintWriter(conn.getOutputStream());
		pw.append(body);
		pw.flush();
		pw.close();

		return conn.getInputStream();
	}
}

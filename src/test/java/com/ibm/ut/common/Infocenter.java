package com.ibm.ut.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.help.internal.base.BaseHelpSystem;
import org.eclipse.help.internal.server.WebappManager;

/**
 * The tests' infocenter: its webapp, started once, HTTP calls to it, and the servlet request and
 * response that library calls take.
 */
public class Infocenter {

	static {
		BaseHelpSystem.setMode(BaseHelpSystem.MODE_INFOCENTER);
	}

	/** An HTTP answer */
	public static class Response {
		public int status;
		public String body;
	}

	/**
	 * @param path a path of the help webapp, such as /topic/...
	 * @return its URL
	 */
	public static String url(String path) {
		BaseHelpSystem.ensureWebappRunning();
		return "http://" + WebappManager.getHost() + ":" + WebappManager.getPort() + "/help" + path;
	}

	public static Response http(String method, String path, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url(path)).openConnection();
		conn.setRequestMethod(method);
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
		}
		Response response = new Response();
		response.status = conn.getResponseCode();
		InputStream in = (response.status < 400) ? conn.getInputStream() : conn.getErrorStream();
		response.body = (in == null) ? "" : read(in);
		return response;
	}

	/**
	 * @return the body of a GET that answers 200
	 */
	public static String get(String path) throws IOException {
		Response response = http("GET", path, null);
		if (response.status != 200) {
			throw new IOException(path + " answered " + response.status);
		}
		return response.body;
	}

	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		in.close();
		return bytes.toString("UTF-8");
	}

	/**
	 * @param answers what the request's methods return, by name or by "name:first argument"
	 * @return a servlet request giving those answers, null to anything else
	 */
	public static HttpServletRequest request(Map<String, Object> answers) {
		return (HttpServletRequest) Proxy.newProxyInstance(Infocenter.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> {
					String key = method.getName() + ((args != null && args.length > 0) ? ":" + args[0] : "");
					return answers.containsKey(key) ? answers.get(key) : answers.get(method.getName());
				});
	}

	/**
	 * @param record gets each header set, and "status" for the status or error sent
	 * @return a servlet response that records what is set on it
	 */
	public static HttpServletResponse response(Map<String, Object> record) {
		return (HttpServletResponse) Proxy.newProxyInstance(Infocenter.class.getClassLoader(),
				new Class[] { HttpServletResponse.class }, (proxy, method, args) -> {
					if (method.getName().equals("setHeader")) {
						record.put((String) args[0], args[1]);
					} else if (method.getName().equals("setStatus") || method.getName().equals("sendError")) {
						record.put("status", args[0]);
					}
					return null;
				});
	}
}

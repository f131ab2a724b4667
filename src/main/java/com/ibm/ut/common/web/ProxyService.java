/*
 * Serves the Eclipse proxy manager's proxy entries as JSON keyed by proxy type, with the id taken
 * from the path after /com.ibm.ut.common.web.Proxies. GET returns all entries together with the
 * two enabled flags, or only the entry whose type matches the id. POST either sets both enabled
 * flags when the id is provider, or replaces the entry of the body's type. PUT and DELETE are
 * refused with 405, so POST is the only way to change data.
 */
package com.ibm.ut.common.web;

import com.ibm.ccl.ut.parser.json.JSONElement;
import com.ibm.ccl.ut.parser.json.JSONParser;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service implementation for the proxies data store
 * 
 */
public class ProxyService extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
	public void init() throws ServletException {
	}
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String uri = req.getRequestURL().toString();
		// For example, a URL ending in /com.ibm.ut.common.web.Proxies/HTTP gives the id HTTP.
		String id = uri.substring(uri.indexOf("/com.ibm.ut.common.web.Proxies") + "/com.ibm.ut.common.web.Proxies".length());
		if (id.startsWith("/"))
			id = id.substring(1);
		
		resp.setContentType("application/json; charset=UTF-8");
		resp.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		
		LocaleUtil.getLocale(req);
		if (id.equals("")) {
			resp.getWriter().println(ProxyUtil.serializeProxiesJSON().toString());
		} else {
			// Type matching ignores case, and an unknown type yields null, which is answered with
			// 404. A match is still wrapped in the collection shape with a single item.
			JSONElement proxy = ProxyUtil.serializeProxyJSON(id);
			if (proxy != null) {
				resp.getWriter().println(proxy.toString());
			} else {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
		}
	}
	
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		try {
			String uri = req.getRequestURL().toString();
			String id = uri.substring(uri.indexOf("/com.ibm.ut.common.web.Proxies") + "/com.ibm.ut.common.web.Proxies".length());
			if (id.startsWith("/"))
				id = id.substring(1);
			
			InputStream body = req.getInputStream();
			JSONParser parser = new JSONParser();
			JSONElement json = parser.parse(body);	
			if (json == null) {
				resp.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
				return;
			}
			// Any other id, including an empty one, makes the body's type, host, port,
			// requiresAuthentication and credentials replace the stored entry of that type; an
			// empty port becomes -1.
			if (id.equals("provider"))
				ProxyUtil.setProvider(json);
			else 
				ProxyUtil.setProxy(json);
			resp.setHeader("location", req.getRequestURL().toString());
		} catch (IOException e) {
			resp.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, e.getLocalizedMessage());
			return;
		}
	}
	
	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	     resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "PUT not allowed; use POST to edit existing proxies");
	}
	
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	     resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "DELETE not allowed; use POST to edit existing proxies");
	}
}

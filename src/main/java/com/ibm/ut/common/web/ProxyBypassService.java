/*
 * Exposes the Eclipse proxy manager's list of non-proxied hosts as a JSON resource. GET reads the
 * list, POST renames one entry, PUT appends one, and DELETE removes the entry named by the last
 * path segment. All storage goes through ProxyUtil, so the servlet keeps no state of its own. In
 * POST, PUT and DELETE, a body that parses to null or an IOException is answered with 415.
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
 * The service implementation for the proxy bypass hosts data store
 * 
 */
public class ProxyBypassService extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
	public void init() throws ServletException {
	}
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		resp.setContentType("application/json; charset=UTF-8");
		resp.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		// The body has label host and identifier id, and each item carries a host, a fixed
		// provider and an id equal to the host name.
		resp.getWriter().println(ProxyUtil.serializeProxyBypassHostsJSON(LocaleUtil.getLocale(req)).toString());
	}
	
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		try {
			InputStream body = req.getInputStream();
			JSONParser parser = new JSONParser();
			JSONElement json = parser.parse(body);	
			if (json == null) {
				resp.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
				return;
			}
			// Every stored host equal to the body's id property is replaced by its host property;
			// when the body has items, only the first item is read.
			ProxyUtil.setProxyBypassHost(json);
			resp.setHeader("location", req.getRequestURL().toString());
		} catch (IOException e) {
			resp.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, e.getLocalizedMessage());
			return;
		}
	}
	
	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		try {
			InputStream body = req.getInputStream();
			JSONParser parser = new JSONParser();
			JSONElement json = parser.parse(body);	
			if (json == null) {
				resp.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);				
				return;
			}
			// Appends the body's host property, from the first item when items is present, without
			// checking for duplicates.
			ProxyUtil.addProxyBypassHost(json);
			resp.setHeader("location", req.getRequestURL().toString());
		} catch (IOException e) {
			resp.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, e.getLocalizedMessage());
			return;
		}
	}
	
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		try {
			String uri = req.getRequestURL().toString();
			// For a URL ending in /com.ibm.ut.common.web.ProxyBypasses/foo.example, the id is
			// foo.example; the bare collection URL gives an empty id, which is answered with 415.
			String id = uri.substring(uri.indexOf("/com.ibm.ut.common.web.ProxyBypasses") + "/com.ibm.ut.common.web.ProxyBypasses".length());
			if (id.startsWith("/"))
				id = id.substring(1);
			
			if (id.equals(""))
				resp.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
			else {
				ProxyUtil.removeProxyBypassHost(id);
				// Location points back at the collection, here the URL up to and including the
				// slash before foo.example.
				resp.setHeader("location", uri.substring(0, uri.indexOf(id)));
			}
		} catch (IOException e) {
			resp.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, e.getLocalizedMessage());
			return;
		}
	}
}

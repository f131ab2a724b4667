/*
 * Servlet that reads and replaces the IC list as JSON. GET picks its answer from the path after
 * the class's canonical name: empty returns all stored ICs, "DEFAULTS" returns the defaults, and
 * any other text returns the stored ICs with that exact name. POST parses the request body and
 * stores it through ConnectionManager.setICs. It answers 415 when the body cannot be read or
 * parsed.
 */
package com.ibm.ut.common.ic;

import com.ibm.ccl.ut.parser.json.JSONElement;
import com.ibm.ccl.ut.parser.json.JSONParser;
import com.ibm.ut.common.prefs.ICPreferences;
import com.ibm.ut.common.web.LocaleUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConnectionService extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public void init() throws ServletException {
		
	}
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String service = "/" + getClass().getCanonicalName();
		String uri = req.getRequestURL().toString();
		// For a request URL ending in "/com.ibm.ut.common.ic.ConnectionService/myIC", id becomes
		// "/myIC", and the next step trims it to "myIC".
		String id = uri.substring(uri.indexOf(service) + service.length());
		
		if (id.startsWith("/")) {
			id = id.substring(1);
		}
		
		resp.setContentType("application/json; charset=UTF-8");
		resp.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		
		LocaleUtil.getLocale(req);
		
		if (id.equals("")) {
			JSONElement json = ConnectionManager.serializeICsJSON();
			resp.getWriter().println(json.toString());
			return;
		} else if (id.equals("DEFAULTS")) {
			JSONElement json = ConnectionManager.serializeDefaultICsJSON();
			resp.getWriter().println(json.toString());
			return;
		} else {
			List ics = ICPreferences.getICs();
			for (int i = 0; i < ics.size(); i++) {
				// Names are compared case-sensitively. Each match writes one JSON object on its
				// own line, so duplicate names give several lines and no match gives an empty
				// body.
				if (((IC)ics.get(i)).getName().equals(id)) {
					JSONElement json = ConnectionManager.serializeICJson((IC)ics.get(i));
					resp.getWriter().println(json.toString());
				}
			}
		}
		
	}
	/**
	 * Serialize an updated set of ICs.
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Read in data from the client, convert it into a JSON object and store it in preferences
		try {
			InputStream body = req.getInputStream();
			JSONParser parser = new JSONParser();
			JSONElement json = parser.parse(body);
			if (json == null) {
				resp.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
				return;
			}
			
			// MalformedURLException from a bad href is an IOException, so it also lands in the
			// catch below and yields 415, with nothing stored.
			ConnectionManager.setICs(json);
			// The location header points back at the same URL, where a GET returns the stored
			// list.
			resp.setHeader("location", req.getRequestURL().toString());
		} catch (IOException ioe) {
			resp.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, ioe.getLocalizedMessage());
		}
	}
}

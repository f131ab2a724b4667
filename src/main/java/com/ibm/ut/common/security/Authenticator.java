/*
 * Guards servlet requests with HTTP Basic authentication: the Authorization header is decoded into
 * a name and password and checked by AccessManager.validate, and the admin variant also requires
 * membership in AccessManager.WAR_ADMINS. On failure both methods set a WWW-Authenticate challenge
 * and send a 401, so callers only need to stop handling the request when false is returned.
 */
package com.ibm.ut.common.security;

import com.ibm.ut.common.Activator;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleException;

import org.apache.commons.codec.binary.Base64;

/**
 * adapters for authenticating to use the system
 * 
 */
public class Authenticator {

	/**
	 * authenticate to use the site
	 * 
	 * @param req
	 * @param resp
	 * @return
	 */
	public static boolean authenticate(HttpServletRequest req, HttpServletResponse resp) {
		Activator.getDefault().getPluginPreferences();
		try {
			// Starts the user admin bundle before any lookup so AccessManager can get the
			// UserAdmin service; a start failure is only printed.
			Platform.getBundle("org.eclipse.equinox.useradmin").start();
		} catch (BundleException e1) {
			e1.printStackTrace();
		}
		boolean valid = false;

		try {
			String [] cred = parseUserNamePassword(req);

			// Any exception from validate, such as a decrypt failure, leaves valid false, so the
			// request is challenged rather than failing.
			try {
				// validate
				if (AccessManager.validate(cred[0], cred[1])) {
					valid = true;
				}
			} catch (Exception e) {
			}

			if (valid == false) {
				String s = "Basic realm=\"Help System Login\"";
				resp.setHeader("WWW-Authenticate", s);
				resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			}

			if (valid == false) {
				resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			}

			return valid;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return valid;
	}
	
	/**
	 * authenticate for admin purposes
	 * 
	 * @param req
	 * @param resp
	 * @return
	 */
	public static boolean authenticateForAdmin(HttpServletRequest req, HttpServletResponse resp) {
		
		boolean valid = false;
		String [] cred = parseUserNamePassword(req);
		
		try {
			// validate
			if (AccessManager.validate(cred[0], cred[1])) {
				// Membership is checked only after the password matches; a correct password
				// without the admin group still gets a 401.
				if (AccessManager.isMember(cred[0], AccessManager.WAR_ADMINS)) {
					valid = true;
				}
			}
		} catch (Exception e) {
		}

		if (valid == false) {
			String s = "Basic realm=\"Help System Login\"";
			resp.setHeader("WWW-Authenticate", s);
			resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		}
		
		if (valid == false) {
			try {
				resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return valid;
	
	}

	/**
	 * parse the username and password from the http request
	 * 
	 * @param req
	 * @return
	 */
	private static String[] parseUserNamePassword(HttpServletRequest req) {
		String username = "";
		String password = "";
		
		String authHeader = req.getHeader("Authorization");

		if (authHeader != null) {
			StringTokenizer st = new StringTokenizer(authHeader);
			if (st.hasMoreTokens()) {
				String basic = st.nextToken();
				String userPass = "";
				if (basic.equalsIgnoreCase("Basic")) {
					String credentials = st.nextToken();
					userPass = new String(Base64.decodeBase64(credentials));

					// Splits at the first colon only, so a decoded "bob:a:b" gives name "bob" and
					// password "a:b"; with no colon both stay empty.
					int p = userPass.indexOf(":");
					if (p != -1) {
						username = userPass.substring(0, p);
						password = userPass.substring(p + 1);
					}
				}
			}
		}
		return new String[]{username, password};
	}
}

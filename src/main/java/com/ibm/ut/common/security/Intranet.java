package com.ibm.ut.common.security;

import com.ibm.ut.common.web.URLUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 *  Intranet protocol for authentication of users
 * 
 *
 */
public class Intranet {

	// login post url
	private static final String loginURL = System.getProperty("com.ibm.ut.common.intranet.loginURL", "https://login.intranet.example/pkmslogin.form");
	
	// active auth sessions by token
	private static Hashtable sessions = new Hashtable();
	
	/**
	 * get a session
	 * 
	 * @param req
	 * @return
	 */
	public static CommonSession getSession(HttpServletRequest req) {
		
		Cookie [] cookies = req.getCookies();
		if (cookies == null) {
			return null;
		}
		for (int c=0; c < cookies.length; c++) {
			if (cookies[c].getName().equals("commonSession")) {
				return (CommonSession)sessions.get(cookies[c].getValue());
			}
		}
		return null;
	}
	
	/**
	 * check whether the request belongs to an authenticated session
	 * 
	 * @param req
	 * @return
	 */
	public static boolean isAuthenticated(HttpServletRequest req) {
		if (getSession(req) != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * get user name
	 * 
	 * @param req
	 * @return
	 */
	public static String getUser(HttpServletRequest req) {
		CommonSession session = getSession(req);
		if (session == null) {
			return null;
		}
		return session.getName();
	}
	
	/**
	 * check to see if the user is a member of the group
	 * 
	 * @param user
	 * @param group
	 * @return
	 */
	public static boolean isMember(String user, String group) {
		if (user == null) {
			return false;
		}
		return(AccessManager.isMember(user, group));
	}
	
	/**
	 * make a post
	 * 
	 * @param user
	 * @param pass
	 * @return
	 */
	public static String authenticate(String user, String pass) throws IOException {
		
		URL url = new URL(loginURL);
		Properties props = new Properties();
		props.setProperty("username", user);
		props.setProperty("login-form-type", "pwd");
		props.setProperty("password", pass);
		InputStream in = URLUtil.postStream(url, props);
		String content = "";
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String line;
		while ((line = br.readLine()) != null) {
			content = content + line + '\n';
		}
		br.close();
		if(content.contains("User logged in..now redirect")) {
			String token = UUID.randomUUID().toString();
			CommonSession cs = new CommonSession();
			cs.setName(user);
			sessions.put(token, cs);
			return token;
		}
		throw new IOException("Invalid Authentication");		
	}
}

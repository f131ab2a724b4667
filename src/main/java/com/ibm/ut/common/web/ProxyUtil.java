package com.ibm.ut.common.web;

import com.ibm.ccl.ut.parser.json.JSONElement;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.internal.net.ProxyData;
import org.eclipse.core.internal.net.ProxyManager;
import org.eclipse.core.net.proxy.IProxyChangeListener;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.CoreException;

/**
 * Utilities for setting / getting proxy data
 * 
 */
public class ProxyUtil {
	/**
	 * Add a proxy change listener to the manager
	 * 
	 * @param listener the listener to add
	 */
	public static void addProxyChangeListener(IProxyChangeListener listener) {
		ProxyManager.getProxyManager().addProxyChangeListener(listener);
	}
	
	/**
	 * Remove a proxy change listener from the manager
	 * 
	 * @param listener the listener to remove
	 */
	public static void removeProxyChangeListener(IProxyChangeListener listener) {
		if (listener == null) 
			return;
		try {
			ProxyManager.getProxyManager().removeProxyChangeListener(listener);
		} catch (IllegalArgumentException exc) {
			return;
		}
	}
	
	/**
	 * Determine if this Eclipse installation supports authenticated connections
	 * 
	 * @return false if authenticated connections are not supported, true otherwise
	 */
	public static boolean isAuthConnSupported() {
		try {
			Class.forName("org.eclipse.core.net.proxy.IProxyService");
			return true;
		} catch (ClassNotFoundException exc) {
			return false;
		}
	}
	
	/**
	 * Get the proxy for the given URL
	 * 
	 * @param url The URL to get the proxy for
	 * @return null or the proxy data, null if proxies are enabled but no proxy for the URL is returned
	 */
	public static IProxyData getProxy(URL url) {
		if (!isAuthConnSupported()) 
			return null;
		IProxyService svc = ProxyManager.getProxyManager();
		
		if (svc.isProxiesEnabled()) {
			IProxyData[] datas;
			try {
				datas = svc.select(url.toURI());
			} catch (URISyntaxException e) {
				e.printStackTrace();
				return null;
			}
			if (datas.length == 0)
				return null;
			else {
				return datas[0];
			}
		} else
			return null;
	}
	
	/**
	 * Set the proxy data
	 * 
	 * @param proxy The proxy to set
	 */
	public static void setProxy(IProxyData proxy) {
		if (!isAuthConnSupported()) 
			return;
		IProxyService svc = ProxyManager.getProxyManager();
		IProxyData[] datas = svc.getProxyData();
		
		for (int d = 0; d<datas.length; d++) {
			if (datas[d].getType().equalsIgnoreCase(proxy.getType())) {
				datas[d] = proxy;
			}
		}
		
		try {
			svc.setProxyData(datas);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set the provider data from the given JSONElement
	 * 
	 * @param element The element to get the provider data from
	 */
	public static void setProvider(JSONElement element) {
		if (element.get("items") != null) {
			element = (JSONElement)((List<?>)element.get("items")).get(0);
		}
		
		setProvider(element.getProperty("isEnabled").equals("true"),
					element.getProperty("isSysEnabled").equals("true")
		);
	}
	
	/**
	 * Set the provider for the given proxy
	 * 
	 * @param isEnabled Whether proxies are enabled
	 * @param isSysEnabled Whether system proxies are enabled
	 */
	public static void setProvider(boolean isEnabled, boolean isSysEnabled) {
		ProxyManager.getProxyManager().setProxiesEnabled(isEnabled);
		ProxyManager.getProxyManager().setSystemProxiesEnabled(isSysEnabled);
	}
	
	/**
	 * Set the proxy data from the given JSONElement
	 * 
	 * @param element The element to get the proxy data from
	 */
	public static void setProxy(JSONElement element) {		
		if (element.get("items") != null) {
			element = (JSONElement)((List<?>)element.get("items")).get(0);
		}
		boolean auth = element.getProperty("requiresAuthentication").equals("true");
		int port = element.getProperty("port").equals("") ? - 1 : Integer.parseInt(element.getProperty("port"));
		
		ProxyData proxy = new ProxyData(
				element.getProperty("type"),
				element.getProperty("host"),
				port,
				auth,
				null
		);
		if (auth) {
			proxy.setUserid(element.getProperty("userid"));
			proxy.setPassword(element.getProperty("password"));
		}
		setProxy(proxy);		
	}
	
	/**
	 * Set the proxy data
	 * 
	 * @param type The type of the proxy to set
	 * @param host The host to proxy
	 * @param port The port on the proxy to set
	 * @param source The source of the proxy
	 */
	public static void setProxy(String type, String host, int port, String source) {
		setProxy(new ProxyData(type, host, port, false, source));
	}
	
	/**
	 * Set the proxy data
	 * 
	 * @param type The type of the proxy to set
	 * @param host The host to proxy
	 * @param port The port on the proxy to set
	 * @param user The username of the proxy credentials
	 * @param password The password of the proxy credentials
	 * @param source The source of the proxy
	 */
	public static void setProxy(String type, String host, int port, String user, String password, String source) {
		ProxyData proxy = new ProxyData(type, host, port, true, source);
		proxy.setUserid(user);
		proxy.setPassword(password);
		setProxy(proxy);
	}
	
	/**
	 * Get the URL connection for the given URL, going through the configured proxy if any
	 * 
	 * @param url The URL to connect to
	 * @return The URL connection for the given URL
	 * @throw IOException Thrown if an error occurs while obtaining the connection
	 */
	public static URLConnection getConnection(URL url) throws IOException {
		IProxyData data = getProxy(url);
		
		if (data == null) {
			return url.openConnection();
		} else {
			Proxy proxy = new Proxy(IProxyData.SOCKS_PROXY_TYPE.equals(data.getType()) ? Proxy.Type.SOCKS : Proxy.Type.HTTP,
									new InetSocketAddress(data.getHost(), data.getPort()));
			
			URLConnection connection = url.openConnection(proxy);
			// the proxy credentials belong to this connection alone, not to the whole JVM
			if (data.isRequiresAuthentication() && connection instanceof HttpURLConnection) {
				((HttpURLConnection)connection).setAuthenticator(new ProxyAuthenticator(data.getUserId(), data.getPassword()));
			}
			return connection;
		}
	}
	
	/**
	 * Get the input stream for the given URL, going through the configured proxy if any
	 * 
	 * @param url The URL to open
	 * @return The input stream for the given URL
	 * @throw IOException Thrown if an error occurs while opening the stream
	 */
	public static InputStream getStream(URL url) throws IOException {
		return getConnection(url).getInputStream();
	}

	/**
	 * Get if proxies are enabled
	 * 
	 * @return isEnabled True if proxies are enabled, false otherwise
	 */
	public static boolean isProxiesEnabled() {
		return ProxyManager.getProxyManager().isProxiesEnabled();
	}
	
	/**
	 * Get if system proxies are enabled
	 * 
	 * @return isEnabled True if system proxies are enabled, false otherwise
	 */
	public static boolean isSystemProxiesEnabled() {
		return ProxyManager.getProxyManager().isSystemProxiesEnabled();
	}
	
	/**
	 * Serialize the proxy bypass hosts data store to JSON
	 * 
	 * @param locale The locale to serialize the data store as
	 * @return the JSON element
	 */
	public static JSONElement serializeProxyBypassHostsJSON(Locale locale) {
		IProxyService svc = ProxyManager.getProxyManager();
		String[] hosts = svc.getNonProxiedHosts();
		
		ArrayList<Object> elements = new ArrayList<Object>();
		if (isAuthConnSupported()) {		
			for (int h = 0; h<hosts.length; h++) {
				JSONElement element = new JSONElement();
				
				element.setProperty("host", hosts[h]);
				element.setProperty("provider", "Provider");
				element.setProperty("id", hosts[h] + "");
				
				elements.add(element);
			}
		}
		
		JSONElement root = new JSONElement();
		root.setProperty("label", "host");
		root.setProperty("identifier", "id");
		root.put("items", elements);
		
		return root;
	}
	
	/**
	 * Serialize the proxies data store to JSON
	 * 
	 * @return null if the serialization fails, otherwise the JSON element
	 */
	public static JSONElement serializeProxiesJSON() {
		IProxyService svc = ProxyManager.getProxyManager();
		return serializeProxiesJSON(svc.getProxyData());
	}	
	
	/**
	 * Serialize the proxies data store to JSON
	 * 
	 * @param datas The proxy data stores to serialize to JSON
	 * @return null if the serialization fails, otherwise the JSON element
	 */
	public static JSONElement serializeProxiesJSON(IProxyData[] datas) {
		ArrayList<Object> elements = new ArrayList<Object>();		
		if (!isAuthConnSupported()) 
			return null;

		for (int d = 0; d<datas.length; d++) {
			elements.add(serializeProxyJSON(datas[d]));
		}		
		
		JSONElement root = new JSONElement();
		root.setProperty("label", "type");
		root.setProperty("identifier", "type");
		root.put("isEnabled", new Boolean(isProxiesEnabled()));
		root.put("isSysEnabled", new Boolean(isSystemProxiesEnabled()));
		root.put("items", elements);
		
		return root;
	}
	
	/**
	 * Serialize the proxy data store to JSON w/ the given type
	 * 
	 * @param type The type to attempt to serialize to JSON
	 * @return null if the serialization fails, otherwise the JSON element
	 */
	public static JSONElement serializeProxyJSON(String type) {
		IProxyService svc = ProxyManager.getProxyManager();
		IProxyData[] datas = svc.getProxyData();

		for (int d = 0; d<datas.length; d++) {
			if (datas[d].getType().equalsIgnoreCase(type)) {
				return serializeProxiesJSON(new IProxyData[] { datas[d] });
			}
		}
		return null;
	}	
	
	/*
	 * Serialize the proxy datas to JSON
	 * 
	 * @param proxy the proxy to serialize to JSON
	 * @return The proxy serialized to JSON
	 */
	private static JSONElement serializeProxyJSON(IProxyData proxy) {
		JSONElement element = new JSONElement();
		
		String type = proxy.getType() != null ? proxy.getType() : "";				
		String host = proxy.getHost() != null ? proxy.getHost() : "";				
		String port = proxy.getPort() != -1 ? proxy.getPort() + "" : "";
		boolean auth = proxy.isRequiresAuthentication();
		String user = proxy.getUserId();
		String pass = proxy.getPassword();
		
		if (user == null)
			user = "";
		if (pass == null)
			pass = "";
		String provider = "Manual";

		element.setProperty("type", type);
		element.setProperty("host", host);
		element.setProperty("port", port);
		element.put("requiresAuthentication", new Boolean(auth));
		element.setProperty("userid", user);
		element.setProperty("password", pass);
		element.setProperty("provider", provider);
		
		return element;
	}
	
	/**
	 * Set the proxies data store from JSON
	 * 
	 * @param root The JSON root element to set the data store properties to
	 */
	public static void setProxies(JSONElement root) {
		if (!isAuthConnSupported()) 
			return;
		
		if (root == null) {
			return;
		}
		IProxyService svc = ProxyManager.getProxyManager();
		
		if (root.getProperty("isEnabled") != null) {
			svc.setProxiesEnabled(Boolean.parseBoolean(root.getProperty("isEnabled")));
		}
		
		if (root.getProperty("isSysEnabled") != null) {
			svc.setSystemProxiesEnabled(Boolean.parseBoolean(root.getProperty("isSysEnabled")));
		}
		
		if (root.get("items") != null) {
			ArrayList<?> es = (ArrayList<?>)root.get("items");
			
			for (int e = 0; e<es.size(); e++) {
				JSONElement element = (JSONElement)es.get(e);
				setProxy(element);
			}
		} else {
			return;
		}
	}
	
	/**
	 * Set the proxy bypass host from the given element
	 * 
	 * @param element The element holding the id of the host to replace and its new host name
	 */
	public static void setProxyBypassHost(JSONElement element) {
		if (!isAuthConnSupported()) 
			return;

		if (element.get("items") != null) {
			element = (JSONElement)((List<?>)element.get("items")).get(0);
		}
		
		IProxyService svc = ProxyManager.getProxyManager();
		String[] hosts = svc.getNonProxiedHosts();
		for (int h = 0; h<hosts.length; h++) {
			if (hosts[h].equals(element.getProperty("id"))) {
				hosts[h] = element.getProperty("host");
			}
		}
		
		try {
			svc.setNonProxiedHosts(hosts);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Add a proxy bypass host to the data stored
	 * 
	 * @param element The element to be updated with metadata
	 */
	public static void addProxyBypassHost(JSONElement element) {
		if (element.get("items") != null) {
			element = (JSONElement)((List<?>)element.get("items")).get(0);
		}
				
		addProxyBypassHost(element.getProperty("host"));
	}
	
	/**
	 * Add the given proxy bypass host
	 * 
	 * @param host The host name to add 
	 */
	public static void addProxyBypassHost(String host) {
		if (!isAuthConnSupported()) 
			return;
		IProxyService svc = ProxyManager.getProxyManager();
		String[] hosts = svc.getNonProxiedHosts();
		
		String[] newHosts = new String[hosts.length + 1];
		for (int h = 0; h<hosts.length; h++) {
			newHosts[h] = hosts[h];
		}
		newHosts[hosts.length] = host;
		
		try {
			svc.setNonProxiedHosts(newHosts);
		} catch (CoreException e) {
			e.printStackTrace();
		}			
	}
	
	/**
	 * Remove a proxy bypass host from the data store
	 * 
	 * @param element The element to be updated with metadata
	 */
	public static void removeProxyBypassHost(JSONElement element) {
		if (element.get("items") != null) {
			element = (JSONElement)((List<?>)element.get("items")).get(0);
		}
				
		removeProxyBypassHost(element.getProperty("host"));
	}
	
	/**
	 * Remove the specified proxy bypass host
	 * 
	 * @param host The proxy bypass host to remove
	 */
	public static void removeProxyBypassHost(String host) {
		if (!isAuthConnSupported()) 
			return;
		
		IProxyService svc = ProxyManager.getProxyManager();
		String[] hosts = svc.getNonProxiedHosts();
		if (hosts.length == 0)
			return;
			
		String[] newHosts = new String[hosts.length - 1];
		
		int n = 0;
		for (int h = 0; h<hosts.length; h++) {
			if (!hosts[h].equals(host)) {
				// the host is not in the list, nothing to remove
				if (n == newHosts.length)
					return;
				newHosts[n++] = hosts[h];
			}
		}
		
		try {
			svc.setNonProxiedHosts(Arrays.copyOf(newHosts, n));
		} catch (CoreException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Set the proxy bypass hosts from JSON
	 * 
	 * @param root JSON root
	 */
	public static void setProxyBypassHosts(JSONElement root) {
		if (!isAuthConnSupported()) 
			return;
		
		if (root == null || root.get("items") == null)
			return;
		
		ArrayList<?> es = (ArrayList<?>)root.get("items");
		
		String[] hosts = new String[es.size()];
		for (int e = 0; e<es.size(); e++) {
			JSONElement element = (JSONElement)es.get(e);			
			hosts[e] = element.getProperty("host");
		}
		
		IProxyService svc = ProxyManager.getProxyManager();
		try {
			svc.setNonProxiedHosts(hosts);
		} catch (CoreException e) {
			e.printStackTrace();
		}
			
	}
	
	private static class ProxyAuthenticator extends Authenticator {
		private String user, password;
		
		public ProxyAuthenticator(String user, String password) {
			this.user = user;
			this.password = password;
		}
		
		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			// only the proxy gets its credentials, never the server behind it
			if (getRequestorType() != RequestorType.PROXY) {
				return null;
			}
			return new PasswordAuthentication(user, password.toCharArray());
		}
	}	
}

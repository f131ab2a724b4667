package com.ibm.ut.common.ic;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * An information center connection.
 */
public class IC {
	private String name;
	private URL href;
	private boolean enabled;

	/**
	 * @param name the name
	 * @param href the base URL
	 * @param enabled whether the connection is used
	 * @throws MalformedURLException if href is no URL
	 */
	public IC(String name, String href, boolean enabled) throws MalformedURLException {
		this.name = name;
		this.href = new URL(href);
		this.enabled = enabled;
	}

	public String getName() {
		return name;
	}

	public String getHref() {
		return href.toExternalForm();
	}

	public String getHost() {
		return href.getHost();
	}

	public boolean isEnabled() {
		return enabled;
	}
}

package com.ibm.ut.common.security;

/**
 * An authenticated session of a user.
 */
public class CommonSession {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

/*
 * Carries one content or connection change to listeners: an action code, with an optional
 * category.
 */
package com.ibm.ut.common.event;

import java.net.URL;

public class ContentChangeEvent {

	/**
	 * Positive codes mark additions, negative codes removals, and zero an edit of an existing
	 * connection.
	 */
	public static final int CONTENT_ADDED = 1;
	public static final int CONTENT_REMOVED = -1;
	public static final int CONNECTION_EDITED = 0;
	public static final int CONNECTION_ADDED = 2;
	public static final int CONNECTION_REMOVED = -2;
	
	private int action;
	private URL ic;
	private String category;
	
	public ContentChangeEvent(int action) {
		this.action = action;
	}
	
	public ContentChangeEvent(int action, String category) {
		this.action = action;
		this.category = category;
	}
	
	public int getAction() {
		return action;
	}
	
	public URL getIc() {
		return ic;
	}
	
	public String getCategory() {
		return category;
	}
}

package com.ibm.ut.common.contentreplace.impl;

import com.ibm.ut.common.IContentReplacer;
import com.ibm.ut.common.connector.PlatformConnector;

import java.util.Locale;

/**
 * This content replacer will be used to just replace the text of the string with an attribute 
 * from configuration.
 */
public class DeliverableReplacer implements IContentReplacer {

	/**
	 * The replacement strings for each platform
	 */
	private String rcp;
	private String ide;
	private String ic;
	private Locale locale;
	
	/**
	 * Creates the replacer with the replacement string for each platform
	 * @param rcp the string when this will be an RCP
	 * @param ide the string when this will be an IDE
	 * @param ic the string when this will be an IC
	 */
	public DeliverableReplacer(String rcp, String ide, String ic) {
		this.rcp = rcp;
		this.ide = ide;
		this.ic = ic;
	}
	
	
	/**
	 * Return the string to be replaced with
	 * @return the string require
	 * @see com.ibm.ut.common.IContentReplacer#replace(java.lang.String)
	 */
	public String replace(String match) {
		// RCP is checked before IDE, so if both report true the rcp string wins. Any other
		// platform gets ic, and the matched text itself is ignored.
		if (PlatformConnector.isRCP()) return rcp;
		if (PlatformConnector.isIDE()) return ide;
		return ic;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setLocale(Locale l){
		locale = l;
	}


}

/*
 * Supplies the localized help-content preference path, choosing the RCP or IDE message key by
 * platform and using the locale given to setLocale.
 */
package com.ibm.ut.common.contentreplace.impl;

import com.ibm.ut.common.IContentReplacer;
import com.ibm.ut.common.Messages;
import com.ibm.ut.common.connector.PlatformConnector;

import java.util.Locale;

public class PrefPathReplacer implements IContentReplacer {

	private Locale locale;
	
	/**
	 * The input string is ignored, so the result depends only on the platform and the stored
	 * locale.
	 */
	public String replace(String strToReplace) {
		
		if (PlatformConnector.isRCP()) {
		return Messages.getString("RCPHelpContentPreferencePath", locale);
		}
		else {
			return Messages.getString("IDEHelpContentPreferencePath", locale);
		}
	
	}
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

}

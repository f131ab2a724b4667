/*
 * Declares a contract for rewriting a string, with a settable locale.
 */
package com.ibm.ut.common;

import java.util.Locale;

public interface IContentReplacer 
{
	public void setLocale(Locale locale);
	public String replace(String string);
}

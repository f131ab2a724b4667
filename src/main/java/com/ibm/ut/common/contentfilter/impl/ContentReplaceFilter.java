package com.ibm.ut.common.contentfilter.impl;

import com.ibm.ut.common.IContentReplacer;
import com.ibm.ut.common.contentreplace.impl.DeliverableReplacer;
import com.ibm.ut.common.web.LocaleUtil;
import com.ibm.ut.common.web.ReplacerOutputStream;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.help.webapp.IFilter;

/**
 * This filter will replace the output stream with a ReplacerOutputStream that
 * will use all of the replacers that are registered to string replace content.
 *
 * @see IFilter
 * @see ReplacerOutputStream
 */
public class ContentReplaceFilter implements IFilter {

	/**
	 * The class will use the replace and replaceDeliverable extension points to replace
	 * the content of the stream.
	 */
	private IConfigurationElement[] replaceConfigs, replaceDeliverableConfigs;
	
	/**
	 * Get all of the replacers in one go so we don't do this every replceAll
	 * @return the configurations for the replace extension point
	 */
	public IConfigurationElement[] loadReplaceConfigs() {
		return Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.ut.common.contentReplace");
	}
	
	/**
	 * Get all of the replacers in one go so we don't do this every replaceAll
	 * @return the configurations for the replaceDeliverable extension point
	 */
	public IConfigurationElement[] loadReplaceDeliverableConfigs() {
		return Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.ut.common.contentReplaceDeliverable");
	}
	
	/**
	 * This method is called to filter the output steam.  
	 * @see IFilter#filter(HttpServletRequest, OutputStream)
	 */
	public OutputStream filter(HttpServletRequest req, OutputStream out) {
		// Both lists are loaded once and cached on this filter instance.
		if (replaceConfigs == null) replaceConfigs = loadReplaceConfigs();
		if (replaceDeliverableConfigs == null) replaceDeliverableConfigs = loadReplaceDeliverableConfigs();
		// With no replacers registered, the original stream is returned unwrapped.
		if (replaceConfigs.length == 0 && replaceDeliverableConfigs.length == 0) return out;
		
		ReplacerOutputStream newStream = new ReplacerOutputStream(out);
		for (int r = 0; r < replaceConfigs.length; r++) {
			String regex = replaceConfigs[r].getAttribute("regex");
			// Only the first child of each contentReplace element is read. A newString child gives
			// a fixed replacement; any other child must name a class implementing
			// IContentReplacer.
			if (replaceConfigs[r].getChildren()[0].getName().equals("newString")) {
				newStream.replaceAll(regex, replaceConfigs[r].getChildren()[0].getAttribute("string"));
			} else {
				try {
					// createExecutableExtension builds a new instance on every call, so the locale
					// set below belongs to this request only.
					IContentReplacer replacer = (IContentReplacer) replaceConfigs[r].getChildren()[0].createExecutableExtension("class");
					replacer.setLocale(LocaleUtil.getLocale(req));
					newStream.replaceAll(regex, replacer);
				} catch (InvalidRegistryObjectException e) {
					e.printStackTrace();
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
		for (int r = 0; r < replaceDeliverableConfigs.length; r++) {
			String regex = replaceDeliverableConfigs[r].getAttribute("regex");
			// Deliverable replacers hold all three configured strings and pick one by platform
			// when a match is replaced.
			DeliverableReplacer replacer = new DeliverableReplacer(replaceDeliverableConfigs[r].getAttribute("RCP"), replaceDeliverableConfigs[r].getAttribute("IDE"), replaceDeliverableConfigs[r].getAttribute("IC"));
			replacer.setLocale(LocaleUtil.getLocale(req));
			newStream.replaceAll(regex, replacer);
		}
		return newStream;
	}
	
	/**
	 * utility to replace all of the string contained within string.  This returns a new string
	 * with the changes in the string.
	 * 
	 * @param s the string to perform the replacement in
	 * @param find the string to replace
	 * @param replace the string to replace with
	 * @return the new strings of the replacement
	 */
	public String replaceAll(String s, String find, String replace) {
		String tmp = s;
	    int index = 0;
	    // An empty find would match at every index and never end the loop, so the string is
	    // returned unchanged.
	    if (find.length() == 0) return tmp;
	    while ((index = tmp.indexOf(find, index)) > -1) {
	      tmp = tmp.substring(0, index) + replace + tmp.substring(index + find.length());
	      // The index moves past the inserted text, so a replacement that contains find is not
	      // scanned again. For example, "aa" with find "a" and replace "ab" gives "abab".
	      index += replace.length();
	    }
	    return tmp;
	}
}

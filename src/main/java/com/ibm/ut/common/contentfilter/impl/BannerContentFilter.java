package com.ibm.ut.common.contentfilter.impl;

import com.ibm.ccl.ut.parser.TagElement;
import com.ibm.ut.common.io.HTMLOutputStream;

import java.io.OutputStream;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.help.webapp.IFilter;

/**
 * The Banner Content Filter Implementation
 *  This filter provides the functionality for adding a topic banner extension to help topics
 */
public class BannerContentFilter implements IFilter {

	/**
	 * Loaded once per filter instance on first use, so contributions added later are not seen.
	 */
	private IConfigurationElement[] configs;
	
	public IConfigurationElement[] loadConfigs(){
		
		return Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.ut.common.topicBanner"); //$NON-NLS-1$
	}
	/**
	 * Filters the help topic
	 * 
	 * @param request the request
	 * @param ca the output stream
	 * @return the filtered stream
	 */
	public OutputStream filter(HttpServletRequest request, OutputStream  ca) {

		if(configs == null)
			configs = loadConfigs();
		
		String requestURI = request.getRequestURI();
		
		for(int i = 0; i < configs.length; i++){
			
			// String.matches needs the regex to match the whole request URI; only the first
			// matching contribution is applied.
			if(requestURI.matches(configs[i].getAttribute("regex"))){ //$NON-NLS-1$
				
				HTMLOutputStream filterOut = new HTMLOutputStream(ca);
				
				// asset paths are prefixed with "PLUGINS_ROOT"
				final String bannerImgTagPrefix = "<img src=\"PLUGINS_ROOT/"; //$NON-NLS-1$
				final String cssTagPrefix = "<link rel=\"stylesheet\" href=\"PLUGINS_ROOT/"; //$NON-NLS-1$
				
				
				// Without breadcrumbs the banner goes just inside body; with them it is placed
				// before the body tag with fixed sizing.
				if(!Platform.getPreferencesService().getBoolean("org.eclipse.help.base", //$NON-NLS-1$
						"showBreadcrumbs", false, null)){ //$NON-NLS-1$
					
					//insert the image at the start of the body
					filterOut.insertText(new TagElement("body", new Properties()), 
							bannerImgTagPrefix
							+ configs[i].getContributor().getName() 
							+ "/" //$NON-NLS-1$
							+ configs[i].getAttribute("image") //$NON-NLS-1$
							+ "\" />", HTMLOutputStream.AFTER_START); //$NON-NLS-1$
					
				}else{
					filterOut.insertText(new TagElement("body", new Properties()), 
							"<img class=\"topicBanner\" width=\"110%\" height=\"45px;\" src=\"PLUGINS_ROOT/"  //$NON-NLS-1$
							+ configs[i].getContributor().getName() 
							+ "/" //$NON-NLS-1$
							+ configs[i].getAttribute("image") //$NON-NLS-1$
							+ "\" />", HTMLOutputStream.BEFORE_START); //$NON-NLS-1$
				}

				
				//get the top level configuration element
				if(configs[i].getChildren().length > 0){
					// Only the first child is read, for its css and description.
					IConfigurationElement currentElem = configs[i].getChildren()[0];
					
					//insert the CSS into the head
					filterOut.insertText(new TagElement("head", new Properties()), 
							cssTagPrefix
							+ currentElem.getContributor().getName() 
							+ "/" //$NON-NLS-1$
							+ currentElem.getAttribute("css") //$NON-NLS-1$
							+ "\" charset=\"utf-8\" type=\"text/css\">", HTMLOutputStream.BEFORE_END); //$NON-NLS-1$
					
					//insert the topic description into the body
					filterOut.insertText(new TagElement("body", new Properties()), 
							"<span class=\"topicBannerDescription\">" 
							+ currentElem.getAttribute("description") //$NON-NLS-1$
							+ "</span>", HTMLOutputStream.AFTER_START); //$NON-NLS-1$
					
				}
				
				// All rules are registered before any bytes pass through, so the wrapper applies
				// them as the page streams.
				return filterOut;
			}
		}
		// When no contribution matches, the page passes through unchanged.
		return ca;
	}

	/**
	 * Replace all occurences of one string with another
	 * @param str the source string
	 * @param target the string to replace
	 * @param replace the replacement
	 * @return the string with all occurences replaced
	 */
	public String replaceAll(String str, String target, String replace) {

		String replacedStr = str;

		// replace all occurrences of "target" in "str"

		int i = 0;
		while ((i = replacedStr.indexOf(target, i)) > -1) {

			replacedStr = replacedStr.substring(0, i) + replace
					+ replacedStr.substring(i + target.length());
			// Skipping past the replacement keeps inserted text from being searched again;
			// replaceAll("aa", "a", "ab") gives "abab".
			i += replace.length();

		}

		return replacedStr;
	}
	
}

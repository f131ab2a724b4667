package com.ibm.ut.common.topic.modifiers;

import com.ibm.ccl.ut.parser.TagElement;
import com.ibm.ccl.ut.parser.TagParser;
import com.ibm.ut.common.ITopicModifier;
import com.ibm.ut.common.prefs.Preferences;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class LocalResourceModifier implements ITopicModifier {

	private Preferences prefs = new Preferences("com.ibm.ut.common");
	private String version = null;
	private Locale locale;
	private boolean modified = false;
	
	/**
	 * Only exact matches of these strings are rewritten, so a query string or a different prefix
	 * is not matched.
	 */
	private String[] resources = {
		"PLUGINS_ROOT/com.ibm.ccl.feedreader/scripts/readFeed.js",
		"PLUGINS_ROOT/org.eclipse.help/livehelp.js",
		"PLUGINS_ROOT/com.ibm.ccl.feedreader/css/feeds.css"
	};

	
	@Override
	public void startElement(TagElement element) {
		// A missing src or href never matches, because equals with a null argument returns false.
		if (element.getTag().equals("script") && shouldLocalize(element.getProperty("src"))){
			element.setProperty("src", localize(element.getProperty("src")));
			modified = true;
		}
		else if (element.getTag().equals("link") && shouldLocalize(element.getProperty("href"))){
			element.setProperty("href", localize(element.getProperty("href")));
			modified = true;
		}

	}
	
	/**
	 * Points JS and CSS includes to a local topic context root.
	 * PLUGINS_ROOT/ is replaced by PLUGINS_ROOT/../ltopic/
	 * @param resource
	 * @return
	 */
	private String localize(String resource){
		// Every occurrence is replaced. For example, "PLUGINS_ROOT/org.eclipse.help/livehelp.js"
		// becomes "PLUGINS_ROOT/../ltopic/org.eclipse.help/livehelp.js".
		return resource.replace("PLUGINS_ROOT/", "PLUGINS_ROOT/../ltopic/");
	}
	
	/**
	 * Checks with list of JS and CSS to see if a resource should be localized
	 * @param resource
	 * @return true if resource should be localized
	 */
	private boolean shouldLocalize(String resource){
		for (int r=0; r< resources.length; r++){
			if (resources[r].equals(resource))
				return true;
		}
		return false;
	}

	@Override
	public void endElement(TagElement element) {
		// no implementation

	}

	@Override
	public void characters(TagElement element, String chars) {
		// no implementation

	}

	@Override
	public void comment(String chunk) {
		// no implementation
	}

	@Override
	public boolean isEnabled() {
		return prefs.get("localizer").equals("true");
	}

	@Override
	public boolean shouldModify(HttpServletRequest request) {
		// Every request qualifies, so isEnabled is the only switch.
		return true;
	}

	@Override
	public void setParser(TagParser parser) {
		// no implementation

	}

	@Override
	public boolean didModify() {
		return modified;
	}

}

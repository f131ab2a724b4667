/*
 * Makes each topic page run utOnLoad() when it loads. startElement appends the call to the body's
 * onload attribute, and endElement adds a script element loading utonload.js as the last child of
 * head. The topicOnLoad contributions are read once, in the constructor, and only their count is
 * used: the modifier is enabled only when at least one exists. shouldModify accepts every request.
 */
package com.ibm.ut.common.topic.modifiers;

import com.ibm.ccl.ut.parser.TagElement;
import com.ibm.ccl.ut.parser.TagParser;
import com.ibm.ut.common.ITopicModifier;
import com.ibm.ut.common.prefs.Preferences;

import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class OnLoadTopicModifier implements ITopicModifier{
	
	private IConfigurationElement[] configs;
	
	private Preferences prefs = new Preferences("com.ibm.ut.common");
	private String version = null;
	private Locale locale;
	private boolean modified = false;
	
	public OnLoadTopicModifier(){
		
		configs = Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.ut.common.topicOnLoad");
	}
	

	@Override
	public void startElement(TagElement element) {
		if (element.getTag() != null && element.getTag().equalsIgnoreCase("body")){
			String onload = element.getProperty("onload");
			// A handler without a trailing semicolon gets one first, so "init()" becomes
			// "init();utOnLoad();" and an empty value becomes just "utOnLoad();".
			if (!onload.equals("") && !onload.endsWith(";"))
				onload += ";";
			onload += "utOnLoad();";
			element.setProperty("onload",onload);
			modified = true;
		}
	}

	@Override
	public void endElement(TagElement element) {
		if (element.getTag() != null && element.getTag().equalsIgnoreCase("head")){
			Properties props = new Properties();
			props.setProperty("language", "JavaScript");
			props.setProperty("src", "PLUGINS_ROOT/com.ibm.ut.common/scripts/utonload.js");
			TagElement script = new TagElement("script",props);
			script.addChild("<!-- -->");
			element.addChild(script);
		}
	}

	@Override
	public void characters(TagElement element, String chars) {
		// no implementation
	}

	@Override
	public void comment(String chunk) {
		//no implementation
	}

	@Override
	public boolean isEnabled() {
		// Since configs is filled only in the constructor, contributions added later are not seen
		// by this instance.
		if (configs.length > 0)
			return true;
		return false;
	}

	@Override
	public boolean shouldModify(HttpServletRequest request) {
		return true;
	}

	@Override
	public void setParser(TagParser parser) {
		//no implementation
	}

	@Override
	public boolean didModify() {
		return modified;
	}

}

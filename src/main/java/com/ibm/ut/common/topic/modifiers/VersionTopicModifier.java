package com.ibm.ut.common.topic.modifiers;

import com.ibm.ccl.ut.parser.TagElement;
import com.ibm.ccl.ut.parser.TagParser;
import com.ibm.ut.common.ITopicModifier;
import com.ibm.ut.common.MessageLibrary;
import com.ibm.ut.common.prefs.Preferences;
import com.ibm.ut.common.web.LocaleUtil;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class VersionTopicModifier implements ITopicModifier {
	
	private IConfigurationElement[] configs;
	
	private Preferences prefs = new Preferences("com.ibm.ut.common");
	private String version = null;
	private Locale locale;
	private boolean modified = false;
	
	public VersionTopicModifier(){
		
		// Contributions are read once, in the constructor. shouldModify returns false when there
		// are none.
		configs = Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.ut.common.topicVersion");
	}
	
	/**
	 * Returns the IC version
	 * @return
	 */
	public String getICVersion(){
		// The version is computed once and cached for this instance.
		if (version != null)
			return version;
		// This needs at least one contribution, otherwise versions[versions.length - 1] has no
		// element to read.
		Version[] versions = new Version[configs.length];
		Version version;
		for (int c=0; c < configs.length; c++){
			String pluginID = configs[c].getAttribute("productPlugin");
			Bundle bundle = Platform.getBundle(pluginID);
			// A productPlugin with no installed bundle counts as 0.0.0.
			version = (bundle != null) ? bundle.getVersion(): new Version(0,0,0);
			versions[c] = version;
		}
		
		//sort the array by version
		Arrays.sort(versions, new VersionComparator());
		
		//get the highest version
		
		boolean includeQualifier = (configs.length == 1) ? configs[0].getAttribute("includeQualifier").equals("true") : false;
		
		// The array is sorted ascending, so the last entry is the highest version. The qualifier
		// is kept only when exactly one contribution exists and sets includeQualifier to "true".
		this.version = versions[versions.length - 1].toString();
		// Without the qualifier, a qualifier (the text after the last dot) is cut off: "1.2.3.v1"
		// gives "1.2.3", and "1.2.3" stays "1.2.3".
		this.version = (includeQualifier || versions[versions.length - 1].getQualifier().equals("")) ? this.version : this.version.substring(0, this.version.lastIndexOf("."));
		
		return this.version;
		
	}
	
	/**
	 * Compares Versions: positive if A > B, 0 if A == B, negative if A < B
	 *
	 */
	private class VersionComparator implements Comparator{
		@Override
		public int compare(Object a, Object b) {
			// Versions are ordered by major, then minor, then micro, then qualifier.
			return ((Version)a).compareTo((Version)b);
		}
	}

	@Override
	public void startElement(TagElement element) {

	}

	@Override
	public void endElement(TagElement element) {
		// The alreadyHasVersion check keeps a footer that already holds a version span from
		// getting a second one.
		if (element.getTag().equals("span") && element.getProperty("class").contains("runningfooter") && !alreadyHasVersion(element)){
			Properties props = new Properties();
			props.setProperty("class", "topicVersionDescription");
			TagElement span = new TagElement("span",props);
			// The label uses the locale captured in shouldModify for this request.
			span.addChild(MessageLibrary.getString("Version",locale)+": "+getICVersion());
			element.addChild(span);
			modified = true;
		}
	}
	
	/**
	 * Checks to see if this page has already had version added on this run
	 * @param element
	 * @return
	 */
	private boolean alreadyHasVersion(TagElement element){
		List kids = element.getChildren();
		for (int k=0; k< kids.size(); k++){
			// Any child span whose class contains topicVersionDescription counts, not only spans
			// added by this class.
			if (((TagElement)kids.get(k)).getTag() != null && ((TagElement)kids.get(k)).getTag().equals("span") && ((TagElement)kids.get(k)).getProperty("class").contains("topicVersionDescription")){
				return true;
			}
		}
		return false;
	}

	@Override
	public void characters(TagElement element, String chars) {
		//no implementation

	}

	@Override
	public void comment(String chunk) {
		//no implementation

	}

	@Override
	public boolean isEnabled() {
		return prefs.get("topicVersionsEnabled").equals("true");
	}

	@Override
	public boolean shouldModify(HttpServletRequest request) {
		locale = LocaleUtil.getLocale(request);
		//make sure there is at least one extension
		if (configs.length > 0)
			return true;
		return false;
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

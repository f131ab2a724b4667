package com.ibm.ut.common.topic.modifiers;

import com.ibm.ccl.ut.parser.TagElement;
import com.ibm.ccl.ut.parser.TagParser;
import com.ibm.ut.common.ITopicModifier;
import com.ibm.ut.common.io.MutableHTMLOutputStream;
import com.ibm.ut.common.prefs.Preferences;
import com.ibm.ut.common.web.LocaleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Adds a banner to the top of each topic as it is shown.
 * This is controlled by extensions to the topicBanner extension point.
 */
public class BannerTopicModifier implements ITopicModifier {
	private IConfigurationElement[] configs;
	private IConfigurationElement current;
	private Preferences prefs = new Preferences("com.ibm.ut.common");
	private String version = null;
	private Locale locale;
	private TagParser parser;
	private boolean modified = false;
	
	/**
	 * Default constructor
	 */
	public BannerTopicModifier(){
		
	}
	
	/**
	 * Returns the contributions
	 * @return
	 */
	public IConfigurationElement[] getConfigs(){
		// The registry is read on first use only, and the array is reused for the life of this
		// instance.
		if (configs == null){
			configs = Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.ut.common.topicBanner");
		}
		return configs;
	}
	
	
	@Override
	public void startElement(TagElement element) {
		// no implementation

	}

	@Override
	public void endElement(TagElement element) {
		if (element.getTag().equals("body")){
			boolean showBreadcrumbs = Platform.getPreferencesService().getBoolean(
					"org.eclipse.help.base", //$NON-NLS-1$
					"showBreadcrumbs", //$NON-NLS-1$
					false,
					null);
			// current is set by shouldModify, so shouldModify must have returned true for this
			// request before a body element ends.
			IConfigurationElement config = current;
			//add img tag to top of document
			Properties props = new Properties();
			// For contributor "a.b" and image "img/x.gif" this gives "PLUGINS_ROOT/a.b/img/x.gif".
			props.setProperty("src", "PLUGINS_ROOT/" + config.getContributor().getName() + "/" + config.getAttribute("image"));
			TagElement img = new TagElement("img",props);
			
			// With breadcrumbs on, the image goes in front of the body element among its parent's
			// children instead of at the start of the body.
			if (showBreadcrumbs)
				addBeforeStart(element,img);
			else
				MutableHTMLOutputStream.addToStart(element, img);
						
			// This flag is never reset, so it stays true for every later page this instance
			// handles.
			modified = true;
		}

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
		return prefs.get("topicBannersEnabled").equals("true");
	}

	@Override
	public boolean shouldModify(HttpServletRequest req) {
		locale = LocaleUtil.getLocale(req);

		//see if there is a config with a matching regex for this URI
		
		// GET URI without params
		String path = req.getRequestURI();
		IConfigurationElement[] configs = getConfigs();
		// The first contribution in registry order whose regex matches the whole URI wins, because
		// String.matches needs a full match.
		for (int c = 0; c < configs.length; c++) {
			String	regex = configs[c].getAttribute("regex");
			if (path.matches(regex))
			{
				current = configs[c];
				return true;
			}
		}

		return false;
	}

	/**
	 * Needed to implement this filter
	 */
	public void setParser(TagParser parser){
		this.parser = parser;
	}

	/**
	 * Adds an element before the current element being read.
	 * @param element
	 * @param addition
	 */
	private void addBeforeStart(TagElement element, TagElement addition){
		Stack elements = parser.getElementStack();
		// Nothing is inserted when the stack holds fewer than two elements. The element is still
		// on top of the stack, so the parent is the one under it.
		if (elements.size() >= 2){
			TagElement parent = (TagElement)elements.get(elements.size()-2);
			List kids = parent.getChildren();
			List newKids = new ArrayList();
			for (int k=0; k< kids.size();k++){
				// Matching is by identity. The addition goes right before the element, and if the
				// element is not among the children the list is left unchanged.
				if (kids.get(k) == element)
					newKids.add(addition);
				newKids.add(kids.get(k));
			}
			parent.setChildren(newKids);
		}
	}

	@Override
	public boolean didModify() {
		return modified;
	}

}

/*
 * Lets registered topic modifiers rewrite help topic HTML as it is served. For each request,
 * filter creates every modifier from the topicModifier extension point and keeps those that are
 * enabled, want this request and face a topic that isValidTopic accepts. The kept modifiers are
 * grouped in a ModifierTagHandler that fans each parser callback out to them, and that handler
 * drives a MutableHTMLOutputStream wrapping the response. Topic validity is worked out by parsing
 * the topic's head with ValidationParser, and the verdict is cached in two lists shared by all
 * requests.
 */
package com.ibm.ut.common.contentfilter.impl;

import com.ibm.ccl.ut.parser.ITagHandler;
import com.ibm.ccl.ut.parser.TagAdapter;
import com.ibm.ccl.ut.parser.TagElement;
import com.ibm.ccl.ut.parser.TagParser;
import com.ibm.ut.common.ITopicModifier;
import com.ibm.ut.common.io.MutableHTMLOutputStream;
import com.ibm.ut.common.prefs.Preferences;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.webapp.IFilter;

public class TopicModifierContentFilter implements IFilter {

	/**
	 * Loaded on the first filter call and reused afterwards, so extensions registered later are
	 * not seen.
	 */
	private IConfigurationElement[] configs;
	/**
	 * Topic hrefs, as normalised by formatTopic, that passed or failed validation; nothing is ever
	 * removed, so each verdict lasts for the life of the filter.
	 */
	private List validTopics = Collections.synchronizedList(new ArrayList());
	private List invalidTopics = Collections.synchronizedList(new ArrayList());
	
	public IConfigurationElement[] loadConfigs() {
		return Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.ut.common.topicModifier");
	}
	
	public OutputStream filter(HttpServletRequest req, OutputStream out) {
		if (configs == null) configs = loadConfigs();
		if (configs.length == 0) return out;
		// Setting the modifiers preference of com.ibm.ut.common to false switches off all
		// modifiers at once.
		if (Preferences.get("com.ibm.ut.common", "modifiers").equals("false")) return out;
		
		boolean modified = false;
		ModifierTagHandler handler = new ModifierTagHandler();
		// A new instance of each modifier is created on every request, so modifiers keep no state
		// between responses. One that fails to load is skipped, and the rest still run.
		for (int c = 0; c < configs.length; c++) {
			try {
				ITopicModifier modifier = (ITopicModifier) configs[c].createExecutableExtension("class");
				if (modifier.isEnabled() && modifier.shouldModify(req)) {
					// Checked once per willing modifier; after the first check the cached verdict
					// makes repeat calls cheap.
					if (isValidTopic(req)) {
						modified = true;
						handler.addModifier(modifier);
					}
				}
			} catch (CoreException e) {
				// Give up.
			}
		}
		// If no modifier took part, the original stream is returned and no parsing cost is paid.
		if (!modified) return out;
		MutableHTMLOutputStream mutableOut = new MutableHTMLOutputStream(out, handler);
		List handlers = handler.getModifiers();
		// The parser exists only once the wrapping stream is built, so each modifier gets it here
		// rather than when it is added.
		for (int h = 0; h < handlers.size(); h++) ((ITopicModifier) handlers.get(h)).setParser(mutableOut.getParser());
		return mutableOut;
	}
	
	/**
	 * Returns true for navigation requests without caching; otherwise rejects a request whose own
	 * href or Referer was cached as invalid, accepts cached valid hrefs, and only then fetches and
	 * parses the topic. A null content stream returns false without caching, so that href is
	 * checked again on the next request.
	 */
	private boolean isValidTopic(HttpServletRequest req) {
		String href = formatTopic(req.getRequestURI());
		if (href.contains("/nav/")) {
			return true;
		}		
		// The Referer is a full URL; formatTopic reduces it to the same form as the request href
		// so the invalid cache can match either one.
		String referer = formatTopic((req.getHeader("Referer") != null) ? req.getHeader("Referer") : "");
		if (invalidTopics.contains(href) || invalidTopics.contains(referer)) {
			return false;
		}
		if (validTopics.contains(href)) {
			return true;
		}
		// Parsed as (no .htm, .html or .xml) OR contains banner, so a banner page is rejected even
		// when it is .html.
		if (!href.contains(".htm") && !href.contains(".html") && !href.contains(".xml") || href.contains("banner")) {
			invalidTopics.add(href);
			return false;
		}
		ValidationParser p = new ValidationParser();
		try {
			InputStream in = HelpSystem.getHelpContent(href);
			if (in == null) return false;
			p.parse(in);
			if (p.isValid()) {
				validTopics.add(href);
				return true;
			} else {
				invalidTopics.add(href);
				return false;
			}
		} catch (Exception e) {
			invalidTopics.add(href);
			return false;
		}
	}
	
	/**
	 * Cuts everything before the topic path but keeps its leading slash. For example,
	 * /help/topic/org.x/a.html gives indexOf 5 plus 6, so substring(11) is /org.x/a.html. The
	 * three prefixes are tried in turn on the result.
	 */
	private String formatTopic(String href) {
		if (href.contains("/topic/"))
			href = href.substring(href.indexOf("/topic/") + "/topic".length());
		if (href.contains("/nftopic/"))
			href = href.substring(href.indexOf("/nftopic/") + "/nftopic".length());
		if (href.contains("/rtopic/"))
			href = href.substring(href.indexOf("/rtopic/") + "/rtopic".length());
		return href;
	}
	
	/**
	 * Scans only the document head: a link tag whose href contains roadmap.css, or a meta tag
	 * named GENERATOR, marks the topic invalid and stops the parse at once.
	 */
	private class ValidationParser extends TagAdapter {
		boolean valid = true;
		public void startElement(TagElement element) {
			if (element.getTag().equals("link") && element.getProperty("href").contains("roadmap.css")) {
				valid = false;
				parser.forceStop();
			}
			if (element.getTag().equalsIgnoreCase("meta") && element.getProperty("name").equals("GENERATOR")) {
				valid = false;
				parser.forceStop();
			}
		}
		
		/**
		 * Ending at the close of the head keeps validation from reading the whole body.
		 */
		public void endElement(TagElement element) {
			if (element.getTag().equals("head")) parser.forceStop();
		}
		
		/**
		 * Stays true when neither marker was found, including a document with no head.
		 */
		public boolean isValid() {
			return valid;
		}
	}
	
	/**
	 * This TagHandler will be group of the modifiers and will call the appropriate functions when the various methods.
	 */
	private class ModifierTagHandler implements ITopicModifier {
		/**
		 * Modifiers are kept and called in the order they were added.
		 */
		private List handlers = new ArrayList();
		
		/**
		 * @param modifier - the topic modifier that will have all method called on it when the method is called.
		 */
		public void addModifier(ITopicModifier modifier) {
			handlers.add(modifier);
		}
		
		/**
		 * Each callback is forwarded to every grouped modifier in turn, so they all see the same
		 * element stream.
		 */
		public void startElement(TagElement element) {
			for (int h = 0; h < handlers.size(); h++) ((ITagHandler) handlers.get(h)).startElement(element);
		}
		
		public void endElement(TagElement element) {
			for (int h = 0; h < handlers.size(); h++) ((ITagHandler) handlers.get(h)).endElement(element);
		}
		
		public void characters(TagElement element, String chars) {
			for (int h = 0; h < handlers.size(); h++) ((ITagHandler) handlers.get(h)).characters(element, chars);
		}
		
		public void comment(String chunk) {
			for (int h = 0; h < handlers.size(); h++) ((ITagHandler) handlers.get(h)).comment(chunk);
		}
		
		/**
		 * @return the modifiers are planning on modifying the content.
		 */
		public List getModifiers() {
			// Returns the live list, which filter walks to hand out the parser.
			return handlers;
		}
		
		/**
		 * This method will always return false because it will not create a handler if no 
		 * others wants to enable it.
		 */
		public boolean isEnabled() {
			return false;
		}
		
		/**
		 * This method will always return false because it will not create a handler if no 
		 * others wants to enable it.
		 */
		public boolean shouldModify(HttpServletRequest req) {
			return false;
		}

		/**
		 * This returns if any of the modifiers did modify the content of the file.
		 * @return if the file was modified.
		 */
		public boolean didModify() {
			// Stops at the first modifier that reports a change.
			for (int h = 0; h < handlers.size(); h++) 
				if (((ITopicModifier) handlers.get(h)).didModify()) return true;
			return false;
		}

		/**
		 * The group itself ignores the parser; filter passes it straight to each member.
		 */
		public void setParser(TagParser parser) {
			
		}
	}
}

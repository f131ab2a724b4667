package com.ibm.ut.common.ic;

import com.ibm.ccl.ut.parser.ITagHandler;
import com.ibm.ccl.ut.parser.TagElement;
import com.ibm.ccl.ut.parser.TagParser;
import com.ibm.ut.common.web.HTMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Parses the Site XML files used to manage the Eclipse Update Sites. 
 * 
 *
 */
public class SiteXMLParser implements ITagHandler {
	
	private static Hashtable parsers = new Hashtable();
	
	private Hashtable categoryTable = new Hashtable();
	private SiteFeature feature = null;
	private SiteCategory category = null;
	private List features = new ArrayList();
	
	private TagParser parser;
	
	private SiteXMLParser() {
		
	}
	
	public static URI formatSitePath(String site) throws URISyntaxException {
		site = HTMLUtil.decode(site);
		site = HTMLUtil.replaceAll(site, "\\\\", "/");
		
		if (!site.endsWith("/"))
			site += "/";
		if (site.startsWith("http") && !site.endsWith("site/"))
			site += "site/";
		return (site.startsWith("http")) ? new URI(site) : new URI("file:///" + site);
	}
	
	/**
	 * Parses a site XML file given in the form of a URL.
	 * @param site the URL that represents the site
	 * @return a SiteXMLParser for the provided URL
	 * @throws IOException if there was an issue reading in the stream provided by the URL
	 */
	public static SiteXMLParser parse(URL site) throws IOException {
		SiteXMLParser p = (SiteXMLParser)parsers.get(site);
		if (p == null) {
			p = new SiteXMLParser();
			p.parse(site.openStream());
			parsers.put(site, p);
		}
		return p;
	}

	/**
	 * Parses a site XML from an input stream.
	 * @param in the input stream to fetch the Site XML data from
	 * @throws IOException if there was an issue reading in the stream
	 */
	public void parse(InputStream in) throws IOException {
		parser = new TagParser();
		parser.parse(in, this);
		
	}

	/**
	 * API from ITagHandler.
	 */
	public void startElement(TagElement element) {
		if (element.getTag().equals("feature")) {
			feature = new SiteFeature(element.getProperty("id"), element.getProperty("version"));
				features.add(feature);
			} else if (element.getTag().equals("category")) {
				SiteCategory c = getCategory(element.getProperty("name"));
				feature.setCategory(c);
				c.addFeature(feature);
			} else if (element.getTag().equals("category-def")) {
				category = getCategory(element.getProperty("name"));
				category.setLabel(element.getProperty("label"));
			}
	}

	/**
	 * API from ITagHandler.
	 */
	public void endElement(TagElement element) {
		
	}

	/**
	 * API from ITagHandler.
	 */
	public void characters(TagElement element, String chars) {
		chars = chars.trim();
		
		if (element.getTag().equals("description") && parser.getParentTag().getTag().equals("category-def")) {
			category.setDescription(chars);
		}
	}

	/**
	 * API from ITagHandler.
	 */
	public void comment(String chunk) {
		
	}

	/**
	 * Get the set of SiteFeatures defined by this Site XML file.
	 * @return the list of features
	 */
	public List getFeatures() {
		return features;
	}
	
	/**
	 * Get the list of categories defined by this Site XML file.
	 * @return the list of categories
	 */
	public List getCategories() {
		List categories = new ArrayList();
		Enumeration elements = categoryTable.elements();
		while (elements.hasMoreElements()) {
			categories.add(elements.nextElement());
		}
		return categories;
	}
	
	private SiteCategory getCategory(String name) {
		SiteCategory c = (SiteCategory)categoryTable.get(name);
		if (c == null) {
			c = new SiteCategory(name);
			categoryTable.put(name,c );
		}
		return c;
	}
}

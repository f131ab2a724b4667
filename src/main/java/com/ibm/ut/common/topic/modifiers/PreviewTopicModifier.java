/*
 * Adds dojo tooltip previews for relative links on topic pages. shouldModify must run first: it
 * stores the topic's folder path and the help system's base URL, which endElement puts into every
 * generated tag. At the end of head, endElement adds the dojo script, styles and a Tooltip
 * require. It appends "jazz" to the body's class. Each relative link gets an id and a sibling span
 * holding an iframe that loads the linked topic from the info service. setParser must be called
 * before links are seen, since each span is added to the parser's current parent tag.
 */
package com.ibm.ut.common.topic.modifiers;

import com.ibm.ccl.ut.parser.TagElement;
import com.ibm.ccl.ut.parser.TagParser;
import com.ibm.ut.common.ITopicModifier;
import com.ibm.ut.common.prefs.Preferences;
import com.ibm.ut.common.web.HTMLUtil;
import com.ibm.ut.common.web.LocaleUtil;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Adds dojo to topic pages and creates tooltip previews
 * for relative links.
 */
public class PreviewTopicModifier implements ITopicModifier{
	
	private IConfigurationElement[] configs;
	
	private Preferences prefs = new Preferences("com.ibm.ut.common");
	private String version = null;
	private Locale locale;
	private TagParser parser;
	private String uri;
	private Object baseURL;
	private boolean modified = false;
	
	/**
	 * Constructor
	 */
	public PreviewTopicModifier(){
		
	}
	

	@Override
	public void startElement(TagElement element) {

	}

	@Override
	public void endElement(TagElement element) {
		if (element.getTag().equals("head")){
			
			//embed dojo and css
			element.addChild(
					"<script type=\"text/javascript\" src=\"" + baseURL + "/dojotoolkit/dojo/dojo.js\" djConfig=\"parseOnLoad:true\"/>");
			element.addChild(
					"<style type=\"text/css\">\n" +
					"\t@import \"" + baseURL + "/dojotoolkit/dojo/resources/dojo.css\";\n" +
					"\t@import \"" + baseURL + "/dojotoolkitext/ibm/themes/jazz/jazz.css\";\n" +
					"</style>\n");
			element.addChild(
					"<script type=\"text/javascript\">\n"+
					"\tdojo.require(\"dijit.Tooltip\");\n"+
					"</script>\n");
			modified = true;
		}
		else if (element.getTag().equals("body")){
			// The leading space keeps the existing classes apart, so "topic" becomes "topic jazz".
			element.setProperty("class", element.getProperty("class") + " jazz");
			modified = true;
		}
		
		else if (element.getTag().equals("a")){
			String href = element.getProperty("href");
			if (!href.equals("")){
				
				//skip external and javascript links
				if (!href.startsWith("http") && !href.startsWith("javascript")){
					String id = element.getProps().getProperty("id");
					if (id == null){
						// A missing id is made from the href: "../sub/a.html" becomes
						// "__/sub/a_html" and then, after the last slash, "a_html".
						id = href.replaceAll("\\.", "_");
						if (id.contains("/"))
							id = id.substring(id.lastIndexOf("/")+1);
						element.setProperty("id", id);
					}
					
					// The span's connectId must equal the link's id for the tooltip to attach, so
					// the same escaped id is used for connectId and the span and frame names.
					String idAttr = escapeAttribute(id);
					
					//add a tooltip span with a preview frame
					parser.getParentTag().addChild(
							"<span id=\""+idAttr+"_tt\" dojoType=\"dijit.Tooltip\" connectId=\""+idAttr+"\">\n"+
							"\t<iframe " +
									"\t\tsrc=\"" + escapeAttribute(String.valueOf(baseURL)) + "/com.ibm.ccl.ut.help.info.service.InfoService?topic=" + escapeAttribute(uri) +"/"+escapeAttribute(href)+"&amp;accept=application/x-oslc-compact+xml\"\n"+
							"\t\tstyle=\"border: 0px solid #ffffff\" \n" +
							"\t\tname=\""+idAttr+"_frm\" \n"+
							"\t\tid=\""+idAttr+"_frm\">Frame</iframe>\n"+
							"</span>\n");
					element.removeProperty("title");
				}
				// This is also reached for external and javascript links with a non-empty href,
				// even though nothing was changed for them.
				modified = true;
			}
		}

	}

	/**
	 * Encodes a value for use inside a double-quoted HTML attribute.
	 */
	private static String escapeAttribute(String value) {
		// A null value gives an empty string, so an unset uri leaves an empty segment in the frame
		// URL.
		if (value == null)
			return "";
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	@Override
	public void characters(TagElement element, String chars) {

	}

	@Override
	public void comment(String chunk) {
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean shouldModify(HttpServletRequest request) {
		locale = LocaleUtil.getLocale(request);
		uri = request.getRequestURI();
		// For "/help/topic/com.x/doc/a.html" this keeps "/com.x/doc/a.html", and the next line
		// cuts it at the last slash to "/com.x/doc", the folder that relative hrefs are resolved
		// against.
		if (uri.indexOf("/topic/") > -1 )
			uri = uri.substring(uri.indexOf("/topic/")+"/topic".length());
		uri = uri.substring(0, uri.lastIndexOf("/"));
		//get URL of help system
		baseURL = HTMLUtil.getICBaseURL(request);
		return true;
	}

	@Override
	public void setParser(TagParser parser) {
		this.parser = parser;
	}

	@Override
	public boolean didModify() {
		return modified;
	}

}

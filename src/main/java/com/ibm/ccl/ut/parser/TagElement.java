package com.ibm.ccl.ut.parser;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * An element of an HTML or XML page: its tag, its attributes and its children. A child is a
 * TagElement or a String of raw markup, written out as it stands. An element whose tag is null
 * has no markup of its own: the parser keeps text, comments and declarations so. Attribute values
 * are held decoded and are escaped when the element is written.
 */
public class TagElement {

	protected String tag;
	protected Properties props;
	private List children = new ArrayList();

	/** The element was written self-closed, as in &lt;br/&gt; */
	boolean empty = false;

	/** The page left out the element's end tag */
	boolean unclosed = false;

	public TagElement(String tag, Properties props) {
		this.tag = tag;
		this.props = props;
	}

	public String getTag() {
		return tag;
	}

	public Properties getProps() {
		return props;
	}

	/**
	 * @param name the attribute name
	 * @return the attribute value; "" if the element has no such attribute
	 */
	public String getProperty(String name) {
		return props.getProperty(name, "");
	}

	public void setProperty(String name, String value) {
		props.setProperty(name, value);
	}

	public void removeProperty(String name) {
		props.remove(name);
	}

	public List getChildren() {
		return children;
	}

	public void setChildren(List children) {
		this.children = children;
	}

	public void addChild(TagElement child) {
		children.add(child);
	}

	public void addChild(String child) {
		children.add(child);
	}

	/**
	 * @return the markup of this element and its children
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (tag != null) {
			sb.append('<').append(tag);
			Enumeration names = props.keys();
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				String value = props.getProperty(name).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
						.replace("\"", "&quot;");
				sb.append(' ').append(name).append("=\"").append(value).append('"');
			}
			if (children.isEmpty() && (empty || TagParser.isVoid(tag))) {
				return sb.append(empty ? "/>" : ">").toString();
			}
			sb.append('>');
		}
		for (int c = 0; c < children.size(); c++) {
			sb.append(children.get(c));
		}
		if (tag != null && !unclosed) {
			sb.append("</").append(tag).append('>');
		}
		return sb.toString();
	}
}

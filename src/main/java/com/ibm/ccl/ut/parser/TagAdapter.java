package com.ibm.ccl.ut.parser;

import java.io.IOException;
import java.io.InputStream;

/**
 * A tag handler whose events do nothing. Subclasses handle the events they need.
 */
public class TagAdapter implements ITagHandler {

	/** The parser that runs this handler */
	protected TagParser parser;

	/**
	 * Parse a page with this adapter as the handler.
	 * @param in the page
	 * @throws IOException if the page can't be read
	 */
	public void parse(InputStream in) throws IOException {
		parser = new TagParser();
		parser.parse(in, this);
	}

	public void startElement(TagElement element) {
	}

	public void endElement(TagElement element) {
	}

	public void characters(TagElement element, String chars) {
	}

	public void comment(String chunk) {
	}
}

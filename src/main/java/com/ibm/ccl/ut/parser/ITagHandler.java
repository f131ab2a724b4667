package com.ibm.ccl.ut.parser;

/**
 * Receives the events of a {@link TagParser} as it reads a page.
 */
public interface ITagHandler {

	/**
	 * An element starts; it is on top of the parser's element stack.
	 * @param element the element
	 */
	public void startElement(TagElement element);

	/**
	 * An element ends; it is still on top of the parser's element stack.
	 * @param element the element
	 */
	public void endElement(TagElement element);

	/**
	 * Text is read.
	 * @param element the element the text stands in
	 * @param chars the text
	 */
	public void characters(TagElement element, String chars);

	/**
	 * A comment is read.
	 * @param chunk the whole comment, with its delimiters
	 */
	public void comment(String chunk);
}

package com.ibm.ccl.ut.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Stack;

/**
 * Reads an HTML or XML page, tells a handler of each start, end, text and comment as it reads,
 * and builds the element tree. What the handler changes during the events stays in the tree.
 */
public class TagParser {

	/** HTML elements that never have an end tag */
	private static final List VOID_TAGS = Arrays.asList(new String[] { "area", "base", "br", "col",
			"embed", "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr" });

	private Stack elements = new Stack();
	private TagElement root;
	private boolean stopped = false;

	/**
	 * Parse a page read as UTF-8.
	 * @param in the page
	 * @param handler the handler told of each event
	 * @throws IOException if the page can't be read
	 */
	public void parse(InputStream in, ITagHandler handler) throws IOException {
		String page = new String(in.readAllBytes(), "UTF-8");
		in.close();

		root = new TagElement(null, new Properties());
		elements = new Stack();
		stopped = false;
		int pos = 0;
		while (pos < page.length() && !stopped) {
			int start = page.indexOf('<', pos);
			while (start > -1 && start + 1 < page.length() && !isMarkupStart(page.charAt(start + 1))) {
				start = page.indexOf('<', start + 1);
			}
			if (start == -1 || start + 1 == page.length()) {
				start = page.length();
			}
			if (start > pos) {
				text(page.substring(pos, start), handler);
			}
			if (start < page.length() && !stopped) {
				pos = markup(page, start, handler);
			} else {
				pos = start;
			}
		}
		while (!elements.isEmpty() && !stopped) {
			end(handler);
		}
	}

	/**
	 * @return the open elements, the current one on top
	 */
	public Stack getElementStack() {
		return elements;
	}

	/**
	 * @return the element under the current one; <code>null</code> if there is none
	 */
	public TagElement getParentTag() {
		return (elements.size() >= 2) ? (TagElement) elements.get(elements.size() - 2) : null;
	}

	/**
	 * @return the document: an element with no tag whose children are the page's top-level nodes
	 */
	public TagElement getRoot() {
		return root;
	}

	/**
	 * End the parsing at once.
	 */
	public void forceStop() {
		stopped = true;
	}

	static boolean isVoid(String tag) {
		return VOID_TAGS.contains(tag.toLowerCase());
	}

	private static boolean isMarkupStart(char c) {
		return Character.isLetter(c) || c == '/' || c == '!' || c == '?';
	}

	/**
	 * Read the markup at start: a comment, a declaration, an end tag or a start tag.
	 * @return the position after it
	 */
	private int markup(String page, int start, ITagHandler handler) {
		if (page.startsWith("<!--", start)) {
			int end = endOf(page, "-->", start + 4);
			String chunk = page.substring(start, end);
			current().addChild(raw(chunk));
			handler.comment(chunk);
			return end;
		}
		if (page.charAt(start + 1) == '!' || page.charAt(start + 1) == '?') {
			int end = endOf(page, ">", start);
			current().addChild(raw(page.substring(start, end)));
			return end;
		}
		if (page.charAt(start + 1) == '/') {
			int end = endOf(page, ">", start);
			String tag = page.substring(start + 2, end - 1).trim();
			int open = elements.size() - 1;
			while (open >= 0 && !((TagElement) elements.get(open)).getTag().equalsIgnoreCase(tag)) {
				open--;
			}
			if (open < 0) {
				// an end tag that closes nothing stays as it was written
				current().addChild(raw(page.substring(start, end)));
			}
			while (open >= 0 && elements.size() > open && !stopped) {
				end(handler);
			}
			return end;
		}
		return startTag(page, start, handler);
	}

	private int startTag(String page, int start, ITagHandler handler) {
		int pos = start + 1;
		int nameEnd = pos;
		while (nameEnd < page.length() && " \t\r\n/>".indexOf(page.charAt(nameEnd)) == -1) {
			nameEnd++;
		}
		TagElement element = new TagElement(page.substring(pos, nameEnd), new Properties());
		pos = nameEnd;
		while (pos < page.length()) {
			char c = page.charAt(pos);
			if (Character.isWhitespace(c)) {
				pos++;
			} else if (c == '>') {
				pos++;
				break;
			} else if (page.startsWith("/>", pos)) {
				element.empty = true;
				pos += 2;
				break;
			} else {
				int valueEnd = pos;
				while (valueEnd < page.length() && " \t\r\n=/>".indexOf(page.charAt(valueEnd)) == -1) {
					valueEnd++;
				}
				String name = page.substring(pos, Math.max(valueEnd, pos + 1));
				pos = skipSpace(page, Math.max(valueEnd, pos + 1));
				String value = "";
				if (pos < page.length() && page.charAt(pos) == '=') {
					pos = skipSpace(page, pos + 1);
					if (pos < page.length() && (page.charAt(pos) == '"' || page.charAt(pos) == '\'')) {
						valueEnd = page.indexOf(page.charAt(pos), pos + 1);
						if (valueEnd == -1) {
							valueEnd = page.length();
						}
						value = page.substring(pos + 1, valueEnd);
						pos = Math.min(valueEnd + 1, page.length());
					} else {
						valueEnd = pos;
						while (valueEnd < page.length() && " \t\r\n>".indexOf(page.charAt(valueEnd)) == -1) {
							valueEnd++;
						}
						value = page.substring(pos, valueEnd);
						pos = valueEnd;
					}
				}
				element.setProperty(name, value);
			}
		}

		current().addChild(element);
		elements.push(element);
		handler.startElement(element);
		if (element.empty || isVoid(element.getTag())) {
			if (!stopped) {
				end(handler);
			}
		} else if (element.getTag().equalsIgnoreCase("script") || element.getTag().equalsIgnoreCase("style")) {
			// script and style hold text up to their end tag, whatever it looks like
			String close = "</" + element.getTag();
			int end = pos;
			while (end < page.length() && !page.regionMatches(true, end, close, 0, close.length())) {
				end++;
			}
			if (end > pos && !stopped) {
				text(page.substring(pos, end), handler);
			}
			pos = end;
		}
		return pos;
	}

	private void text(String chars, ITagHandler handler) {
		current().addChild(raw(chars));
		if (!elements.isEmpty()) {
			handler.characters((TagElement) elements.peek(), chars);
		}
	}

	private void end(ITagHandler handler) {
		handler.endElement((TagElement) elements.peek());
		elements.pop();
	}

	private TagElement current() {
		return elements.isEmpty() ? root : (TagElement) elements.peek();
	}

	private static TagElement raw(String chunk) {
		TagElement node = new TagElement(null, new Properties());
		node.addChild(chunk);
		return node;
	}

	private static int endOf(String page, String delimiter, int from) {
		int end = page.indexOf(delimiter, from);
		return (end == -1) ? page.length() : end + delimiter.length();
	}

	private static int skipSpace(String page, int pos) {
		while (pos < page.length() && Character.isWhitespace(page.charAt(pos))) {
			pos++;
		}
		return pos;
	}
}

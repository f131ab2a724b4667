/*
 * Filters HTML byte by byte. Every byte is appended to an in-memory buffer, while a small state
 * machine on StateTagElement tracks tag names, attributes, quotes, comments and end tags. When a
 * tag closes, the begin and end handlers push and pop an element stack. For every registered
 * insertion whose tag and attributes match, they splice text in before the tag's '<' or append it
 * after its '>'. The buffer reaches the wrapped stream only on flush or close, so insertions
 * before a tag can still edit bytes already written. Inserted text is encoded as UTF-8 until a
 * meta content-type names another charset.
 */
package com.ibm.ut.common.io;

import com.ibm.ccl.ut.parser.TagElement;
import com.ibm.ccl.ut.parser.TagParser;
import com.ibm.ut.common.web.StateTagElement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Stack;

/**
 * An output stream that writes to another output stream and inserts text
 * around matching HTML elements.
 */
public class HTMLOutputStream extends OutputStream {
	/**
	 * The BEFORE_ locations insert at the last '<' in the buffer, which is the start of the tag
	 * just closed. The AFTER_ locations append right after that tag's '>'.
	 */
	public static final int BEFORE_START = 1, AFTER_START = 2, BEFORE_END = 3,
			AFTER_END = 4;

	
	private OutputStream out;
	private List insertList = new ArrayList();
	private Stack elements = new Stack();
	private StateTagElement current;
	/**
	 * The last two bytes seen, used to spot "<", "</", "<!-", "/>" and "-->".
	 */
	private int prev = ' ', prev2 = ' ';
	private ByteArrayBufferedStream buffer = new ByteArrayBufferedStream();
	private String charset = "UTF-8";

	/**
	 * Create a new HTML output stream.
	 */
	public HTMLOutputStream() {
		this(new ByteArrayOutputStream());
	}

	/**
	 * Create a new HTML Output stream
	 * 
	 * @param out
	 */
	public HTMLOutputStream(OutputStream out) {
		this.out = out;

	}

	public void close() throws IOException {
		out.write(buffer.toByteArray());
		buffer.close();
		out.close();
		super.close();
	}

	/**
	 * The buffer is replaced by an empty one, so later BEFORE_ insertions can only reach bytes
	 * written since this flush.
	 */
	public void flush() throws IOException {
		out.write(buffer.toByteArray());
		buffer = new ByteArrayBufferedStream();
		out.flush();
		super.flush();
	}

	/**
	 * Insertions are checked in the order they were registered, and several may match the same
	 * element.
	 */
	public void insertText(TagElement toCompare, String toInsert, int location) {
		InsertableElement e = new InsertableElement(toInsert, toCompare,
				location);
		insertList.add(e);
	}

	/**
	 * Each byte goes through write(int) so the state machine sees every byte.
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		for (int i = 0; i < len; i++) {
			write(b[off + i]);
		}
	}

	public void write(int b) throws IOException {

		// The byte is buffered before it is parsed, so when '>' fires an element, the whole tag is
		// already in the buffer for the inserts.
		buffer.write(b);

		// Inside a quoted value, every byte other than a quote belongs to the value. So title="a >
		// b" neither ends the tag nor changes state.
		if (current != null && current.getState() == StateTagElement.IN_QUOTED_PROP_VAL &&
				b != '"' && b != '\'') {
			current.appendProp((char) b);
		} else {
			// Only '-' and characters without a case go on to build the current tag
			handled: {
				switch (b) {
					// A space ends an unquoted value or ends the tag name; spaces in element text
					// or at top level change nothing.
					case ' ' :
						if (current == null) {
							break handled;
						}
						if (current.getState() == StateTagElement.IN_PROP_VAL) {
							current.setState(StateTagElement.IN_PROPS);
						} else if (current.getState() == StateTagElement.IN_TAG) {
							current.setState(StateTagElement.IN_PROP_NAME);
						}
						break handled;
					case '=' :
						if (current == null)
							break handled;
						if (current.getState() == StateTagElement.IN_PROP_NAME)
							current.setState(StateTagElement.IN_PROP_VAL);
						break handled;
					case '"' :
					case '\'' :
						if (current == null)
							break handled;
						if (current.getState() == StateTagElement.IN_PROP_VAL)
							current.setState(StateTagElement.IN_QUOTED_PROP_VAL);
						else if (current.getState() == StateTagElement.IN_QUOTED_PROP_VAL)
							current.setState(StateTagElement.IN_PROP_NAME);
						break handled;
					case '/' :
						// If the previous was the tag start of an end tag that has an element to end
						if (prev == '<' && current != null) {
							// An end tag is applied to the innermost open element without its name
							// being read, so "</div>" closes whatever element is on top of the
							// stack.
							current.setState(StateTagElement.ENDING);
							break handled;
						}
						break handled;
					case '-' :
						if (prev == '!' && prev2 == '<') {
							// current here is the element created when '!' followed '<'.
							current.setState(StateTagElement.IN_COMMENT);
						}
						break;
					case '>' :
						// a '>' in the text of an open element ends no tag
						if (current == null || current.getState() == StateTagElement.IN_ELEMENT)
							break handled;
						// Ready to process the element
						if (current.getState() == StateTagElement.IN_COMMENT
								&& prev == '-') {
							current.setState(StateTagElement.ENDING);
							fireBeginElement(current);
							fireEndElement(current);
							break handled;
						}
						if (prev == '/') {
							current.setState(StateTagElement.ENDING);
							fireBeginElement(current);
							fireEndElement(current);
							break handled;
						}
						if (current.getState() == StateTagElement.ENDING) {
							fireEndElement(current);
							break handled;
						}
						current.setState(StateTagElement.IN_ELEMENT);
						fireBeginElement(current);
						// a void element has no end tag, so it ends where it starts
						if (TagParser.isVoid(current.getTag()))
							fireEndElement(current);
						break handled;
				}
				// The byte after '<' starts a new element. The enclosing element stays on the
				// stack and becomes current again when this one ends.
				if (prev == '<') {
					current = new StateTagElement();
				}

				if (current != null) {
					if (current.getState() == StateTagElement.IN_PROP_NAME
							|| current.getState() == StateTagElement.IN_PROP_VAL
							|| current.getState() == StateTagElement.IN_QUOTED_PROP_VAL) {
						current.appendProp((char) b);
					} else if (current.getState() == StateTagElement.IN_TAG) {
						current.appendTag((char) b);
					}
				}
			}
		}

		prev2 = prev;
		prev = b;
	}

	private void fireBeginElement(TagElement element) throws IOException {
		elements.push(current);
		for (int i = 0; i < insertList.size(); i++) {
			InsertableElement insertable = (InsertableElement) insertList
					.get(i);
			if (insertable.matches(element)) {
				switch (insertable.getLocation()) {
					case BEFORE_START :
						// For BEFORE_END, the last '<' is the start of the end tag. For
						// "<body>...</body>", the text lands just before "</body>".
						buffer.insert(buffer.lastIndexOf((byte) '<'),
								insertable.getInsert().getBytes(charset));
						break;
					case AFTER_START :
						buffer.write(insertable.getInsert().getBytes(charset));
						break;
				}
			}
		}
	}

	private void fireEndElement(TagElement element) throws IOException {
		((StateTagElement) element).flush();
		// A meta tag can switch the charset, and later inserts are encoded with it.
		if (element.getTag().equalsIgnoreCase("meta"))
			discoverCharset(element);
		for (int i = 0; i < insertList.size(); i++) {
			InsertableElement insertable = (InsertableElement) insertList
					.get(i);
			if (insertable.matches(element)) {
				switch (insertable.getLocation()) {
					case BEFORE_END :
						buffer.insert(buffer.lastIndexOf((byte) '<'),
								insertable.getInsert().getBytes(charset));
						break;
					case AFTER_END :
						buffer.write(insertable.getInsert().getBytes(charset));
						break;
				}
			}
		}
		// Popping restores the parent as current, so parsing resumes in its text. At top level,
		// current becomes null and '>' or spaces in plain text are ignored.
		elements.pop();
		if (elements.isEmpty()) {
			current = null;
		} else {
			current = (StateTagElement) elements.peek();
		}

	}

	private void discoverCharset(TagElement meta) {
		if (meta.getProperty("HTTP-EQUIV").contains("content-type")) {
			String content = meta.getProperty("CONTENT");
			// The "charset=" search ignores case, but HTTP-EQUIV must contain lowercase
			// "content-type". For CONTENT "text/html; charset=ISO-8859-1", charset becomes
			// "ISO-8859-1".
			int at = content.toLowerCase().indexOf("charset=");
			if (at != -1)
				charset = content.substring(at + "charset=".length()).trim();
		}
	}

	private class InsertableElement {
		private String insert;
		private TagElement element;
		private int location;

		private InsertableElement(String insert, TagElement element,
				int location) {
			this.insert = insert;
			this.element = element;
			this.location = location;
		}

		public String getInsert() {
			return insert;
		}

		public TagElement getElement() {
			return element;
		}

		public int getLocation() {
			return location;
		}

		/**
		 * Tag names are compared case-sensitively. Each pattern property must exist on the
		 * candidate, and the candidate's value only has to contain it: class="nav" matches
		 * class="nav main". A pattern with no properties matches on the tag alone.
		 */
		public boolean matches(TagElement candidate) {
			// Compare the base tags
			if (!element.getTag().equals(candidate.getTag()))
				return false;
			if (element.getProps() == null)
				return true;
			Enumeration keys = element.getProps().keys();
			while (keys.hasMoreElements()) {
				String name = (String) keys.nextElement();
				String val = element.getProps().getProperty(name);
				// If candidate doesn't have the property
				if (candidate.getProps().getProperty(name) == null)
					return false;
				// If the candidate's properties don't match
				if (!candidate.getProps().getProperty(name).contains(val))
					return false;
			}
			return true;
		}

	}
}

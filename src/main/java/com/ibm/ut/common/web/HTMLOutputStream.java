package com.ibm.ut.common.web;

import com.ibm.ccl.ut.parser.TagElement;
import com.ibm.ccl.ut.parser.TagParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Stack;

/**
 * Parses HTML byte by byte, holds all output in a buffer until flush or close, and splices
 * registered text around matching tags as they open or close.
 */
public class HTMLOutputStream extends OutputStream {

	public static final int BEFORE_START = 1;
	public static final int AFTER_START = 2;
	public static final int BEFORE_END = 3;
	public static final int AFTER_END = 4;

	private class InsertableElement {

		private String insert;
		private TagElement element;
		private int location;

		
		/**
		 * Creates a new insertable element
		 */
		private InsertableElement(String insert, TagElement element, int location) {
			this.insert = insert;
			this.element = element;
			this.location = location;
		}

		/*
		 * Gets the inserted mark-up
		 * @return the inserted mark-up
		 */
		public String getInsert() {
			return insert;
		}

		/*
		 * Gets the element to match
		 * @return the element
		 */
		public TagElement getElement() {
			return element;
		}

		/*
		 * Gets the insert location
		 * @return the location
		 */
		public int getLocation() {
			return location;
		}

		/*
		 * Determines if the element matches this
		 * insertable element rule
		 * @return <samp>true</samp> if the element matches
		 */
		public boolean matches(TagElement element) {

			// check the tag
			if (!this.element.getTag().equals(element.getTag()))
				return false;

			// if no properties then it must match
			if (this.element.getProps() == null)
				return true;
			
			// check all the properties
			Enumeration propKeyEnum = this.element.getProps().keys();
			// Every rule property must exist on the element with an equal value; extra element
			// properties are ignored, so an empty rule Properties matches every tag of that name.
			while (propKeyEnum.hasMoreElements()) {
				String key = (String) propKeyEnum.nextElement();
				String value = this.element.getProps().getProperty(key);
				if (element.getProps().getProperty(key) == null)
					return false;
				if (!element.getProps().getProperty(key).equals(value))
					return false;
			}
			return true;
		}

	}

	
	private OutputStream out;
	private List insertList = new ArrayList();
	private Stack elements = new Stack();
	private StateTagElement current;
	/**
	 * Start as spaces so the first bytes cannot complete "<" or "<!-" checks.
	 */
	private int prev = ' ';
	private int prevPrev = ' ';
	
	private StringBuffer buffer = new StringBuffer();
	
	/**
	 * Creates a new HTML output stream
	 */
	public HTMLOutputStream() {
		this(new ByteArrayOutputStream());
	}
	
	/**
	 * Creates a new HTML output stream
	 * @param out the output stream to wrap
	 */
	public HTMLOutputStream(OutputStream out) {
		
		this.out = out;
				
	}
	
	/** 
	 * Closes the HTML stream
	 * @see java.io.OutputStream#close()
	 */
	public void close() throws IOException {

		out.write(buffer.toString().getBytes("ISO-8859-1")); //$NON-NLS-1$
		buffer = new StringBuffer();
		
		out.close();
		
		super.close();
	}
	
	/**
	 * Flushes the contents of the stream
	 * @see java.io.OutputStream#flush()
	 */
	public void flush() throws IOException {

		out.write(buffer.toString().getBytes("ISO-8859-1")); //$NON-NLS-1$
		buffer = new StringBuffer();
		
		out.flush();
		
		super.flush();
	}

	public void insertText(TagElement element, String text, int location) {
		
		// The text is kept as its UTF-8 bytes, a char each, as the buffer keeps the page.
		InsertableElement ie = new InsertableElement(new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1), element, location);
		insertList.add(ie);
	}
	
	public void write(byte[] b, int off, int len) throws IOException {

		for (int i=0; i<len; i++)
			write(b[off+i]);
	}
	
	/**
	 * Writes a byte to the output stream
	 * @see java.io.OutputStream#write(int)
	 */
	public void write(int b) throws IOException {
		
		// Nothing reaches the wrapped stream before flush or close; text already written out can
		// no longer receive insertions. Each byte is kept as the char of the same value and
		// written back as that byte.
		buffer.append((char)(b & 0xFF));
		
		switch (b) {

		case '/':
			// an end tag with no element left to end is passed over
			if (prev == '<' && current != null)
				current.setState(StateTagElement.ENDING);
			break;
			
		case '>':
			
			// a '>' in the text of an open element ends no tag
			if (current == null || current.getState() == StateTagElement.IN_ELEMENT)
				break;
			
			// end of a comment
			if (current.getState() == StateTagElement.IN_COMMENT && prev == '-') {
				//treat this as a starting element
				fireBeginElement(current);
				//treat this as the end element
				fireEndElement(current);

				break;
			}
			
			if (prev == '/') {
				//treat this as a starting element
				fireBeginElement(current);
				//treat this as the end element
				fireEndElement(current);
			}
			else if (current.getState() == StateTagElement.ENDING) {
				// The closing tag's name is not read; it ends whichever element is on top of the
				// stack.
				fireEndElement(current);
			}
			else {
				// Opening tag complete; the element stays on the stack until its end tag. A void
				// element has none, so it ends where it starts.
				current.setState(StateTagElement.IN_ELEMENT);
				fireBeginElement(current);
				if (TagParser.isVoid(current.getTag()))
					fireEndElement(current);
			}
			break;

		// A space moves IN_TAG to IN_PROP_NAME, "=" moves IN_PROP_NAME to IN_PROP_VAL, a quote
		// moves IN_PROP_VAL to IN_QUOTED_PROP_VAL.
		case ' ':
			if (current == null)
				break;
			if (current.getState() == StateTagElement.IN_PROP_VAL) {
				current.setState(StateTagElement.IN_PROPS);
				break;
			}
			if (current.getState() == StateTagElement.IN_TAG) {
				current.setState(StateTagElement.IN_PROP_NAME);
				break;
			}
			//keep spaces inside a property value
			if (current.getState() == StateTagElement.IN_QUOTED_PROP_VAL) {
				current.appendProp((char)b);
			}
			break;

		case '=':
			if (current == null)
				break;
			if (current.getState() == StateTagElement.IN_PROP_NAME) {
				current.setState(StateTagElement.IN_PROP_VAL);
			}
			break;

		case '"':
		case '\'':
			if (current == null)
				break;
			if (current.getState() == StateTagElement.IN_PROP_VAL) {
				current.setState(StateTagElement.IN_QUOTED_PROP_VAL);
			}
			break;
			
		case '-':
			// start of a comment "<!-"
			if (prev == '!' && prevPrev == '<') {
				// "!" after "<" already started an element; this "-" turns it into a comment.
				current.setState(StateTagElement.IN_COMMENT);
			}
			// fall through
			
		default:
			
			// Any other byte right after "<" starts a new element, pushed only when its tag
			// completes.
			if (prev == '<')
				current = new StateTagElement();
			
			if (current == null)
				break;

			if (current.getState() == StateTagElement.IN_PROP_NAME ||
				current.getState() == StateTagElement.IN_PROP_VAL ||
				current.getState() == StateTagElement.IN_QUOTED_PROP_VAL) {
				current.appendProp((char)b);
			}
			else if (current.getState() == StateTagElement.IN_TAG)
				current.appendTag((char)b);
			break;
		}

		// The last two bytes are kept to recognize "</" and "<!-".
		prevPrev = prev;
		prev = b;

	}

	/*
	 * Activate the begin element
	 */
	private void fireBeginElement(TagElement elem) throws IOException {
		
		elements.push(current);

		for (int i=0; i<insertList.size(); i++) {
			
			InsertableElement ie = (InsertableElement)insertList.get(i);

			if (ie.matches(elem)) {
				
				switch (ie.getLocation()) {
					
				case BEFORE_START:
					// The buffer ends with the tag just closed, so the last "<" is its start;
					// rules are never removed, so every matching tag gets the text.
					buffer.insert(buffer.lastIndexOf("<"), ie.getInsert());
					break;
					
				case AFTER_START:
						buffer.append(ie.getInsert());
						break;
					
				}
				
			}
		}

	}
	
	/*
	 * Activate the end element
	 */
	private void fireEndElement(TagElement elem) throws IOException {
		
		for (int i=0; i<insertList.size(); i++) {
			
			InsertableElement ie = (InsertableElement)insertList.get(i);

			if (ie.matches(elem)) {
				
				switch (ie.getLocation()) {
					
				case BEFORE_END:
					buffer.insert(buffer.lastIndexOf("<"), ie.getInsert());
					break;
					
				case AFTER_END:
					buffer.append(ie.getInsert());
					break;
					
				}
				
			}
		}

		// An empty stack leaves current null, so bytes between top-level tags are ignored until
		// the next "<".
		elements.pop();
		if (elements.isEmpty())
			current = null;
		else
			current = (StateTagElement)elements.peek();

	}
	
}

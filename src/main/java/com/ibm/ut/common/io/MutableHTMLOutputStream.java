package com.ibm.ut.common.io;

import com.ibm.ccl.ut.parser.ITagHandler;
import com.ibm.ccl.ut.parser.TagElement;
import com.ibm.ccl.ut.parser.TagParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that holds the page written into it, parses it with a handler when it is
 * closed, and writes the element tree, with what the handler changed, to another output stream in
 * the charset the page was read in.
 */
public class MutableHTMLOutputStream extends OutputStream {

	private OutputStream out;
	private ITagHandler handler;
	private TagParser parser = new TagParser();
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	/**
	 * @param out the output stream to write the page to
	 * @param handler the handler told of the page's elements
	 */
	public MutableHTMLOutputStream(OutputStream out, ITagHandler handler) {
		this.out = out;
		this.handler = handler;
	}

	/**
	 * @return the parser that will read the page
	 */
	public TagParser getParser() {
		return parser;
	}

	public void write(int b) throws IOException {
		buffer.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		buffer.write(b, off, len);
	}

	public void close() throws IOException {
		parser.parse(new ByteArrayInputStream(buffer.toByteArray()), handler);
		out.write(parser.getRoot().toString().getBytes(parser.getCharset()));
		out.close();
	}

	/**
	 * Make an element the first child of another.
	 * @param element the parent
	 * @param addition the new first child
	 */
	public static void addToStart(TagElement element, TagElement addition) {
		element.getChildren().add(0, addition);
	}
}

/*
 * Checks that HTMLOutputStream inserts text around the elements that match a tag and attributes as
 * the page is written through it. The four insertion points are after the start tag, before the
 * start tag, after the end tag and before the end tag. Other checks cover empty attributes, the
 * charset a meta element names, and void elements or a ">" in text that must not end the wrong
 * element. The last test runs the web package's stream of the same name over the same page.
 */
package com.ibm.ut.common.io;

import static org.junit.Assert.assertEquals;

import com.ibm.ccl.ut.parser.TagElement;
import com.ibm.ut.common.testhost.HostRunner;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class HTMLOutputStreamTest {

	/**
	 * The page has a void meta element, a ">" in the title text and a void br, all of which must
	 * leave head and body to be ended by their own end tags.
	 */
	private static final String PAGE = "<html><head><meta charset=\"UTF-8\"><title>a > b</title></head><body>café<br></body></html>";

	@Test
	public void insertsAroundElementsMatchingByTagAndAttributes() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HTMLOutputStream stream = new HTMLOutputStream(out);
		Properties note = new Properties();
		note.setProperty("class", "note");
		// The match is by tag and attributes: "note" matches the div whose class is "note wide"
		// but not the div whose class is "other".
		stream.insertText(new TagElement("div", note), "[after start]", HTMLOutputStream.AFTER_START);
		stream.insertText(new TagElement("div", note), "[before end]", HTMLOutputStream.BEFORE_END);
		stream.insertText(new TagElement("p", new Properties()), "[before start]", HTMLOutputStream.BEFORE_START);
		stream.insertText(new TagElement("p", new Properties()), "[after end]", HTMLOutputStream.AFTER_END);
		stream.write(("<html><body><div class=\"note wide\"><p>café</p></div><div class=\"other\">x</div>"
				+ "<img src=\"a.png\"/></body></html>").getBytes("UTF-8"));
		stream.close();
		// The outer div gets "[after start]" after its start tag and "[before end]" before its end
		// tag, with p's "[before start]" and "[after end]" between them and around p.
		assertEquals("<html><body><div class=\"note wide\">[after start][before start]<p>café</p>[after end][before end]</div>"
				+ "<div class=\"other\">x</div><img src=\"a.png\"/></body></html>", out.toString("UTF-8"));
	}

	@Test
	public void attributesAfterAnEmptyOneKeepTheirNames() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HTMLOutputStream stream = new HTMLOutputStream(out);
		Properties intro = new Properties();
		intro.setProperty("class", "intro");
		Properties image = new Properties();
		image.setProperty("src", "a.png");
		stream.insertText(new TagElement("p", intro), "[intro]", HTMLOutputStream.AFTER_START);
		stream.insertText(new TagElement("img", image), "[image]", HTMLOutputStream.AFTER_END);
		stream.write("<p title=\"\" class=\"intro\">x</p><img alt=\"\" src=\"a.png\"/>".getBytes("UTF-8"));
		stream.close();
		// The empty title before class does not cost class its name, so p still matches; img
		// matches by src although alt before it is empty.
		assertEquals("<p title=\"\" class=\"intro\">[intro]x</p><img alt=\"\" src=\"a.png\"/>[image]", out.toString("UTF-8"));
	}

	@Test
	public void insertsInTheCharsetThatThePagesMetaNames() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HTMLOutputStream stream = new HTMLOutputStream(out);
		stream.insertText(new TagElement("body", new Properties()), "<span>Grüße</span>", HTMLOutputStream.AFTER_START);
		// The meta element names ISO-8859-1 in upper-case attribute names, and the page is written
		// in that charset.
		String head = "<html><head><meta HTTP-EQUIV=\"content-type\" CONTENT=\"text/html; charset=ISO-8859-1\"/></head>";
		stream.write((head + "<body>x</body></html>").getBytes("ISO-8859-1"));
		stream.close();
		// The inserted "Grüße" comes out in ISO-8859-1 bytes too, so the whole output decodes in
		// that charset.
		assertEquals(head + "<body><span>Grüße</span>x</body></html>", out.toString("ISO-8859-1"));
	}

	@Test
	public void voidElementsAndAGreaterThanInTextEndNoOtherElement() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HTMLOutputStream stream = new HTMLOutputStream(out);
		stream.insertText(new TagElement("head", new Properties()), "[css]", HTMLOutputStream.BEFORE_END);
		stream.insertText(new TagElement("body", new Properties()), "[end]", HTMLOutputStream.BEFORE_END);
		stream.write(PAGE.getBytes("UTF-8"));
		stream.close();
		// Both insertions land right before "</head>" and "</body>", so meta, the ">" in the title
		// and br end no element.
		assertEquals(PAGE.replace("</head>", "[css]</head>").replace("</body>", "[end]</body>"), out.toString("UTF-8"));
	}

	@Test
	public void theWebTwinKeepsTheBytesAndEndsElementsAlike() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		com.ibm.ut.common.web.HTMLOutputStream stream = new com.ibm.ut.common.web.HTMLOutputStream(out);
		// The constants of the io class are used with the web class, and the insertions land at
		// the same places.
		stream.insertText(new TagElement("head", new Properties()), "[css]", HTMLOutputStream.BEFORE_END);
		stream.insertText(new TagElement("body", new Properties()), "[Grüße]", HTMLOutputStream.BEFORE_END);
		stream.write(PAGE.getBytes("UTF-8"));
		stream.close();
		// The non-ASCII insert comes out as UTF-8, matching the page, and the rest of the page's
		// bytes are unchanged.
		assertEquals(PAGE.replace("</head>", "[css]</head>").replace("</body>", "[Grüße]</body>"), out.toString("UTF-8"));
	}
}

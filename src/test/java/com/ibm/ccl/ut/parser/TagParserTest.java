/*
 * Checks TagParser on small pages by recording each listener event as text and comparing that
 * text, and the rebuilt tree's toString, with what is expected. The Recorder holds the parser in a
 * field so its handlers can read the element stack while an event is being handled. parse() sets
 * that field before parsing starts, because the handlers read it during the parse call. Most tests
 * check both the event trace and that the tree prints back to the exact input.
 */
package com.ibm.ccl.ut.parser;

import static org.junit.Assert.assertEquals;

import com.ibm.ut.common.testhost.HostRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class TagParserTest {

	/** Writes each event as text, with the tags of the open elements on starts and ends */
	private static class Recorder extends TagAdapter {
		StringBuilder events = new StringBuilder();
		TagParser tags;

		public void startElement(TagElement element) {
			// Writes "<", then the depth of the stack, then the tag, so "<3meta" means meta is the
			// third open element when its start is reported.
			events.append("<" + tags.getElementStack().size() + element.getTag());
		}

		public void endElement(TagElement element) {
			// Reads the tag from the top of the stack, not from the element passed in, so the
			// trace shows which element the parser still holds open when the end is reported.
			events.append("/" + ((TagElement) tags.getElementStack().peek()).getTag() + ">");
		}

		public void characters(TagElement element, String chars) {
			events.append("[" + element.getTag() + ":" + chars + "]");
		}

		public void comment(String chunk) {
			events.append(chunk);
		}
	}

	private static Recorder parse(String page) throws IOException {
		Recorder recorder = new Recorder();
		// Must be set before parse, since the handlers call tags during parsing and would fail on
		// a null field.
		recorder.tags = new TagParser();
		recorder.tags.parse(new ByteArrayInputStream(page.getBytes("UTF-8")), recorder);
		return recorder;
	}

	@Test
	public void voidAndSelfClosedElementsKeepTheNesting() throws IOException {
		String page = "<html><head><meta charset=\"UTF-8\"><link href=\"a.css\"/></head><body><br><div/><p>x</p></body></html>";
		Recorder r = parse(page);
		// The void meta, link and br and the self-closed div each get an end event at depth 3, and
		// body opens again at depth 2, so none of them stays open around what follows.
		assertEquals("<1html<2head<3meta/meta><3link/link>/head><2body<3br/br><3div/div><3p[p:x]/p>/body>/html>",
				r.events.toString());
		assertEquals(page, r.tags.getRoot().toString());
	}

	@Test
	public void commentsDeclarationsAndScriptTextPassThroughUnchanged() throws IOException {
		String page = "<!DOCTYPE html>\n<html><!-- a <b> c --><script>if (a < b && c > d) { x = '</p>'; }</script>"
				+ "<p>1 &lt; 2 caf&eacute; &#38; &#x3e; &amp more</p></html>";
		Recorder r = parse(page);
		// The comment text reaches comment() as written, and the script body, including "<" and
		// "</p>", comes as one characters chunk. Entities in the p text are decoded, but "&amp"
		// without a semicolon stays as it is.
		assertEquals("<1html<!-- a <b> c --><2script[script:if (a < b && c > d) { x = '</p>'; }]/script>"
				+ "<2p[p:1 < 2 café & > &amp more]/p>/html>", r.events.toString());
		assertEquals(page, r.tags.getRoot().toString());
	}

	@Test
	public void attributesInEachFormAreDecodedAndEscapedAgain() throws IOException {
		TagElement input = (TagElement) parse("<input type=checkbox checked value='say \"hi\"' title = \"R&amp;D &lt;b&gt; &#233;\">")
				.tags.getRoot().getChildren().get(0);
		assertEquals("checkbox", input.getProperty("type"));
		assertEquals("", input.getProps().getProperty("checked"));
		assertEquals("say \"hi\"", input.getProperty("value"));
		assertEquals("R&D <b> é", input.getProperty("title"));
		input.getProps().clear();
		input.setProperty("title", "R&D <b> \"é\"");
		assertEquals("<input title=\"R&amp;D &lt;b&gt; &quot;é&quot;\">", input.toString());
	}

	@Test
	public void endTagClosesTheElementsOpenAboveItsElementWhoseEndTagsStayLeftOut() throws IOException {
		Recorder r = parse("<body><p>one<p>two</body></p>");
		// The "</body>" end tag closes the two open p elements and then body. The stray "</p>"
		// after it gives no event, yet toString still prints the input unchanged.
		assertEquals("<1body<2p[p:one]<3p[p:two]/p>/p>/body>", r.events.toString());
		assertEquals("<body><p>one<p>two</body></p>", r.tags.getRoot().toString());
	}

	@Test
	public void textKnowsItsParentAndForceStopEndsParsingAtOnce() throws IOException {
		TagParser tags = new TagParser();
		StringBuilder seen = new StringBuilder();
		tags.parse(new ByteArrayInputStream("<a><b>x</b><c>y</c></a>".getBytes("UTF-8")), new TagAdapter() {
			public void characters(TagElement element, String chars) {
				// For the text "x", the element is b and the parent tag is a, which gives "a/b:x".
				seen.append(tags.getParentTag().getTag() + "/" + element.getTag() + ":" + chars);
				tags.forceStop();
			}

			public void endElement(TagElement element) {
				seen.append("end " + element.getTag());
			}
		});
		// Calling forceStop inside the first characters call ends the parse there, so no end
		// events are seen and the text of c is never seen.
		assertEquals("a/b:x", seen.toString());
	}
}

/*
 * Fetches an example topic through the infocenter with the banner, localizer and version modifiers
 * toggled by preference, and asserts on the HTML each one adds. The preferences persist across
 * tests in the shared framework, so an After method turns the three modifiers off and sets the
 * master modifiers switch and breadcrumbs back to true. Another test checks that a
 * MutableHTMLOutputStream with a plain TagAdapter writes its input bytes back unchanged, for UTF-8
 * and for Latin-1.
 */
package com.ibm.ut.common.topic.modifiers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.ccl.ut.parser.TagAdapter;
import com.ibm.ut.common.Infocenter;
import com.ibm.ut.common.io.MutableHTMLOutputStream;
import com.ibm.ut.common.prefs.Preferences;
import com.ibm.ut.common.testhost.HostRunner;

import java.io.ByteArrayOutputStream;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class TopicModifiersTest {

	private static final String OVERVIEW = "/topic/com.ibm.ut.common.example/html/overview.html";

	/**
	 * Sets the three per-modifier switches together to the same string value.
	 */
	private static void modifiers(String on) {
		Preferences.set("com.ibm.ut.common", "topicBannersEnabled", on);
		Preferences.set("com.ibm.ut.common", "localizer", on);
		Preferences.set("com.ibm.ut.common", "topicVersionsEnabled", on);
	}

	private static boolean finds(String regex, String page) {
		// DOTALL lets .* span newlines, so a match can run across the whole head element.
		return Pattern.compile(regex, Pattern.DOTALL).matcher(page).find();
	}

	@After
	public void reset() {
		modifiers("false");
		Preferences.set("com.ibm.ut.common", "modifiers", "true");
		Preferences.set("org.eclipse.help.base", "showBreadcrumbs", "true");
	}

	@Test
	public void eachModifierChangesTheTopic() throws Exception {
		modifiers("true");
		// With breadcrumbs off, the banner image must be the first thing inside body; the end of
		// the test checks that with breadcrumbs on it comes just before the body tag.
		Preferences.set("org.eclipse.help.base", "showBreadcrumbs", "false");
		String page = Infocenter.get(OVERVIEW);
		assertTrue(page, finds("<body[^>]*><img src=\"[^\"]*/com.ibm.ut.common.example/images/blank.svg\">", page));
		// From /topic/<plugin>/html/, three ../ steps lead back to the help root and then into
		// /ltopic.
		assertTrue(page, page.contains("\"../../../ltopic/org.eclipse.help/livehelp.js\""));
		assertTrue(page, page.contains("\"../../../ltopic/com.ibm.ccl.feedreader/css/feeds.css\""));
		assertTrue(page, page.contains("onload=\"init();utOnLoad();\""));
		assertTrue(page, finds("<head>.*com.ibm.ut.common/scripts/utonload.js.*</head>", page));
		assertTrue(page, finds("<head>.*/dojotoolkit/dojo/dojo.js.*</head>", page));
		// The details link gets the id details_html and is followed by a details_html_tt span
		// typed as a dijit Tooltip; on the second link the query stays in the id and the
		// connectId, with & kept escaped as &amp;.
		assertTrue(page, finds("<a [^>]*id=\"details_html\"[^>]*>details</a><span id=\"details_html_tt\" dojoType=\"dijit.Tooltip\"", page));
		assertTrue(page, finds("<a [^>]*id=\"details_html\\?part=2&amp;view=full\"[^>]*>second part</a><span [^>]*"
				+ "connectId=\"details_html\\?part=2&amp;view=full\"", page));
		// The link's own title attribute must not remain in the page.
		assertFalse(page, page.contains("title=\"Details\""));
		assertTrue(page, finds("<body class=\" jazz\"", page));
		// Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
		// counts occurrences exactly: the version line must appear once.
		assertEquals(page, 1, page.split("<span class=\"topicVersionDescription\">Version: 1.2.3</span>", -1).length - 1);
		assertTrue(page, page.contains("café"));

		Preferences.set("org.eclipse.help.base", "showBreadcrumbs", "true");
		page = Infocenter.get(OVERVIEW);
		assertTrue(page, finds("<img src=\"[^\"]*/com.ibm.ut.common.example/images/blank.svg\"><body", page));
	}

	@Test
	public void modifiersFalseTurnsThemAllOff() throws Exception {
		modifiers("true");
		// The master switch turns every modifier off even though the three individual switches
		// were set to true above.
		Preferences.set("com.ibm.ut.common", "modifiers", "false");
		String page = Infocenter.get(OVERVIEW);
		assertFalse(page, page.contains("utOnLoad") || page.contains("jazz") || page.contains("ltopic")
				|| page.contains("topicVersionDescription"));
	}

	@Test
	public void topicsTheValidationRejectsAreLeftAlone() throws Exception {
		// These two topics of this bundle keep their original onload and get none of the added
		// script or class.
		for (String topic : new String[] { "generated.html", "roadmap.html" }) {
			String page = Infocenter.get("/topic/com.ibm.ut.common/topics/" + topic);
			assertTrue(page, page.contains("onload=\"init()\""));
			assertFalse(page, page.contains("utOnLoad") || page.contains("jazz"));
		}
	}

	@Test
	public void streamGivesThePageBackWhereNothingChanged() throws Exception {
		// A page with a doctype, void tags, a bare &, a comment and non-ASCII text; any
		// re-serialisation would show up as a difference.
		String page = "<!DOCTYPE html>\n<html lang=\"en\"><head><meta charset=\"UTF-8\"/><title>Café</title></head>\n"
				+ "<body class=\"x\"><p>naïve<br>text & more</p><!-- note --><img src=\"a.png\"></body></html>\n";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MutableHTMLOutputStream stream = new MutableHTMLOutputStream(out, new TagAdapter());
		stream.write(page.getBytes("UTF-8"));
		stream.close();
		assertEquals(page, out.toString("UTF-8"));

		// The same check with Latin-1 bytes, where é is a single byte that is not valid UTF-8 on
		// its own; the output must be identical byte for byte.
		byte[] latin = "<html><body><p>caf\u00e9</p></body></html>".getBytes("ISO-8859-1");
		out = new ByteArrayOutputStream();
		stream = new MutableHTMLOutputStream(out, new TagAdapter());
		stream.write(latin);
		stream.close();
		assertArrayEquals(latin, out.toByteArray());
	}
}

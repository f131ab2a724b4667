package com.ibm.ut.common.contentfilter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.ut.common.IContentReplacer;
import com.ibm.ut.common.Infocenter;
import com.ibm.ut.common.prefs.Preferences;
import com.ibm.ut.common.testhost.HostRunner;
import com.ibm.ut.common.web.ReplacerOutputStream;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Fetches example topics from the infocenter to check the banner and token replacements that the
 * content filters apply to pages. It also checks ReplacerOutputStream directly, across a flush
 * that splits a multi-byte character, and that the statistic filter hands back the stream it is
 * given. The breadcrumb preference changes where the banner goes, so it is restored after each
 * test.
 */
@RunWith(HostRunner.class)
public class ContentFiltersTest {

	/**
	 * The folder of the example topics under the topic path of the help webapp.
	 */
	private static final String TOPICS = "/topic/com.ibm.ut.common.example/html/";

	private static boolean finds(String regex, String page) {
		// DOTALL lets "." span the line breaks in the page head.
		return Pattern.compile(regex, Pattern.DOTALL).matcher(page).find();
	}

	@After
	public void reset() {
		// Restores the breadcrumb setting, since tests switch it off and the preference is shared.
		Preferences.set("org.eclipse.help.base", "showBreadcrumbs", "true");
	}

	@Test
	public void bannerOfTheMatchingContributionKeepsTheTopicText() throws Exception {
		Preferences.set("org.eclipse.help.base", "showBreadcrumbs", "false");
		String page = Infocenter.get(TOPICS + "overview.html");
		// With breadcrumbs off, the banner image and its description come straight after the body
		// start tag, and the banner CSS link is placed in the head.
		assertTrue(page, finds("<body[^>]*><img src=\"../../com.ibm.ut.common.example/images/blank.svg\"/>"
				+ "<span class=\"topicBannerDescription\">Example documentation</span>", page));
		assertTrue(page, finds("<head>.*href=\"../../com.ibm.ut.common.example/css/banner.css\".*</head>", page));
		assertTrue(page, page.contains("The example café serves three small topics."));
		// The PLUGINS_ROOT placeholder does not survive into the served page.
		assertFalse(page, page.contains("PLUGINS_ROOT"));

		Preferences.set("org.eclipse.help.base", "showBreadcrumbs", "true");
		page = Infocenter.get(TOPICS + "overview.html");
		// With breadcrumbs on, the banner image comes before the body start tag instead.
		assertTrue(page, finds("<img [^>]*class=\"topicBanner\"[^>]*/><body", page));

		page = Infocenter.get(TOPICS + "details.html");
		// details.html gets neither the banner image nor the banner CSS.
		assertFalse(page, page.contains("blank.svg") || page.contains("banner.css"));
	}

	@Test
	public void contributedReplacementsStandWhereTheTokensStood() throws Exception {
		String page = Infocenter.get(TOPICS + "tokens.html");
		assertTrue(page, page.contains("Product: Example Product."));
		assertTrue(page, page.contains("Help content is set in Window / Preferences / Help / Content."));
		assertTrue(page, page.contains("You are reading this in the workbench."));
	}

	@Test
	public void eachMatchIsReplacedOnceAndACharacterSplitByAFlushStaysWhole() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ReplacerOutputStream stream = new ReplacerOutputStream(out);
		stream.replaceAll("@P@", new IContentReplacer() {
			public void setLocale(Locale locale) {
			}

			public String replace(String match) {
				return "<b>" + match + "</b>";
			}
		});
		// In UTF-8 the first three bytes are "G", "r" and the first byte of "ü", so the flush
		// falls inside a two-byte character.
		byte[] page = "Grüße @P@ and @P@".getBytes("UTF-8");
		stream.write(page, 0, 3);
		stream.flush();
		stream.write(page, 3, page.length - 3);
		stream.close();
		// Each "@P@" is replaced once, and the "@P@" inside the replacement text is not replaced
		// again.
		assertEquals("Grüße <b>@P@</b> and <b>@P@</b>", out.toString("UTF-8"));
	}

	@Test
	public void statisticFilterPassesPagesThrough() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The filter returns the very stream it was given, so pages pass through it unchanged.
		assertSame(out, new StatisticContentFilter().filter(null, out));
	}
}

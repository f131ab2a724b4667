/*
 * Pins down HTMLUtil's escaping, URL parameter and path helpers, and how HTMLUtil and LocaleUtil
 * read a request. The requests are Infocenter stubs whose map keys name the method, or the method
 * and its argument, to answer.
 */
package com.ibm.ut.common.web;

import static org.junit.Assert.assertEquals;

import com.ibm.ut.common.Infocenter;
import com.ibm.ut.common.testhost.HostRunner;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class HTMLUtilTest {

	@Test
	public void encodeAndDecode() {
		// encode turns < > " & ' into entities; decode undoes entities and percent escapes alike,
		// so %28 %3A %5C give ( : \.
		assertEquals("&lt;a href=&quot;x&quot;&gt;Tom &amp; Jerry&#39;s&lt;/a&gt;", HTMLUtil.encode("<a href=\"x\">Tom & Jerry's</a>"));
		assertEquals("<a> & (C:\\x)", HTMLUtil.decode("&lt;a&gt; &amp; %28C%3A%5Cx%29"));
		// Encoding &lt; gives &amp;lt;, which decodes back to the literal &lt; and not to <, so
		// decode undoes one level of escaping only.
		assertEquals("&lt;", HTMLUtil.decode(HTMLUtil.encode("&lt;")));
	}

	/**
	 * A ten-second limit makes a call that never returns fail the test instead of stalling the
	 * run.
	 */
	@Test(timeout = 10000)
	public void urlParametersAreAddedAndRemovedWherever() {
		// Removing the first, middle or last parameter keeps the & separators right, and removing
		// the only one drops the ?.
		assertEquals("x?b=2", HTMLUtil.removeURLParam("x?a=1&b=2", "a"));
		assertEquals("x?a=1", HTMLUtil.removeURLParam("x?a=1&b=2", "b"));
		assertEquals("x?a=1&c=3", HTMLUtil.removeURLParam("x?a=1&b=2&c=3", "b"));
		assertEquals("x", HTMLUtil.removeURLParam("x?a=1", "a"));
		// Adding an existing name replaces its value; a new name goes after the existing query,
		// and a URL without a query gets ?.
		assertEquals("x?a=2", HTMLUtil.addURLParam("x?a=1", "a", "2"));
		assertEquals("x?b=2&a=1", HTMLUtil.addURLParam("x?b=2", "a", "1"));
		assertEquals("x?a=1", HTMLUtil.addURLParam("x", "a", "1"));
		// resolveURL collapses each .. against the segment before it; a leading .. with nothing
		// before it is kept.
		assertEquals("/help/topic/p/c.html", HTMLUtil.resolveURL("/help/topic/p/a/b/../../c.html"));
		assertEquals("../a.html", HTMLUtil.resolveURL("../a.html"));
	}

	@Test
	public void requestBaseURLAndAcceptType() {
		Map<String, Object> answers = new HashMap<>();
		answers.put("getRequestURL", new StringBuffer("http://127.0.0.1:8081/help/topic/p/a.json"));
		answers.put("getServletPath", "/topic");
		answers.put("getHeader:Accept", "text/html");
		assertEquals("http://127.0.0.1:8081/help", HTMLUtil.getICBaseURL(Infocenter.request(answers)));
		// An accept parameter wins, then a .json extension wins over the Accept header; with
		// neither, the Accept header text/html is returned.
		assertEquals("json", HTMLUtil.getAcceptType(Infocenter.request(answers)));
		answers.put("getParameter:accept", "xml");
		assertEquals("xml", HTMLUtil.getAcceptType(Infocenter.request(answers)));
		answers.remove("getParameter:accept");
		answers.put("getRequestURL", new StringBuffer("http://127.0.0.1:8081/help/topic/p/a"));
		assertEquals("text/html", HTMLUtil.getAcceptType(Infocenter.request(answers)));
	}

	@Test
	public void localeFromLangParameterElseCookieElseRequest() {
		Map<String, Object> answers = new HashMap<>();
		answers.put("getLocale", Locale.GERMANY);
		// Precedence traced below: the request locale de_DE, then a lang cookie es wins, then a
		// lang parameter fr wins over the cookie, and pt-BR is split at the hyphen into language
		// and country.
		assertEquals(Locale.GERMANY, LocaleUtil.getLocale(Infocenter.request(answers)));
		answers.put("getCookies", new Cookie[] { new Cookie("lang", "es") });
		assertEquals(new Locale("es"), LocaleUtil.getLocale(Infocenter.request(answers)));
		answers.put("getParameter:lang", "fr");
		assertEquals(new Locale("fr"), LocaleUtil.getLocale(Infocenter.request(answers)));
		answers.put("getParameter:lang", "pt-BR");
		assertEquals(new Locale("pt", "BR"), LocaleUtil.getLocale(Infocenter.request(answers)));
		// Platform.getNL gives a value such as en_US; only the language part before the underscore
		// is compared.
		String[] nl = Platform.getNL().split("_");
		assertEquals(nl[0], LocaleUtil.getPlatformLocale().getLanguage());
	}
}

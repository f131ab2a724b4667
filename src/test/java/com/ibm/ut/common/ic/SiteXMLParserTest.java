/*
 * Writes a small update site file and checks what SiteXMLParser reads from it: features with their
 * ids, versions and translation flag, and categories with decoded labels and descriptions, linked
 * to their features both ways. It also checks that parsing the same URL again gives the same
 * parser, and how formatSitePath turns HTTP and Windows paths into site URLs.
 */
package com.ibm.ut.common.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.ut.common.testhost.HostRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class SiteXMLParserTest {

	@Test
	public void parsesFeaturesAndCategoriesOfASite() throws Exception {
		// The site file is written under target and its folder is created first, so the test needs
		// no fixture files.
		File site = new File("target/site/site.xml");
		site.getParentFile().mkdirs();
		Files.writeString(site.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<site>\n"
				+ " <description>The site</description>\n"
				+ " <feature url=\"features/doc.jar\" id=\"com.example.doc\" version=\"1.0.0\">\n"
				+ "  <category name=\"docs\"/>\n </feature>\n"
				+ " <feature url=\"features/doc.nl2.jar\" id=\"com.example.doc.nl2\" version=\"1.0.1\">\n"
				+ "  <category name=\"docs\"/>\n </feature>\n"
				+ " <category-def name=\"docs\" label=\"R&amp;D &lt;beta&gt;\">\n"
				+ "  <description>\n   Tools &amp; docs\n  </description>\n </category-def>\n</site>\n");

		SiteXMLParser parser = SiteXMLParser.parse(site.toURI().toURL());
		List features = parser.getFeatures();
		assertEquals(2, features.size());
		SiteFeature doc = (SiteFeature) features.get(0);
		SiteFeature nl = (SiteFeature) features.get(1);
		assertEquals("com.example.doc", doc.getName());
		assertEquals("1.0.0", doc.getVersion());
		assertFalse(doc.isTranslation());
		// The second feature, whose id ends in ".nl2", counts as a translation; the first does
		// not.
		assertTrue(nl.isTranslation());

		assertEquals(1, parser.getCategories().size());
		SiteCategory docs = (SiteCategory) parser.getCategories().get(0);
		// The entities in the label are decoded, and the whitespace around the description text is
		// trimmed.
		assertEquals("R&D <beta>", docs.getLabel());
		assertEquals("Tools & docs", docs.getDescription());
		assertEquals(2, docs.getFeatures().size());
		// The feature points back to the very category object that the parser lists.
		assertSame(docs, nl.getCategory());
		// Parsing the same URL again returns the same parser instance.
		assertSame(parser, SiteXMLParser.parse(site.toURI().toURL()));
	}

	@Test
	public void formatSitePathForHttpAndFilePaths() throws Exception {
		// "/site/" is added to the URL, but when the path already ends in "site" only the trailing
		// slash is added.
		assertEquals("http://updates.example/docs/site/", SiteXMLParser.formatSitePath("http://updates.example/docs").toString());
		assertEquals("http://updates.example/site/", SiteXMLParser.formatSitePath("http://updates.example/site").toString());
		// A Windows path becomes a file URL with forward slashes and a trailing slash.
		assertEquals("file:///C:/updates/docs/", SiteXMLParser.formatSitePath("C:\\updates\\docs").toString());
	}
}

/*
 * Posts IC connections as JSON to the connection service and reads them back, as a full list, by
 * name, and as defaults. It also checks the help base preferences they are stored in. A body that
 * is not JSON, or any item with a bad href, is rejected as a whole. The IC list is emptied after
 * each test.
 */
package com.ibm.ut.common.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.ccl.ut.parser.json.JSONElement;
import com.ibm.ccl.ut.parser.json.JSONParser;
import com.ibm.ut.common.Infocenter;
import com.ibm.ut.common.prefs.ICPreferences;
import com.ibm.ut.common.prefs.Preferences;
import com.ibm.ut.common.testhost.HostRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class ConnectionServiceTest {

	private static final String SERVICE = "/com.ibm.ut.common.ic.ConnectionService";

	/**
	 * Parses an answer body with the library's own JSON parser, the same parser the service reads
	 * its items with.
	 */
	private static JSONElement json(String text) throws Exception {
		return new JSONParser().parse(new ByteArrayInputStream(text.getBytes("UTF-8")));
	}

	@After
	public void clear() {
		ICPreferences.setICs(new ArrayList());
	}

	@Test
	public void storesListsAndGivesConnections() throws Exception {
		String body = "{\"items\":[{\"name\":\"Docs\",\"href\":\"http://docs.example:8080/help\",\"enabled\":\"true\"},"
				+ "{\"name\":\"Old\",\"href\":\"https://old.example/ic\",\"enabled\":\"false\"}]}";
		assertEquals(200, Infocenter.http("POST", SERVICE, body).status);

		List items = (List) json(Infocenter.get(SERVICE)).get("items");
		assertEquals(2, items.size());
		JSONElement old = (JSONElement) items.get(1);
		assertEquals("Old", old.getProperty("name"));
		// The https href gains its default port 443 when it is read back.
		assertEquals("https://old.example:443/ic", old.getProperty("href"));
		assertEquals("false", old.getProperty("enabled"));

		JSONElement docs = json(Infocenter.get(SERVICE + "/Docs"));
		assertEquals("http://docs.example:8080/help", docs.getProperty("href"));
		// The defaults list is empty in this setup.
		assertEquals(0, ((List) json(Infocenter.get(SERVICE + "/DEFAULTS")).get("items")).size());

		// The connections are stored as comma-separated lists in the help base preferences, one
		// list per field, in item order.
		assertEquals("Docs,Old", Preferences.get("org.eclipse.help.base", "remoteHelpName"));
		assertEquals("docs.example,old.example", Preferences.get("org.eclipse.help.base", "remoteHelpHost"));
		assertEquals("8080,443", Preferences.get("org.eclipse.help.base", "remoteHelpPort"));
		assertEquals("/help,/ic", Preferences.get("org.eclipse.help.base", "remoteHelpPath"));
		assertEquals("true,false", Preferences.get("org.eclipse.help.base", "remoteHelpICEnabled"));
	}

	@Test
	public void bodyThatIsNotJsonOrAnInvalidHrefAnswers415AndStoresNothing() throws Exception {
		// A form body instead of JSON is answered with 415.
		assertEquals(415, Infocenter.http("POST", SERVICE, "name=Docs").status);
		// One item with an invalid href makes the whole post fail with 415, and the valid item
		// after it is not stored either.
		assertEquals(415, Infocenter.http("POST", SERVICE, "{\"items\":[{\"name\":\"Bad\",\"href\":\"no url\",\"enabled\":\"true\"},"
				+ "{\"name\":\"Good\",\"href\":\"http://good.example/help\",\"enabled\":\"true\"}]}").status);
		assertTrue(ICPreferences.getICs().isEmpty());
	}
}

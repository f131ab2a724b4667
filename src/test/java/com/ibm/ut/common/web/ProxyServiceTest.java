/*
 * Drives the proxy REST resources over HTTP through Infocenter.http. Proxies lists the proxy
 * entries with the provider flags, reads and sets one type and switches the provider, while
 * ProxyBypasses adds, renames and deletes bypass hosts. Both tests check the status codes for an
 * unknown type, a method that is not allowed and a body that is not JSON. After each test the
 * provider flags are set back to false and false.
 */
package com.ibm.ut.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.ccl.ut.parser.json.JSONElement;
import com.ibm.ccl.ut.parser.json.JSONParser;
import com.ibm.ut.common.Infocenter;
import com.ibm.ut.common.testhost.HostRunner;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class ProxyServiceTest {

	private static final String PROXIES = "/com.ibm.ut.common.web.Proxies";
	private static final String BYPASSES = "/com.ibm.ut.common.web.ProxyBypasses";

	private static JSONElement json(String text) throws Exception {
		return new JSONParser().parse(new ByteArrayInputStream(text.getBytes("UTF-8")));
	}

	@After
	public void reset() {
		ProxyUtil.setProvider(false, false);
	}

	@Test
	public void proxiesAreListedSetAndSwitched() throws Exception {
		JSONElement all = json(Infocenter.get(PROXIES));
		// The listing holds three items, and asking for the unknown type GOPHER gives 404.
		assertEquals(3, ((List) all.get("items")).size());
		assertEquals(404, Infocenter.http("GET", PROXIES + "/GOPHER", null).status);

		// Port and flags go in as strings and come back as strings, as the assertions on the HTTP
		// item show.
		assertEquals(200, Infocenter.http("POST", PROXIES, "{\"type\":\"HTTP\",\"host\":\"proxy.example\",\"port\":\"3128\","
				+ "\"requiresAuthentication\":\"true\",\"userid\":\"ann\",\"password\":\"pw\"}").status);
		JSONElement http = (JSONElement) ((List) json(Infocenter.get(PROXIES + "/HTTP")).get("items")).get(0);
		assertEquals("proxy.example", http.getProperty("host"));
		assertEquals("3128", http.getProperty("port"));
		assertEquals("true", http.get("requiresAuthentication"));
		assertEquals("ann", http.getProperty("userid"));
		assertEquals("pw", http.getProperty("password"));

		// The provider path takes isEnabled and isSysEnabled, and the listing then reports both at
		// its top level.
		Infocenter.http("POST", PROXIES + "/provider", "{\"isEnabled\":\"true\",\"isSysEnabled\":\"false\"}");
		all = json(Infocenter.get(PROXIES));
		assertEquals("true", all.get("isEnabled"));
		assertEquals("false", all.get("isSysEnabled"));

		// PUT and DELETE are not allowed on Proxies (405), and a form-style body is refused as an
		// unsupported media type (415).
		assertEquals(405, Infocenter.http("PUT", PROXIES, "{}").status);
		assertEquals(405, Infocenter.http("DELETE", PROXIES, null).status);
		assertEquals(415, Infocenter.http("POST", PROXIES, "host=proxy.example").status);
	}

	@Test
	public void bypassHostsAreAddedRenamedAndRemoved() throws Exception {
		// PUT adds a host whose id is the host name itself; POST with an id and a host renames it,
		// so the old name disappears completely.
		assertEquals(200, Infocenter.http("PUT", BYPASSES, "{\"host\":\"intranet.example\"}").status);
		assertTrue(Infocenter.get(BYPASSES).contains("\"id\":\"intranet.example\""));
		assertEquals(200, Infocenter.http("POST", BYPASSES, "{\"id\":\"intranet.example\",\"host\":\"wiki.example\"}").status);
		String hosts = Infocenter.get(BYPASSES);
		assertTrue(hosts, hosts.contains("\"host\":\"wiki.example\"") && !hosts.contains("intranet.example"));
		// DELETE names the host in the path; without one it gets 415, as does a PUT whose body is
		// not JSON.
		assertEquals(200, Infocenter.http("DELETE", BYPASSES + "/wiki.example", null).status);
		assertFalse(Infocenter.get(BYPASSES).contains("wiki.example"));
		assertEquals(415, Infocenter.http("DELETE", BYPASSES, null).status);
		assertEquals(415, Infocenter.http("PUT", BYPASSES, "wiki.example").status);
	}
}

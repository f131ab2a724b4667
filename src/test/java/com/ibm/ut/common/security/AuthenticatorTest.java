/*
 * Tests HTTP Basic login against AccessManager's users, using Infocenter's stub request and
 * response. A correct user:password leaves the response untouched, while a wrong or missing header
 * yields a 401 status and a Basic challenge. Admin login further requires membership of
 * WAR_ADMINS.
 */
package com.ibm.ut.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.ut.common.Infocenter;
import com.ibm.ut.common.testhost.HostRunner;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class AuthenticatorTest {

	/**
	 * Builds a stub request whose Authorization header carries the Base64 of the credentials,
	 * encoded with the platform charset; null leaves the header out.
	 */
	private static HttpServletRequest basic(String credentials) {
		Map<String, Object> answers = new HashMap<>();
		if (credentials != null) {
			answers.put("getHeader:Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes()));
		}
		return Infocenter.request(answers);
	}

	@Test
	public void basicCredentialsAreCheckedAgainstTheUsers() throws Exception {
		AccessManager.removeAllUsers();
		// The password holds a colon, so the header must be split only at the first colon:
		// "writer:w:pw" gives user writer and password w:pw.
		AccessManager.createUser("writer", "w:pw", new String[] { "writers" });
		Map<String, Object> sent = new HashMap<>();
		assertTrue(Authenticator.authenticate(basic("writer:w:pw"), Infocenter.response(sent)));
		// The sent map records the status and headers the code sets; a successful login sets none.
		assertTrue(sent.isEmpty());

		assertFalse(Authenticator.authenticate(basic("writer:wrong"), Infocenter.response(sent)));
		assertEquals(401, sent.get("status"));
		assertEquals("Basic realm=\"Help System Login\"", sent.get("WWW-Authenticate"));
		// Cleared so that what the missing-header case sends cannot be confused with the previous
		// 401.
		sent.clear();
		assertFalse(Authenticator.authenticate(basic(null), Infocenter.response(sent)));
		assertEquals(401, sent.get("status"));
	}

	@Test
	public void adminAuthenticationPassesOnlyMembersOfWarAdmins() throws Exception {
		AccessManager.removeAllUsers();
		AccessManager.addDefaultUser();
		AccessManager.createUser("writer", "pw", new String[] { "writers" });
		Map<String, Object> sent = new HashMap<>();
		// The default admin's password is its own name, and it passes as a WAR_ADMINS member.
		assertTrue(Authenticator.authenticateForAdmin(basic("warupdateadmin:warupdateadmin"), Infocenter.response(sent)));
		assertTrue(sent.isEmpty());
		assertFalse(Authenticator.authenticateForAdmin(basic("writer:pw"), Infocenter.response(sent)));
		assertEquals(401, sent.get("status"));
	}
}

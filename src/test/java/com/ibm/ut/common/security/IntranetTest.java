/*
 * Tests Intranet sign-in against a local LoginServer that accepts one fixed email and password.
 * The class starts the server once on a free port and points the intranet login URL system
 * property at it, so that authenticate posts there. The token that authenticate returns, sent back
 * in the commonSession cookie, is what isAuthenticated and getUser read. Wrong credentials make
 * authenticate throw an IOException.
 */
package com.ibm.ut.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.ut.common.Infocenter;
import com.ibm.ut.common.testhost.HostRunner;

import intranet.LoginServer;

import java.io.IOException;
import java.util.Collections;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class IntranetTest {

	private static LoginServer server;

	@BeforeClass
	public static void startSignInServer() throws IOException {
		// Port 0 lets the server pick a free port; the password holds & and =, which the login
		// request has to carry intact.
		server = new LoginServer(0, "ann@example.com", "s3cret&=");
		System.setProperty("com.ibm.ut.common.intranet.loginURL", "http://127.0.0.1:" + server.getPort() + "/pkmslogin.form");
	}

	@AfterClass
	public static void stopSignInServer() {
		server.stop();
	}

	/**
	 * Another cookie comes first, so the lookup must find commonSession by name rather than by
	 * position.
	 */
	private static HttpServletRequest withCookie(String token) {
		return Infocenter.request(Collections.singletonMap("getCookies",
				new Cookie[] { new Cookie("lang", "en"), new Cookie("commonSession", token) }));
	}

	@Test
	public void rightCredentialsGiveATokenThatCarriesTheSession() throws IOException {
		String token = Intranet.authenticate("ann@example.com", "s3cret&=");
		HttpServletRequest request = withCookie(token);
		assertTrue(Intranet.isAuthenticated(request));
		assertEquals("ann@example.com", Intranet.getUser(request));

		// An unknown token is rejected, a request without cookies gives no user, and a null user
		// is a member of no group.
		assertFalse(Intranet.isAuthenticated(withCookie("forged")));
		assertNull(Intranet.getUser(Infocenter.request(Collections.emptyMap())));
		assertFalse(Intranet.isMember(null, "writers"));
	}

	@Test
	public void wrongCredentialsAreRefused() {
		try {
			Intranet.authenticate("ann@example.com", "guess");
			fail();
		} catch (IOException e) {
			assertEquals("Invalid Authentication", e.getMessage());
		}
	}
}

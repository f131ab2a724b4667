/*
 * Tests that URLUtil's get, post, put and delete streams reach the infocenter's proxy and bypass
 * resources, and that ProxyUtil.getProxy gives the configured proxy only once the provider is on
 * and the host is neither loopback nor bypassed. A further test checks that proxy credentials
 * reach the proxy without changing the default Authenticator. Proxy settings are static and shared
 * by all tests, so reset runs after each one.
 */
package com.ibm.ut.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.ut.common.Infocenter;
import com.ibm.ut.common.testhost.HostRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.net.proxy.IProxyData;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class URLUtilTest {

	@After
	public void reset() {
		// Test order is not fixed, so this restores the state in which getProxy answered null
		// before any provider was switched on.
		ProxyUtil.setProvider(false, false);
	}

	@Test
	public void getPostPutAndDeleteStreams() throws Exception {
		URL proxies = new URL(Infocenter.url("/com.ibm.ut.common.web.Proxies"));
		assertTrue(Infocenter.read(URLUtil.getStream(proxies)).contains("\"identifier\":\"type\""));
		Properties args = new Properties();
		args.setProperty("op", "checkQueue");
		assertTrue(Infocenter.read(URLUtil.postStream(new URL(Infocenter.url("/com.ibm.ut.common.connector.ConnectorServlet")), args))
				.startsWith("{\"items\":["));
		URLUtil.postStream(proxies, "{\"type\":\"SOCKS\",\"host\":\"socks.example\",\"port\":\"1080\",\"requiresAuthentication\":\"false\"}").close();
		assertTrue(Infocenter.get("/com.ibm.ut.common.web.Proxies/SOCKS").contains("\"host\":\"socks.example\""));

		URL bypasses = new URL(Infocenter.url("/com.ibm.ut.common.web.ProxyBypasses"));
		URLUtil.putStream(bypasses, "{\"host\":\"put.example\"}").close();
		assertTrue(Infocenter.get("/com.ibm.ut.common.web.ProxyBypasses").contains("put.example"));
		// A bypass is deleted by appending its host to the collection URL.
		URLUtil.deleteStream(new URL(bypasses + "/put.example")).close();
		assertFalse(Infocenter.get("/com.ibm.ut.common.web.ProxyBypasses").contains("put.example"));
	}

	@Test
	public void getProxyGivesTheConfiguredProxyUnlessOffOrBypassed() throws Exception {
		ProxyUtil.setProxy(IProxyData.HTTP_PROXY_TYPE, "proxy.example", 3128, null);
		URL docs = new URL("http://docs.example/help");
		// The proxy is set but the provider is still off, so no proxy is given.
		assertNull(ProxyUtil.getProxy(docs));
		ProxyUtil.setProvider(true, false);
		IProxyData proxy = ProxyUtil.getProxy(docs);
		assertEquals("proxy.example", proxy.getHost());
		assertEquals(3128, proxy.getPort());
		// Loopback hosts get no proxy even with the provider on.
		assertNull(ProxyUtil.getProxy(new URL("http://127.0.0.1/help")));
		ProxyUtil.addProxyBypassHost("docs.example");
		assertNull(ProxyUtil.getProxy(docs));
		// Removing the bypass keeps it from leaking into other tests.
		ProxyUtil.removeProxyBypassHost("docs.example");
	}

	@Test
	public void proxyCredentialsGoToTheProxyAloneAndLeaveTheDefaultAuthenticator() throws Exception {
		// Port 0 takes any free port, bound to loopback only.
		try (ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			Thread server = new Thread(() -> {
				// a proxy that asks for its credentials, then answers as a server that asks for its own
				while (true) {
					try (Socket s = proxy.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
						String head = "", line;
						while ((line = in.readLine()) != null && !line.isEmpty()) {
							head += line.toLowerCase() + "\n";
						}
						// A request without proxy credentials gets 407; with them but without an
						// Authorization header it gets 401; with both it gets 200.
						String answer = !head.contains("proxy-authorization: basic") ? "407 Proxy\r\nProxy-Authenticate: Basic realm=\"p\""
								: !head.contains("\nauthorization:") ? "401 Server\r\nWWW-Authenticate: Basic realm=\"s\"" : "200 OK";
						s.getOutputStream().write(("HTTP/1.1 " + answer + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes());
					} catch (Exception e) {
						// Closing the server socket at the end of the try makes accept throw,
						// which ends this loop.
						return;
					}
				}
			});
			server.setDaemon(true);
			server.start();
			ProxyUtil.setProxy(IProxyData.HTTP_PROXY_TYPE, "127.0.0.1", proxy.getLocalPort(), "joe", "proxy-secret", null);
			ProxyUtil.setProvider(true, false);
			Authenticator before = Authenticator.getDefault();
			// A 401 shows the proxy accepted its credentials and none were sent for the server's
			// own challenge.
			assertEquals(401, ((HttpURLConnection) URLUtil.getConnection(new URL("http://docs.example/help"))).getResponseCode());
			assertSame(before, Authenticator.getDefault());
		}
	}
}

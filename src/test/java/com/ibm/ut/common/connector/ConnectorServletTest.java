/*
 * Drives the connector servlet of the running infocenter over HTTP, choosing the operation with
 * the op query parameter. checkQueue drains QueueConnector into a JSON items list. proxy lists or
 * sets the proxies and bypass hosts. contentChanged passes its action to the listeners registered
 * with ContentChangeEventManager. recorder is also used by PlatformConnectorTest.
 */
package com.ibm.ut.common.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.ut.common.IContentChangeListener;
import com.ibm.ut.common.Infocenter;
import com.ibm.ut.common.connector.impl.QueueConnector;
import com.ibm.ut.common.event.ContentChangeEvent;
import com.ibm.ut.common.event.ContentChangeEventManager;
import com.ibm.ut.common.testhost.HostRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.internal.net.ProxyManager;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class ConnectorServletTest {

	/**
	 * A path under the help webapp; Infocenter.url adds the host, port and /help in front of it.
	 */
	private static final String SERVLET = "/com.ibm.ut.common.connector.ConnectorServlet";

	/**
	 * @return a listener that adds the action of each event it gets to actions
	 */
	static IContentChangeListener recorder(List actions) {
		return new IContentChangeListener() {
			public void contentChanged(ContentChangeEvent event) {
				// Stores only the action, so tests compare lists of action constants.
				actions.add(event.getAction());
			}
		};
	}

	@Test
	public void checkQueueReturnsTheQueuedOperationsAndEmptiesTheQueue() throws Exception {
		Properties op = new Properties();
		op.setProperty("op", "contentChanged");
		op.setProperty("action", "2");
		QueueConnector.add(op);
		String queue = Infocenter.http("POST", SERVLET + "?op=checkQueue", "").body;
		// Either order of the two keys is accepted, since the order in which the Properties keys
		// come out is not fixed.
		assertTrue(queue, queue.contains("{\"action\":\"2\",\"op\":\"contentChanged\"}")
				|| queue.contains("{\"op\":\"contentChanged\",\"action\":\"2\"}"));
		// The first checkQueue drains the queue, so a second call answers an empty items list.
		assertEquals(0, QueueConnector.requests.size());
		assertEquals("{\"items\":[]}", Infocenter.http("POST", SERVLET + "?op=checkQueue", "").body);
	}

	@Test
	public void proxyOperationListsTheProxies() throws Exception {
		String proxies = Infocenter.http("POST", SERVLET + "?op=proxy", "").body;
		// The default answer lists an HTTP entry that carries an isEnabled field.
		assertTrue(proxies, proxies.contains("\"type\":\"HTTP\"") && proxies.contains("\"isEnabled\":"));
		String hosts = Infocenter.http("POST", SERVLET + "?op=proxy&request=list_hosts", "").body;
		// The request parameter list_hosts switches the answer to the bypass hosts, and these
		// include 127.0.0.1.
		assertTrue(hosts, hosts.contains("\"host\":\"127.0.0.1\""));
	}

	@Test
	public void contentChangedReachesRegisteredListenersAndUnknownOpsGiveNothing() throws Exception {
		List events = new ArrayList();
		IContentChangeListener listener = recorder(events);
		ContentChangeEventManager.addContentChangeListener(listener);
		try {
			// Action 1 arrives at the listener as CONTENT_ADDED, and the servlet answers with an
			// empty body.
			assertEquals("", Infocenter.http("POST", SERVLET + "?op=contentChanged&action=1", "").body);
			assertEquals(1, events.size());
			assertEquals(ContentChangeEvent.CONTENT_ADDED, events.get(0));
		} finally {
			// The listener is removed in finally so that events from later tests never reach this
			// list.
			ContentChangeEventManager.removeContentChangeListener(listener);
		}
		// An op the servlet does not know also answers with an empty body.
		assertEquals("", Infocenter.http("POST", SERVLET + "?op=unknown", "").body);
	}

	@Test
	public void proxyOperationSetsTheProxiesAndBypassHostsItIsPosted() throws Exception {
		// The bypass hosts are saved so they can be restored in finally, because set_hosts changes
		// the shared proxy manager.
		String[] hosts = ProxyManager.getProxyManager().getNonProxiedHosts();
		try {
			Infocenter.http("POST", SERVLET + "?op=proxy&request=set_proxies", "{\"isEnabled\":\"false\",\"items\":[{"
					+ "\"type\":\"HTTP\",\"host\":\"connector.example\",\"port\":\"8080\",\"requiresAuthentication\":\"false\"}]}");
			// The effect of set_proxies is read back through a separate web service, not through
			// the connector servlet.
			assertTrue(Infocenter.get("/com.ibm.ut.common.web.Proxies/HTTP").contains("\"host\":\"connector.example\""));
			Infocenter.http("POST", SERVLET + "?op=proxy&request=set_hosts", "{\"items\":[{\"host\":\"127.0.0.1\"},"
					+ "{\"host\":\"bypass.example\"}]}");
			String bypasses = Infocenter.get("/com.ibm.ut.common.web.ProxyBypasses");
			// set_hosts replaces the whole list, so localhost, which is not in the posted list, is
			// gone afterwards.
			assertTrue(bypasses, bypasses.contains("\"host\":\"bypass.example\"") && !bypasses.contains("localhost"));
		} finally {
			ProxyManager.getProxyManager().setNonProxiedHosts(hosts);
		}
	}
}

/*
 * Checks how PlatformConnector sees the test infocenter: as an IDE platform, its configuration
 * folder, and its base URLs. It also checks that an operation sent to a local IC that does not
 * answer is queued in QueueConnector, and that checkQueue runs the operations queued at a
 * reachable local IC. The IC list and the queue are static, shared state, so they are reset after
 * each test.
 */
package com.ibm.ut.common.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.ut.common.IContentChangeListener;
import com.ibm.ut.common.Infocenter;
import com.ibm.ut.common.connector.impl.QueueConnector;
import com.ibm.ut.common.event.ContentChangeEvent;
import com.ibm.ut.common.event.ContentChangeEventManager;
import com.ibm.ut.common.ic.IC;
import com.ibm.ut.common.prefs.ICPreferences;
import com.ibm.ut.common.testhost.HostRunner;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class PlatformConnectorTest {

	@After
	public void clear() {
		// The IC list is cleared first because setICs can raise connection events in other tests.
		ICPreferences.setICs(new ArrayList());
		QueueConnector.requests.clear();
	}

	@Test
	public void theInfocenterIsAnIdePlatformWithoutUi() {
		assertEquals(PlatformConnector.IDE, PlatformConnector.getPlatform());
		assertTrue(PlatformConnector.isIDE());
		assertFalse(PlatformConnector.isWAR() || PlatformConnector.isRCP() || PlatformConnector.isEmbeddedRCP());
		assertTrue(PlatformConnector.isIC());
		String config = PlatformConnector.getConfigurationLocation();
		// The configuration path ends with a separator, so callers can append file names to it
		// directly.
		assertTrue(config, config.endsWith(File.separator) && new File(config).isDirectory());
		// The base URL is the infocenter's URL for the empty path, ending at /help.
		assertEquals(Infocenter.url(""), PlatformConnector.getBaseURL());
		assertEquals(PlatformConnector.getBaseURL(), PlatformConnector.getIDEBaseURL());
	}

	@Test
	public void warBaseURLIsTheLocalICAndAnOperationNobodyAnswersIsQueued() throws Exception {
		// With no ICs configured there is no WAR base URL.
		assertNull(PlatformConnector.getWARBaseURL());
		int closed;
		// Binds a free port and closes it at once, so nothing is listening at that port
		// afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		String local = "http://127.0.0.1:" + closed + "/help";
		ICPreferences.setICs(Arrays.asList(new IC("Local", "http://docs.example/help", true), new IC("Local", local, true)));
		assertEquals(local, PlatformConnector.getWARBaseURL());

		QueueConnector.requests.clear();
		Properties args = new Properties();
		args.setProperty("action", "1");
		// Nothing answers at the closed port, so send returns null and the operation, with its
		// arguments, is queued instead.
		assertNull(PlatformConnector.send("contentChanged", args));
		assertEquals(1, QueueConnector.requests.size());
		assertEquals("contentChanged", ((Properties) QueueConnector.requests.get(0)).getProperty("op"));
		assertEquals("1", ((Properties) QueueConnector.requests.get(0)).getProperty("action"));
	}

	@Test
	public void checkQueueRunsTheOperationsQueuedAtTheLocalIC() throws Exception {
		// The local IC points at this infocenter, so checkQueue can fetch the queue from it.
		ICPreferences.setICs(Arrays.asList(new IC("Local", Infocenter.url(""), true)));
		Properties op = new Properties();
		op.setProperty("op", "contentChanged");
		op.setProperty("action", "2");
		QueueConnector.add(op);
		List events = new ArrayList();
		IContentChangeListener listener = ConnectorServletTest.recorder(events);
		ContentChangeEventManager.addContentChangeListener(listener);
		try {
			PlatformConnector.checkQueue();
		} finally {
			ContentChangeEventManager.removeContentChangeListener(listener);
		}
		// The queued action 2 arrives as CONNECTION_ADDED, and the queue is empty afterwards.
		assertEquals(Arrays.asList(ContentChangeEvent.CONNECTION_ADDED), events);
		assertEquals(0, QueueConnector.requests.size());
	}
}

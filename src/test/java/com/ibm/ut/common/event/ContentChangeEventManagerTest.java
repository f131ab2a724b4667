/*
 * Registers a recording listener with ContentChangeEventManager and checks the actions it gets
 * when the IC list changes and when contentUpdated is called. The IC list is emptied before
 * listening and again after the test, so the reset itself is not recorded.
 */
package com.ibm.ut.common.event;

import static org.junit.Assert.assertEquals;

import com.ibm.ut.common.IContentChangeListener;
import com.ibm.ut.common.ic.IC;
import com.ibm.ut.common.prefs.ICPreferences;
import com.ibm.ut.common.testhost.HostRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class ContentChangeEventManagerTest {

	private List events = new ArrayList();
	/**
	 * Records only the action of each event, in the order the events arrive.
	 */
	private IContentChangeListener listener = new IContentChangeListener() {
		public void contentChanged(ContentChangeEvent event) {
			events.add(event.getAction());
		}
	};

	@Before
	public void listen() {
		ICPreferences.setICs(new ArrayList());
		ContentChangeEventManager.addContentChangeListener(listener);
		// The listener is added twice. Even so, the first test sees one event for each change of
		// the IC list.
		ContentChangeEventManager.addContentChangeListener(listener);
	}

	@After
	public void stop() {
		ContentChangeEventManager.removeContentChangeListener(listener);
		ICPreferences.setICs(new ArrayList());
	}

	@Test
	public void connectionChangesAreToldByTheCountOfConnections() throws Exception {
		IC a = new IC("A", "http://a.example/help", true);
		IC b = new IC("B", "http://b.example/help", true);
		ICPreferences.setICs(Arrays.asList(a, b));
		ICPreferences.setICs(Arrays.asList(a));
		ICPreferences.setICs(Arrays.asList(new IC("A", "http://a.example/help", false)));
		// Adding B is told as CONNECTION_ADDED and dropping B as CONNECTION_REMOVED. Keeping one
		// connection but changing its enabled flag is told as CONNECTION_EDITED.
		assertEquals(Arrays.asList(ContentChangeEvent.CONNECTION_ADDED, ContentChangeEvent.CONNECTION_REMOVED,
				ContentChangeEvent.CONNECTION_EDITED), events);
	}

	@Test
	public void contentUpdatedTellsListenersLocallyAndPostsTheChangeOn() {
		ContentChangeEventManager.contentUpdated(ContentChangeEvent.CONTENT_REMOVED);
		// One contentUpdated call puts the action into the list twice.
		assertEquals(Arrays.asList(ContentChangeEvent.CONTENT_REMOVED, ContentChangeEvent.CONTENT_REMOVED), events);
	}
}

/*
 * Checks that the bundle is active under the test host and that a request with op checkQueue was
 * queued in QueueConnector. It also checks that the onload script served by the infocenter calls
 * each contributed function before that function's body is defined.
 */
package com.ibm.ut.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.ut.common.connector.impl.QueueConnector;
import com.ibm.ut.common.testhost.HostRunner;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;

@RunWith(HostRunner.class)
public class ActivatorTest {

	@Test
	public void bundleStartsAndQueuesItsCheckWhenNoLocalICAnswers() {
		assertNotNull(Activator.getDefault());
		assertEquals(Bundle.ACTIVE, Activator.getDefault().getBundle().getState());
		boolean queued = false;
		// Any queued request with op checkQueue counts, whatever its position and whatever else is
		// in the queue.
		for (Object request : QueueConnector.requests) {
			queued |= "checkQueue".equals(((Properties) request).getProperty("op"));
		}
		assertTrue(queued);
	}

	@Test
	public void utOnLoadScriptCallsEachContributedFunctionFollowedByItsBody() throws Exception {
		String script = Infocenter.get("/topic/com.ibm.ut.common/scripts/utonload.js");
		int call = script.indexOf("exampleOnLoad();");
		int body = script.indexOf("function exampleOnLoad(){");
		// The script is the failure message, so a failing run shows the text that was served.
		assertTrue(script, script.startsWith("function utOnLoad(){") && call > 0 && body > call);
	}
}

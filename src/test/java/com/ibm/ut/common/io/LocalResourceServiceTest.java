/*
 * Checks, inside the framework that HostRunner starts, how /ltopic/ paths are served: an example
 * bundle's own CSS entry comes back byte for byte with a text/css type, a script of this bundle is
 * served too, and a missing file or a bundle that is not installed gives an empty body.
 */
package com.ibm.ut.common.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.ut.common.Infocenter;
import com.ibm.ut.common.testhost.HostRunner;

import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class LocalResourceServiceTest {

	@Test
	public void servesTheBundleEntryElseTheHelpContent() throws Exception {
		String css = Infocenter.get("/ltopic/com.ibm.ut.common.example/css/banner.css");
		// The served text must equal the raw entry read straight from the example bundle, so
		// nothing is rewritten on the way out.
		assertEquals(Infocenter.read(Platform.getBundle("com.ibm.ut.common.example").getEntry("css/banner.css").openStream()), css);
		assertEquals("text/css", new URL(Infocenter.url("/ltopic/com.ibm.ut.common.example/css/banner.css")).openConnection().getContentType());
		String script = Infocenter.get("/ltopic/com.ibm.ut.common/scripts/utonload.js");
		assertTrue(script, script.startsWith("function utOnLoad(){"));
		// A missing file in an installed bundle and a bundle that is not installed both give an
		// empty string, not an error.
		assertEquals("", Infocenter.get("/ltopic/com.ibm.ut.common.example/html/missing.html"));
		assertEquals("", Infocenter.get("/ltopic/org.not.installed/html/missing.html"));
	}
}

/*
 * Checks key lookup in Messages and MessageLibrary, where a missing key comes back wrapped in
 * exclamation marks. It also checks the script that printBundle writes, with one variable for each
 * key and a language variable.
 */
package com.ibm.ut.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.ut.common.testhost.HostRunner;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class MessagesTest {

	@Test
	public void textOfAKeyAndMarkedMissingKeys() {
		assertEquals("Version", Messages.getString("Version", Locale.ENGLISH));
		// The French locale still yields the English text here.
		assertEquals("Window / Preferences / Help / Content", MessageLibrary.getString("IDEHelpContentPreferencePath", Locale.FRENCH));
		assertEquals("!nothing!", Messages.getString("nothing", Locale.ENGLISH));
		assertEquals("!nothing!", MessageLibrary.getString("nothing", Locale.ENGLISH));
	}

	@Test
	public void printBundleWritesAVariableForEachKeyAndTheLanguage() throws Exception {
		StringWriter out = new StringWriter();
		MessageLibrary.printBundle(ResourceBundle.getBundle("com.ibm.ut.common.Messages"), new PrintWriter(out));
		String script = out.toString();
		assertTrue(script, script.contains("var Version_msg = 'Version';\n"));
		assertTrue(script, script.contains("var RCPHelpContentPreferencePath_msg = 'Help / Preferences / Content';\n"));
		// LANG is written last, and it is empty for this bundle.
		assertTrue(script, script.endsWith("var LANG = '';\n"));
		// There are four lines in all, so besides the two variables checked above and LANG, the
		// bundle adds just one more variable.
		assertEquals(4, script.split("\n").length);
	}
}

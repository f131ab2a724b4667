/*
 * Converts between a list of IC connections and six comma-separated preferences of the help base
 * plug-in, where the i-th entry of each list describes the i-th information center. getICs and
 * getDefaultICs read the six values and both rebuild connections through toICs; setICs splits each
 * URL into its parts and writes all six lists.
 */
package com.ibm.ut.common.prefs;

import com.ibm.ut.common.Activator;
import com.ibm.ut.common.ic.IC;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * The information centers, kept in the remote help preferences of the help system
 * (org.eclipse.help.base) as comma-separated lists.
 */
public class ICPreferences {

	private static final String HELP_BASE = "org.eclipse.help.base";

	/**
	 * The order matters: toICs treats index 0, the name list, as the count of entries, and setICs
	 * writes the values in this order, so the enabled list is written last.
	 */
	private static final String[] KEYS = { "remoteHelpName", "remoteHelpProtocol", "remoteHelpHost",
			"remoteHelpPort", "remoteHelpPath", "remoteHelpICEnabled" };

	/**
	 * @return the information centers
	 */
	public static List getICs() {
		String[] values = new String[KEYS.length];
		for (int k = 0; k < KEYS.length; k++) {
			values[k] = Preferences.get(HELP_BASE, KEYS[k]);
		}
		return toICs(values);
	}

	/**
	 * @return the information centers of the default scope
	 */
	public static List getDefaultICs() {
		IEclipsePreferences node = DefaultScope.INSTANCE.getNode(HELP_BASE);
		String[] values = new String[KEYS.length];
		for (int k = 0; k < KEYS.length; k++) {
			values[k] = node.get(KEYS[k], "");
		}
		return toICs(values);
	}

	/**
	 * Store the information centers.
	 * @param ics the list of IC
	 */
	public static void setICs(List ics) {
		StringBuffer[] values = new StringBuffer[KEYS.length];
		for (int k = 0; k < KEYS.length; k++) {
			values[k] = new StringBuffer();
		}
		for (int i = 0; i < ics.size(); i++) {
			IC ic = (IC) ics.get(i);
			URL url;
			try {
				url = new URL(ic.getHref());
			} catch (MalformedURLException e) {
				continue;
			}
			String sep = (i > 0) ? "," : "";
			values[0].append(sep).append(ic.getName());
			values[1].append(sep).append(url.getProtocol());
			values[2].append(sep).append(url.getHost());
			values[3].append(sep).append((url.getPort() == -1) ? url.getDefaultPort() : url.getPort());
			values[4].append(sep).append(url.getPath());
			values[5].append(sep).append(ic.isEnabled());
		}
		// the enabled list is stored last: listeners count its entries
		for (int k = 0; k < KEYS.length; k++) {
			Preferences.set(HELP_BASE, KEYS[k], values[k].toString());
		}
	}

	private static List toICs(String[] values) {
		List ics = new ArrayList();
		if (values[0].equals("")) {
			return ics;
		}
		String[][] lists = new String[KEYS.length][];
		for (int k = 0; k < KEYS.length; k++) {
			// The -1 limit keeps trailing empty entries, such as an empty last path, so the same
			// index points to the same center in every list.
			lists[k] = values[k].split(",", -1);
		}
		for (int i = 0; i < lists[0].length; i++) {
			// If any list is shorter than the name list, the indexing throws, and the catch below
			// logs that entry and skips it, as it does for a bad URL.
			try {
				ics.add(new IC(lists[0][i], lists[1][i] + "://" + lists[2][i] + ":" + lists[3][i] + lists[4][i],
						lists[5][i].equalsIgnoreCase("true")));
			} catch (Exception e) {
				Activator.logError("Invalid information center " + lists[0][i], e);
			}
		}
		return ics;
	}
}

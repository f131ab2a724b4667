package com.ibm.ut.common.prefs;

import com.ibm.ut.common.Activator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The preferences of one plug-in. Values are stored in the instance scope; reads fall back to
 * the default scope, so a plugin_customization.ini can set them.
 */
public class Preferences {

	private String pluginId;

	/**
	 * @param pluginId the plug-in whose preferences these are
	 */
	public Preferences(String pluginId) {
		this.pluginId = pluginId;
	}

	/**
	 * @param key the preference
	 * @return its value; "" if it is not set
	 */
	public String get(String key) {
		return get(pluginId, key);
	}

	/**
	 * Store and save a value.
	 * @param key the preference
	 * @param value its value
	 */
	public void set(String key, String value) {
		set(pluginId, key, value);
	}

	/**
	 * Listen to changes of these preferences.
	 * @param listener the listener
	 */
	public void addListener(IEclipsePreferences.IPreferenceChangeListener listener) {
		InstanceScope.INSTANCE.getNode(pluginId).addPreferenceChangeListener(listener);
	}

	/**
	 * @param pluginId the plug-in
	 * @param key the preference
	 * @return its value; "" if it is not set
	 */
	public static String get(String pluginId, String key) {
		return Platform.getPreferencesService().getString(pluginId, key, "", null);
	}

	/**
	 * Store and save a value.
	 * @param pluginId the plug-in
	 * @param key the preference
	 * @param value its value
	 */
	public static void set(String pluginId, String key, String value) {
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode(pluginId);
		node.put(key, value);
		try {
			node.flush();
		} catch (BackingStoreException e) {
			Activator.logError("Exception saving preference " + key, e);
		}
	}
}

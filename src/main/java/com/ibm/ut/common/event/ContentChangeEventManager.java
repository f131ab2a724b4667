/*
 * Spreads content change events to registered listeners from three sources. contentUpdated
 * notifies local listeners and forwards the action to the IDE through PlatformConnector, exec
 * receives such a forwarded action and notifies local listeners only, and ICPreferenceListener
 * turns changes of the help base remoteHelpICEnabled preference into connection events. Listener
 * registration first triggers initialize, which hooks the preference listener once.
 */
package com.ibm.ut.common.event;

import com.ibm.ut.common.IContentChangeListener;
import com.ibm.ut.common.connector.IConnectorOperation;
import com.ibm.ut.common.connector.PlatformConnector;
import com.ibm.ut.common.prefs.Preferences;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class ContentChangeEventManager implements IConnectorOperation {

	private static List listeners;
	private static boolean initialized = false;
	
	public ContentChangeEventManager() {}
	
	public static void initialize() {
		if (!initialized) {
			new Preferences("org.eclipse.help.base").addListener(new ICPreferenceListener());
			initialized = true;
		}
	}
	
	public static void addContentChangeListener(IContentChangeListener listener) {
		// Registering or removing a listener is what first hooks the preference listener.
		if (!initialized) initialize();
		if (listeners == null) listeners = new ArrayList();
		// A listener already present is not added twice, so it gets each event once.
		if (!listeners.contains(listener)) listeners.add(listener);
	}
	
	public static void removeContentChangeListener(IContentChangeListener listener) {
		if (!initialized) initialize();
		if (listeners == null) return;
		listeners.remove(listener);
	}
	
	public static void contentUpdated(int action) {
		fireContentChanged(new ContentChangeEvent(action));
		Properties args = new Properties();
		// The action goes as text under the key action, which exec parses back on the receiving
		// side.
		args.setProperty("action", action + "");
		PlatformConnector.sendToIDE("contentChanged", args);
	}
	
	public String exec(Properties props, InputStream in) {
		// Needs an integer action property; a missing or non-numeric value makes Integer.parseInt
		// throw NumberFormatException. It does not forward again, so events do not bounce back and
		// forth.
		fireContentChanged(new ContentChangeEvent(Integer.parseInt(props.getProperty("action"))));
		return null;
	}
	
	private static void fireContentChanged(ContentChangeEvent e) {
		if (listeners == null) return;
		for (int l = 0; l < listeners.size(); l++) 
			((IContentChangeListener) listeners.get(l)).contentChanged(e);
	}
	
	static class ICPreferenceListener implements IEclipsePreferences.IPreferenceChangeListener {

		/**
		 * Compares the number of comma-separated entries before and after: a to a,b gives 1 then
		 * 2, so CONNECTION_ADDED; equal counts give CONNECTION_EDITED.
		 */
		public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
			if (event.getKey().equals("remoteHelpICEnabled")) {
				String oVal = event.getOldValue() != null ? event.getOldValue().toString() : "";
				// A null or empty value counts as 0, since splitting an empty string would still
				// give one element.
				int oldCount = oVal.equals("") ? 0 : oVal.split(",").length;
				String nVal = event.getNewValue() != null ? event.getNewValue().toString() : "";
				int newCount = nVal.equals("") ? 0 : nVal.split(",").length;
				if (oldCount > newCount) {
					fireContentChanged(new ContentChangeEvent(ContentChangeEvent.CONNECTION_REMOVED));
				} else if (oldCount < newCount) {
					fireContentChanged(new ContentChangeEvent(ContentChangeEvent.CONNECTION_ADDED));
				} else {
					fireContentChanged(new ContentChangeEvent(ContentChangeEvent.CONNECTION_EDITED));
				}
			}
		}
		
	}
}

/*
 * Converts between the stored list of IC objects and a JSON form that holds them in an "items"
 * array. Incoming JSON becomes one IC per item, and the whole list is handed to ICPreferences.
 * Outgoing JSON wraps each IC, whether stored or default, in an element under "items".
 */
package com.ibm.ut.common.ic;

import com.ibm.ccl.ut.parser.json.JSONElement;
import com.ibm.ut.common.prefs.ICPreferences;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** 
 * A manager class to help manage the set of Information Centers.
 * 
 *
 */
public class ConnectionManager {
	/**
	 * Store the ICs of a JSON list.
	 * @throws MalformedURLException if an address is no URL; then nothing is stored
	 */
	public static void setICs(JSONElement json) throws MalformedURLException {
		List jsonICs = (ArrayList)json.get("items");
		
		List ics = new ArrayList();
		
		for (int j = 0; j < jsonICs.size(); j++) {
			JSONElement jsonIC = (JSONElement)jsonICs.get(j);
			// Enabled is true only when the property reads "true" in any letter case, so a value
			// such as "yes" or "1" gives false.
			IC ic = new IC(jsonIC.getProperty("name"), jsonIC.getProperty("href"), jsonIC.getProperty("enabled").equalsIgnoreCase("true"));
			ics.add(ic);
		}
		setICs(ics);
	}
	public static void setICs(List ics) {
		ICPreferences.setICs(ics);
	}
	
	public static JSONElement serializeICsJSON() {
		return serializeICsJSON(ICPreferences.getICs());
	}
	
	public static JSONElement serializeDefaultICsJSON() {
		return serializeICsJSON(ICPreferences.getDefaultICs());
	}
	
	public static JSONElement serializeICsJSON(List ics) {
		List jsonICs = new ArrayList();
		for (int i = 0; i < ics.size(); i++) {
			jsonICs.add(serializeICJson((IC)ics.get(i)));
		}
		
		JSONElement root = new JSONElement();
		// These two keys tell the client which item fields hold the display text and the key:
		// "name" and "uid".
		root.setProperty("label", "name");
		root.setProperty("identifier", "uid");
		root.put("items", jsonICs);
		
		return root;
	}
	
	
	public static JSONElement serializeICJson(IC ic) {
		JSONElement element = new JSONElement();
		// The uid is a fresh random UUID on every call, so the same IC gets a different uid in
		// each response, and setICs never reads it back.
		element.setProperty("uid", UUID.randomUUID().toString());
		element.setProperty("name", ic.getName());
		element.setProperty("href", ic.getHref());
		element.setProperty("enabled", ic.isEnabled() + "");
		
		return element;
	}
}

package com.ibm.ut.common.contentfilter.impl;

import com.ibm.ut.common.ITopicOnLoadFunction;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Locale;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.help.IHelpContentProducer;

/**
 * This Content Producer will produce the Javascript for the utonLoad function
 * 
 *
 * @see IHelpContentProducer
 */
public class CommonContentProducer implements IHelpContentProducer {

	/**
	 *	@see IHelpContentProducer#getInputStream(String, String, Locale)
	 */
	public InputStream getInputStream(String pluginId, String href, Locale locale) {
		// Any href containing "utonload.js" is served from here; null means this producer supplies
		// no content for that href.
		if (href.contains("utonload.js")) {
			return utonload();
		}
		return null;
	}
	
	/**
	 * This will create and return the javascript input stream for utonload
	 * by reading in the topicOnLoad extension point.
	 * @return the input stream containing the definition of utonload
	 */
	public InputStream utonload() {
		IConfigurationElement[] configs = Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.ut.common.topicOnLoad");
		StringBuffer buffer = new StringBuffer();
		// The generated utOnLoad calls each registered function by name. The typeof guard means a
		// name whose body was never emitted does not raise a script error.
		buffer.append("function utOnLoad(){\n");
		for (int c = 0; c < configs.length; c++) {
			buffer.append("\tif (typeof " + configs[c].getAttribute("name") + " == 'function'){\n\t\t");
			buffer.append(configs[c].getAttribute("name"));
			buffer.append("();\n\t}\n");
		}
		buffer.append("}\n\n");
		// Function bodies are appended after utOnLoad. An extension whose class cannot be created
		// adds no body, and the typeof guard above then skips its call.
		for (int c = 0; c < configs.length; c++) {
			try {
				buffer.append(((ITopicOnLoadFunction) configs[c].createExecutableExtension("class")).getFunction());
				buffer.append("\n\n");
			} catch (CoreException e) {
			}
		}
		return new ByteArrayInputStream(buffer.toString().getBytes());
	}

}

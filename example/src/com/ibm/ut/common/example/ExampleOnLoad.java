package com.ibm.ut.common.example;

import com.ibm.ut.common.ITopicOnLoadFunction;

/**
 * Adds a function to the onLoad event of each topic: it marks the page as loaded.
 */
public class ExampleOnLoad implements ITopicOnLoadFunction {

	public String getFunction() {
		return "function exampleOnLoad(){\n\tdocument.body.setAttribute('data-loaded', 'true');\n}";
	}
}

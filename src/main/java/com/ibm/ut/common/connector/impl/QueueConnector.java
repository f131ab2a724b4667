package com.ibm.ut.common.connector.impl;

import com.ibm.ccl.ut.parser.json.JSONElement;
import com.ibm.ut.common.connector.IConnectorOperation;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This connector will act as a queue for connector attempts that failed.
 * When it is queried, it will read and write all stored operations and reset the 
 * queue for the next time it is utilized.
 *
 */
public class QueueConnector implements IConnectorOperation 
{
	/**
	 * The queue, which contains local web app requests in a JSON array
	 */
	public static List requests = new ArrayList();
	
	/**
	 * Return all stored requests and reset the queue.
	 */
	@Override
	public String exec(Properties props, InputStream in) 
	{
		JSONElement json = new JSONElement();
		json.put("items", requests);
		requests = new ArrayList();
		return json.toString();
	}

	/**
	 * Add this operation to the queue
	 * @param props The operation arguments
	 */
	public static void add(Properties props)
	{
		requests.add(new JSONElement(props));
	}
	
}

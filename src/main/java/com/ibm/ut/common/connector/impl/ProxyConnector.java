/*
 * Serves proxy settings through the connector interface. The request property, matched without
 * regard to case, selects listing proxies or bypass hosts as JSON, or applying new settings parsed
 * from the input stream.
 */
package com.ibm.ut.common.connector.impl;

import com.ibm.ccl.ut.parser.json.JSONParser;
import com.ibm.ut.common.connector.IConnectorOperation;
import com.ibm.ut.common.web.ProxyUtil;

import java.io.InputStream;
import java.util.Properties;

public class ProxyConnector implements IConnectorOperation
{
	@Override
	public String exec(Properties props, InputStream in)
	{
		String req = props.getProperty("request");
		if (req == null)
		{
			// A missing request property is treated like list_proxies.
			return ProxyUtil.serializeProxiesJSON().toString();
		}
		
		if (req.equalsIgnoreCase("list_proxies"))
		{
			return ProxyUtil.serializeProxiesJSON().toString();
		}
		else if (req.equalsIgnoreCase("list_hosts"))
		{
			return ProxyUtil.serializeProxyBypassHostsJSON(null).toString();
		}
		else
		{
			try
			{
				// Set requests read JSON from the stream and reply with null; unrecognized request
				// names also end with null.
				if (req.equalsIgnoreCase("set_proxies"))
				{
					ProxyUtil.setProxies(new JSONParser().parse(in));
				}
				else if (req.equalsIgnoreCase("set_hosts"))
				{
					ProxyUtil.setProxyBypassHosts(new JSONParser().parse(in));
				}
			}
			catch (Exception e)
			{
				// failures to apply the settings are ignored
			}
		}
		
		return null;
	}
}

package com.ibm.ut.common.connector;

import com.ibm.ut.common.connector.impl.ProxyConnector;
import com.ibm.ut.common.connector.impl.QueueConnector;
import com.ibm.ut.common.event.ContentChangeEventManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs the connector operation named by the <code>op</code> parameter of a POST.
 *
 * @see PlatformConnector#send(String, String, Properties)
 */
public class ConnectorServlet extends HttpServlet
{

	private static final long serialVersionUID = 1L;

	/**
	 * The operations by name
	 */
	private static Hashtable operations = new Hashtable();

	static
	{
		operations.put("checkQueue", new QueueConnector());
		operations.put("contentChanged", new ContentChangeEventManager());
		operations.put("proxy", new ProxyConnector());
	}

	/**
	 * Run an operation.
	 * @param op the operation name
	 * @param props the operation arguments
	 * @param in the request body; may be <code>null</code>
	 * @return what the operation returns; <code>null</code> for an unknown operation
	 */
	public static String exec(String op, Properties props, InputStream in)
	{
		IConnectorOperation operation = (IConnectorOperation) operations.get(op);
		if (operation == null)
		{
			return null;
		}
		return operation.exec(props, in);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		Properties props = new Properties();
		Enumeration names = req.getParameterNames();
		while (names.hasMoreElements())
		{
			String name = (String) names.nextElement();
			props.setProperty(name, req.getParameter(name));
		}
		String result = exec(req.getParameter("op"), props, req.getInputStream());
		resp.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		if (result != null)
		{
			resp.setContentType("application/json; charset=UTF-8");
			resp.getWriter().print(result);
		}
	}
}

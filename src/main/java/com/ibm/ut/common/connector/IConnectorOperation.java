/*
 * Declares an operation that turns properties and an input stream into a string.
 */
package com.ibm.ut.common.connector;

import java.io.InputStream;
import java.util.Properties;

public interface IConnectorOperation 
{
	public String exec(Properties props, InputStream in);
}

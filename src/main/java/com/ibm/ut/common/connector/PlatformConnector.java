package com.ibm.ut.common.connector;

import com.ibm.ccl.ut.parser.json.JSONElement;
import com.ibm.ccl.ut.parser.json.JSONParser;
import com.ibm.ut.common.Activator;
import com.ibm.ut.common.connector.impl.QueueConnector;
import com.ibm.ut.common.ic.IC;
import com.ibm.ut.common.prefs.ICPreferences;
import com.ibm.ut.common.web.URLUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.help.internal.base.BaseHelpSystem;
import org.eclipse.help.internal.server.WebappManager;

/**
 * The facade Platform Connector class. This class provides
 * a single access point for the platform information. 
 *
 */
public class PlatformConnector 
{
	/** 
	 * The cached base URL to the IDE used for preference saving 
	 */
	private static String ideBaseURL = null;
	
	public static void checkQueue()
	{
		Properties params = new Properties();
		String queue = send("checkQueue", params);
		if(queue == null)
		{
			return;
		}
		JSONParser parser = new JSONParser();
		parser.parse(queue, null);
		JSONElement root = parser.getRoot();
		
		Object items = root.get("items");
		if(items == null || (items instanceof ArrayList) == false)
		{
			return;
		}
		
		ArrayList elements = (ArrayList)root.get("items");
		for(int e=0;e<elements.size();e++)
		{
			Properties props = (Properties)elements.get(e);
			String op = props.getProperty("op");
			ConnectorServlet.exec(op, props, null);
		}
	}
	
	public static final int STANDALONE_WAR = 1;
	public static final int RCP = 2;
	public static final int EMBEDDED_RCP = 3;
	public static final int IDE = 4;
	public static final int SPAWNED_WAR = 5;
	
	public static int getPlatform()
	{
		File ideIni = new File(Platform.getConfigurationLocation().getURL().getFile(), "ide.ini"); //$NON-NLS-1$
		
		if (Platform.getBundle("com.ibm.ccl.help.webapp.war.updater") != null
				&& Platform.getBundle("com.ibm.ccl.help.preferenceharvester") == null
				&& !ideIni.exists())
		{
			return STANDALONE_WAR;
		} 
		else if (Platform.getBundle("com.ibm.ccl.help.webapp.war.updater") != null
				&& Platform.getBundle("com.ibm.ccl.help.preferenceharvester") == null
				&& ideIni.exists())
		{
			return SPAWNED_WAR;
		} 
		else if (Platform.getBundle("com.ibm.ccl.help.webapp.war.updater") != null
				&& Platform.getBundle("com.ibm.ccl.ut.help") != null)
		{
			return EMBEDDED_RCP;
		} 
		else if (Platform.getBundle("com.ibm.ccl.help.webapp.war.updater") == null
				&& Platform.getBundle("com.ibm.ccl.ut.help") != null)
		{
			return RCP;
		}
		
		return IDE;
	}
	
	public static boolean isWAR()
	{
		if(getPlatform() == STANDALONE_WAR || getPlatform() == SPAWNED_WAR)
		{
			return true;
		}
		return false;
	}
	
	public static boolean isRCP()
	{
		if(getPlatform() == RCP)
		{
			return true;
		}
		return false;
	}
	
	public static boolean isIDE()
	{
		if(getPlatform() == IDE)
		{
			return true;
		}
		return false;
	}
	
	public static boolean isEmbeddedRCP()
	{
		if(getPlatform() == EMBEDDED_RCP)
		{
			return true;
		}
		return false;
	}
	
	public static boolean isIC()
	{
		if(Platform.getBundle("org.eclipse.ui") == null)
		{
			return true;
		}
		return false;
	}
	
	public static String send(String operation, Properties args)
	{
		if(isWAR())
		{
			return sendToIDE(operation, args);
		}
		else
		{
			return sendToWAR(operation, args);
		}
	}
	
	/**
	 * Send the given operation to the IDE; NOT the WAR !
	 * @param operation The operation name
	 * @param args The operation arguments
	 * @return The response; <code>null</code> if the IDE URL is unknown or the request failed
	 */
	public static String sendToIDE(String operation, Properties args)
	{
		if(getIDEBaseURL() != null)
		{
			return send(getIDEBaseURL(), operation, args);
		}
		return null;
	}
	
	public static String sendToWAR(String operation, Properties args)
	{
		return send(getWARBaseURL(), operation, args);
	}
	
	public static String send(String baseURL, String operation, Properties args)
	{
		args.setProperty("op", operation);
		
		try 
		{
			URL url = new URL(baseURL + "/" + ConnectorServlet.class.getCanonicalName());
			InputStream in = URLUtil.postStream(url, args);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String content = "";
			String line;
			while((line = br.readLine()) != null)
			{
				content += line + '\n';
			}
			br.close();
			return content;
		} 
		catch (IOException e) 
		{
			// stash the params into the queue
			QueueConnector.add(args);
		}
		return null;
	}
	
	/**
	 * Returns the base URL of the local help web application, starting it if needed.
	 * @return The base URL
	 */
	public static String getBaseURL()
	{
		BaseHelpSystem.ensureWebappRunning();
		return "http://" + WebappManager.getHost() + ":" + WebappManager.getPort() + "/help";
	}
	
	/**
	 * This will return the absolute base URL to the WAR, whether it's spawned, or running via RCP embedded,
	 * or the standalone WAR.
	 * @return The base URL; <code>null</code> if no local IC is configured
	 */
	public static String getWARBaseURL()
	{
		if(isWAR())
		{
			return getBaseURL();
		}
		else
		{
			List ics = ICPreferences.getICs();
			for(int i=0;i<ics.size();i++)
			{
				if(((IC)ics.get(i)).getName().equals("Local") && ((IC)ics.get(i)).getHost().equals("127.0.0.1"))
				{
					return ((IC)ics.get(i)).getHref();
				}
			}
		}
		return null;
	}
	
	/**
	 * This will return the base URL to the IDE, read from ide.ini when running as a WAR.
	 * @return The base URL; <code>null</code> if it cannot be determined
	 */
	public static String getIDEBaseURL()
	{
		if(isWAR() == false)
		{
			return getBaseURL();
		}
		if(ideBaseURL != null)
		{
			return ideBaseURL;
		}
		
		try 
		{
			File ideIni = new File(Platform.getConfigurationLocation().getURL().getFile(), "ide.ini");
			BufferedReader br = new BufferedReader(new FileReader(ideIni));
			String line;
			while((line = br.readLine()) != null)
			{
				if(line.contains("="))
				{
					String key = line.substring(0, line.indexOf("="));
					String val = line.substring(line.indexOf("=")+1);
					if(key.equals("eclipse.helpURL"))
					{
						ideBaseURL = val;
						br.close();
						return ideBaseURL;
					}
				}
			}
			br.close();
			
			
		} catch (Exception e) {};
				
		return null;
	}
	
	public static String getConfigurationLocation()
	{
		String configLocation = null;
		try 
		{
			configLocation = Platform.getConfigurationLocation().getDataArea("").getFile();
			
			File configFile = new File(configLocation);
			
			configLocation = configFile.getAbsolutePath();
			
			if (!configLocation.endsWith(File.separator))
			{
				configLocation += File.separator;
			}		
		} 
		catch (IOException e) 
		{
			Activator.logError("Exception getting configuration location", e);
		}
		return configLocation;		
	}
}

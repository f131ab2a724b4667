package com.ibm.ut.common;

import com.ibm.ut.common.connector.PlatformConnector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * Common Activator class.
 * 
 * 
 */
public class Activator extends Plugin {

    /** The plugin id */
    public static final String PLUGIN_ID = "com.ibm.ut.common"; //$NON-NLS-1$

    private static Plugin      plugin;

    /** Log warning statuses */
    public static boolean      LOG_WARN  = "true".equalsIgnoreCase(Platform.getDebugOption( //$NON-NLS-1$
                                                 PLUGIN_ID + "/debug/warn")); //$NON-NLS-1$

    /** Log information statuses */
    public static boolean      LOG_INFO  = "true".equalsIgnoreCase(Platform.getDebugOption( //$NON-NLS-1$
                                                 PLUGIN_ID + "/debug/info")); //$NON-NLS-1$

    /** An OK status */
    public final static IStatus OK_STATUS     = new Status(IStatus.OK, PLUGIN_ID,
                                                      IStatus.OK, "OK", null); //$NON-NLS-1$

    /** A cancel status */
    public final static IStatus CANCEL_STATUS = new Status(IStatus.CANCEL, PLUGIN_ID,
                                                                      1, "Canceled", null); //$NON-NLS-1$

    /**
     * The constructor
     */
    public Activator () 
    {
    }

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
    @Override
	public void start (BundleContext context) throws Exception 
	{
	    logDebug("Loaded Updater");
	    
	    plugin = this;
		super.start(context);
		
		Thread startThread = new Thread() 
		{
			public void run()
			{
			}
		};
		startThread.start();
	    // check to see if the operation queue has anything to offer
	    PlatformConnector.checkQueue();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
    @Override
	public void stop (BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

    /**
     * Get the default instance of the plugin
     * @return The plugin; <code>null</code> if not available
     */
	public static Plugin getDefault () {
		return plugin;
	}

	/**
	 * Log an error message
	 * @param message Informative Error Message
	 * @param ex Exception thrown
	 */
    public synchronized static void logError (String message, Throwable ex) {
    	if (message == null) {
    		message = ""; //$NON-NLS-1$
    	}
	    IStatus errorStatus = new Status(IStatus.ERROR, PLUGIN_ID, message, ex);
        getDefault().getLog().log(errorStatus);
    }
    
    /**
     * Log a warning message
     * @param message Informative warning message
     */
    public synchronized static void logWarning (String message) {
    	if ((getDefault() != null) && (getDefault().isDebugging()) && (LOG_WARN)) {
    		if (message == null) {
        		message = ""; //$NON-NLS-1$
        	}
	        IStatus status = new Status(IStatus.WARNING, PLUGIN_ID, IStatus.OK, message, null);
	        getDefault().getLog().log(status);
    	}
    }    
    
    /**
     * Log a debug message
     * @param message Informative debug message
     */
    public synchronized static void logDebug (String message) {
        if ((getDefault() != null) && (getDefault().isDebugging()) && (LOG_INFO)) {
        	if (message == null) {
        		message = ""; //$NON-NLS-1$
        	}
            IStatus status = new Status(IStatus.INFO, PLUGIN_ID, message);
            getDefault().getLog().log(status);
        }
    }
}

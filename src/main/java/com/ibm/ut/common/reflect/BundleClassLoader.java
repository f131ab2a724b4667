package com.ibm.ut.common.reflect;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Provides a ClassLoader scoped to an Eclipse bundle.
 * 
 *
 */
public class BundleClassLoader extends ClassLoader {

	/** A loaded bundle */
	private Bundle bundle;

	/**
	 * @param pluginID The ID of the bundle whose classes are loaded
	 */
	public BundleClassLoader(String pluginID) {
		bundle = Platform.getBundle(pluginID);
	}
	
	@Override
	public Class<?> findClass(String name) throws ClassNotFoundException 
    {
        // ClassLoader.loadClass asks the parent loader first, so this runs only for names the
        // parent cannot resolve.
        return bundle.loadClass(name);
    }

}

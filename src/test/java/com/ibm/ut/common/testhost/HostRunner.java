/*
 * Gives every test class in this tree one shared OSGi framework, started from cleaned areas. The
 * first runner builds the osgi.bundles list and the framework properties, starts Equinox and keeps
 * the com.ibm.ut.common bundle, and later runners reuse that bundle. Each test class is loaded
 * again through the bundle, and JUnit runs that copy. The JUnit, Hamcrest and HostRunner packages
 * are boot-delegated, so the class path and the bundles share one copy of the runner and assertion
 * classes.
 */
package com.ibm.ut.common.testhost;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Runs a test class inside the help infocenter's framework. Equinox starts once in this JVM with
 * the host bundles of target/plugins (started as host/bundles.properties says), this bundle
 * (target/classes), the example and the tests (target/test-classes, a fragment of this bundle);
 * the test class is then loaded through the bundle, as another plug-in would see it.
 */
public class HostRunner extends BlockJUnit4ClassRunner {

	/**
	 * Set once by bundle() and shared by all runners in the JVM; it is null until the framework
	 * has started.
	 */
	private static Bundle bundle;

	public HostRunner(Class<?> testClass) throws Exception {
		// The class passed in is the class-path copy; the runner is built on the copy loaded by
		// the bundle instead.
		super(bundle().loadClass(testClass.getName()));
	}

	/**
	 * Synchronized so that runners created at the same time start the framework only once.
	 */
	private static synchronized Bundle bundle() throws Exception {
		if (bundle != null) {
			return bundle;
		}
		File root = new File("").getAbsoluteFile();
		File area = new File(root, "target/host");
		Properties marks = new Properties();
		try (FileInputStream in = new FileInputStream(new File(root, "host/bundles.properties"))) {
			marks.load(in);
		}
		StringBuilder bundles = new StringBuilder();
		for (File jar : new File(root, "target/plugins").listFiles()) {
			// Cuts the version after the last hyphen to get the key for bundles.properties; a name
			// with no hyphen makes substring throw. The framework jar is skipped because
			// EclipseStarter already runs it from the class path.
			String name = jar.getName().substring(0, jar.getName().lastIndexOf('-'));
			if (!name.equals("org.eclipse.osgi")) {
				// The property value for this name is appended as is after the jar path, and a jar
				// with no entry gets nothing appended.
				bundles.append("reference:file:").append(jar).append(marks.getProperty(name, "")).append(',');
			}
		}
		// This bundle is installed from its compiled classes and started; the example and test
		// directories are only installed, and the trailing slash points at directories.
		bundles.append("reference:file:").append(new File(root, "target/classes")).append("/@start,");
		bundles.append("reference:file:").append(new File(root, "example")).append("/,");
		bundles.append("reference:file:").append(new File(root, "target/test-classes")).append('/');

		Map<String, String> props = new HashMap<>();
		props.put("osgi.install.area", area.toURI().toString());
		props.put("osgi.configuration.area", new File(area, "configuration").toURI().toString());
		props.put("osgi.instance.area", new File(area, "workspace").toURI().toString());
		props.put("osgi.user.area", new File(area, "user").toURI().toString());
		// Together with deleteTree below, each JVM starts from empty install, configuration,
		// instance and user areas.
		props.put("osgi.clean", "true");
		props.put("osgi.bundles", bundles.toString());
		props.put("osgi.bundles.defaultStartLevel", "4");
		// With fwk the parent of bundle class loaders is the loader of the framework, here the
		// test class path; the bootdelegation list limits which packages reach it.
		props.put("osgi.parentClassloader", "fwk");
		props.put("osgi.compatibility.bootdelegation", "false");
		props.put("org.osgi.framework.bootdelegation", "org.junit,org.junit.*,junit.framework,junit.*,"
				+ "org.hamcrest,org.hamcrest.*," + HostRunner.class.getPackage().getName() + ",javax.xml.*");
		props.put("eclipse.ignoreApp", "true");
		props.put("osgi.noShutdown", "true");
		props.put("server_host", "127.0.0.1");
		// A port that is free at this moment; freePort has already released it, so the server can
		// bind it.
		props.put("server_port", String.valueOf(freePort()));
		props.put("org.eclipse.equinox.http.jetty.autostart", "false");

		// Deleted before startup, so secure storage and workspaces from an earlier run cannot leak
		// into this one.
		deleteTree(area);
		// The context class loader is saved before startup and put back afterwards, so the rest of
		// the run keeps JUnit's own loader.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		EclipseStarter.setInitialProperties(props);
		BundleContext context = EclipseStarter.startup(
				new String[] { "-eclipse.keyring", new File(area, "secure_storage").getPath() }, null);
		Thread.currentThread().setContextClassLoader(loader);
		// Stops the framework when the JVM exits, since osgi.noShutdown keeps it running after
		// startup returns.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				EclipseStarter.shutdown();
			} catch (Exception e) {
				// the JVM ends anyway
			}
		}));
		// If no bundle has this symbolic name, null is returned and the constructor fails with
		// NullPointerException.
		for (Bundle b : context.getBundles()) {
			if ("com.ibm.ut.common".equals(b.getSymbolicName())) {
				bundle = b;
			}
		}
		return bundle;
	}

	/**
	 * Binds port 0 so that the system picks a port, then closes the socket and returns the number.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Deletes depth first, because a directory must be empty before it can be deleted; a missing
	 * path is passed over, since listFiles gives null and delete returns false.
	 */
	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}

/*
 * Exercises Reflect and BundleClassLoader against the Lucene core bundle. An object built by class
 * name must come from that bundle's class space, and its instance and static methods are invoked
 * by name. An unknown method name surfaces as NoSuchMethodException carrying that name.
 */
package com.ibm.ut.common.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.ut.common.testhost.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class ReflectTest {

	@Test
	public void createsAndCallsClassesOfANamedBundle() throws Exception {
		Reflect reflect = new Reflect("org.apache.lucene.core");
		Object term = reflect.init("org.apache.lucene.index.Term", "title", "café");
		// FrameworkUtil reports the bundle that defined the class, which proves the instance was
		// loaded through Lucene and not through this bundle's class path.
		assertEquals("org.apache.lucene.core", org.osgi.framework.FrameworkUtil.getBundle(term.getClass()).getSymbolicName());
		assertEquals("café", Reflect.call(term, "text"));
		assertEquals("title:café", Reflect.call(term, "toString"));
		Class version = new BundleClassLoader("org.apache.lucene.core").loadClass("org.apache.lucene.util.Version");
		assertEquals("9.10.0", Reflect.staticCall(version, "parse", "9.10.0").toString());
		try {
			Reflect.call(term, "noSuchMethod");
			fail();
		} catch (NoSuchMethodException e) {
			assertEquals("noSuchMethod", e.getMessage());
		}
	}
}

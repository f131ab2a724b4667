/*
 * Sets an authenticated HTTPS proxy and checks that its password reaches Equinox secure storage
 * only in encrypted form, through this bundle's password provider, whose use shows as a non-empty
 * spp preference. The keyring file read here is the one HostRunner passes with -eclipse.keyring.
 * The proxy manager must still read the password back in clear.
 */
package com.ibm.ut.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.ut.common.prefs.Preferences;
import com.ibm.ut.common.testhost.HostRunner;
import com.ibm.ut.common.web.ProxyUtil;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.internal.net.ProxyManager;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class SecurePasswordProviderTest {

	@Test
	public void proxyPasswordIsStoredEncryptedThroughThisProvider() throws Exception {
		ProxyUtil.setProxy(IProxyData.HTTPS_PROXY_TYPE, "secure.example", 8443, "joe", "proxy-secret", null);
		ISecurePreferences root = SecurePreferencesFactory.getDefault();
		// Flushing writes the keyring file, so its raw text can be searched below.
		root.flush();
		assertNotEquals("", Preferences.get("com.ibm.ut.common", "spp"));

		// Relative to the working directory, the same path HostRunner clears and then hands to the
		// framework.
		File keyring = new File("target/host/secure_storage");
		String stored = Files.readString(keyring.toPath());
		assertFalse(stored, stored.contains("proxy-secret"));
		ISecurePreferences node = root.node("com.ibm.ut.common.test");
		node.put("token", "value", true);
		// A value put with encryption on is reported as encrypted and still reads back as the
		// plain text.
		assertTrue(node.isEncrypted("token"));
		assertEquals("value", node.get("token", null));

		assertEquals("proxy-secret", ProxyManager.getProxyManager().getProxyData(IProxyData.HTTPS_PROXY_TYPE).getPassword());
	}
}

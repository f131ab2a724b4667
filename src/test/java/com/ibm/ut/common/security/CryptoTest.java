/*
 * Checks the two layers of Crypto: encrypt and decrypt give null when called from this test class,
 * while encrypter and decrypter round-trip text, and decrypter hands back unchanged any input it
 * cannot decrypt.
 */
package com.ibm.ut.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.ibm.ut.common.testhost.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class CryptoTest {

	@Test
	public void onlyAllowedCallersEncryptAndDecrypt() throws Exception {
		assertNull(Crypto.encrypt("secret"));
		assertNull(Crypto.decrypt("c2VjcmV0"));
	}

	@Test
	public void encrypterAndDecrypterRoundTrip() {
		String encrypted = Crypto.encrypter("pässword");
		assertNotEquals("pässword", encrypted);
		assertEquals("pässword", Crypto.decrypter(encrypted));
		assertEquals("not encrypted", Crypto.decrypter("not encrypted"));
	}
}

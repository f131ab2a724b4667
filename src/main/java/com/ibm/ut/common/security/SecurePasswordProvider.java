/*
 * Supplies Equinox secure storage with its master password, kept as an encrypted random UUID under
 * the "spp" preference and created on first request.
 */
package com.ibm.ut.common.security;

import com.ibm.ut.common.prefs.Preferences;

import java.util.UUID;

import javax.crypto.spec.PBEKeySpec;

import org.eclipse.equinox.security.storage.provider.IPreferencesContainer;
import org.eclipse.equinox.security.storage.provider.PasswordProvider;

/**
 * An implementor of secure password provider that uses the internal encryp/decrypt
 * for the getPassword function
 *
 */
public class SecurePasswordProvider extends PasswordProvider {

	private static Preferences prefs = new Preferences("com.ibm.ut.common");
	
	/* (non-Javadoc)
	 * @see org.eclipse.equinox.security.storage.provider.PasswordProvider#getPassword(org.eclipse.equinox.security.storage.provider.IPreferencesContainer, int)
	 */
	@Override
	public PBEKeySpec getPassword(IPreferencesContainer container, int passwordType) {
		try {
			String masterPassword = prefs.get("spp");
			if (masterPassword.equals("")) {
				masterPassword = Crypto.encrypt(UUID.randomUUID().toString());
				prefs.set("spp", masterPassword);
			}
			// The decrypted value is discarded; the call only makes an unreadable stored value
			// throw, which leads to null. The stored Base64 ciphertext itself becomes the
			// password.
			Crypto.decrypt(masterPassword);
			return new PBEKeySpec(masterPassword.toCharArray());    		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}

/*
 * Encrypts and decrypts strings with DES under one key kept in the com.ibm.ut.common preferences,
 * returning Base64 text. encrypt and decrypt serve only the classes listed in allowedCallers and
 * throw on failure, while encrypter and decrypter serve any caller and hand back their input when
 * anything fails. Every method creates and stores the key on first use, so all four share it and
 * can decrypt each other's output.
 */
package com.ibm.ut.common.security;

import com.ibm.ut.common.prefs.Preferences;

import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * simplified DES encryption
 * 
 *
 */
public class Crypto {

	/**
	 * Class names accepted by the caller check; a match is by substring, so nested classes of
	 * these also pass.
	 */
	private static String [] allowedCallers = 
	{"com.ibm.ut.common.security.AccessManager", 
		"com.ibm.ut.common.security.SecurePasswordProvider"};
	
	/**
	 * encrypt the password 
	 * 
	 * @param password
	 * @return
	 */
	public static String encrypt(String password) throws Exception {

		// Element 0 is this method and element 1 is its direct caller, whose class name decides
		// access.
		StackTraceElement [] stack = (new Exception()).getStackTrace();
		boolean allowed = false;
		for (int i=0; i < allowedCallers.length; i++) {
			if (stack[1].getClassName().contains(allowedCallers[i])) {
				allowed = true;
			}
		}
		
		if (allowed == false) {
			// Callers outside the list get null instead of an exception.
			return null;
		}
		
		try {
			String KEY = Preferences.get("com.ibm.ut.common", "key");
			// An empty preference means no key yet, so a random UUID becomes the key and is saved
			// for every later call.
			if (KEY.equals("")) {
				KEY = UUID.randomUUID().toString();
				Preferences.set("com.ibm.ut.common", "key", KEY);
			}
			// DESKeySpec uses only the first eight bytes of the UTF-8 key string.
			DESKeySpec keySpec = new DESKeySpec(KEY.getBytes("UTF8"));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(keySpec);
			byte[] cleartext = password.getBytes("UTF8"); 
			Cipher cipher = Cipher.getInstance("DES"); 
			cipher.init(Cipher.ENCRYPT_MODE, key); 
			Base64 b64 = new Base64( );
			String encrypedPwd = new String(b64.encode(cipher.doFinal(cleartext)), "UTF8");        
			return encrypedPwd;
		} catch (Exception e) {
			e.printStackTrace();
			// The cause is printed here and replaced by a generic message, so callers see only
			// that text.
			throw new Exception("Problem in authenticating you, Contact Admministator");        
		}			
	}

	/**
	 * decrypt the password 
	 * 
	 * @param password
	 * @return
	 */
	public static String decrypt(String password) throws Exception {

		StackTraceElement [] stack = (new Exception()).getStackTrace();
		boolean allowed = false;
		for (int i=0; i < allowedCallers.length; i++) {
			if (stack[1].getClassName().contains(allowedCallers[i])) {
				allowed = true;
			}
		}
		
		if (allowed == false) {
			return null;
		}
		
		try {
			String KEY = Preferences.get("com.ibm.ut.common", "key");
			if (KEY.equals("")) {
				KEY = UUID.randomUUID().toString();
				Preferences.set("com.ibm.ut.common", "key", KEY);
			}
			// Decrypt the encrypted password
			DESKeySpec keySpec = new DESKeySpec(KEY.getBytes("UTF8"));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(keySpec);  
			Base64 b64 = new Base64( );
			byte[] encrypedPwdBytes = b64.decode(password.getBytes("UTF8"));  
			Cipher cipher = Cipher.getInstance("DES");// cipher is not thread safe
			cipher.init(Cipher.DECRYPT_MODE, key);  
			byte[] plainTextPwdBytes = (cipher.doFinal(encrypedPwdBytes));  
			return new String(plainTextPwdBytes, "UTF8");
		} catch (Exception e) {
			// Unlike encrypt, the cause is neither printed nor kept; a wrong key or malformed
			// Base64 ends here.
			throw new Exception("Problem in authenticating you, Contact Admministator");        
		}			
	}	
	
	
	/**
	 * simple encryptor, doesn't throw exception
	 * 
	 * @param value
	 * @return
	 */
	public static String encrypter(String value){
		try {
			String keyPref = Preferences.get("com.ibm.ut.common", "key");
			if (keyPref.equals("")) {
				keyPref = UUID.randomUUID().toString();
				Preferences.set("com.ibm.ut.common", "key", keyPref);
			}			
			DESKeySpec keySpec = new DESKeySpec(keyPref.getBytes("UTF8"));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(keySpec);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] plainTxtBytes = value.getBytes("UTF8");
			byte[] encBytes = cipher.doFinal(plainTxtBytes);
			return(new String(Base64.encodeBase64( encBytes )));
		} catch(Exception e) {
			// On any failure the plaintext comes back unchanged, so callers cannot tell a failed
			// call from encrypted output by the return alone.
			return(value);
		}
	}
	
	/**
	 * simple decryptor, doesn't throw exception
	 * 
	 * @param value
	 * @return
	 */
	public static String decrypter(String value) {
		try {
			String keyPref = Preferences.get("com.ibm.ut.common", "key");
			if (keyPref.equals("")) {
				keyPref = UUID.randomUUID().toString();
				Preferences.set("com.ibm.ut.common", "key", keyPref);
			}			
			DESKeySpec keySpec = new DESKeySpec(keyPref.getBytes("UTF8"));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(keySpec);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] encBytes = Base64.decodeBase64( value.getBytes("UTF8") );
			byte[] plainTxtBytes = cipher.doFinal(encBytes);
			return(new String(plainTxtBytes, "UTF8"));
		} catch(Exception e) {
			// Returns the input as given when decoding or decrypting throws, so a failed call
			// looks like a plain value.
			return(value);
		}
	}

	
}

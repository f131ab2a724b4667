/*
 * Checked exception that carries one of the fixed message texts below; AccessManager throws it
 * with USER_EXIST when a user name is already taken.
 */
package com.ibm.ut.common.security;

/**
 * Authentication problem
 * 
 *
 */
public class AuthException extends Exception {

	public final static String USER_EXIST = "User already exist";
	public final static String PASSWORD_MISMATCH = "New password doesn't match with retyped password";
	public final static String OLD_PW_INVALID = "Old password doesn't match";
	public final static String USER__NOT_EXIST = "User does not exist";
	
	
	
	/**
	 * @param message
	 */
	public AuthException(String message) {
		super(message);
	}

}

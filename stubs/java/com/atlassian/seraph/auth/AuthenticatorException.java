// Stand-in for Seraph: a failed log-in.
package com.atlassian.seraph.auth;

public class AuthenticatorException extends Exception {

	public AuthenticatorException(String message) {
		super(message);
	}
}

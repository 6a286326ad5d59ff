// Stand-in for Crowd: a user that does not exist.
package com.atlassian.crowd.exception;

public class UserNotFoundException extends Exception {

	public UserNotFoundException(String message) {
		super(message);
	}
}

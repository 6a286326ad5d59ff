// Stand-in for Atlassian User: a failed user or group operation.
package com.atlassian.user;

public class EntityException extends Exception {

	public EntityException(String message) {
		super(message);
	}
}

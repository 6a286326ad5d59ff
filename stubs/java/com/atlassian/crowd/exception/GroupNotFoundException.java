// Stand-in for Crowd: a group that does not exist.
package com.atlassian.crowd.exception;

public class GroupNotFoundException extends Exception {

	public GroupNotFoundException(String message) {
		super(message);
	}
}

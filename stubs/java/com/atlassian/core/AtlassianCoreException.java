// Stand-in for Atlassian Core: a failed core operation.
package com.atlassian.core;

public class AtlassianCoreException extends Exception {

	public AtlassianCoreException(String message) {
		super(message);
	}
}

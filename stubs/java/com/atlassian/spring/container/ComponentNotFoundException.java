// Stand-in for Confluence's component container: a bean name the container does not hold.
package com.atlassian.spring.container;

public class ComponentNotFoundException extends RuntimeException {

	public ComponentNotFoundException(String message) {
		super(message);
	}
}

// Stand-in for Atlassian User: a user, known by name.
package com.atlassian.user;

public interface User {

	String getName();
}

// Stand-in for Atlassian User: a group, known by name.
package com.atlassian.user;

public interface Group {

	String getName();
}

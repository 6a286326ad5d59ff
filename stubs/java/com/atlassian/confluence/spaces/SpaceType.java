// Stand-in for Confluence: the kinds of space.
package com.atlassian.confluence.spaces;

public enum SpaceType {
	GLOBAL, PERSONAL
}

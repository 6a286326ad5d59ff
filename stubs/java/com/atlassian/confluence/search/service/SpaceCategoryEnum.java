// Stand-in for Confluence: the categories of space a search can be limited to.
package com.atlassian.confluence.search.service;

public enum SpaceCategoryEnum {
	GLOBAL
}

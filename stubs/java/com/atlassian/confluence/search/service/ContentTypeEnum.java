// Stand-in for Confluence: the kinds of content a search can be limited to.
package com.atlassian.confluence.search.service;

/** SPACE is the kind of global spaces; personal spaces are not of it. */
public enum ContentTypeEnum {
	PAGE, BLOG, ATTACHMENT, SPACE
}

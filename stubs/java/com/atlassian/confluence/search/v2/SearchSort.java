// Stand-in for Confluence: the order of search hits.
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.core.ConfluenceEntityObject;

import java.util.Comparator;

public interface SearchSort extends Comparator<ConfluenceEntityObject> {
}

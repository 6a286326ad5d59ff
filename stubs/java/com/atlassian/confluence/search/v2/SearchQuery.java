// Stand-in for Confluence: one clause of a search, which decides for itself whether an entity matches.
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.core.ConfluenceEntityObject;

public interface SearchQuery {

	boolean matches(ConfluenceEntityObject entity);
}

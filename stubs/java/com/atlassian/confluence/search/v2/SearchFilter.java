// Stand-in for Confluence: a filter that drops the search hits the current user may not find.
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.core.ConfluenceEntityObject;

public interface SearchFilter {

	boolean accepts(ConfluenceEntityObject entity);

	/** A filter keeping only what both this filter and the other one keep. */
	default SearchFilter and(final SearchFilter other) {
		final SearchFilter first = this;
		return new SearchFilter() {
			public boolean accepts(ConfluenceEntityObject entity) {
				return first.accepts(entity) && other.accepts(entity);
			}

			@Override
			public String toString() {
				return first + " and " + other;
			}
		};
	}
}

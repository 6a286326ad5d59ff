// Stand-in for Confluence: collects the clauses of a boolean search query.
package com.atlassian.confluence.macro.query;

import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.query.BooleanQuery;

import java.util.LinkedHashSet;
import java.util.Set;

public class BooleanQueryFactory {

	private final Set<SearchQuery> must = new LinkedHashSet<SearchQuery>();

	/** A null query restricts nothing and is left out. */
	public void addMust(SearchQuery query) {
		if (query != null) {
			must.add(query);
		}
	}

	/** Every clause added must match; with none, everything does. */
	public BooleanQuery toBooleanQuery() {
		return new BooleanQuery(must, null, null);
	}
}

// Stand-in for Confluence: a query made of others: all "must", at least one "should" (if any), no "must not".
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.LinkedHashSet;
import java.util.Set;

public class BooleanQuery implements SearchQuery {

	private final Set<SearchQuery> must;

	private final Set<SearchQuery> should;

	private final Set<SearchQuery> mustNot;

	/** Any set may be null, as if empty; with no clauses at all everything matches. */
	public BooleanQuery(Set<SearchQuery> must, Set<SearchQuery> should, Set<SearchQuery> mustNot) {
		this.must = copy(must);
		this.should = copy(should);
		this.mustNot = copy(mustNot);
	}

	public static SearchQuery composeAndQuery(Set<SearchQuery> queries) {
		return new BooleanQuery(queries, null, null);
	}

	public static SearchQuery composeOrQuery(Set<SearchQuery> queries) {
		return new BooleanQuery(null, queries, null);
	}

	public boolean matches(ConfluenceEntityObject entity) {
		for (SearchQuery query : must) {
			if (!query.matches(entity)) {
				return false;
			}
		}
		for (SearchQuery query : mustNot) {
			if (query.matches(entity)) {
				return false;
			}
		}
		if (should.isEmpty()) {
			return true;
		}
		for (SearchQuery query : should) {
			if (query.matches(entity)) {
				return true;
			}
		}
		return false;
	}

	private static Set<SearchQuery> copy(Set<SearchQuery> queries) {
		return queries == null ? new LinkedHashSet<SearchQuery>() : new LinkedHashSet<SearchQuery>(queries);
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("(");
		for (SearchQuery query : must) {
			text.append(text.length() > 1 ? " " : "").append("+").append(query);
		}
		for (SearchQuery query : should) {
			text.append(text.length() > 1 ? " " : "").append(query);
		}
		for (SearchQuery query : mustNot) {
			text.append(text.length() > 1 ? " " : "").append("-").append(query);
		}
		return text.append(")").toString();
	}
}

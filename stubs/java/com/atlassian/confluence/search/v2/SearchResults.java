// Stand-in for Confluence: the hits of one search, in order.
package com.atlassian.confluence.search.v2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchResults implements Iterable<SearchResult> {

	private final List<SearchResult> results;

	SearchResults(List<SearchResult> results) {
		this.results = results;
	}

	public List<SearchResult> getAll() {
		return new ArrayList<SearchResult>(results);
	}

	public Iterator<SearchResult> iterator() {
		return getAll().iterator();
	}

	@Override
	public String toString() {
		return results.toString();
	}
}

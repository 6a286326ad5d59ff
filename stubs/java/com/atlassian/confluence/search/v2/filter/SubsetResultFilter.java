// Stand-in for Confluence: the slice of search hits to hand back, from a start offset up to a maximum.
package com.atlassian.confluence.search.v2.filter;

import java.util.ArrayList;
import java.util.List;

public class SubsetResultFilter {

	private final int startOffset;

	private final int maxResults;

	public SubsetResultFilter(int startOffset, int maxResults) {
		this.startOffset = startOffset;
		this.maxResults = maxResults;
	}

	/** At most maxResults of the hits, skipping the first startOffset. */
	public <T> List<T> filter(List<T> results) {
		int from = Math.min(Math.max(startOffset, 0), results.size());
		int to = (int) Math.min((long) from + Math.max(maxResults, 0), results.size());
		return new ArrayList<T>(results.subList(from, to));
	}

	@Override
	public String toString() {
		return "from " + startOffset + " at most " + maxResults;
	}
}

// Stand-in for Confluence: search hits in title order.
package com.atlassian.confluence.search.v2.sort;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchSort;

public class TitleSort implements SearchSort {

	/** A to Z, ignoring case; hits without a title come last. */
	public static final SearchSort ASCENDING = new TitleSort();

	private TitleSort() {
	}

	public int compare(ConfluenceEntityObject first, ConfluenceEntityObject second) {
		String a = new SearchResult(first).getDisplayTitle();
		String b = new SearchResult(second).getDisplayTitle();
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : 1) : -1;
		}
		return String.CASE_INSENSITIVE_ORDER.compare(a, b);
	}

	@Override
	public String toString() {
		return "title ascending";
	}
}

// Stand-in for Confluence: search hits in order of creation.
package com.atlassian.confluence.search.v2.sort;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.search.v2.SearchSort;

import java.util.Date;

public class CreatedSort implements SearchSort {

	/** Newest first; hits without a creation date come last. */
	public static final SearchSort DESCENDING = new CreatedSort();

	private CreatedSort() {
	}

	public int compare(ConfluenceEntityObject first, ConfluenceEntityObject second) {
		Date a = first.getCreationDate();
		Date b = second.getCreationDate();
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : 1) : -1;
		}
		return b.compareTo(a);
	}

	@Override
	public String toString() {
		return "created descending";
	}
}

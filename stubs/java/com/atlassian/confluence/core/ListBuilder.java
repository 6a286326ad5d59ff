// Stand-in for Confluence: a list handed out a page at a time.
package com.atlassian.confluence.core;

import java.util.ArrayList;
import java.util.List;

public class ListBuilder<T> {

	private final List<T> items;

	public ListBuilder(List<T> items) {
		this.items = items;
	}

	public List<T> getPage(int offset, int maxResults) {
		int from = Math.min(Math.max(offset, 0), items.size());
		int to = Math.min(from + Math.max(maxResults, 0), items.size());
		return new ArrayList<T>(items.subList(from, to));
	}

	public int getAvailableSize() {
		return items.size();
	}
}

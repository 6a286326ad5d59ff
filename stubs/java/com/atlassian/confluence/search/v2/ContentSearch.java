// Stand-in for Confluence: a search over the site's content: a query, a sort, a permission filter and a slice.
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.search.v2.filter.SubsetResultFilter;

public class ContentSearch implements ISearch {

	private final SearchQuery query;

	private final SearchSort sort;

	private final SearchFilter searchFilter;

	private final SubsetResultFilter resultFilter;

	public ContentSearch(SearchQuery query, SearchSort sort, SearchFilter searchFilter,
			SubsetResultFilter resultFilter) {
		this.query = query;
		this.sort = sort;
		this.searchFilter = searchFilter;
		this.resultFilter = resultFilter;
	}

	public SearchQuery getQuery() {
		return query;
	}

	public SearchSort getSort() {
		return sort;
	}

	public SearchFilter getSearchFilter() {
		return searchFilter;
	}

	public SubsetResultFilter getResultFilter() {
		return resultFilter;
	}

	@Override
	public String toString() {
		return "search " + query + " sort " + sort + " filter " + searchFilter + " " + resultFilter;
	}
}

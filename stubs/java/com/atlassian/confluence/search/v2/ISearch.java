// Stand-in for Confluence: a search the search manager can run.
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.search.v2.filter.SubsetResultFilter;

public interface ISearch {

	SearchQuery getQuery();

	/** The order of the hits; null keeps the site's order. */
	SearchSort getSort();

	/** What the searching user may find; null keeps every hit. */
	SearchFilter getSearchFilter();

	/** Which slice of the hits to hand back; null hands back all of them. */
	SubsetResultFilter getResultFilter();
}

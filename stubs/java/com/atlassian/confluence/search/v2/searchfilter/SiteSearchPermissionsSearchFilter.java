// Stand-in for Confluence: the site search's filter: both the space and the content permissions.
package com.atlassian.confluence.search.v2.searchfilter;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.search.v2.SearchFilter;

public class SiteSearchPermissionsSearchFilter implements SearchFilter {

	private static final SiteSearchPermissionsSearchFilter INSTANCE = new SiteSearchPermissionsSearchFilter();

	private SiteSearchPermissionsSearchFilter() {
	}

	public static SearchFilter getInstance() {
		return INSTANCE;
	}

	public boolean accepts(ConfluenceEntityObject entity) {
		return SpacePermissionsSearchFilter.getInstance().accepts(entity)
				&& ContentPermissionsSearchFilter.getInstance().accepts(entity);
	}

	@Override
	public String toString() {
		return "site search permissions";
	}
}

// Stand-in for Confluence: matches what is in one of the given spaces.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class InSpaceQuery implements SearchQuery {

	private final Set<String> spaceKeys;

	public InSpaceQuery(String spaceKey) {
		this(Collections.singleton(spaceKey));
	}

	public InSpaceQuery(Set<String> spaceKeys) {
		this.spaceKeys = new LinkedHashSet<String>(spaceKeys);
	}

	public boolean matches(ConfluenceEntityObject entity) {
		String spaceKey = new SearchResult(entity).getSpaceKey();
		return spaceKey != null && spaceKeys.contains(spaceKey);
	}

	@Override
	public String toString() {
		return "spaceKey:" + spaceKeys;
	}
}

// Stand-in for Confluence: search, run by its query objects over the site's live content.
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.spring.container.ContainerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A search looks at the current, untrashed pages and blog posts, their attachments, the comments
 * on them and the spaces; it keeps what its query matches and its filter lets through, sorts
 * that and hands back the slice asked for.
 */
public class SearchManager {

	public enum EntityVersionPolicy {
		INDEXED_VERSION
	}

	public SearchResults search(ISearch search) throws InvalidSearchException {
		return search(search, null);
	}

	/** Every field is at hand on the live site, so the fields to fetch change nothing. */
	public SearchResults search(ISearch search, Set<String> fieldsToFetch) throws InvalidSearchException {
		List<SearchResult> results = new ArrayList<SearchResult>();
		for (ConfluenceEntityObject entity : run(search)) {
			results.add(new SearchResult(entity));
		}
		return new SearchResults(results);
	}

	/** The entities found; the indexed version is the current one, since search reads the live site. */
	public List searchEntities(ISearch search, EntityVersionPolicy policy) throws InvalidSearchException {
		return run(search);
	}

	private static List<ConfluenceEntityObject> run(ISearch search) throws InvalidSearchException {
		if (search == null || search.getQuery() == null) {
			throw new InvalidSearchException("A search needs a query: " + search);
		}
		List<ConfluenceEntityObject> found = new ArrayList<ConfluenceEntityObject>();
		for (ConfluenceEntityObject entity : candidates()) {
			if (search.getQuery().matches(entity)
					&& (search.getSearchFilter() == null || search.getSearchFilter().accepts(entity))) {
				found.add(entity);
			}
		}
		if (search.getSort() != null) {
			Collections.sort(found, search.getSort());
		}
		return search.getResultFilter() == null ? found : search.getResultFilter().filter(found);
	}

	private static List<ConfluenceEntityObject> candidates() {
		PageManager pageManager = (PageManager) ContainerManager.getComponent("pageManager");
		SpaceManager spaceManager = (SpaceManager) ContainerManager.getComponent("spaceManager");
		List<ConfluenceEntityObject> candidates = new ArrayList<ConfluenceEntityObject>();
		for (ContentEntityObject content : pageManager.getAllContent()) {
			if (isLive(content)) {
				candidates.add(content);
				candidates.addAll(((AbstractPage) content).getAttachments());
			} else if (content instanceof Comment && content.isLatestVersion()
					&& isLive(((Comment) content).getOwner())) {
				candidates.add(content);
			}
		}
		candidates.addAll(spaceManager.getAllSpaces());
		return candidates;
	}

	private static boolean isLive(ContentEntityObject content) {
		return content instanceof AbstractPage && content.isLatestVersion() && !((AbstractPage) content).isDeleted();
	}
}

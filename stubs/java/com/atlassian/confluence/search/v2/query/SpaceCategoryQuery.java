// Stand-in for Confluence: matches what is in a space of one category (global spaces, say).
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.search.service.SpaceCategoryEnum;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.SpaceType;
import com.atlassian.spring.container.ContainerManager;

public class SpaceCategoryQuery implements SearchQuery {

	private final SpaceCategoryEnum category;

	public SpaceCategoryQuery(SpaceCategoryEnum category) {
		this.category = category;
	}

	/** A category names the space type of the same name: GLOBAL is the global spaces. */
	public boolean matches(ConfluenceEntityObject entity) {
		Space space = entity instanceof Space ? (Space) entity
				: ((SpaceManager) ContainerManager.getComponent("spaceManager"))
						.getSpace(new SearchResult(entity).getSpaceKey());
		return space != null && space.getSpaceType() == SpaceType.valueOf(category.name());
	}

	@Override
	public String toString() {
		return "spaceCategory:" + category;
	}
}

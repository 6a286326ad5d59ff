// Stand-in for Confluence: keeps the search hits in spaces the current user may view.
package com.atlassian.confluence.search.v2.searchfilter;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.search.v2.SearchFilter;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.spring.container.ContainerManager;

public class SpacePermissionsSearchFilter implements SearchFilter {

	private static final SpacePermissionsSearchFilter INSTANCE = new SpacePermissionsSearchFilter();

	private SpacePermissionsSearchFilter() {
	}

	public static SearchFilter getInstance() {
		return INSTANCE;
	}

	/** VIEW of the hit's space (of the space itself, for a space). */
	public boolean accepts(ConfluenceEntityObject entity) {
		Space space = entity instanceof Space ? (Space) entity
				: ((SpaceManager) ContainerManager.getComponent("spaceManager"))
						.getSpace(new SearchResult(entity).getSpaceKey());
		return ((PermissionManager) ContainerManager.getComponent("permissionManager"))
				.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, space);
	}

	@Override
	public String toString() {
		return "space permissions";
	}
}

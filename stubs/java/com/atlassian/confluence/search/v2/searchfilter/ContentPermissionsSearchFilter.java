// Stand-in for Confluence: keeps the search hits the current user may view, content restrictions included.
package com.atlassian.confluence.search.v2.searchfilter;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.search.v2.SearchFilter;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.spring.container.ContainerManager;

public class ContentPermissionsSearchFilter implements SearchFilter {

	private static final ContentPermissionsSearchFilter INSTANCE = new ContentPermissionsSearchFilter();

	private ContentPermissionsSearchFilter() {
	}

	public static ContentPermissionsSearchFilter getInstance() {
		return INSTANCE;
	}

	public boolean accepts(ConfluenceEntityObject entity) {
		return ((PermissionManager) ContainerManager.getComponent("permissionManager"))
				.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, entity);
	}

	@Override
	public String toString() {
		return "content permissions";
	}
}

// Stand-in for Confluence: turns comma-separated group and user names into restrictions.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;

import java.util.ArrayList;
import java.util.List;

public class PagePermissionsActionHelper {

	private final UserAccessor userAccessor;

	public PagePermissionsActionHelper(Object user, UserAccessor userAccessor) {
		this.userAccessor = userAccessor;
	}

	/** One restriction of the type per named group and per named user that exists. */
	public List<ContentPermission> createPermissions(String type, String groupNames, String userNames) {
		List<ContentPermission> permissions = new ArrayList<ContentPermission>();
		for (String group : split(groupNames)) {
			permissions.add(ContentPermission.createGroupPermission(type, group));
		}
		for (String name : split(userNames)) {
			ConfluenceUser user = userAccessor.getUserByName(name);
			if (user != null) {
				permissions.add(ContentPermission.createUserPermission(type, user));
			}
		}
		return permissions;
	}

	private static List<String> split(String names) {
		List<String> list = new ArrayList<String>();
		for (String name : names == null ? new String[0] : names.split(",")) {
			if (!name.trim().isEmpty()) {
				list.add(name.trim());
			}
		}
		return list;
	}
}

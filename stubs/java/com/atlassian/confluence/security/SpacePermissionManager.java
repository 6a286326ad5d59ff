// Stand-in for Confluence: checks and saves the permissions stored on spaces.
package com.atlassian.confluence.security;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SpacePermissionManager {

	/**
	 * Anonymous users hold what the space grants anonymously; a user holds what the space grants
	 * the user directly or any of the user's groups.
	 */
	public boolean hasPermission(String type, Space space, User user) {
		// A null space gives false in this stub, whereas Confluence treats it as a check of the
		// global permission of that type, such as USECONFLUENCE.
		if (space == null) {
			return false;
		}
		List<String> groupNames = user == null ? new ArrayList<String>() : userAccessor().getGroupNames(user);
		for (SpacePermission permission : space.getPermissions()) {
			if (!permission.getType().equals(type)) {
				continue;
			}
			if (user == null ? permission.isAnonymousPermission()
					: (permission.isUserPermission() && permission.getUserSubject().getName().equals(user.getName()))
							|| (permission.isGroupPermission() && groupNames.contains(permission.getGroup()))) {
				return true;
			}
		}
		return false;
	}

	public boolean permissionExists(SpacePermission permission) {
		return permission.getSpace() != null && permission.getSpace().getPermissions().contains(permission);
	}

	public void savePermission(SpacePermission permission) {
		permission.getSpace().addPermission(permission);
	}

	public Collection<Group> getGroupsWithPermissions(Space space) {
		GroupManager groupManager = (GroupManager) ContainerManager.getComponent("groupManager");
		Set<Group> groups = new LinkedHashSet<Group>();
		for (SpacePermission permission : space.getPermissions()) {
			try {
				Group group = permission.isGroupPermission() ? groupManager.getGroup(permission.getGroup()) : null;
				if (group != null) {
					groups.add(group);
				}
			} catch (EntityException ex) {
				// a group that cannot be read is left out
			}
		}
		return groups;
	}

	public Collection<User> getUsersWithPermissions(Space space) {
		Set<User> users = new LinkedHashSet<User>();
		for (SpacePermission permission : space.getPermissions()) {
			if (permission.isUserPermission()) {
				users.add(permission.getUserSubject());
			}
		}
		return users;
	}

	private static UserAccessor userAccessor() {
		return (UserAccessor) ContainerManager.getComponent("userAccessor");
	}
}

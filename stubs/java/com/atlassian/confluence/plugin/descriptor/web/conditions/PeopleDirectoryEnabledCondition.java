// Stand-in for Confluence: whether a user may see the people directory.
package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.DarkFeaturesManager;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.User;

/**
 * The directory is disabled for anonymous users, for users the permission manager does not let
 * view the site, and for users that have the dark feature "people.directory.disabled" (on for the
 * site or for them).
 */
public class PeopleDirectoryEnabledCondition {

	private static final String DISABLED_FEATURE = "people.directory.disabled";

	private PermissionManager permissionManager;

	public void setPermissionManager(PermissionManager permissionManager) {
		this.permissionManager = permissionManager;
	}

	public boolean isPeopleDirectoryDisabled(User user) {
		PermissionManager permissions = permissionManager != null ? permissionManager
				: (PermissionManager) ContainerManager.getComponent("permissionManager");
		return user == null
				|| !permissions.hasPermission(user, Permission.VIEW, PermissionManager.TARGET_APPLICATION)
				|| ((DarkFeaturesManager) ContainerManager.getComponent("darkFeaturesManager"))
						.getDarkFeatures(user).isFeatureEnabled(DISABLED_FEATURE);
	}
}

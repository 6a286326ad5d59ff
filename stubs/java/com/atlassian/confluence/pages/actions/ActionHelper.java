// Stand-in for Confluence: shared checks of the host's actions.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.user.User;

public class ActionHelper {

	/** A space administrator holds the space's SETSPACEPERMISSIONS permission. */
	public static boolean isSpaceAdmin(Space space, User user, SpacePermissionManager spacePermissionManager) {
		return spacePermissionManager.hasPermission("SETSPACEPERMISSIONS", space, user);
	}
}

// Stand-in for Confluence: an action of a space's administration, for the space named by spaceKey.
package com.atlassian.confluence.spaces.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;

public class SpaceAdminAction extends ConfluenceActionSupport {

	protected SpaceManager spaceManager;

	protected PermissionManager permissionManager;

	private String spaceKey;

	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}

	public String getSpaceKey() {
		return spaceKey;
	}

	public Space getSpace() {
		return spaceManager.getSpace(spaceKey);
	}

	@Override
	public boolean isPermitted() {
		return permissionManager.hasPermission(getAuthenticatedUser(), Permission.ADMINISTER, getSpace());
	}

	public void setSpaceManager(SpaceManager spaceManager) {
		this.spaceManager = spaceManager;
	}

	public void setPermissionManager(PermissionManager permissionManager) {
		this.permissionManager = permissionManager;
	}
}

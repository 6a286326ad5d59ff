// Stand-in for Confluence: saves the View and Edit restrictions given for one piece of content.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPermissionManager;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.UserAccessor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The request names the content (contentId) and the comma-separated groups and users of each type
 * (viewGroups, viewUsers, editGroups, editUsers); the saved restrictions replace the old ones.
 */
public class SetPagePermissionsAction extends ConfluenceActionSupport {

	protected ContentEntityManager contentEntityManager;

	protected ContentPermissionManager contentPermissionManager;

	protected PermissionManager permissionManager;

	protected UserAccessor userAccessor;

	private long contentId;

	private String viewGroups;

	private String viewUsers;

	private String editGroups;

	private String editUsers;

	public void setContentEntityManager(ContentEntityManager contentEntityManager) {
		this.contentEntityManager = contentEntityManager;
	}

	public void setContentId(long contentId) {
		this.contentId = contentId;
	}

	public ContentEntityObject getContent() {
		return contentEntityManager.getById(contentId);
	}

	@Override
	public void validate() {
		super.validate();
		if (getContent() == null) {
			addActionError("Content not found.");
		}
	}

	@Override
	public boolean isPermitted() {
		return permissionManager.hasPermission(getAuthenticatedUser(), Permission.SET_PERMISSIONS, getContent());
	}

	public String setContentPermissions() throws Exception {
		PagePermissionsActionHelper helper = new PagePermissionsActionHelper(getAuthenticatedUser(), userAccessor);
		Map<String, List<ContentPermission>> permissions = new HashMap<String, List<ContentPermission>>();
		permissions.put(ContentPermission.VIEW_PERMISSION,
				helper.createPermissions(ContentPermission.VIEW_PERMISSION, viewGroups, viewUsers));
		permissions.put(ContentPermission.EDIT_PERMISSION,
				helper.createPermissions(ContentPermission.EDIT_PERMISSION, editGroups, editUsers));
		contentPermissionManager.setContentPermissions(permissions, getContent());
		return SUCCESS;
	}

	/** The older entry point, with the same effect. */
	public String setPagePermissions() throws Exception {
		return setContentPermissions();
	}

	public void setViewGroups(String viewGroups) {
		this.viewGroups = viewGroups;
	}

	public void setViewUsers(String viewUsers) {
		this.viewUsers = viewUsers;
	}

	public void setEditGroups(String editGroups) {
		this.editGroups = editGroups;
	}

	public void setEditUsers(String editUsers) {
		this.editUsers = editUsers;
	}

	public void setContentPermissionManager(ContentPermissionManager contentPermissionManager) {
		this.contentPermissionManager = contentPermissionManager;
	}

	public void setPermissionManager(PermissionManager permissionManager) {
		this.permissionManager = permissionManager;
	}

	public void setUserAccessor(UserAccessor userAccessor) {
		this.userAccessor = userAccessor;
	}
}

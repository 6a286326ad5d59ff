// Stand-in for Confluence: reads and writes content restrictions; View restrictions bind the subtree.
package com.atlassian.confluence.core;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContentPermissionManager {

	public void addContentPermission(ContentPermission permission, ContentEntityObject content) {
		content.getOrCreateContentPermissionSet(permission.getType()).addContentPermission(permission);
	}

	public void removeContentPermission(ContentPermission permission) {
		if (permission.getOwningSet() != null) {
			permission.getOwningSet().removeContentPermission(permission);
		}
	}

	/** Each type the map names gets exactly the permissions listed for it. */
	public void setContentPermissions(Map<String, List<ContentPermission>> permissions, ContentEntityObject content) {
		for (Map.Entry<String, List<ContentPermission>> entry : permissions.entrySet()) {
			setContentPermissions(entry.getValue(), content, entry.getKey());
		}
	}

	public void setContentPermissions(List<ContentPermission> permissions, ContentEntityObject content, String type) {
		ContentPermissionSet set = content.getOrCreateContentPermissionSet(type);
		for (ContentPermission permission : set) {
			set.removeContentPermission(permission);
		}
		for (ContentPermission permission : permissions) {
			set.addContentPermission(permission);
		}
	}

	/** The View restrictions of the page's ancestors, nearest last. */
	public List<ContentPermissionSet> getInheritedContentPermissionSets(ContentEntityObject content) {
		List<ContentPermissionSet> sets = new ArrayList<ContentPermissionSet>();
		if (content instanceof Page) {
			for (Page ancestor : ((Page) content).getAncestors()) {
				ContentPermissionSet set = ancestor.getContentPermissionSet(ContentPermission.VIEW_PERMISSION);
				if (set != null) {
					sets.add(set);
				}
			}
		}
		return sets;
	}

	/**
	 * "View": the user is named by every View restriction of the content and of its ancestor pages.
	 * "Edit": the user is named by the content's own Edit restrictions, when it has any.
	 */
	public boolean hasContentLevelPermission(User user, String type, ContentEntityObject content) {
		if (ContentPermission.VIEW_PERMISSION.equals(type)) {
			for (ContentPermissionSet set : getInheritedContentPermissionSets(content)) {
				if (!names(set, user)) {
					return false;
				}
			}
		}
		ContentPermissionSet own = content.getContentPermissionSet(type);
		return own == null || names(own, user);
	}

	public List<Page> getPermittedChildren(Page page, User user) {
		List<Page> children = new ArrayList<Page>();
		for (Page child : page.getChildren()) {
			if (permissionManager().hasPermission(user, Permission.VIEW, child)) {
				children.add(child);
			}
		}
		return children;
	}

	/** Whether the user passes any child's own View restrictions, leaving the inherited ones aside. */
	public boolean hasPermittedChildrenIgnoreInheritedPermissions(Page page, User user) {
		for (Page child : page.getChildren()) {
			ContentPermissionSet own = child.getContentPermissionSet(ContentPermission.VIEW_PERMISSION);
			if (own == null || names(own, user)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the set names the user, directly or through one of the user's groups. */
	private static boolean names(ContentPermissionSet set, User user) {
		if (user == null) {
			return false;
		}
		List<String> groups = ((UserAccessor) ContainerManager.getComponent("userAccessor")).getGroupNames(user);
		for (ContentPermission permission : set) {
			if (permission.isUserPermission() ? permission.getUserName().equals(user.getName())
					: groups.contains(permission.getGroupName())) {
				return true;
			}
		}
		return false;
	}

	private static PermissionManager permissionManager() {
		return (PermissionManager) ContainerManager.getComponent("permissionManager");
	}
}

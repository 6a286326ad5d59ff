/*
 * Removes page restrictions, either one entry by id or all view and edit entries at once. For
 * pages, a removed edit restriction is re-propagated to child pages. Other content, and non-edit
 * entries on pages, go through plain platform removal. The request sets permissionId, removeAll
 * and returnPath before execute picks the path, and the user must be a space admin or hold both
 * set-permissions and edit rights on the content.
 */
package com.bravelix.deshaw.permissions.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.actions.AbstractPageAwareAction;
import com.atlassian.confluence.pages.actions.ActionHelper;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.Permission;
import com.bravelix.deshaw.permissions.model.Confluence;
import com.bravelix.deshaw.permissions.model.PageEditRestriction;
import com.bravelix.deshaw.permissions.model.PageEditRestrictions;
import com.bravelix.deshaw.permissions.model.PageEditRestrictionsPropagator;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

public class RemoveCascadingPagePermissionAction extends
		AbstractPageAwareAction {

	private long permissionId;

	private boolean removeAll;

	private String returnPath;

	public void setPermissionId(long permissionId) {
		this.permissionId = permissionId;
	}

	public void setRemoveAll(boolean removeAll) {
		this.removeAll = removeAll;
	}

	public String getReturnPath() {
		return returnPath;
	}

	public void setReturnPath(String returnPath) {
		this.returnPath = returnPath;
	}

	@Override
	public String execute() {
		// Pages take the cascading path, and any other content, such as blog posts, takes the
		// platform path.
		return Confluence.isPage(getPage()) ? customExecute()
				: originalExecute();
	}

	@SuppressWarnings("unchecked")
	public String originalExecute() {
		if (removeAll) {
			// Mapping both types to empty lists clears every view and edit restriction on the
			// content.
			ImmutableMap contentPermissions = ImmutableMap
					.of("View", Collections.EMPTY_LIST,
							"Edit",
							Collections.EMPTY_LIST);

			contentPermissionManager.setContentPermissions(contentPermissions,
					getPage());
		} else {
			ContentPermission permission = getPermissionFromPage(getPage(),
					permissionId);
			// An id that matches no restriction on the content is ignored silently, and the action
			// still succeeds.
			if (permission != null) {
				contentPermissionManager.removeContentPermission(permission);
			}
		}

		// A non-empty returnPath selects the "returnPath" result instead of SUCCESS.
		return StringUtils.isNotEmpty(returnPath) ? "returnPath" : SUCCESS;
	}

	@SuppressWarnings("unchecked")
	private ContentPermission getPermissionFromPage(AbstractPage page,
			long permissionId) {
		// This is a linear scan over the content's permissions, and it returns null when no id
		// matches.
		for (final Object permissionObj : page.getPermissions()) {
			final ContentPermission permission = (ContentPermission) permissionObj;
			if (permission.getId() == permissionId) {
				return permission;
			}
		}
		return null;
	}

	@Override
	public boolean isViewPermissionRequired() {
		return false;
	}

	/**
	 * Because && binds tighter than ||, this reads as admin OR (set-permissions AND edit).
	 */
	@Override
	public boolean isPermitted() {
		// Space admins may always remove permissions, so check that first.
		return isSpaceAdmin()
				|| permissionManager.hasPermission(getAuthenticatedUser(),
						Permission.SET_PERMISSIONS, getPage())
				&& permissionManager.hasPermission(getAuthenticatedUser(),
						Permission.EDIT, getPage());
	}

	private boolean isSpaceAdmin() {
		return ActionHelper.isSpaceAdmin(getSpace(), getAuthenticatedUser(),
				spacePermissionManager);
	}

	@SuppressWarnings("unchecked")
	protected String customExecute() {
		final Page page = (Page) getPage();
		if (removeAll) {
			ImmutableMap contentPermissions = ImmutableMap
					.of("View", Collections.EMPTY_LIST,
							"Edit",
							Collections.EMPTY_LIST);

			// Clearing happens first, then an empty restriction set is applied and pushed downward
			// so that children lose what the page passed to them; where an auto-propagating parent
			// has restrictions, the page and its children take those instead.
			contentPermissionManager.setContentPermissions(contentPermissions,
					getPage());

			final PageEditRestrictions pageEditRestrictions = new PageEditRestrictions();
			// Clearing the flag with null marks the page as having no flagged restrictions.
			PageEditRestrictionsPropagator.flag(page, null);
			PageEditRestrictionsPropagator.applyAndPropagateRestrictions(page,
					pageEditRestrictions, true, true);
		} else {
			ContentPermission permission = getPermissionFromPage(getPage(),
					permissionId);
			// use the original action to remove the permission if the permission is not for editing.
			if (permission == null || !"Edit".equals(permission.getType())) {
				return originalExecute();
			}
			// This starts from the page's current edit restrictions and subtracts the one being
			// removed.
			PageEditRestrictions pageEditRestrictions = new PageEditRestrictions(
					page);
			final PageEditRestriction pageEditRestriction = new PageEditRestriction(
					page, permission);
			pageEditRestrictions.remove(pageEditRestriction);

			// If the last local edit restriction was removed, the page falls back to what
			// auto-propagating ancestors impose. The flag records those restrictions as inherited,
			// and a null flag marks the remaining ones as the page's own.
			if (pageEditRestrictions.isEmpty()) { // no local edit restrictions
				// left: fall back to the auto-propagating
				// parent restrictions
				pageEditRestrictions = PageEditRestrictionsPropagator
						.autoPropagatingParentRestrictions(page);
				PageEditRestrictionsPropagator.flag(page,
						pageEditRestrictions);
			} else {
				PageEditRestrictionsPropagator.flag(page, null);
			}
			// The result is applied to the page before being propagated, so children receive the
			// same set the page now has.
			PageEditRestrictionsPropagator.apply(page, pageEditRestrictions);

			if (!PageEditRestrictionsPropagator.isNonPropagatingRoot(page))
				PageEditRestrictionsPropagator.propagate(page.getChildren(),
						pageEditRestrictions);
		}
		return SUCCESS;
	}

}

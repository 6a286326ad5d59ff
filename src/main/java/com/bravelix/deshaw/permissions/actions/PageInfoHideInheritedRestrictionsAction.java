/*
 * Hides edit entries from the page-info restrictions list when the page's edit restrictions were
 * inherited, so only directly set entries, such as view, remain visible.
 */
package com.bravelix.deshaw.permissions.actions;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.actions.PageInfoAction;
import com.atlassian.confluence.security.ContentPermission;
import com.bravelix.deshaw.permissions.model.Confluence;
import com.bravelix.deshaw.permissions.model.PageEditRestrictionsPropagator;

import java.util.ArrayList;
import java.util.List;

public class PageInfoHideInheritedRestrictionsAction extends PageInfoAction {

	@Override
	public List<ContentPermission> getThisPagePermissions() {
		// hide the edit restrictions if page has inherited
		// restrictions
		if (Confluence.isPage(getPage())
				&& PageEditRestrictionsPropagator
						.hasInheritedRestrictions((Page) getPage())) {

			// Prune the edit entries
			List<ContentPermission> prunedList = new ArrayList<ContentPermission>();
			for (final ContentPermission permission : super
					.getThisPagePermissions()) {
				// Matched by the exact type string "Edit". Any other type, such as "View", is
				// kept.
				if (!"Edit".equals(permission.getType())) {
					prunedList.add(permission);
				}
			}
			return prunedList;
		} else {
			return super.getThisPagePermissions();
		}
	}

}

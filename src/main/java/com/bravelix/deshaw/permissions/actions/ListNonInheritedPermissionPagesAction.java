/*
 * Narrows the platform's list of restricted pages to those whose edit restrictions are set
 * directly and not inherited, and sorts that list by title.
 */
package com.bravelix.deshaw.permissions.actions;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.actions.ListPermissionPagesAction;
import com.atlassian.confluence.util.ContentEntityObjectTitleComparator;
import com.bravelix.deshaw.permissions.model.PageEditRestrictionsPropagator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class ListNonInheritedPermissionPagesAction extends
		ListPermissionPagesAction {

	private final static Logger LOGGER = Logger
			.getLogger(ListNonInheritedPermissionPagesAction.class);

	@SuppressWarnings("unchecked")
	@Override
	public List getItems() {
		final List pages = new ArrayList();
		// Items that are not Page instances are dropped, as are pages carrying inherited
		// restrictions.
		for (Object item : super.getItems()) {
			if (item instanceof Page
					&& !PageEditRestrictionsPropagator
							.hasInheritedRestrictions((Page) item)) {
				pages.add(item);
			}
		}
		// The list is sorted here after filtering, so the output is in title order whatever order
		// the parent returned.
		Collections.sort(pages,
				ContentEntityObjectTitleComparator.getInstance());
		return pages;
	}

}

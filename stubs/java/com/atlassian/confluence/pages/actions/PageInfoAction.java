// Stand-in for Confluence: the page-information screen, listing the page's own restrictions.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.security.ContentPermission;

import java.util.ArrayList;
import java.util.List;

public class PageInfoAction extends AbstractPageAction {

	@SuppressWarnings("unchecked")
	public List<ContentPermission> getThisPagePermissions() {
		return getPage() == null ? new ArrayList<ContentPermission>()
				: new ArrayList<ContentPermission>(getPage().getPermissions());
	}
}

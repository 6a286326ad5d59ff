// Stand-in for Confluence: the list of a space's pages that carry restrictions of their own.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.actions.SpaceAdminAction;

import java.util.ArrayList;
import java.util.List;

public class ListPermissionPagesAction extends SpaceAdminAction {

	protected PageManager pageManager;

	@Override
	public String execute() throws Exception {
		return SUCCESS;
	}

	public List getItems() {
		return getSpace() == null ? new ArrayList() : pageManager.getPermissionPages(getSpace());
	}

	public void setPageManager(PageManager pageManager) {
		this.pageManager = pageManager;
	}
}

// Stand-in for Confluence: an action on the page or blog post named by the pageId request value.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPermissionManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;

public class AbstractPageAwareAction extends ConfluenceActionSupport {

	protected PageManager pageManager;

	protected ContentPermissionManager contentPermissionManager;

	protected PermissionManager permissionManager;

	protected SpacePermissionManager spacePermissionManager;

	private long pageId;

	public void setPageId(long pageId) {
		this.pageId = pageId;
	}

	public long getPageId() {
		return pageId;
	}

	/** The page or blog post, or null when the id names no such content. */
	public AbstractPage getPage() {
		ContentEntityObject content = pageManager.getById(pageId);
		return content instanceof AbstractPage ? (AbstractPage) content : null;
	}

	public Space getSpace() {
		return getPage() == null ? null : getPage().getSpace();
	}

	public String getSpaceKey() {
		return getPage() == null ? null : getPage().getSpaceKey();
	}

	public boolean isViewPermissionRequired() {
		return true;
	}

	@Override
	public boolean isPermitted() {
		return !isViewPermissionRequired()
				|| permissionManager.hasPermission(getAuthenticatedUser(), Permission.VIEW, getPage());
	}

	public void setPageManager(PageManager pageManager) {
		this.pageManager = pageManager;
	}

	public void setContentPermissionManager(ContentPermissionManager contentPermissionManager) {
		this.contentPermissionManager = contentPermissionManager;
	}

	public void setPermissionManager(PermissionManager permissionManager) {
		this.permissionManager = permissionManager;
	}

	public void setSpacePermissionManager(SpacePermissionManager spacePermissionManager) {
		this.spacePermissionManager = spacePermissionManager;
	}
}

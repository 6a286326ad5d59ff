/*
 * Base for page actions that expose a page's effective permissions and edit restrictions to views.
 * Both model objects are built lazily on first access and cached for the rest of the action. The
 * draft is looked up from draftContentId, which the request sets through setDraftContentId and
 * which stays 0 if never set. execute does nothing but succeed, so subclasses override it for any
 * real work.
 */
package com.bravelix.deshaw.permissions.actions;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.actions.AbstractPageAction;
import com.bravelix.deshaw.permissions.model.Confluence;
import com.bravelix.deshaw.permissions.model.EffectivePermissions;
import com.bravelix.deshaw.permissions.model.PageEditRestrictions;
import com.bravelix.deshaw.permissions.model.PageEditRestrictionsPropagator;

import org.apache.log4j.Logger;

public class EffectivePermissionsAwareAction extends AbstractPageAction {

	private final static Logger LOGGER = Logger
			.getLogger(EffectivePermissionsAwareAction.class);

	protected EffectivePermissions effectivePermissions;
	protected PageEditRestrictions pageEditRestrictions;
	protected long draftContentId;

	@Override
	public String execute() {
		return SUCCESS;
	}

	/**
	 * Loaded anew on each call. Only the cached model objects keep the draft they were built with.
	 */
	public ContentEntityObject getDraft() {
		return Confluence.getContentEntity(getDraftContentId());
	}

	public long getDraftContentId() {
		return draftContentId;
	}

	public EffectivePermissions getEffectivePermissions() {
		if (effectivePermissions == null) {
			effectivePermissions = new EffectivePermissions(getPage(),
					getDraft());
		}
		return effectivePermissions;
	}

	public PageEditRestrictions getPageEditRestrictions() {
		if (pageEditRestrictions == null) {
			// pageIfPage passes null for content that is not a Page, such as a blog post.
			pageEditRestrictions = new PageEditRestrictions(pageIfPage(),
					getDraft());
		}
		return pageEditRestrictions;
	}

	public boolean isInheritedRestrictions() {
		return PageEditRestrictionsPropagator
				.hasInheritedRestrictions(pageIfPage());
	}

	public boolean isUserGrantedRestrictPermission() {
		return Confluence.canRestrict(getPage());
	}

	/**
	 * Narrows the action's content to Page, or returns null, so the propagation helpers only ever
	 * receive real pages.
	 */
	public Page pageIfPage() {
		return Confluence.isPage(getPage()) ? (Page) getPage() : null;
	}

	public void setDraftContentId(long contentId) {
		draftContentId = contentId;
	}

}

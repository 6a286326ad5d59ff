/*
 * Extends the platform's set-page-permissions action so that any manual change to a page's
 * restrictions is followed by propagation to the page's descendants. setContentId copies the
 * incoming id into copyPageId, and propagate later uses it to look up the page or blog post. Both
 * permission-saving entry points call the parent first and propagate only if it returns without
 * throwing.
 */
package com.bravelix.deshaw.permissions.actions;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.actions.SetPagePermissionsAction;
import com.bravelix.deshaw.permissions.model.Confluence;
import com.bravelix.deshaw.permissions.model.PageEditRestrictionsPropagator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;

public class SetCascadingPagePermissionsAction extends
		SetPagePermissionsAction {
	private static final Logger log = LoggerFactory
			.getLogger(SetCascadingPagePermissionsAction.class);

	protected long copyPageId;

	public long getCopyPageId() {
		return copyPageId;
	}

	protected void propagate() {
		final AbstractPage abstractPage = Confluence
				.getPageOrBlogPost(getCopyPageId());

		PageEditRestrictionsPropagator
				.propagateFromManualRestrictionsChange(abstractPage);
	}

	/**
	 * This is re-declared only to carry the qualifier that selects the bean named
	 * "ContentEntityManager" for injection.
	 */
	@Override
	public void setContentEntityManager(
			@Qualifier("ContentEntityManager") ContentEntityManager contentEntityManager) {
		super.setContentEntityManager(contentEntityManager);
	}

	@Override
	public void setContentId(long contentId) {
		super.setContentId(contentId);
		// Without this copy, copyPageId would stay 0 and propagate would not find the edited
		// content.
		setCopyPageId(contentId);
	}

	@Override
	public String setContentPermissions() throws Exception {
		final String result = super.setContentPermissions();
		// Propagation runs after the parent has saved the new restrictions, so it reads the
		// updated state.
		propagate();
		return result;
	}

	public void setCopyPageId(long copyPageId) {
		this.copyPageId = copyPageId;
	}

	@Override
	public String setPagePermissions() throws Exception {
		log.info("Setting page restrictions from overridden action using deprecated path.");
		final String result = super.setPagePermissions();
		propagate();
		return result;
	}

}

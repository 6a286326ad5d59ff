/*
 * Pushes the current page's edit restrictions down to its child pages. It refuses to start while a
 * propagation is already running for the space, and it is limited to users who may set page
 * restrictions in that space.
 */
package com.bravelix.deshaw.permissions.actions;

import com.bravelix.deshaw.permissions.model.Confluence;
import com.bravelix.deshaw.permissions.model.PageEditRestrictionsPropagator;

import org.apache.log4j.Logger;

public class PropagateEditRestrictionsAction extends
		EffectivePermissionsAwareAction {

	private final static Logger LOGGER = Logger
			.getLogger(PropagateEditRestrictionsAction.class);

	@Override
	public String execute() {
		// The busy check is per space, so a bulk run anywhere in the space blocks this page-level
		// run.
		if (PageEditRestrictionsPropagator
				.isSpacePropagating(this.getSpaceKey())) {
			LOGGER
					.warn("Attempt to propagate page permissions while propagation already happening.");
			return ERROR;
		} else {
			PageEditRestrictionsPropagator
					.propagateRestrictionsToChildren(pageIfPage());
			return SUCCESS;
		}
	}

	@Override
	public boolean isPermitted() {
		return Confluence.canSetPageRestrictions(getSpaceKey());
	}

	@Override
	public void validate() {
		super.validate();
		if (!Confluence.isPage(getPage())) {
			addActionError("Only valid for pages.");
		}
	}

}

// Stand-in for Confluence: the base of the host's XWork actions, with the permission check the host runs.
package com.atlassian.confluence.core;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.opensymphony.xwork.ActionSupport;

public class ConfluenceActionSupport extends ActionSupport {

	public ConfluenceUser getAuthenticatedUser() {
		return AuthenticatedUserThreadLocal.get();
	}

	/** Checked by the host after validation, before the action's method runs. */
	public boolean isPermitted() {
		return true;
	}
}

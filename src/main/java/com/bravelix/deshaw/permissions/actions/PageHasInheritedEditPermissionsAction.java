/*
 * Answers, as JSON, whether the current page has inherited edit permissions and whether it is a
 * root from which propagation does not proceed. The JSON is handed to the view through
 * getResultHtml. Validation rejects content that is not a page.
 */
package com.bravelix.deshaw.permissions.actions;

import com.atlassian.json.jsonorg.JSONObject;
import com.bravelix.deshaw.permissions.model.Confluence;
import com.bravelix.deshaw.permissions.model.PageEditRestrictionsPropagator;

import org.apache.log4j.Logger;

public class PageHasInheritedEditPermissionsAction extends
		EffectivePermissionsAwareAction {

	private final static Logger LOGGER = Logger
			.getLogger(PageHasInheritedEditPermissionsAction.class);

	protected String result;

	@Override
	@SuppressWarnings("unchecked")
	public String execute() {
		JSONObject json = new JSONObject();
		// This check is made with the page id as a string, not with the page object.
		json.put("hasInheritedEditPermissions",
				PageEditRestrictionsPropagator.hasInheritedRestrictions(getPage()
						.getIdAsString()));
		json.put("parentCannotPropagate", PageEditRestrictionsPropagator
				.isNonPropagatingRoot(getPage()));
		json.put("success", true);
		// success is always true here, because nothing in execute catches exceptions into a
		// message.
		setResult(json.toString());
		return SUCCESS;
	}

	public String getResultHtml() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	@Override
	public void validate() {
		super.validate();
		if (!Confluence.isPage(getPage())) {
			addActionError("Only valid for pages.");
		}
	}

}

/*
 * Space-level admin endpoints that start, monitor and undo bulk propagation of page edit
 * restrictions for the requested space. Each endpoint stores a JSON string in the result field and
 * always returns SUCCESS, so callers must read the JSON. A "success" flag of true means the work
 * went through, and a "message" entry carries any exception text. Access depends on whether the
 * user may set page restrictions in the space, and validation rejects requests with no space.
 */
package com.bravelix.deshaw.permissions.actions;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.actions.SpaceAdminAction;
import com.atlassian.json.jsonorg.JSONObject;
import com.bravelix.deshaw.permissions.model.Confluence;
import com.bravelix.deshaw.permissions.model.PageEditRestrictionsPropagator;

import org.apache.log4j.Logger;

public class BulkPropagateEditRestrictionsAction extends SpaceAdminAction {

	private final static Logger LOGGER = Logger
			.getLogger(BulkPropagateEditRestrictionsAction.class);

	protected String result;

	public String getResult() {
		return result;
	}

	@Override
	public boolean isPermitted() {
		return Confluence.canSetPageRestrictions(getSpaceKey());
	}

	@SuppressWarnings("unchecked")
	public String progress() {
		JSONObject json = new JSONObject();
		// The progress key is added only while a run is active. For example, 40 from
		// percentComplete becomes "40%". When no run is active, only success is reported.
		try {
			if (PageEditRestrictionsPropagator
					.isSpacePropagating(getSpaceKey())) {
				json.put("progress", ""
						+ PageEditRestrictionsPropagator
								.percentComplete(getSpaceKey()) + "%");
			}
			json.put("success", true);
		} catch (Exception ex) {
			json.put("message", ex.getMessage());
		}
		setResult(json.toString());
		return SUCCESS;
	}

	@SuppressWarnings("unchecked")
	public String propagate() {
		JSONObject json = new JSONObject();
		try {
			// Starting a second run for the same space is refused by throwing here, which the
			// catch turns into the message entry.
			if (PageEditRestrictionsPropagator
					.isSpacePropagating(getSpaceKey())) {
				throw new Exception(
						"Propagation in progress. Try again later.");
			}
			final Space space = getSpace();
			PageEditRestrictionsPropagator.propagateRestrictions(space);
			json.put("success", true);
		} catch (Exception ex) {
			json.put("message", ex.getMessage());
		}
		setResult(json.toString());
		return SUCCESS;
	}

	@SuppressWarnings("unchecked")
	public String remove() {
		JSONObject json = new JSONObject();
		try {
			// Like propagate, removal is refused while a run is active for the space.
			if (PageEditRestrictionsPropagator
					.isSpacePropagating(getSpaceKey())) {
				throw new Exception(
						"Propagation in progress. Try again later.");
			}
			PageEditRestrictionsPropagator.removeInheritedRestrictions(
					getSpace());
			json.put("success", true);
		} catch (Exception ex) {
			json.put("message", ex.getMessage());
		}
		setResult(json.toString());
		return SUCCESS;
	}

	public void setResult(String result) {
		this.result = result;
	}

	@Override
	public void validate() {
		super.validate();

		if (getSpace() == null) {
			addActionError("No space provided.");
		}
	}

}

// Stand-in for Confluence: which spaces to list, by type, viewer, creation date and category labels.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.labels.Label;
import com.atlassian.user.User;

import java.util.Date;
import java.util.List;

public class SpacesQuery {

	private SpaceType spaceType;

	private User user;

	/** Whether forUser was given: a null user then stands for the anonymous user. */
	boolean forUser;

	private Date createdAfter;

	private List<Label> labels;

	public static Builder newQuery() {
		return new Builder();
	}

	public SpaceType getSpaceType() {
		return spaceType;
	}

	public User getUser() {
		return user;
	}

	public Date getCreatedAfter() {
		return createdAfter;
	}

	public List<Label> getLabels() {
		return labels;
	}

	public static class Builder {

		private final SpacesQuery query = new SpacesQuery();

		public Builder withSpaceType(SpaceType spaceType) {
			query.spaceType = spaceType;
			return this;
		}

		public Builder forUser(User user) {
			query.user = user;
			query.forUser = true;
			return this;
		}

		public Builder createdAfter(Date date) {
			query.createdAfter = date;
			return this;
		}

		public Builder withLabels(List<Label> labels) {
			query.labels = labels;
			return this;
		}

		public SpacesQuery build() {
			return query;
		}
	}
}

// Stand-in for Confluence: a space's description, which carries the space's labels (its categories).
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.core.AbstractLabelableEntityObject;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.Labelable;
import com.atlassian.confluence.labels.Namespace;
import com.atlassian.user.User;

public class SpaceDescription extends AbstractLabelableEntityObject implements Labelable {

	private final Space space;

	public SpaceDescription(Space space) {
		this.space = space;
	}

	public Space getSpace() {
		return space;
	}

	public String getDisplayTitle() {
		return space.getName();
	}

	/** A space is a favourite of a user who put the personal label "favourite" on it. */
	public boolean isFavourite(User user) {
		return user != null && getLabels().contains(new Label("favourite", Namespace.PERSONAL, user));
	}
}

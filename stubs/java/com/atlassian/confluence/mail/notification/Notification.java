// Stand-in for Confluence: a user's watch on a piece of content or on a space.
package com.atlassian.confluence.mail.notification;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.user.User;

public class Notification {

	private final User user;

	private final ContentEntityObject content;

	private final Space space;

	Notification(User user, ContentEntityObject content, Space space) {
		this.user = user;
		this.content = content;
		this.space = space;
	}

	@Override
	public String toString() {
		return user.getName() + " watches " + (content != null ? content : space);
	}
}

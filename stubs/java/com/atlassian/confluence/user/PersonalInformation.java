// Stand-in for Confluence: a user's profile, stored as content of its own.
package com.atlassian.confluence.user;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.user.User;

public class PersonalInformation extends ContentEntityObject {

	private final User user;

	public PersonalInformation(User user) {
		this.user = user;
		setTitle(user.getName());
		setCreator(user);
		setLastModifier(user);
	}

	@Override
	public String getType() {
		return "userinfo";
	}

	/** The user whose profile this is. */
	public User getUser() {
		return user;
	}
}

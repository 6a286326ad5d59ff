// Stand-in for Atlassian User: the host's user, equal to any user of the same name.
package com.atlassian.user.impl;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.User;

public class DefaultUser implements ConfluenceUser {

	private final String name;

	private String fullName;

	private String email;

	public DefaultUser(String name, String fullName, String email) {
		this.name = name;
		this.fullName = fullName;
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public String getFullName() {
		return fullName;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * The key here is built from the user name, whereas Confluence gives each user a key separate
	 * from the name.
	 */
	public UserKey getKey() {
		return new UserKey(name);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof User && name.equals(((User) other).getName());
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}

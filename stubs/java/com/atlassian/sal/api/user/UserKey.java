// Stand-in for Atlassian SAL: a user's key, equal to any key of the same value.
package com.atlassian.sal.api.user;

public class UserKey {

	private final String value;

	public UserKey(String value) {
		this.value = value;
	}

	public String getStringValue() {
		return value;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof UserKey && value.equals(((UserKey) other).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}

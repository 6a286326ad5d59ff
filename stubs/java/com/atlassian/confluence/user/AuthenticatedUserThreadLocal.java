// Stand-in for Confluence: the user the current request acts for; null is anonymous.
package com.atlassian.confluence.user;

public class AuthenticatedUserThreadLocal {

	private static final ThreadLocal<ConfluenceUser> user = new ThreadLocal<ConfluenceUser>();

	public static ConfluenceUser get() {
		return user.get();
	}

	public static void set(ConfluenceUser aUser) {
		user.set(aUser);
	}
}

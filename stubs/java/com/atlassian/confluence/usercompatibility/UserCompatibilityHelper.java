// Stand-in for Confluence: turns user names and user keys into each other through the user accessor.
package com.atlassian.confluence.usercompatibility;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.User;

public class UserCompatibilityHelper {

	/** The key of the user of that name; null when there is no such user. */
	public static String getStringKeyForUsername(String userName) {
		ConfluenceUser user = userAccessor().getUserByName(userName);
		return user == null ? null : user.getKey().getStringValue();
	}

	/** The user of that key; null when there is no such user. */
	public static User getUserForKey(String key) {
		return key == null ? null : userAccessor().getExistingUserByKey(new UserKey(key));
	}

	private static UserAccessor userAccessor() {
		return (UserAccessor) ContainerManager.getComponent("userAccessor");
	}
}

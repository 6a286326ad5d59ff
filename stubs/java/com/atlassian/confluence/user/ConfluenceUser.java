// Stand-in for Confluence: a user with a key, an e-mail address and a full name.
package com.atlassian.confluence.user;

import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.User;

public interface ConfluenceUser extends User {

	UserKey getKey();

	String getEmail();

	String getFullName();
}

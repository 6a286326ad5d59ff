// Stand-in for Confluence: an event raised by a user's action.
package com.atlassian.confluence.event.events.types;

import com.atlassian.user.User;

public interface UserDriven {

	User getOriginatingUser();
}

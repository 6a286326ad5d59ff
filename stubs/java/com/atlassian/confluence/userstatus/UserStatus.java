// Stand-in for Confluence: a user's status update; only named by the code, as the kind of thing to create.
package com.atlassian.confluence.userstatus;

public class UserStatus {
}

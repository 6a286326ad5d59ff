// Stand-in for Confluence: one View or Edit restriction naming a group or a user.
package com.atlassian.confluence.security;

import com.atlassian.confluence.user.ConfluenceUser;

public class ContentPermission {

	public static final String VIEW_PERMISSION = "View";

	public static final String EDIT_PERMISSION = "Edit";

	private static long lastId = 0;

	private final long id;

	private final String type;

	private final String groupName;

	private final ConfluenceUser userSubject;

	private ContentPermissionSet owningSet;

	private ContentPermission(String type, String groupName, ConfluenceUser userSubject) {
		synchronized (ContentPermission.class) {
			// Each permission takes its id from a counter shared by every instance, so the first
			// one made gets 1, at construction; in Confluence a content permission gets its id
			// only when it is saved.
			this.id = ++lastId;
		}
		this.type = type;
		this.groupName = groupName;
		this.userSubject = userSubject;
	}

	public static ContentPermission createGroupPermission(String type, String groupName) {
		return new ContentPermission(type, groupName, null);
	}

	public static ContentPermission createUserPermission(String type, ConfluenceUser user) {
		return new ContentPermission(type, null, user);
	}

	public long getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getGroupName() {
		return groupName;
	}

	public ConfluenceUser getUserSubject() {
		return userSubject;
	}

	public String getUserName() {
		return userSubject == null ? null : userSubject.getName();
	}

	public boolean isGroupPermission() {
		return groupName != null;
	}

	public boolean isUserPermission() {
		return userSubject != null;
	}

	public ContentPermissionSet getOwningSet() {
		return owningSet;
	}

	void setOwningSet(ContentPermissionSet owningSet) {
		this.owningSet = owningSet;
	}

	@Override
	public String toString() {
		return type + " " + (isGroupPermission() ? "group:" + groupName : "user:" + getUserName());
	}
}

// Stand-in for Confluence: one space permission granted to a group, a user or anonymous users.
package com.atlassian.confluence.security;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class SpacePermission {

	public static final Collection<String> GENERIC_SPACE_PERMISSIONS = Collections.unmodifiableList(Arrays.asList(
			"VIEWSPACE", "EDITSPACE", "EXPORTSPACE", "SETPAGEPERMISSIONS", "REMOVEPAGE", "EDITBLOG", "REMOVEBLOG",
			"COMMENT", "REMOVECOMMENT", "CREATEATTACHMENT", "REMOVEATTACHMENT", "REMOVEMAIL", "SETSPACEPERMISSIONS"));

	private final String type;

	private final Space space;

	private final String group;

	private final ConfluenceUser userSubject;

	/**
	 * Every field is set here only once and is final, so a permission cannot be changed after it
	 * is made, unlike Confluence's SpacePermission, which has setters for its type, space, group
	 * and user.
	 */
	private SpacePermission(String type, Space space, String group, ConfluenceUser userSubject) {
		this.type = type;
		this.space = space;
		this.group = group;
		this.userSubject = userSubject;
	}

	/** A null user makes a permission for anonymous users. */
	public static SpacePermission createUserSpacePermission(String type, Space space, ConfluenceUser user) {
		return new SpacePermission(type, space, null, user);
	}

	public static SpacePermission createGroupSpacePermission(String type, Space space, String group) {
		return new SpacePermission(type, space, group, null);
	}

	public String getType() {
		return type;
	}

	public Space getSpace() {
		return space;
	}

	public String getGroup() {
		return group;
	}

	public ConfluenceUser getUserSubject() {
		return userSubject;
	}

	public boolean isUserPermission() {
		return userSubject != null;
	}

	public boolean isGroupPermission() {
		return group != null;
	}

	public boolean isAnonymousPermission() {
		return group == null && userSubject == null;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof SpacePermission)) {
			return false;
		}
		SpacePermission permission = (SpacePermission) other;
		return type.equals(permission.type) && same(space == null ? null : space.getKey(),
				permission.space == null ? null : permission.space.getKey())
				&& same(group, permission.group) && same(userSubject, permission.userSubject);
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		return type.hashCode();
	}

	@Override
	public String toString() {
		return type + " " + (isGroupPermission() ? "group:" + group
				: isUserPermission() ? "user:" + userSubject.getName() : "anonymous");
	}
}

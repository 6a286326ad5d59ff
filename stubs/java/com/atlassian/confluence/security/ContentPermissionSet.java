// Stand-in for Confluence: a content's restrictions of one type.
package com.atlassian.confluence.security;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContentPermissionSet implements Iterable<ContentPermission> {

	private final String type;

	private final ContentEntityObject owningContent;

	private final List<ContentPermission> permissions = new ArrayList<ContentPermission>();

	public ContentPermissionSet(String type, ContentEntityObject owningContent) {
		this.type = type;
		this.owningContent = owningContent;
	}

	public String getType() {
		return type;
	}

	public ContentEntityObject getOwningContent() {
		return owningContent;
	}

	public Iterator<ContentPermission> iterator() {
		return new ArrayList<ContentPermission>(permissions).iterator();
	}

	public boolean isEmpty() {
		return permissions.isEmpty();
	}

	public int size() {
		return permissions.size();
	}

	public void addContentPermission(ContentPermission permission) {
		permission.setOwningSet(this);
		permissions.add(permission);
	}

	public void removeContentPermission(ContentPermission permission) {
		permissions.remove(permission);
	}

	public List<String> getGroupNames() {
		List<String> names = new ArrayList<String>();
		for (ContentPermission permission : permissions) {
			if (permission.isGroupPermission()) {
				names.add(permission.getGroupName());
			}
		}
		return names;
	}

	public List<String> getUserNames() {
		List<String> names = new ArrayList<String>();
		for (ContentPermission permission : permissions) {
			if (permission.isUserPermission()) {
				names.add(permission.getUserName());
			}
		}
		return names;
	}
}

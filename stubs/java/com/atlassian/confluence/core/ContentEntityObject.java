// Stand-in for Confluence: content with a title, a body, versions and View/Edit restrictions.
package com.atlassian.confluence.core;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.Namespace;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ContentEntityObject extends AbstractLabelableEntityObject {

	private int version = 1;

	private String title;

	private String bodyAsString = "";

	private String versionComment;

	/** The current version this one is a historical copy of; null for the current version. */
	private ContentEntityObject originalVersion;

	private Map<String, ContentPermissionSet> permissionSets = new LinkedHashMap<String, ContentPermissionSet>();

	public abstract String getType();

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBodyAsString() {
		return bodyAsString;
	}

	public void setBodyAsString(String bodyAsString) {
		this.bodyAsString = bodyAsString;
	}

	public String getVersionComment() {
		return versionComment;
	}

	public void setVersionComment(String versionComment) {
		this.versionComment = versionComment;
	}

	public ContentEntityObject getOriginalVersion() {
		return originalVersion;
	}

	public void setOriginalVersion(ContentEntityObject originalVersion) {
		this.originalVersion = originalVersion;
	}

	public boolean isLatestVersion() {
		return originalVersion == null;
	}

	public String getIdAsString() {
		return String.valueOf(getId());
	}

	/** The restrictions of one type ("View" or "Edit"), or null when the content has none. */
	public ContentPermissionSet getContentPermissionSet(String type) {
		ContentPermissionSet set = permissionSets.get(type);
		return set == null || set.isEmpty() ? null : set;
	}

	/** The set of one type, created empty on first use; the content permission manager fills it. */
	public ContentPermissionSet getOrCreateContentPermissionSet(String type) {
		ContentPermissionSet set = permissionSets.get(type);
		if (set == null) {
			set = new ContentPermissionSet(type, this);
			permissionSets.put(type, set);
		}
		return set;
	}

	public List<ContentPermissionSet> getContentPermissionSets() {
		List<ContentPermissionSet> sets = new ArrayList<ContentPermissionSet>();
		for (ContentPermissionSet set : permissionSets.values()) {
			if (!set.isEmpty()) {
				sets.add(set);
			}
		}
		return sets;
	}

	/** Global labels, plus the personal labels the user owns. */
	public List<Label> getVisibleLabels(User user) {
		List<Label> visible = new ArrayList<Label>();
		for (Label label : getLabels()) {
			if (label.getNamespace() != Namespace.PERSONAL
					|| (user != null && label.getOwner() != null && user.getName().equals(label.getOwner()))) {
				visible.add(label);
			}
		}
		return visible;
	}

	public String getUrlPath() {
		return "/pages/viewpage.action?pageId=" + getId();
	}

	/** Copies the content's state into a detached historical copy; the restrictions stay with this one. */
	protected void copyInto(ContentEntityObject copy) {
		copy.setId(getId());
		copy.version = version;
		copy.title = title;
		copy.bodyAsString = bodyAsString;
		copy.versionComment = versionComment;
		copy.setCreationDate(getCreationDate());
		copy.setLastModificationDate(getLastModificationDate());
		copy.setCreator(getCreator());
		copy.setLastModifier(getLastModifier());
		copy.copyLabelsFrom(this);
		copy.permissionSets = new LinkedHashMap<String, ContentPermissionSet>();
	}

	@Override
	public String toString() {
		return getType() + " " + getId() + " \"" + title + "\"";
	}
}

// Stand-in for Confluence: a page or blog post in a space, with attachments and a trash flag.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.Labelable;
import com.atlassian.confluence.labels.Namespace;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.renderer.RenderContext;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractPage extends ContentEntityObject implements Labelable, Cloneable {

	private Space space;

	private boolean deleted;

	private List<Attachment> attachments = new ArrayList<Attachment>();

	public Space getSpace() {
		return space;
	}

	public void setSpace(Space space) {
		this.space = space;
	}

	public String getSpaceKey() {
		return space == null ? null : space.getKey();
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/** The latest version of each attachment; the attachment manager adds to this list. */
	public List<Attachment> getAttachments() {
		return attachments;
	}

	public Attachment getAttachmentNamed(String fileName) {
		for (Attachment attachment : attachments) {
			if (attachment.getFileName().equals(fileName)) {
				return attachment;
			}
		}
		return null;
	}

	public ContentEntityObject getContentEntityObject() {
		return this;
	}

	/** The body's text without markup, cut at 200 characters. */
	public String getExcerpt() {
		String text = getBodyAsString() == null ? "" : getBodyAsString().replaceAll("<[^>]*>", " ")
				.replaceAll("\\s+", " ").trim();
		return text.length() > 200 ? text.substring(0, 200) : text;
	}

	public AbstractPage getLatestVersion() {
		return isLatestVersion() ? this : (AbstractPage) getOriginalVersion();
	}

	public int getPreviousVersion() {
		return getVersion() - 1;
	}

	public Collection getPermissions() {
		List<ContentPermission> permissions = new ArrayList<ContentPermission>();
		for (ContentPermissionSet set : getContentPermissionSets()) {
			for (ContentPermission permission : set) {
				permissions.add(permission);
			}
		}
		return permissions;
	}

	public boolean hasContentPermissions() {
		return !getContentPermissionSets().isEmpty();
	}

	public boolean hasPermissions(String type) {
		return getContentPermissionSet(type) != null;
	}

	/** A page is a favourite of a user who put the personal label "favourite" on it. */
	public boolean isFavourite(User user) {
		return user != null && getLabels().contains(new Label("favourite", Namespace.PERSONAL, user));
	}

	public RenderContext toPageContext() {
		return new RenderContext(this);
	}

	/** A detached copy of the current state, used as the historical version when the page is saved. */
	@Override
	public Object clone() throws CloneNotSupportedException {
		try {
			AbstractPage copy = getClass().newInstance();
			copyInto(copy);
			return copy;
		} catch (InstantiationException | IllegalAccessException ex) {
			throw new CloneNotSupportedException(ex.getMessage());
		}
	}

	@Override
	protected void copyInto(ContentEntityObject copy) {
		super.copyInto(copy);
		((AbstractPage) copy).space = space;
	}
}

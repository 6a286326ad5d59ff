// Stand-in for Confluence: a comment on a piece of content.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

public class Comment extends ContentEntityObject {

	private ContentEntityObject owner;

	private Comment parent;

	@Override
	public String getType() {
		return "comment";
	}

	public ContentEntityObject getOwner() {
		return owner;
	}

	public void setOwner(ContentEntityObject owner) {
		this.owner = owner;
	}

	/** The comment this one replies to; null for a comment on the content itself. */
	public Comment getParent() {
		return parent;
	}

	public void setParent(Comment parent) {
		this.parent = parent;
	}
}

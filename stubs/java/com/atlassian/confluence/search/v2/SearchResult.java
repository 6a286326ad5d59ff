// Stand-in for Confluence: one search hit, with its type, space, title and handle.
package com.atlassian.confluence.search.v2;

import com.atlassian.bonnie.Handle;
import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.spaces.Space;

public class SearchResult {

	private final ConfluenceEntityObject entity;

	public SearchResult(ConfluenceEntityObject entity) {
		this.entity = entity;
	}

	/** "page", "blogpost", "comment", "attachment" or "space". */
	public String getType() {
		if (entity instanceof ContentEntityObject) {
			return ((ContentEntityObject) entity).getType();
		}
		return entity instanceof Attachment ? "attachment" : entity instanceof Space ? "space" : null;
	}

	/** The space the hit is in: a comment's and an attachment's is that of the content they belong to. */
	public String getSpaceKey() {
		return spaceKey(entity);
	}

	/** A comment without a title of its own shows as a reply to its content. */
	public String getDisplayTitle() {
		if (entity instanceof Space) {
			return ((Space) entity).getName();
		}
		if (entity instanceof Attachment) {
			return ((Attachment) entity).getFileName();
		}
		if (entity instanceof Comment && ((Comment) entity).getTitle() == null) {
			ContentEntityObject owner = ((Comment) entity).getOwner();
			return owner == null ? null : "Re: " + owner.getTitle();
		}
		return entity instanceof ContentEntityObject ? ((ContentEntityObject) entity).getTitle() : null;
	}

	public Handle getHandle() {
		return new Handle(entity);
	}

	private static String spaceKey(Object entity) {
		if (entity instanceof Space) {
			return ((Space) entity).getKey();
		}
		if (entity instanceof AbstractPage) {
			return ((AbstractPage) entity).getSpaceKey();
		}
		if (entity instanceof Comment) {
			return spaceKey(((Comment) entity).getOwner());
		}
		return entity instanceof Attachment ? spaceKey(((Attachment) entity).getContent()) : null;
	}

	@Override
	public String toString() {
		return getType() + " " + getSpaceKey() + " \"" + getDisplayTitle() + "\" " + getHandle();
	}
}

// Stand-in for Confluence: comments on content, stored with the rest of the site's content.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.spring.container.ContainerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CommentManager {

	private static final Comparator<Comment> BY_CREATION = new Comparator<Comment>() {
		public int compare(Comment a, Comment b) {
			int byDate = a.getCreationDate().compareTo(b.getCreationDate());
			return byDate != 0 ? byDate : Long.compare(a.getId(), b.getId());
		}
	};

	/** A new comment by the current user on the content, replying to the parent comment when one is given. */
	public Comment addCommentToObject(ContentEntityObject content, Comment parent, String text) {
		Comment comment = new Comment();
		comment.setOwner(content);
		comment.setParent(parent);
		comment.setTitle(content == null || content.getTitle() == null ? null : "Re: " + content.getTitle());
		comment.setBodyAsString(text);
		comment.setCreator(AuthenticatedUserThreadLocal.get());
		comment.setLastModifier(AuthenticatedUserThreadLocal.get());
		pageManager().saveContentEntity(comment, new DefaultSaveContext(false, false, true));
		return comment;
	}

	public Comment getComment(long id) {
		ContentEntityObject content = pageManager().getById(id);
		return content instanceof Comment ? (Comment) content : null;
	}

	/** The current comments on the content created after the date, oldest first. */
	public List<Comment> getPageComments(long contentId, Date since) {
		List<Comment> comments = new ArrayList<Comment>();
		for (ContentEntityObject content : pageManager().getAllContent()) {
			if (content instanceof Comment && content.isLatestVersion()) {
				Comment comment = (Comment) content;
				if (comment.getOwner() != null && comment.getOwner().getId() == contentId
						&& (since == null || comment.getCreationDate().after(since))) {
					comments.add(comment);
				}
			}
		}
		Collections.sort(comments, BY_CREATION);
		return comments;
	}

	/** Removes the comment and its earlier versions. */
	public void removeCommentFromObject(long id) {
		Comment comment = getComment(id);
		if (comment != null) {
			for (ContentEntityObject version : pageManager().getVersionHistory(comment)) {
				pageManager().removeContentEntity(version);
			}
		}
	}

	private static PageManager pageManager() {
		return (PageManager) ContainerManager.getComponent("pageManager");
	}
}

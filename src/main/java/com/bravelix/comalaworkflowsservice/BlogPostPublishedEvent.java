/*
 * Confluence blog-post event type that Comala raises when a workflow state change marks a blog
 * post published.
 */
package com.bravelix.comalaworkflowsservice;

import com.atlassian.confluence.event.events.content.blogpost.BlogPostEvent;
import com.atlassian.confluence.pages.BlogPost;

public class BlogPostPublishedEvent extends BlogPostEvent {

	public BlogPostPublishedEvent(Object src, BlogPost blogpost) {
		super(src, blogpost);
	}

}

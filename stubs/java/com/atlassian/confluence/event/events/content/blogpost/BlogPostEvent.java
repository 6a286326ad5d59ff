// Stand-in for Confluence: an event about one blog post.
package com.atlassian.confluence.event.events.content.blogpost;

import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.event.Event;

public class BlogPostEvent extends Event {

	private final BlogPost blogPost;

	public BlogPostEvent(Object source, BlogPost blogPost) {
		super(source);
		this.blogPost = blogPost;
	}

	public BlogPost getBlogPost() {
		return blogPost;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " blogpost=" + blogPost.getId() + " \"" + blogPost.getTitle() + "\"";
	}
}

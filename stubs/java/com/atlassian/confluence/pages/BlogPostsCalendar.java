// Stand-in for Confluence: a month calendar of a space's blog posts.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The month of the given date, with those of the given posts that were created in it. */
public class BlogPostsCalendar {

	private final Date month;

	private final List<BlogPost> posts = new ArrayList<BlogPost>();

	private final String spaceKey;

	private final DateFormatter dateFormatter;

	public BlogPostsCalendar(Date month, List<BlogPost> posts, String spaceKey, DateFormatter dateFormatter) {
		this.month = month;
		this.spaceKey = spaceKey;
		this.dateFormatter = dateFormatter;
		Calendar start = BlogPost.toCalendar(month);
		for (BlogPost post : posts == null ? new ArrayList<BlogPost>() : posts) {
			Calendar created = BlogPost.toCalendar(post.getCreationDate());
			if (created.get(Calendar.YEAR) == start.get(Calendar.YEAR)
					&& created.get(Calendar.MONTH) == start.get(Calendar.MONTH)) {
				this.posts.add(post);
			}
		}
	}

	/** The month, then each post as "day: title". */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("blog posts of " + spaceKey + " in "
				+ (dateFormatter == null ? String.valueOf(month) : dateFormatter.formatGivenString("MMMM yyyy", month)));
		for (BlogPost post : posts) {
			text.append("\n").append(BlogPost.toCalendar(post.getCreationDate()).get(Calendar.DAY_OF_MONTH))
					.append(": ").append(post.getTitle());
		}
		return text.toString();
	}
}

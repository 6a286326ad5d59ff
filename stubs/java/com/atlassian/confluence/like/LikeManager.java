// Stand-in for Confluence: the users' likes of content, in memory.
package com.atlassian.confluence.like;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.user.User;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Likes are kept by content id and user name; anonymous users cannot like. */
public class LikeManager {

	private final Map<Long, Set<String>> likes = new HashMap<Long, Set<String>>();

	public synchronized void addLike(ContentEntityObject content, User user) {
		if (content == null || user == null) {
			return;
		}
		if (!likes.containsKey(content.getId())) {
			likes.put(content.getId(), new LinkedHashSet<String>());
		}
		likes.get(content.getId()).add(user.getName());
	}

	public synchronized void removeLike(ContentEntityObject content, User user) {
		if (content != null && user != null && likes.containsKey(content.getId())) {
			likes.get(content.getId()).remove(user.getName());
		}
	}

	public synchronized boolean hasLike(ContentEntityObject content, User user) {
		return content != null && user != null && likes.containsKey(content.getId())
				&& likes.get(content.getId()).contains(user.getName());
	}
}

// Stand-in for Confluence: the users' watches on content and spaces, in memory.
package com.atlassian.confluence.mail.notification;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.user.User;

import java.util.LinkedHashMap;
import java.util.Map;

/** Watches are kept by user name and content id, or user name and space key; anonymous users watch nothing. */
public class NotificationManager {

	private final Map<String, Notification> watches = new LinkedHashMap<String, Notification>();

	/** The user's watch on the content, made when the user has none yet. */
	public synchronized Notification addContentNotification(User user, ContentEntityObject content) {
		if (user == null || content == null) {
			return null;
		}
		String key = contentKey(user, content);
		if (!watches.containsKey(key)) {
			watches.put(key, new Notification(user, content, null));
		}
		return watches.get(key);
	}

	/** The user's watch on the space, made when the user has none yet. */
	public synchronized Notification addSpaceNotification(User user, Space space) {
		if (user == null || space == null) {
			return null;
		}
		String key = spaceKey(user, space.getKey());
		if (!watches.containsKey(key)) {
			watches.put(key, new Notification(user, null, space));
		}
		return watches.get(key);
	}

	public synchronized Notification getNotificationByUserAndContent(User user, ContentEntityObject content) {
		return user == null || content == null ? null : watches.get(contentKey(user, content));
	}

	public synchronized Notification getNotificationByUserAndSpace(User user, String spaceKey) {
		return user == null || spaceKey == null ? null : watches.get(spaceKey(user, spaceKey));
	}

	private static String contentKey(User user, ContentEntityObject content) {
		return user.getName() + "\ncontent\n" + content.getId();
	}

	private static String spaceKey(User user, String spaceKey) {
		return user.getName() + "\nspace\n" + spaceKey;
	}
}

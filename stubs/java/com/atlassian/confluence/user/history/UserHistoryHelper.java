// Stand-in for Confluence: the content a user worked on lately.
package com.atlassian.confluence.user.history;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The user's history is the current content the user modified last, newest first, as far as the user may view it. */
public class UserHistoryHelper {

	private static final Comparator<ContentEntityObject> NEWEST_FIRST = new Comparator<ContentEntityObject>() {
		public int compare(ContentEntityObject a, ContentEntityObject b) {
			int byDate = b.getLastModificationDate().compareTo(a.getLastModificationDate());
			return byDate != 0 ? byDate : Long.compare(b.getId(), a.getId());
		}
	};

	private final User user;

	private final ContentEntityManager contentEntityManager;

	private final PermissionManager permissionManager;

	public UserHistoryHelper(User user, ContentEntityManager contentEntityManager, PermissionManager permissionManager) {
		this.user = user;
		this.contentEntityManager = contentEntityManager;
		this.permissionManager = permissionManager;
	}

	/** Content of the given types; no types means every type. */
	public List<ContentEntityObject> getHistoryContent(ContentTypeEnum[] types) {
		List<ContentEntityObject> history = new ArrayList<ContentEntityObject>();
		if (user == null) {
			return history;
		}
		// History is worked out on each call from who last modified each current item, rather than
		// recorded as the user views content, as Confluence does.
		for (ContentEntityObject content : contentEntityManager.getAllContent()) {
			if (content.isLatestVersion() && !(content instanceof AbstractPage && ((AbstractPage) content).isDeleted())
					&& user.getName().equals(content.getLastModifierName()) && ofType(content, types)
					&& permissionManager.hasPermission(user, Permission.VIEW, content)) {
				history.add(content);
			}
		}
		Collections.sort(history, NEWEST_FIRST);
		return history;
	}

	private static boolean ofType(ContentEntityObject content, ContentTypeEnum[] types) {
		if (types == null || types.length == 0) {
			return true;
		}
		for (ContentTypeEnum type : types) {
			String name = type == ContentTypeEnum.PAGE ? "page" : type == ContentTypeEnum.BLOG ? "blogpost"
					: type.name().toLowerCase();
			if (name.equals(content.getType())) {
				return true;
			}
		}
		return false;
	}
}

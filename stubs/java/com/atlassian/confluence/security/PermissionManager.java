// Stand-in for Confluence: the host's permission rules over spaces, content and the site.
package com.atlassian.confluence.security;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPermissionManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * VIEW needs VIEWSPACE and being named by every View restriction of the content and its ancestor
 * pages. EDIT adds EDITSPACE (EDITBLOG for blog posts) and being named by the content's own Edit
 * restrictions, if any. SET_PERMISSIONS adds SETPAGEPERMISSIONS to EDIT; REMOVE adds REMOVEPAGE
 * (REMOVEBLOG) to VIEW; EXPORT adds EXPORTSPACE. On a space, ADMINISTER is SETSPACEPERMISSIONS.
 * Members of confluence-administrators pass the exempting checks.
 */
public class PermissionManager {

	public static final Object TARGET_APPLICATION = new Object() {
		@Override
		public String toString() {
			return "application";
		}
	};

	public static final Object TARGET_SYSTEM = new Object() {
		@Override
		public String toString() {
			return "system";
		}
	};

	public static final String ADMINISTRATORS_GROUP = "confluence-administrators";

	/**
	 * In this stub an administrator is anyone in the confluence-administrators group, whereas
	 * Confluence decides this by the global administrator permission.
	 */
	public boolean isConfluenceAdministrator(User user) {
		return user != null && userAccessor().getGroupNames(user).contains(ADMINISTRATORS_GROUP);
	}

	public boolean hasPermission(User user, Permission permission, Object target) {
		return target != null && (isConfluenceAdministrator(user) || hasPermissionNoExemptions(user, permission, target));
	}

	public boolean hasPermissionNoExemptions(User user, Permission permission, Object target) {
		if (target == TARGET_SYSTEM || target == TARGET_APPLICATION) {
			// Here every user, anonymous ones too, may view the application or system, whereas
			// Confluence requires the global USECONFLUENCE permission (or anonymous access) for
			// that.
			return permission == Permission.VIEW || isConfluenceAdministrator(user);
		}
		if (target instanceof Space) {
			return hasSpacePermission(user, (Space) target, spacePermissionType(permission));
		}
		if (target instanceof Attachment) {
			Attachment attachment = (Attachment) target;
			return permission == Permission.REMOVE
					? canView(user, attachment.getContent()) && hasSpacePermission(user, spaceOf(attachment.getContent()), "REMOVEATTACHMENT")
					: hasPermissionNoExemptions(user, permission, attachment.getContent());
		}
		if (target instanceof Comment) {
			return hasPermissionNoExemptions(user, permission == Permission.VIEW ? Permission.VIEW : Permission.EDIT,
					((Comment) target).getOwner());
		}
		if (target instanceof ContentEntityObject) {
			ContentEntityObject content = (ContentEntityObject) target;
			boolean blog = content instanceof BlogPost;
			if (permission == Permission.VIEW) {
				return canView(user, content);
			} else if (permission == Permission.EDIT) {
				return canEdit(user, content);
			} else if (permission == Permission.SET_PERMISSIONS) {
				return canEdit(user, content) && hasSpacePermission(user, spaceOf(content), "SETPAGEPERMISSIONS");
			} else if (permission == Permission.REMOVE) {
				return canView(user, content) && hasSpacePermission(user, spaceOf(content), blog ? "REMOVEBLOG" : "REMOVEPAGE");
			} else if (permission == Permission.EXPORT) {
				return canView(user, content) && hasSpacePermission(user, spaceOf(content), "EXPORTSPACE");
			} else if (permission == Permission.ADMINISTER) {
				return hasSpacePermission(user, spaceOf(content), "SETSPACEPERMISSIONS");
			}
		}
		return false;
	}

	/**
	 * Pages and blog posts in a space need EDITSPACE or EDITBLOG, comments COMMENT, attachments
	 * CREATEATTACHMENT; a personal space needs a signed-in user; anything else on the site needs an
	 * administrator, except a status update, which any signed-in user may post.
	 */
	public boolean hasCreatePermission(User user, Object container, Class typeToCreate) {
		if (isConfluenceAdministrator(user)) {
			return true;
		}
		Space space = container instanceof Space ? (Space) container
				: container instanceof ContentEntityObject ? spaceOf((ContentEntityObject) container) : null;
		if (space != null && !(container instanceof Space && typeToCreate == Space.class)) {
			if (container instanceof ContentEntityObject && !canView(user, (ContentEntityObject) container)) {
				return false;
			}
			String type = typeToCreate == Page.class ? "EDITSPACE" : typeToCreate == BlogPost.class ? "EDITBLOG"
					: typeToCreate == Comment.class ? "COMMENT" : typeToCreate == Attachment.class ? "CREATEATTACHMENT" : null;
			return type != null && hasSpacePermission(user, space, "VIEWSPACE") && hasSpacePermission(user, space, type);
		}
		if (container == TARGET_APPLICATION && typeToCreate != Space.class) {
			return user != null;
		}
		// Here any signed-in user may create a space in any container but the application, and
		// only administrators may create one at the application, whereas Confluence checks the
		// global CREATESPACE and PERSONALSPACE permissions.
		return user != null && container != TARGET_APPLICATION && typeToCreate == Space.class;
	}

	public <T> List<T> getPermittedEntities(User user, Permission permission, List<T> entities) {
		List<T> permitted = new ArrayList<T>();
		for (T entity : entities) {
			if (hasPermission(user, permission, entity)) {
				permitted.add(entity);
			}
		}
		return permitted;
	}

	private boolean canView(User user, ContentEntityObject content) {
		return content != null && hasSpacePermission(user, spaceOf(content), "VIEWSPACE")
				&& contentPermissionManager().hasContentLevelPermission(user, ContentPermission.VIEW_PERMISSION, content);
	}

	private boolean canEdit(User user, ContentEntityObject content) {
		return canView(user, content)
				&& hasSpacePermission(user, spaceOf(content), content instanceof BlogPost ? "EDITBLOG" : "EDITSPACE")
				&& contentPermissionManager().hasContentLevelPermission(user, ContentPermission.EDIT_PERMISSION, content);
	}

	private static String spacePermissionType(Permission permission) {
		return permission == Permission.VIEW ? "VIEWSPACE" : permission == Permission.EDIT ? "EDITSPACE"
				: permission == Permission.EXPORT ? "EXPORTSPACE" : permission == Permission.REMOVE ? "REMOVEPAGE"
				: permission == Permission.SET_PERMISSIONS ? "SETPAGEPERMISSIONS" : "SETSPACEPERMISSIONS";
	}

	private static boolean hasSpacePermission(User user, Space space, String type) {
		return ((SpacePermissionManager) ContainerManager.getComponent("spacePermissionManager"))
				.hasPermission(type, space, user);
	}

	/** The space of a page, blog post or comment's owner, or of the page a draft belongs to. */
	private static Space spaceOf(ContentEntityObject content) {
		if (content instanceof AbstractPage) {
			return ((AbstractPage) content).getSpace();
		}
		if (content instanceof Comment) {
			return spaceOf(((Comment) content).getOwner());
		}
		if (content instanceof Draft) {
			ContentEntityObject page = ((PageManager) ContainerManager.getComponent("pageManager"))
					.getById(((Draft) content).getPageId());
			return page == null ? null : spaceOf(page);
		}
		return null;
	}

	private static ContentPermissionManager contentPermissionManager() {
		return (ContentPermissionManager) ContainerManager.getComponent("contentPermissionManager");
	}

	private static UserAccessor userAccessor() {
		return (UserAccessor) ContainerManager.getComponent("userAccessor");
	}
}

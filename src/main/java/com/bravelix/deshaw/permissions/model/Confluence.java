/*
 * Static facade over Confluence services, in which each manager is fetched by bean name from
 * ContainerManager on every call and never cached. The permission, page, space, group and
 * content-property helpers are built on those lookups. Content permission checks go through
 * hasPermission, which uses the no-exemptions check and falls back to the calling thread's
 * authenticated user when no user is passed. String-id overloads parse the id and return null for
 * a non-numeric value instead of throwing.
 */
package com.bravelix.deshaw.permissions.model;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPermissionManager;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;
import com.opensymphony.util.TextUtils;

import java.util.List;

public class Confluence
{
	public static boolean canBlog(Space aSpace, User user)
	{
		// "EDITBLOG" is the space permission type checked here. The user is passed to the manager
		// as given.
		return getSpacePermissionManager().hasPermission(
			"EDITBLOG", aSpace, user);
	}

	public static boolean canBlog(String aSpaceKey, User user)
	{
		// The space is looked up by key on every call, so each check costs one SpaceManager
		// lookup.
		return canBlog(getSpace(aSpaceKey), user);
	}

	/** Pages use the edit permission, blog posts the space's blog permission */
	public static boolean canEdit(AbstractPage abstractPage, User user)
	{
		// Anything whose type is not "page", such as a blog post, is judged only by the
		// space-level EDITBLOG permission. The content's own edit restrictions play no part for
		// it.
		return isPage(abstractPage) ?
			hasPermission(Permission.EDIT, abstractPage, user) :
			canBlog(abstractPage.getSpaceKey(), user);
	}

	public static boolean canRead(AbstractPage abstractPage, User user)
	{
		return hasPermission(Permission.VIEW, abstractPage, user);
	}

	public static boolean canRestrict(AbstractPage abstractPage)
	{
		// Blog posts and null return false before any permission lookup. The check then applies to
		// the current thread's user.
		if (!isPage(abstractPage)) return false;
		return hasPermission(Permission.SET_PERMISSIONS, abstractPage);
	}

	public static boolean canSetPageRestrictions(Space aSpace)
	{
		// Uses the calling thread's authenticated user; no overload takes a user.
		return getSpacePermissionManager().hasPermission(
			"SETPAGEPERMISSIONS",
			aSpace, getConfluenceUser());
	}

	public static boolean canSetPageRestrictions(String spaceKey)
	{
		return canSetPageRestrictions(getSpace(spaceKey));
	}

	/** WRAPPED AuthenticatedUserThreadLocal.get() */
	public static ConfluenceUser getConfluenceUser()
	{
		return AuthenticatedUserThreadLocal.get();
	}

	/** WRAPPED ContentEntityManager.getById */
	public static ContentEntityObject getContentEntity(long id)
	{
		return getContentEntityManager().getById(id);
	}

	public static ContentEntityObject getContentEntity(String ceoIdAsString)
	{
		try
		{
			// For example, "123" looks up id 123, while "abc" or null makes parseLong throw
			// NumberFormatException, which becomes a null result.
			return getContentEntity(Long.parseLong(ceoIdAsString));
		}
		catch (NumberFormatException ex)
		{
			return null;
		}
	}

	/** SPRING wrapper */
	public static ContentEntityManager getContentEntityManager()
	{
		// The component is looked up by bean name on every call, and this class holds no reference
		// to it.
		return (ContentEntityManager)ContainerManager
			.getComponent("contentEntityManager");
	}

	/** SPRING wrapper */
	public static ContentPermissionManager getContentPermissionManager()
	{
		return (ContentPermissionManager)ContainerManager
			.getComponent("contentPermissionManager");
	}

	/** SPRING wrapper */
	public static ContentPropertyManager getContentPropertyManager()
	{
		return (ContentPropertyManager)ContainerManager
			.getComponent("contentPropertyManager");
	}

	public static Group getGroup(String groupName)
	{
		// Any exception from the group manager, not only a missing group, becomes null.
		// isGroupMember treats that null as no membership.
		try { return getGroupManager().getGroup(groupName); } 
		catch (Exception e) { return null; }
	}
	
	/** SPRING wrapper */
	public static GroupManager getGroupManager()
	{
		return (GroupManager)ContainerManager.getComponent("groupManager");
	}

	/** WRAPPED SpaceManager.findPageTotal */
	public static long getPageCount(Space space)
	{
		return getSpaceManager().findPageTotal(space);
	}

	public static ContentPermissionSet getPageEditRestrictions(
		ContentEntityObject abstractPage)
	{
		// Gives the content's "Edit" permission set, or null for null content. The callers in
		// EffectivePermissions check for null before iterating.
		return abstractPage == null ? null :
			abstractPage.getContentPermissionSet("Edit");
	}

	/** SPRING wrapper */
	public static PageManager getPageManager()
	{
		return (PageManager)ContainerManager.getComponent("pageManager");
	}

	/** Get a Page or BlogPost object by its id, or null if the id is not a number */
	public static AbstractPage getPageOrBlogPost(String pageIdAsString)
	{
		try
		{
			// Null input also makes parseLong throw, so it yields null like any other non-numeric
			// id.
			return getPageOrBlogPost(Long.parseLong(pageIdAsString));
		}
		catch (NumberFormatException ex)
		{
			return null;
		}
	}

	/** WRAPPED PageManager.getById */
	public static AbstractPage getPageOrBlogPost(long pageId)
	{
		// Content that is no page or blog post, such as a draft, gives null.
		Object content = getPageManager().getById(pageId);
		return content instanceof AbstractPage ? (AbstractPage)content : null;
	}

	public static ContentPermissionSet getPageViewRestrictions(
		ContentEntityObject abstractPage)
	{
		return abstractPage == null ? null :
			abstractPage.getContentPermissionSet("View");
	}

	/** SPRING wrapper */
	public static PermissionManager getPermissionManager()
	{
		return (PermissionManager)ContainerManager
			.getComponent("permissionManager");
	}

	public static String getRawData(String aKey, AbstractPage abstractPage)
	{
		// Reads the text property stored under aKey on this page. saveRawData writes and removes
		// the same property.
		return getContentPropertyManager().getTextProperty(abstractPage, aKey);
	}

	/** WRAPPED SpaceManager.getSpace */
	public static Space getSpace(String aSpaceKey)
	{
		return getSpaceManager().getSpace(aSpaceKey);
	}

	/** SPRING wrapper */
	public static SpaceManager getSpaceManager()
	{
		return (SpaceManager)ContainerManager.getComponent("spaceManager");
	}

	/** SPRING wrapper */
	public static SpacePermissionManager getSpacePermissionManager()
	{
		return (SpacePermissionManager)ContainerManager
			.getComponent("spacePermissionManager");
	}

	/** WRAPPED PageManager.getTopLevelPages */
	public static List getRootPages(Space space)
	{
		return getPageManager().getTopLevelPages(space);
	}

	/** SPRING Wrapper */
	public static UserAccessor getUserAccessor()
	{
		return (UserAccessor)ContainerManager.getComponent("userAccessor");
	}

	/** Checks the permission for the current user */
	public static boolean hasPermission(
			Permission permission, Object object)
	{
		// The thread's user may be null when nobody is authenticated; it is passed on unchanged.
		return hasPermission(permission, object, getConfluenceUser());
	}

	/** WRAPPED PermissionManager.hasPermissionNoExemptions */
	public static boolean hasPermission(
			Permission permission, Object object, User user)
	{
        // Uses the no-exemptions variant of the permission check for every content permission
        // query in this class.
        return getPermissionManager().hasPermissionNoExemptions(
        	user, permission, object);
	}

	public static boolean isGroupMember(User user, String groupName)
	{
		return isGroupMember(user, getGroup(groupName));
	}
	
	public static boolean isGroupMember(User user, Group group)
	{
		// A null group, from an unknown name or from a lookup that threw, means not a member, and
		// UserAccessor is not consulted.
		return group == null ? false :
			getUserAccessor().hasMembership(group, user);
	}
	
	public static boolean isPage(AbstractPage aPage)
	{
		// Compares the content type string, so blog posts, every other type and null all give
		// false.
		return aPage == null ? false : aPage.getType().equals("page");
	}
	
	public static boolean isSet(String aString)
	{
		// Whitespace-only input counts as unset: "  " trims to "", which TextUtils.stringSet
		// rejects.
		return aString == null ? false :
			TextUtils.stringSet(aString.trim());
	}

	/** 
	 * Save the <code>dataString</code> for <code>aKey</code> in this
	 * <code>AbstractPage</code>'s property. Remove the property if
	 * <code>dataString</code> is null or blank
	 */
	public static void saveRawData(
		String aKey, String dataString, AbstractPage abstractPage)
	{
		// Blank data deletes the property, so saving "" or "   " removes it instead of storing an
		// empty value.
		if (isSet(dataString))
		{
			getContentPropertyManager().setTextProperty(
				abstractPage, aKey, dataString);
		}
		else
		{
			getContentPropertyManager().removeProperty(abstractPage, aKey);
		}
	}
}

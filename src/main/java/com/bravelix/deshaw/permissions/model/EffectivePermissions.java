/*
 * Collects, for one page and optionally its draft, the permissions that decide who may view or
 * edit it. These are the space's VIEWSPACE and EDITSPACE grants, the view and edit restrictions
 * inherited from ancestor pages grouped by the page they come from, and the page's own
 * restrictions. All three maps are filled once by initialize during construction. They are keyed
 * by a User or a group name, and repeated grants for one subject are merged into a single
 * GrantedPermission. The query methods read these maps to tell whether a user or group passes each
 * level and whether one level overrides another, while the static helpers ask Confluence directly.
 */
package com.bravelix.deshaw.permissions.model;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EffectivePermissions 
{
	protected AbstractPage page;
	/**
	 * Optional. When present, the draft's own edit and view restrictions take the place of the
	 * page's in the page-level map.
	 */
	protected ContentEntityObject draft;
	/**
	 * Keyed by User or by group-name String, with one merged GrantedPermission per subject.
	 */
	protected Map<Object,GrantedPermission> spacePermissions;
	/**
	 * The outer key is the ancestor page the restriction came from. The inner maps use the same
	 * User or group-name keys as the other maps.
	 */
	protected Map<Page,Map<Object,GrantedPermission>> inheritedPermissions;
	/**
	 * Restrictions set directly on the page, or on the draft when one is given.
	 */
	protected Map<Object,GrantedPermission> pagePermissions;

	public EffectivePermissions(String pageId)
	{
		// No draft is used when building from an id.
		this(Confluence.getPageOrBlogPost(pageId), null);
	}
	
	public EffectivePermissions(AbstractPage page, ContentEntityObject draft)
	{
		this.page = page;
		this.draft = draft;
		// All maps are filled here, so each instance is a snapshot taken at construction. Later
		// restriction changes need a new instance.
		initialize();
	}

	public static String accessWords(boolean view, boolean edit)
	{
		// For example, view=true and edit=false give "View", while edit alone gives "Edit" even
		// when view is false.
		return view && edit ? "View and Edit" : edit ? "Edit" :
			view ? "View" : "None";
	}

	public static boolean canEdit(AbstractPage abstractPage, User user)
	{
		return Confluence.canEdit(abstractPage, user);
	}
	
	public static boolean canView(AbstractPage abstractPage, User user)
	{
		return Confluence.canRead(abstractPage, user);
	}	

	public static String effectivePermissionWords(
			AbstractPage abstractPage, User user)
	{
		boolean view = canView(abstractPage, user);
		boolean edit = canEdit(abstractPage, user);
		return accessWords(view, edit);
	}

	public List<GrantedPermission> findInheritedPermissionAffecting(
			String group)
	{
		List<GrantedPermission> permissions = 
			new ArrayList<GrantedPermission>();
		// Looking up by the name string finds only group entries, since user entries are keyed by
		// User. The result holds at most one grant per ancestor page.
		for (Map<Object,GrantedPermission> pagePermissions : 
				getInheritedPermissions().values())
		{
			GrantedPermission permission = pagePermissions.get(group);
			if (permission != null)
			{
				permissions.add(permission);
			}
		}
		return permissions;
	}
	
	public List<GrantedPermission> findInheritedPermissionAffecting(User user)
	{
		List<GrantedPermission> permissions = 
			new ArrayList<GrantedPermission>();
		for (Map<Object,GrantedPermission> pagePermissions : 
				getInheritedPermissions().values())
		{
			for (GrantedPermission permission : pagePermissions.values())
			{
				// Every entry of every ancestor map is scanned, because the match is decided by
				// isForUser or group membership rather than by a key lookup.
				if (permission.isForUser(user) || permission.isUserInGroup(user))
				{
					permissions.add(permission);
				}
			}
		}
		return permissions;
	}
	
	public ContentEntityObject getDraft()
	{
		return draft;
	}
	
	/** Walks up the ancestors while they inherit their edit restrictions */
	protected AbstractPage getEditRestrictionsSource(AbstractPage page)
	{
		// Blog posts and null are returned unchanged.
		if (!Confluence.isPage(page)) return page;
		Page currentPage = (Page)page;
		// Climbs while the current page is marked as inheriting its restrictions and stops at the
		// first one that is not. The result may be the page itself.
		while (PageEditRestrictionsPropagator.hasInheritedRestrictions(
				currentPage.getIdAsString()))
		{
			currentPage = currentPage.getParent();
		}
		return currentPage;
	}
	
	public Map<Page,Map<Object,GrantedPermission>> getInheritedPermissions()
	{
		if (inheritedPermissions == null)
		{
			// Created lazily, and the getter always returns the same map, so callers can add to
			// it.
			inheritedPermissions = new HashMap<Page,Map<Object,GrantedPermission>>();
		}
		return inheritedPermissions;
	}
	
	public Map<Object,GrantedPermission> getInheritedPermissions(Page page)
	{
		// An empty map is created and stored on first request, so merely asking adds the page as a
		// key.
		Map<Object,GrantedPermission> permissions = 
			getInheritedPermissions().get(page);
		if (permissions == null)
		{
			permissions = new HashMap<Object,GrantedPermission>();
			getInheritedPermissions().put(page, permissions);
		}
		return permissions;
	}

	public AbstractPage getPage()
	{
		return page;
	}

	public Iterable<ContentPermissionSet> getPageInheritedContentPermissionSets()
	{
		// Only called for Page instances during initialize.
		return Confluence.getContentPermissionManager().getInheritedContentPermissionSets(
			getPage());
	}
	
	public Map<Object,GrantedPermission> getPagePermissions()
	{
		if (pagePermissions == null)
		{
			pagePermissions = new HashMap<Object,GrantedPermission>();
		}
		return pagePermissions;
	}

	public Space getSpace()
	{
		return getPage().getSpace();
	}
	
	public Map<Object,GrantedPermission> getSpacePermissions()
	{
		if (spacePermissions == null)
		{
			spacePermissions = new HashMap<Object,GrantedPermission>();
		}
		return spacePermissions;
	}

	public boolean groupCanEditSpace(String groupName)
	{
		for (GrantedPermission permission : getSpacePermissions().values())
		{
			if (permission.isEdit() && permission.isForGroup(groupName))
			{
				return true;
			}
		}
		return false;
	}
	
	public boolean groupCanViewSpace(String groupName)
	{
		for (GrantedPermission permission : getSpacePermissions().values())
		{
			if (permission.isView() && permission.isForGroup(groupName))
			{
				return true;
			}
		}
		return false;
	}

	public boolean hasInheritedEditRestrictions()
	{
		for (Map<Object,GrantedPermission> restrictions :
			getInheritedPermissions().values())
		{
			for (GrantedPermission permission : restrictions.values())
			{
				if (permission.isEdit())
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean hasInheritedRestrictions(GrantedPermission permission)
	{
		// Dispatches on whether the grant names a user or a group.
		return permission.isUserPermission() ?
			hasInheritedRestrictions(permission.getUser(), 
					permission.isView(), permission.isEdit()) :
			hasInheritedRestrictions(permission.getGroup(),
					permission.isView(), permission.isEdit());
	}
	
	public boolean hasInheritedRestrictions(
			String group, boolean view, boolean edit)
	{
		// View starts satisfied when no ancestor restricts viewing. Edit starts satisfied when it
		// is not requested or no ancestor restricts editing. Any ancestor entry for the group can
		// then supply the missing access.
		boolean hasNeededViewPermission = !hasInheritedViewRestrictions();
		boolean hasNeededEditPermission = !edit || !hasInheritedEditRestrictions();
		
		for (GrantedPermission permission : 
				findInheritedPermissionAffecting(group))
		{
			if (permission.isForGroup(group))
			{
				// For example, if one ancestor gives group g edit and another gives g view, both
				// flags end true and g passes.
				hasNeededViewPermission = hasNeededViewPermission || 
					permission.isView();
				hasNeededEditPermission = hasNeededEditPermission || 
					permission.isEdit();
			}
			// Stops scanning once both flags are true, since neither can turn false again.
			if (hasNeededViewPermission && hasNeededEditPermission)
			{
				break;
			}
		}
		
		return hasNeededViewPermission && hasNeededEditPermission;
	}

	public boolean hasInheritedRestrictions(
			User user, boolean view, boolean edit)
	{
		boolean hasNeededViewPermission = !hasInheritedViewRestrictions();
		boolean hasNeededEditPermission = !edit || !hasInheritedEditRestrictions();

		for (GrantedPermission permission : 
				findInheritedPermissionAffecting(user))
		{
			// A user also matches through a group grant, via isUserInGroup.
			if (permission.isForUser(user) || permission.isUserInGroup(user))
			{
				hasNeededViewPermission = hasNeededViewPermission || 
					permission.isView();
				hasNeededEditPermission = hasNeededEditPermission || 
					permission.isEdit();
			}
			if (hasNeededViewPermission && hasNeededEditPermission)
			{
				break;
			}
		}
		
		return hasNeededViewPermission && hasNeededEditPermission;
	}

	public boolean hasInheritedViewRestrictions()
	{
		for (Map<Object,GrantedPermission> restrictions :
			getInheritedPermissions().values())
		{
			for (GrantedPermission permission : restrictions.values())
			{
				if (permission.isView())
				{
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasPageEditRestrictions()
	{
		for (GrantedPermission permission : getPagePermissions().values())
		{
			if (permission.isEdit())
			{
				return true;
			}
		}
		return false;
	}
	
	public boolean hasPageViewRestrictions()
	{
		for (GrantedPermission permission : getPagePermissions().values())
		{
			if (permission.isView())
			{
				return true;
			}
		}
		return false;
	}

	public boolean hasSpacePermission(GrantedPermission permission)
	{
		return permission.isUserPermission() ?
			hasSpacePermission(permission.getUser(), 
					permission.isView(), permission.isEdit()) :
			hasSpacePermission(permission.getGroup(),
					permission.isView(), permission.isEdit());
	}
	
	public boolean hasSpacePermission(String group, boolean view, boolean edit)
	{
		// Access that is not requested counts as satisfied, so view=false and edit=false return
		// true even with no grants.
		boolean hasNeededViewPermission = !view;
		boolean hasNeededEditPermission = !edit;
		
		for (GrantedPermission permission : getSpacePermissions().values())
		{
			if (permission.isForGroup(group))
			{
				hasNeededViewPermission = hasNeededViewPermission || 
					permission.isView();
				hasNeededEditPermission = hasNeededEditPermission || 
					permission.isEdit();
			}
			if (hasNeededViewPermission && hasNeededEditPermission)
			{
				break;
			}
		}
		
		return hasNeededViewPermission && hasNeededEditPermission;
	}

	public boolean hasSpacePermission(User user, boolean view, boolean edit)
	{
		boolean hasNeededViewPermission = !view;
		boolean hasNeededEditPermission = !edit;

		for (GrantedPermission permission : getSpacePermissions().values())
		{
			if (permission.isForUser(user) || permission.isUserInGroup(user))
			{
				// Flags accumulate across the user's own entry and their groups' entries. For
				// example, VIEWSPACE on the user plus EDITSPACE on one of their groups passes a
				// view-and-edit check.
				hasNeededViewPermission = hasNeededViewPermission || 
					permission.isView();
				hasNeededEditPermission = hasNeededEditPermission || 
					permission.isEdit();
			}
			if (hasNeededViewPermission && hasNeededEditPermission)
			{
				break;
			}
		}
		
		return hasNeededViewPermission && hasNeededEditPermission;
	}
	
	protected void initialize()
	{
		// Space permissions
		for (SpacePermission spacePermission : getSpace().getPermissions())
		{
			initializeFromSpacePermission(spacePermission);
		}
		
		// Inherited content permissions
		if (getPage() instanceof Page)
		{
			for (ContentPermissionSet contentPermissions : 
					getPageInheritedContentPermissionSets())
			{
				for (ContentPermission contentPermission : contentPermissions)
				{
					// Inherited sets are recorded as view grants (edit=false); inherited edit
					// restrictions are gathered separately below.
					initializeFromInheritedPermission(
						contentPermission, false, contentPermissions.getOwningContent());
				}
			}
		}

		// Inherited edit restrictions
		if (getDraft() != null)
		{
			// Passing the draft as both arguments sends its edit restrictions to the page-level
			// map.
			initializeFromInheritedEditRestrictions(getDraft(), getDraft());
		}
		AbstractPage currentPage = getPage();
		// Each pass jumps to the nearest page holding its own edit restrictions, records them,
		// then continues from that page's parent. The loop stops at a null parent or at a
		// non-propagating root: an ancestor root is left out, while the page itself is recorded.
		while (currentPage != null)
		{
			currentPage = getEditRestrictionsSource(currentPage);
			boolean root = PageEditRestrictionsPropagator.isNonPropagatingRoot(currentPage);
			if (root && currentPage != getPage())
			{
				break;
			}
			// Without a draft the page itself is fromPage, so its own edit restrictions land in
			// the page map and only its ancestors' restrictions go to the inherited map.
			initializeFromInheritedEditRestrictions(currentPage, 
					getDraft() != null ? getDraft() : getPage());
			currentPage = root ? null : ((Page)currentPage).getParent();
		}
				
		// Page view restrictions
		ContentPermissionSet contentPermissions = Confluence.getPageViewRestrictions(getDraft() == null ? 
				getPage() : getDraft());
		if (contentPermissions != null)
		{
			for (ContentPermission contentPermission : contentPermissions)
			{
				initializeFromPageRestriction(contentPermission, false);
			}
		}
	}
	
	protected void initializeFromInheritedEditRestrictions(
			ContentEntityObject page, ContentEntityObject fromPage)
	{
		ContentPermissionSet contentPermissions = 
			Confluence.getPageEditRestrictions(page);
		if (contentPermissions != null)
		{
			for (ContentPermission contentPermission : contentPermissions)
			{
				// This is an identity comparison: the same object means the content's own
				// restrictions, and anything else means restrictions inherited from that ancestor.
				if (page == fromPage)
				{
					initializeFromPageRestriction(contentPermission, true);
				}
				else
				{
					initializeFromInheritedPermission(
						contentPermission, true, page);
				}
			}
		}
	}
	protected void initializeFromInheritedPermission(
			ContentPermission contentPermission, boolean edit, 
			ContentEntityObject fromPage)
	{
		// Can't define inherited edit except on a page, not a blog
		if (!(fromPage instanceof Page)) return;
		
		Page page = (Page)fromPage;
		Map<Object,GrantedPermission> permissions = 
			getInheritedPermissions(page);
		
		if (contentPermission.isUserPermission())
		{
			User user = contentPermission.getUserSubject();
			GrantedPermission permission = permissions.get(user);
			if (permission != null)
			{
				// A repeat grant for the same subject merges into the existing entry: edit=true
				// adds only edit, and edit=false adds only view.
				permission.addPermissions(!edit,edit);
			}
			else
			{
				// A new entry records the ancestor page it came from.
				permission = new GrantedPermission(
					user, !edit, edit, page);
			}
			permissions.put(user, permission);
		}
		else if (contentPermission.isGroupPermission())
		{
			String group = contentPermission.getGroupName();
			GrantedPermission permission = permissions.get(group);
			if (permission != null)
			{
				permission.addPermissions(!edit,edit);
			}
			else
			{
				permission = new GrantedPermission(
					group, !edit, edit, page);
			}
			permissions.put(group, permission);
		}
	}
	
	protected void initializeFromPageRestriction(
		ContentPermission contentPermission, boolean edit)
	{
		if (contentPermission.isUserPermission())
		{
			User user = contentPermission.getUserSubject();
			GrantedPermission permission = getPagePermissions().get(user);
			if (permission != null)
			{
				permission.addPermissions(!edit,edit);
			}
			else
			{
				permission = new GrantedPermission(
					user, !edit, edit);
			}
			getPagePermissions().put(user, permission);
		}
		else if (contentPermission.isGroupPermission())
		{
			String group = contentPermission.getGroupName();
			GrantedPermission permission = getPagePermissions().get(group);
			if (permission != null)
			{
				permission.addPermissions(!edit,edit);
			}
			else
			{
				permission = new GrantedPermission(
					group, !edit, edit);
			}
			getPagePermissions().put(group, permission);
		}
	}

	protected void initializeFromSpacePermission(
			SpacePermission spacePermission)
	{
		// For example, "EDITSPACE" yields view=false and edit=true. A subject holding both types
		// ends with one entry carrying both, after the merge below.
		boolean view = "VIEWSPACE".equals(spacePermission.getType());
		boolean edit = "EDITSPACE".equals(spacePermission.getType());
		
		if (!view && !edit) return;

		if (spacePermission.isUserPermission())
		{
			User user = spacePermission.getUserSubject();
			GrantedPermission permission = getSpacePermissions().get(user);
			if (permission != null)
			{
				permission.addPermissions(view, edit);
			}
			else
			{
				permission = new GrantedPermission(
					user, view, edit);
			}
			getSpacePermissions().put(user, permission);
		}
		else if (spacePermission.isGroupPermission())
		{
			String group = spacePermission.getGroup();
			GrantedPermission permission = getSpacePermissions().get(group);
			if (permission != null)
			{
				permission.addPermissions(view, edit);
			}
			else
			{
				permission = new GrantedPermission(
					group, view, edit);
			}
			getSpacePermissions().put(group, permission);
		}
	}

	public boolean isInheritedPermissionSuperseded(GrantedPermission permission)
	{
		// An inherited grant is superseded when the page has any restriction of its own, or when
		// the subject lacks the space access the grant implies.
		return !getPagePermissions().isEmpty() || !hasSpacePermission(permission);
	}

	public boolean isSpacePermissionSuperseded(GrantedPermission permission)
	{
		return isSpacePermissionSuperseded(permission.isEdit());
	}

	public boolean isSpacePermissionSuperseded(boolean edit)
	{
		// Any view restriction supersedes every space grant, while edit restrictions supersede
		// only edit grants. For example, a page with only edit restrictions leaves a VIEWSPACE
		// grant in force.
		return hasInheritedViewRestrictions() || hasPageViewRestrictions() ||
			edit && (hasInheritedEditRestrictions() || hasPageEditRestrictions());
	}

	public boolean userCanDo(User user, boolean edit)
	{
		// Asks Confluence at call time instead of reading the cached maps. Edit access also
		// requires view access.
		return Confluence.canRead(getPage(), user) && 
			(!edit || Confluence.canEdit(getPage(), user));
	}

	public boolean userCanEditSpace(User user)
	{
		for (GrantedPermission permission : getSpacePermissions().values())
		{
			if (permission.isEdit() && (
				permission.isForUser(user) || permission.isUserInGroup(user)))
			{
				return true;
			}
		}
		return false;
	}
	
	public boolean userCanViewSpace(User user)
	{
		for (GrantedPermission permission : getSpacePermissions().values())
		{
			if (permission.isView() && (
				permission.isForUser(user) || permission.isUserInGroup(user)))
			{
				return true;
			}
		}
		return false;
	}
	
	public boolean userPermissionSuperseded(GrantedPermission permission, 
			AbstractPage abstractPage, User user)
	{
		// True when the grant claims access that Confluence currently denies the user, for example
		// an edit grant for a user that canEdit rejects.
		return permission.isView() && !canView(abstractPage, user) || 
			permission.isEdit() && !canEdit(abstractPage, user); 
	}
}

/*
 * Records one grant of view and/or edit access to either a single user or a named group,
 * optionally tied to the page it came from. All four public constructors funnel into the private
 * one, and the flags can be widened afterwards with addPermissions. The is* predicates classify
 * the grant by which of user, group and source page are set, and the word methods turn the flags
 * into display text through EffectivePermissions.
 */
package com.bravelix.deshaw.permissions.model;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.user.User;
import com.bravelix.core.util.BravelixString;

public class GrantedPermission
	{
	protected User user;
	protected String group;
	protected boolean view;
	protected boolean edit;
	/**
	 * Null means the grant comes from the space rather than from a page; isSpaceAccess and
	 * isPageAccess depend only on this.
	 */
	protected AbstractPage sourcePage;


	public GrantedPermission(User user, boolean view, boolean edit)
		{
		this(user, view, edit, null);
		}


	public GrantedPermission(User user, boolean view, boolean edit, AbstractPage sourcePage)
		{
		this(view, edit, sourcePage);
		this.user = user;
		}


	public GrantedPermission(String group, boolean view, boolean edit)
		{
		this(group, view, edit, null);
		}


	public GrantedPermission(String group, boolean view, boolean edit, AbstractPage sourcePage)
		{
		this(view, edit, sourcePage);
		this.group = group;
		}


	private GrantedPermission(boolean view, boolean edit, AbstractPage sourcePage)
		{
		this.view = view;
		this.edit = edit;
		this.sourcePage = sourcePage;
		}


	/**
	 * Merges by OR, so a flag can be turned on but never off: a grant with view=true, edit=false
	 * given (false, true) ends with both true.
	 */
	public void addPermissions(boolean view, boolean edit)
		{
		this.view = this.view || view;
		this.edit = this.edit || edit;
		}


	public String effectivePermissionWords(AbstractPage page, User user)
		{
		return EffectivePermissions.effectivePermissionWords(page, user);
		}


	public String getDefinedPermissionWords()
		{
		// Returns an empty string when neither flag is set, so EffectivePermissions.accessWords is
		// only asked about grants that allow something.
		return !isView() && !isEdit()
			? ""
			: EffectivePermissions.accessWords(isView(), isEdit());
		}


	public String getGroup()
		{
		return group;
		}


	public AbstractPage getSourcePage()
		{
		return sourcePage;
		}


	public User getUser()
		{
		return user;
		}


	public boolean isEdit()
		{
		return edit;
		}


	public boolean isForGroup(String groupName)
		{
		// The isGroupPermission check runs first, so equals is never called on a null group.
		return isGroupPermission() && getGroup().equals(groupName);
		}


	public boolean isForUser(User user)
		{
		// isUserPermission is checked first, so getUser() is non-null when equals runs.
		return isUserPermission() && getUser().equals(user);
		}


	public boolean isGroupPermission()
		{
		return BravelixString.isSet(getGroup());
		}


	public boolean isPageAccess()
		{
		return !isSpaceAccess();
		}


	public boolean isSpaceAccess()
		{
		return getSourcePage() == null;
		}


	public boolean isUserInGroup(User user)
		{
		return isGroupPermission()
			&& Confluence.isGroupMember(user, getGroup());
		}


	public boolean isUserPermission()
		{
		return getUser() != null;
		}


	public boolean isView()
		{
		return view;
		}

	}

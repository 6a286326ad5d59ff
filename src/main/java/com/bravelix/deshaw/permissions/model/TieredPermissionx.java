/*
 * Describes one user's or group's access at three tiers: space-level view and edit flags,
 * page-level view and edit flags, and view or edit inherited from another page, recorded as that
 * page. An instance is built with either a user or a group and then filled in through the setters.
 * The *AccessWords methods turn each tier into a phrase through accessWords, and the is*Access
 * methods report whether a tier grants anything at all.
 */
package com.bravelix.deshaw.permissions.model;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.user.User;

public class TieredPermissionx
	{
	protected User user;
	protected String group;
	protected boolean viewSpace;
	protected boolean editSpace;
	protected boolean viewPage;
	protected boolean editPage;
	/**
	 * A non-null page here is what makes edit count as inherited, and likewise viewFromPage for
	 * view; there are no separate inherited flags, so setting a page to null removes the
	 * inheritance.
	 */
	protected AbstractPage editFromPage;
	protected AbstractPage viewFromPage;


	public TieredPermissionx(User user)
		{
		this.user = user;
		}


	public TieredPermissionx(String group)
		{
		this.group = group;
		}


	/**
	 * Edit alone still reads "Can edit", and with neither flag set the result is "Invalid
	 * permission"; for example, getInheritedAccessWords returns that when both from-pages are
	 * null.
	 */
	public String accessWords(boolean canView, boolean canEdit)
		{
		if (canView && canEdit)
			{
			return "Can view and edit";
			}
		else if (canEdit)
			{
			return "Can edit";
			}
		else if (canView)
			{
			return "Can view";
			}
		else
			{
			return "Invalid permission";
			}
		}


	public AbstractPage getEditFromPage()
		{
		return editFromPage;
		}


	public String getGroup()
		{
		return group;
		}


	public String getInheritedAccessWords()
		{
		return accessWords(isViewInherited(), isEditInherited());
		}


	public String getPageAccessWords()
		{
		return accessWords(isViewPage(), isEditPage());
		}


	public String getSpaceAccessWords()
		{
		return accessWords(isViewSpace(), isEditSpace());
		}


	public User getUser()
		{
		return user;
		}


	public AbstractPage getViewFromPage()
		{
		return viewFromPage;
		}


	public boolean isEditInherited()
		{
		return getEditFromPage() != null;
		}


	public boolean isEditPage()
		{
		return editPage;
		}


	public boolean isEditSpace()
		{
		return editSpace;
		}


	public boolean isInheritedAccess()
		{
		return isEditInherited() || isViewInherited();
		}


	public boolean isPageAccess()
		{
		return isEditPage() || isViewPage();
		}


	public boolean isSpaceAccess()
		{
		return isEditSpace() || isViewSpace();
		}


	public boolean isViewInherited()
		{
		return getViewFromPage() != null;
		}


	public boolean isViewPage()
		{
		return viewPage;
		}


	public boolean isViewSpace()
		{
		return viewSpace;
		}


	public void setEditFromPage(AbstractPage editFromPage)
		{
		this.editFromPage = editFromPage;
		}


	public void setEditPage(boolean editPage)
		{
		this.editPage = editPage;
		}


	public void setEditSpace(boolean editSpace)
		{
		this.editSpace = editSpace;
		}


	public void setViewFromPage(AbstractPage viewFromPage)
		{
		this.viewFromPage = viewFromPage;
		}


	public void setViewPage(boolean viewPage)
		{
		this.viewPage = viewPage;
		}


	public void setViewSpace(boolean viewSpace)
		{
		this.viewSpace = viewSpace;
		}
	}

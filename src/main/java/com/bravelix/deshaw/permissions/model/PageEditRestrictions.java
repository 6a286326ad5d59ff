/*
 * Keeps an ordered, duplicate-free list of PageEditRestriction values read from a page (or its
 * draft) or from a JSON array, and hands out the group names and usernames that the propagator
 * turns into edit permissions. The list is created lazily by getPageEditRestrictions, so every
 * other method sees an empty list rather than null, and clearEditRestrictions simply drops it.
 * toJson and the String constructor form a round trip in which each array element is the JSON text
 * of one restriction.
 */
package com.bravelix.deshaw.permissions.model;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.json.jsonorg.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PageEditRestrictions
	{
	/**
	 * Null until first use; always go through getPageEditRestrictions.
	 */
	protected List<PageEditRestriction> pageEditRestrictions;


	public PageEditRestrictions()
		{
		}


	public PageEditRestrictions(Page page)
		{
		this(page, null);
		}


	public PageEditRestrictions(Page page,
			ContentEntityObject draft)
		{
		// With neither page nor draft the collection stays empty; when a draft is given it is read
		// instead of the page.
		if (page == null && draft == null)
			{
			return;
			}
		ContentPermissionSet contentPermissions = Confluence
				.getPageEditRestrictions(draft != null ? draft : page);
		if (contentPermissions == null)
			{
			return;
			}
		for (ContentPermission permission : contentPermissions)
			{
			add(new PageEditRestriction(page, permission));
			}
		}


	public PageEditRestrictions(String jsonString)
		{
		if (Confluence.isSet(jsonString))
			{
			JSONArray jsonArray = new JSONArray(jsonString);
			Iterator iterator = jsonArray.iterator();
			while (iterator.hasNext())
				{
				// Each element is cast to String, because toJson stores every restriction as its
				// own JSON text rather than as a nested object.
				JSONObject json = new JSONObject((String) iterator.next());
				PageEditRestriction pageRestriction = new PageEditRestriction(
						json);
				add(pageRestriction);
				}
			}
		}


	/**
	 * Entries already present by PageEditRestriction.equals are skipped, so the list never holds
	 * duplicates.
	 */
	public void add(PageEditRestriction pageRestriction)
		{
		if (!contains(pageRestriction))
			{
			getPageEditRestrictions().add(pageRestriction);
			}
		}


	public void clearEditRestrictions()
		{
		pageEditRestrictions = null;
		}


	public boolean contains(PageEditRestriction pageRestriction)
		{
		return getPageEditRestrictions().contains(pageRestriction);
		}


	@Override
	public boolean equals(Object other)
		{
		if (other == null || !(other instanceof PageEditRestrictions))
			{
			return false;
			}
		PageEditRestrictions o = ((PageEditRestrictions) other);
		// The comparison ignores order: the sizes must match and every entry here must be found in
		// the other. Because add keeps both lists duplicate-free, this works out to set equality.
		if (getPageEditRestrictions().size() != o.getPageEditRestrictions()
				.size())
			{
			return false;
			}
		for (PageEditRestriction pageRestriction : getPageEditRestrictions())
			{
			if (!o.contains(pageRestriction))
				{
				return false;
				}
			}
		return true;
		}


	public List<String> getEditGroups()
		{
		List<String> groups = new ArrayList<String>();
		for (PageEditRestriction restriction : getPageEditRestrictions())
			{
			// Every group entry is returned; the restriction type is not checked.
			if (restriction.isGroupPermission())
				{
				groups.add(restriction.getGroupName());
				}
			}
		return groups;
		}


	public List<String> getEditUsernames()
		{
		List<String> usernames = new ArrayList<String>();
		for (PageEditRestriction restriction : getPageEditRestrictions())
			{
			if (restriction.isUserPermission())
				{
				usernames.add(restriction.getUsername());
				}
			}
		return usernames;
		}


	public List<PageEditRestriction> getPageEditRestrictions()
		{
		if (pageEditRestrictions == null)
			{
			pageEditRestrictions = new ArrayList<PageEditRestriction>();
			}
		return pageEditRestrictions;
		}


	public boolean isEmpty()
		{
		return getPageEditRestrictions().isEmpty();
		}


	public JSONArray toJson()
		{
		JSONArray jsonArray = new JSONArray();
		for (PageEditRestriction pageRestriction : getPageEditRestrictions())
			{
			jsonArray.put(pageRestriction.toJson());
			}
		return jsonArray;
		}


	public void remove(PageEditRestriction pageRestriction)
		{
		if (contains(pageRestriction))
			{
			getPageEditRestrictions().remove(pageRestriction);
			}
		}
	}

/*
 * Holds one content restriction as a type plus a group name or a username, built from a Confluence
 * ContentPermission or from JSON and written back with toJson. Equality compares all three fields
 * with null-safe string matching, which PageEditRestrictions relies on to keep its list free of
 * duplicates and to compare two sets.
 */
package com.bravelix.deshaw.permissions.model;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.json.jsonorg.JSONObject;

public class PageEditRestriction
	{
    /**
     * These keys are shared by toJson and the JSON constructor, so renaming one breaks reading
     * back JSON written earlier.
     */
    public static final String TYPE_KEY =  "type";
    public static final String USER_KEY =  "username";
    public static final String GROUP_KEY = "group";
	protected String type;
	protected String username;
	protected String groupName;


	public PageEditRestriction(ContentEntityObject page,
			ContentPermission permission)
		{
		type = permission.getType();
		// Each branch fills its own field; a field whose branch does not run stays null, which
		// equals and the isSet checks take into account.
		if (permission.isGroupPermission())
			{
			groupName = permission.getGroupName();
			}
		if (permission.isUserPermission())
			{
			username = permission.getUserSubject().getName();
			}
		}


	public PageEditRestriction(String jsonString)
		{
		this(new JSONObject(jsonString));
		}


	public PageEditRestriction(JSONObject json)
		{
		type = json.getString(TYPE_KEY);
		// The type is read unconditionally, but group and username only when their key is present,
		// so an absent key leaves that field null.
		if (json.has(GROUP_KEY))
			{
			groupName = json.getString(GROUP_KEY);
			}
		if (json.has(USER_KEY))
			{
			username = json.getString(USER_KEY);
			}
		}


	/**
	 * Two nulls count as equal, while a null and a non-null never do: equals(null, "x") and
	 * equals("x", null) are both false.
	 */
	public static boolean equals(String s1, String s2)
		{
		return (s1 == null && s2 == null)
				|| (s1 != null && s1.equals(s2));
		}


	@Override
	public boolean equals(Object other)
		{
		if (other == null || !(other instanceof PageEditRestriction))
			{
			return false;
			}
		PageEditRestriction o = ((PageEditRestriction) other);
		return equals(getType(), o.getType())
				&& equals(getGroupName(), o.getGroupName())
				&& equals(getUsername(), o.getUsername());
		}


	public String getGroupName()
		{
		return groupName;
		}


	public String getType()
		{
		return type;
		}


	public String getUsername()
		{
		return username;
		}


	public boolean isEditRestriction()
		{
		return ContentPermission.EDIT_PERMISSION.equals(getType());
		}


	public boolean isGroupPermission()
		{
		return Confluence.isSet(getGroupName());
		}


	public boolean isUserPermission()
		{
		return Confluence.isSet(getUsername());
		}


	public boolean isViewRestriction()
		{
		return ContentPermission.VIEW_PERMISSION.equals(getType());
		}


	public String toJson()
		{
		JSONObject json = new JSONObject()
				.put(TYPE_KEY, getType())
				.put(USER_KEY, getUsername())
				.put(GROUP_KEY, getGroupName());
		return json.toString();
		}
	}

// Stand-in for Confluence: a space with its key, name, home page, description and permissions.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.SpacePermission;

import java.util.ArrayList;
import java.util.List;

public class Space extends ConfluenceEntityObject {

	/**
	 * The key is fixed once by the constructor, unlike Confluence's Space, which also lets the key
	 * be changed through setKey.
	 */
	private final String key;

	private String name;

	private SpaceType spaceType = SpaceType.GLOBAL;

	private Page homePage;

	private SpaceDescription description;

	private final List<SpacePermission> permissions = new ArrayList<SpacePermission>();

	public Space(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayTitle() {
		return name;
	}

	public SpaceType getSpaceType() {
		return spaceType;
	}

	public void setSpaceType(SpaceType spaceType) {
		this.spaceType = spaceType;
	}

	public Page getHomePage() {
		return homePage;
	}

	public void setHomePage(Page homePage) {
		this.homePage = homePage;
	}

	public SpaceDescription getDescription() {
		return description;
	}

	public void setDescription(SpaceDescription description) {
		this.description = description;
	}

	/** The stored list itself. */
	public List<SpacePermission> getPermissions() {
		return permissions;
	}

	public void addPermission(SpacePermission permission) {
		if (!permissions.contains(permission)) {
			permissions.add(permission);
		}
	}

	public void removePermission(SpacePermission permission) {
		permissions.remove(permission);
	}

	public String getUrlPath() {
		return "/display/" + key;
	}

	public static boolean isValidSpaceKey(String key) {
		return key != null && key.matches("[A-Za-z0-9]+");
	}

	@Override
	public String toString() {
		return "space " + key;
	}
}

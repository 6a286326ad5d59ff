// Stand-in for Confluence: the site's users, their groups, preferences and properties, in memory.
package com.atlassian.confluence.user;

import com.atlassian.confluence.user.actions.ProfilePictureInfo;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;
import com.atlassian.user.impl.DefaultUser;
import com.atlassian.user.search.query.EmailTermQuery;
import com.atlassian.user.search.query.FullNameTermQuery;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.module.propertyset.memory.MemoryPropertySet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserAccessor {

	private final Map<String, ConfluenceUser> users = new LinkedHashMap<String, ConfluenceUser>();

	private final Map<String, String> passwords = new HashMap<String, String>();

	private final Map<String, ConfluenceUserPreferences> preferences = new HashMap<String, ConfluenceUserPreferences>();

	private final Map<String, PropertySet> propertySets = new HashMap<String, PropertySet>();

	private final Map<String, ProfilePictureInfo> profilePictures = new HashMap<String, ProfilePictureInfo>();

	/** Adds the user, and makes it a member of each named group that exists. */
	public User addUser(String name, String password, String email, String fullName, String[] groups) {
		ConfluenceUser user = new DefaultUser(name, fullName, email);
		users.put(name, user);
		passwords.put(name, password);
		for (String groupName : groups == null ? new String[0] : groups) {
			try {
				Group group = groupManager().getGroup(groupName);
				if (group != null) {
					groupManager().addMembership(group, user);
				}
			} catch (EntityException ex) {
				throw new IllegalStateException(ex);
			}
		}
		return user;
	}

	public void alterPassword(User user, String password) throws EntityException {
		if (user == null || !users.containsKey(user.getName())) {
			throw new EntityException("No such user: " + user);
		}
		passwords.put(user.getName(), password);
	}

	/** True when the user exists and the password is the user's. */
	public boolean authenticate(String name, String password) {
		return name != null && users.containsKey(name) && password != null && password.equals(passwords.get(name));
	}

	public ConfluenceUser getUserByName(String name) {
		return name == null ? null : users.get(name);
	}

	/**
	 * The key's string value is looked up among user names, so a key finds only the user of that
	 * same name; in Confluence a user's key need not equal the name.
	 */
	public ConfluenceUser getExistingUserByKey(UserKey key) {
		return key == null ? null : users.get(key.getStringValue());
	}

	public List findUsersAsList(EmailTermQuery query) throws EntityException {
		List<User> found = new ArrayList<User>();
		for (ConfluenceUser user : users.values()) {
			if (user.getEmail() != null && user.getEmail().equalsIgnoreCase(query.getTerm())) {
				found.add(user);
			}
		}
		return found;
	}

	public List findUsersAsList(FullNameTermQuery query) throws EntityException {
		List<User> found = new ArrayList<User>();
		for (ConfluenceUser user : users.values()) {
			if (user.getFullName() != null && user.getFullName().toLowerCase().contains(query.getTerm().toLowerCase())) {
				found.add(user);
			}
		}
		return found;
	}

	/** The names of the groups the user belongs to; none for anonymous users. */
	public List getGroupNames(User user) {
		List<String> names = new ArrayList<String>();
		for (Group group : groupManager().getGroups()) {
			if (groupManager().hasMembership(group, user)) {
				names.add(group.getName());
			}
		}
		return names;
	}

	public boolean hasMembership(Group group, User user) {
		return groupManager().hasMembership(group, user);
	}

	public Iterable<ConfluenceUser> getMembers(Group group) {
		List<ConfluenceUser> members = new ArrayList<ConfluenceUser>();
		for (ConfluenceUser user : users.values()) {
			if (groupManager().hasMembership(group, user)) {
				members.add(user);
			}
		}
		return members;
	}

	/**
	 * This stub has no separate deactivated state: a null user or one not in the map counts as
	 * deactivated, and every added user as active, whereas in Confluence deactivation is a state
	 * of an existing user.
	 */
	public boolean isDeactivated(User user) {
		return user == null || !users.containsKey(user.getName());
	}

	public ConfluenceUserPreferences getConfluenceUserPreferences(User user) {
		String key = user == null ? "" : user.getName();
		if (!preferences.containsKey(key)) {
			preferences.put(key, new ConfluenceUserPreferences());
		}
		return preferences.get(key);
	}

	public PropertySet getPropertySet(ConfluenceUser user) {
		String key = user == null ? "" : user.getName();
		if (!propertySets.containsKey(key)) {
			// Property sets live only in this map and are lost with it, unlike Confluence, which
			// keeps user properties in its database.
			propertySets.put(key, new MemoryPropertySet());
			propertySets.get(key).init(new HashMap(), new HashMap());
		}
		return propertySets.get(key);
	}

	public ProfilePictureInfo getUserProfilePicture(User user) {
		ProfilePictureInfo picture = user == null ? null : profilePictures.get(user.getName());
		return picture != null ? picture : new ProfilePictureInfo("/images/icons/profilepics/default.png");
	}

	public void setUserProfilePicture(User user, ProfilePictureInfo picture) {
		profilePictures.put(user.getName(), picture);
	}

	private static GroupManager groupManager() {
		return (GroupManager) ContainerManager.getComponent("groupManager");
	}
}

// Stand-in for Atlassian User: the site's groups and their members, in memory.
package com.atlassian.user;

import com.atlassian.user.search.page.Pager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Groups and memberships live only in these maps, for the life of this object, whereas Atlassian
 * User's GroupManager is an interface whose implementations read the host's user directories.
 */
public class GroupManager {

	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();

	private final Map<String, Set<String>> members = new LinkedHashMap<String, Set<String>>();

	public Group createGroup(String name) throws EntityException {
		if (groups.containsKey(name)) {
			throw new EntityException("Group already exists: " + name);
		}
		Group group = new StoredGroup(name);
		groups.put(name, group);
		members.put(name, new LinkedHashSet<String>());
		return group;
	}

	public Group getGroup(String name) throws EntityException {
		return name == null ? null : groups.get(name);
	}

	public List<Group> getGroups() {
		return new ArrayList<Group>(groups.values());
	}

	public void addMembership(Group group, User user) throws EntityException {
		members(group).add(user.getName());
	}

	public void removeMembership(Group group, User user) throws EntityException {
		members(group).remove(user.getName());
	}

	public boolean hasMembership(Group group, User user) {
		return group != null && user != null && members.containsKey(group.getName())
				&& members.get(group.getName()).contains(user.getName());
	}

	public Pager<String> getLocalMemberNames(Group group) throws EntityException {
		return new ListPager<String>(new ArrayList<String>(members(group)));
	}

	/** The host has no external user directory. */
	public Pager<String> getExternalMemberNames(Group group) throws EntityException {
		return new ListPager<String>(Collections.<String>emptyList());
	}

	private Set<String> members(Group group) throws EntityException {
		if (group == null || !members.containsKey(group.getName())) {
			throw new EntityException("No such group: " + (group == null ? null : group.getName()));
		}
		return members.get(group.getName());
	}

	private static class StoredGroup implements Group {

		private final String name;

		StoredGroup(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof Group && name.equals(((Group) other).getName());
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private static class ListPager<T> implements Pager<T> {

		private final List<T> items;

		ListPager(List<T> items) {
			this.items = items;
		}

		public boolean isEmpty() {
			return items.isEmpty();
		}

		public Iterator<T> iterator() {
			return items.iterator();
		}
	}
}

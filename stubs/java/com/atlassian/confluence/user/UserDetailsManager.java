// Stand-in for Confluence: the users' profile details (phone, position, ...), by group of keys, in memory.
package com.atlassian.confluence.user;

import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Each key belongs to a group ("personal", "business", ...); a group lists the keys stored in it. */
public class UserDetailsManager {

	private final Map<String, Set<String>> keysByGroup = new LinkedHashMap<String, Set<String>>();

	private final Map<String, Map<String, String>> values = new HashMap<String, Map<String, String>>();

	/** Stores one detail of the user, its key filed under the group. */
	public synchronized void setStringProperty(User user, String group, String key, String value) {
		if (!keysByGroup.containsKey(group)) {
			keysByGroup.put(group, new LinkedHashSet<String>());
		}
		keysByGroup.get(group).add(key);
		if (!values.containsKey(user.getName())) {
			values.put(user.getName(), new HashMap<String, String>());
		}
		values.get(user.getName()).put(key, value);
	}

	public synchronized List<String> getProfileKeys(String group) {
		Set<String> keys = keysByGroup.get(group);
		return keys == null ? new ArrayList<String>() : new ArrayList<String>(keys);
	}

	public synchronized String getStringProperty(User user, String key) {
		Map<String, String> details = user == null ? null : values.get(user.getName());
		return details == null ? null : details.get(key);
	}
}

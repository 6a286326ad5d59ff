// Stand-in for Confluence: records which users may download which prepared files.
package com.atlassian.confluence.security;

import com.atlassian.user.User;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GateKeeper {

	private final Map<String, Set<String>> allowed = new HashMap<String, Set<String>>();

	/** Lets the user (anonymous when null) download the path. */
	public synchronized void addKey(String path, User user) {
		if (!allowed.containsKey(path)) {
			allowed.put(path, new HashSet<String>());
		}
		allowed.get(path).add(name(user));
	}

	/** Whether addKey let the user download the path. */
	public synchronized boolean isAllowedToDownload(String path, User user) {
		return allowed.containsKey(path) && allowed.get(path).contains(name(user));
	}

	private static String name(User user) {
		return user == null ? "" : user.getName();
	}
}

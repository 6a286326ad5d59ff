// Stand-in for Confluence: orders spaces by name, ignoring case, then by key.
package com.atlassian.confluence.util;

import com.atlassian.confluence.spaces.Space;

import java.util.Comparator;

/** Two spaces compare equal only when they have the same key, so a sorted set keeps each space once. */
public class SpaceComparator implements Comparator<Space> {

	public int compare(Space a, Space b) {
		String nameA = a.getName() == null ? "" : a.getName();
		String nameB = b.getName() == null ? "" : b.getName();
		int byName = String.CASE_INSENSITIVE_ORDER.compare(nameA, nameB);
		return byName != 0 ? byName : a.getKey().compareTo(b.getKey());
	}
}

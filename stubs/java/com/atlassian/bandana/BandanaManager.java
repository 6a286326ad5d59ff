// Stand-in for Confluence's Bandana store: key/value entries kept in memory per context.
package com.atlassian.bandana;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** A context is a space key; the null context holds the global entries. */
public class BandanaManager {

	private final Map<String, Map<String, Object>> contexts = new HashMap<String, Map<String, Object>>();

	/** The value stored under the key in the context, or null. */
	public synchronized Object getValue(String context, String key) {
		Map<String, Object> entries = contexts.get(context);
		return entries == null ? null : entries.get(key);
	}

	/** Stores the value; a null value removes the entry. */
	public synchronized void setValue(String context, String key, Object value) {
		Map<String, Object> entries = contexts.get(context);
		if (entries == null) {
			if (value == null) {
				return;
			}
			entries = new LinkedHashMap<String, Object>();
			contexts.put(context, entries);
		}
		if (value == null) {
			entries.remove(key);
		} else {
			entries.put(key, value);
		}
	}

	/** A copy of the keys stored in the context, in the order they were first stored. */
	public synchronized Set<String> getKeys(String context) {
		Map<String, Object> entries = contexts.get(context);
		return entries == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(entries.keySet());
	}
}

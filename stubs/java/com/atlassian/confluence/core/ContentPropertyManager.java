// Stand-in for Confluence: string and text properties stored on content, by content id.
package com.atlassian.confluence.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps every property in this object's memory, in maps keyed by content id, so they are lost with
 * the object, unlike Confluence, which stores content properties in its database.
 */
public class ContentPropertyManager {

	private final Map<Long, Map<String, String>> properties = new LinkedHashMap<Long, Map<String, String>>();

	public String getStringProperty(ContentEntityObject content, String key) {
		return properties(content).get(key);
	}

	public void setStringProperty(ContentEntityObject content, String key, String value) {
		set(content, key, value);
	}

	public String getTextProperty(ContentEntityObject content, String key) {
		return properties(content).get(key);
	}

	public void setTextProperty(ContentEntityObject content, String key, String value) {
		set(content, key, value);
	}

	public void removeProperty(ContentEntityObject content, String key) {
		properties(content).remove(key);
	}

	/** Every property of the content, by key. */
	public Map<String, String> getProperties(ContentEntityObject content) {
		return new TreeMap<String, String>(properties(content));
	}

	private void set(ContentEntityObject content, String key, String value) {
		if (value == null) {
			removeProperty(content, key);
		} else {
			properties(content).put(key, value);
		}
	}

	private Map<String, String> properties(ContentEntityObject content) {
		Map<String, String> map = properties.get(content.getId());
		if (map == null) {
			map = new LinkedHashMap<String, String>();
			properties.put(content.getId(), map);
		}
		return map;
	}
}

// Stand-in for Confluence: the site's content by id, current and historical versions alike.
package com.atlassian.confluence.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContentEntityManager {

	private final Map<Long, ContentEntityObject> content = new LinkedHashMap<Long, ContentEntityObject>();

	private long lastId = 0;

	public synchronized long nextId() {
		for (long id : content.keySet()) {
			lastId = Math.max(lastId, id);
		}
		return ++lastId;
	}

	public ContentEntityObject getById(long id) {
		return content.get(id);
	}

	/** Every stored object, historical versions included. */
	public List<ContentEntityObject> getAllContent() {
		return new ArrayList<ContentEntityObject>(content.values());
	}

	/** Stores new content under a fresh id, unless it already has one. */
	public void saveContentEntity(ContentEntityObject object, SaveContext saveContext) {
		if (object.getId() == 0) {
			object.setId(nextId());
		}
		content.put(object.getId(), object);
	}

	/**
	 * Saves an edit: the original (a copy taken before the edit) is kept as the historical version
	 * under a fresh id, and the current object moves to the next version number.
	 */
	public void saveContentEntity(ContentEntityObject current, ContentEntityObject original, SaveContext saveContext) {
		if (original != null) {
			original.setId(nextId());
			original.setOriginalVersion(current);
			content.put(original.getId(), original);
			current.setVersion(original.getVersion() + 1);
		}
		saveContentEntity(current, saveContext);
	}

	public List<ContentEntityObject> getVersionHistory(ContentEntityObject object) {
		ContentEntityObject latest = object.isLatestVersion() ? object : object.getOriginalVersion();
		List<ContentEntityObject> versions = new ArrayList<ContentEntityObject>();
		for (ContentEntityObject stored : content.values()) {
			if (stored == latest || stored.getOriginalVersion() == latest) {
				versions.add(stored);
			}
		}
		return versions;
	}

	public ContentEntityObject getOtherVersion(ContentEntityObject object, int version) {
		for (ContentEntityObject stored : getVersionHistory(object)) {
			if (stored.getVersion() == version) {
				return stored;
			}
		}
		return null;
	}

	public ContentEntityObject getPreviousVersion(ContentEntityObject object) {
		return getOtherVersion(object, object.getVersion() - 1);
	}

	public ContentEntityObject getNextVersion(ContentEntityObject object) {
		return getOtherVersion(object, object.getVersion() + 1);
	}

	public void removeHistoricalVersion(ContentEntityObject object) {
		if (!object.isLatestVersion()) {
			content.remove(object.getId());
		}
	}

	public void removeContentEntity(ContentEntityObject object) {
		content.remove(object.getId());
	}
}

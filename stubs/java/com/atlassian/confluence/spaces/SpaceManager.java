// Stand-in for Confluence: the site's spaces, in memory.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.core.ListBuilder;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpaceManager {

	private final Map<String, Space> spaces = new LinkedHashMap<String, Space>();

	/** A global space; the creator, when given, is recorded as such. */
	public Space createSpace(String key, String name, String description, User creator) {
		Space space = new Space(key);
		space.setName(name);
		space.setCreator(creator);
		// The description argument is ignored and no permissions are granted, so the new space has
		// an empty description and no permissions, unlike Confluence, which stores the text and
		// applies the default space permissions.
		ensureSpaceDescriptionExists(space);
		spaces.put(key, space);
		return space;
	}

	public Space createPrivateSpace(String key, String name, String description, User creator) {
		Space space = createSpace(key, name, description, creator);
		space.setSpaceType(SpaceType.PERSONAL);
		return space;
	}

	public void ensureSpaceDescriptionExists(Space space) {
		if (space.getDescription() == null) {
			space.setDescription(new SpaceDescription(space));
		}
	}

	public Space getSpace(String key) {
		return key == null ? null : spaces.get(key);
	}

	public List<Space> getAllSpaces() {
		return new ArrayList<Space>(spaces.values());
	}

	/** Spaces of the query's type, viewable by its user, created after its date and carrying any of its labels. */
	public List<Space> getAllSpaces(SpacesQuery query) {
		SpacePermissionManager spacePermissionManager = (SpacePermissionManager) ContainerManager
				.getComponent("spacePermissionManager");
		List<Space> result = new ArrayList<Space>();
		for (Space space : spaces.values()) {
			if (query.getSpaceType() != null && query.getSpaceType() != space.getSpaceType()) {
				continue;
			}
			if (query.forUser && !spacePermissionManager.hasPermission("VIEWSPACE", space, query.getUser())) {
				continue;
			}
			if (query.getCreatedAfter() != null && !space.getCreationDate().after(query.getCreatedAfter())) {
				continue;
			}
			if (query.getLabels() != null && !hasAnyLabel(space, query.getLabels())) {
				continue;
			}
			result.add(space);
		}
		return result;
	}

	public ListBuilder<Space> getSpaces(SpacesQuery query) {
		return new ListBuilder<Space>(getAllSpaces(query));
	}

	public long findPageTotal(Space space) {
		PageManager pageManager = (PageManager) ContainerManager.getComponent("pageManager");
		return pageManager.getPages(space, true).size();
	}

	private static boolean hasAnyLabel(Space space, List<Label> labels) {
		for (Label label : labels) {
			if (space.getDescription() != null && space.getDescription().getLabels().contains(label)) {
				return true;
			}
		}
		return false;
	}
}

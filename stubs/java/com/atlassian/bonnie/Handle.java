// Stand-in for Confluence: the handle of a search hit, "class name-id", from which the entity is found again.
package com.atlassian.bonnie;

import com.atlassian.confluence.core.ConfluenceEntityObject;

public class Handle {

	private final String className;

	private final long id;

	public Handle(ConfluenceEntityObject entity) {
		this.className = entity.getClass().getName();
		this.id = entity.getId();
	}

	@Override
	public String toString() {
		return className + "-" + id;
	}
}

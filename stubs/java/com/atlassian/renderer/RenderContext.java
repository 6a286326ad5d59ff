// Stand-in for Atlassian Renderer: the context content is rendered in, holding that content.
package com.atlassian.renderer;

import com.atlassian.confluence.core.ContentEntityObject;

public class RenderContext {

	private final ContentEntityObject entity;

	public RenderContext(ContentEntityObject entity) {
		this.entity = entity;
	}

	public ContentEntityObject getEntity() {
		return entity;
	}
}

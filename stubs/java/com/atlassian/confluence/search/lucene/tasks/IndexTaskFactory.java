// Stand-in for Confluence: makes the tasks the index manager queues.
package com.atlassian.confluence.search.lucene.tasks;

import com.atlassian.confluence.core.ConfluenceEntityObject;

public class IndexTaskFactory {

	public AddDocumentTask createAddDocumentTask(ConfluenceEntityObject entity) {
		return new AddDocumentTask(entity);
	}

	/** A request to index one page, blog post or attachment again. */
	public static class AddDocumentTask {

		private final ConfluenceEntityObject entity;

		AddDocumentTask(ConfluenceEntityObject entity) {
			this.entity = entity;
		}

		public ConfluenceEntityObject getEntity() {
			return entity;
		}

		@Override
		public String toString() {
			return "index " + entity;
		}
	}
}

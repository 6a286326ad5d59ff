// Stand-in for Confluence: the search index's task queue; search reads the live site, so indexing is bookkeeping only.
package com.atlassian.confluence.search.lucene;

import com.atlassian.confluence.search.lucene.tasks.IndexTaskFactory.AddDocumentTask;

import java.util.ArrayList;
import java.util.List;

public class ConfluenceIndexManager {

	private final TaskQueue taskQueue = new TaskQueue();

	public TaskQueue getTaskQueue() {
		return taskQueue;
	}

	/** True while the queue is being drained. */
	public boolean isFlushing() {
		return taskQueue.flushing;
	}

	/** Never: there is no index to rebuild, since search reads the site's live content. */
	public boolean isReIndexing() {
		return false;
	}

	/** The tasks waiting to be indexed, oldest first. */
	public static class TaskQueue {

		private final List<AddDocumentTask> tasks = new ArrayList<AddDocumentTask>();

		private volatile boolean flushing;

		public synchronized void enqueue(AddDocumentTask task) {
			tasks.add(task);
		}

		/** Drains the queue and hands back the tasks it held, oldest first. */
		public synchronized List<AddDocumentTask> flush() {
			flushing = true;
			try {
				List<AddDocumentTask> flushed = new ArrayList<AddDocumentTask>(tasks);
				tasks.clear();
				return flushed;
			} finally {
				flushing = false;
			}
		}
	}
}

// Stand-in for Confluence: orders content by title, ignoring case.
package com.atlassian.confluence.util;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.Comparator;

public class ContentEntityObjectTitleComparator implements Comparator<ContentEntityObject> {

	private static final ContentEntityObjectTitleComparator INSTANCE = new ContentEntityObjectTitleComparator();

	public static Comparator getInstance() {
		return INSTANCE;
	}

	/** Untitled content comes first; equal titles keep id order. */
	public int compare(ContentEntityObject a, ContentEntityObject b) {
		String titleA = a.getTitle() == null ? "" : a.getTitle();
		String titleB = b.getTitle() == null ? "" : b.getTitle();
		int byTitle = String.CASE_INSENSITIVE_ORDER.compare(titleA, titleB);
		return byTitle != 0 ? byTitle : Long.compare(a.getId(), b.getId());
	}
}

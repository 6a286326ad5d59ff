// Stand-in for Confluence: what a site search asks for: its text, content and attachment types, spaces, labels and order.
package com.atlassian.confluence.search.service;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.search.v2.SearchSort;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** An empty set or a null value leaves that restriction out. */
public class SearchQueryParameters {

	String query;

	Set<ContentTypeEnum> contentTypes = new LinkedHashSet<ContentTypeEnum>();

	Set<Attachment.Type> attachmentTypes = new LinkedHashSet<Attachment.Type>();

	Set<String> spaceKeys = new LinkedHashSet<String>();

	Set<String> labels = new LinkedHashSet<String>();

	SearchSort sort;

	public SearchQueryParameters() {
	}

	public SearchQueryParameters(String query) {
		this.query = query;
	}

	public void setContentTypes(Set<ContentTypeEnum> contentTypes) {
		this.contentTypes = copy(contentTypes);
	}

	public void setContentType(ContentTypeEnum contentType) {
		this.contentTypes = copy(contentType == null ? null : Collections.singleton(contentType));
	}

	/** Limits the attachments found; other content is left alone. */
	public void setAttachmentTypes(Set<Attachment.Type> attachmentTypes) {
		this.attachmentTypes = copy(attachmentTypes);
	}

	public void setSpaceKey(String spaceKey) {
		this.spaceKeys = copy(spaceKey == null || spaceKey.trim().isEmpty() ? null : Collections.singleton(spaceKey));
	}

	public void setSpaceKeys(Set<String> spaceKeys) {
		this.spaceKeys = copy(spaceKeys);
	}

	/** What is found must carry every one of the labels. */
	public void setLabels(Set<String> labels) {
		this.labels = copy(labels);
	}

	public void setSort(SearchSort sort) {
		this.sort = sort;
	}

	private static <T> Set<T> copy(Set<T> values) {
		return values == null ? new LinkedHashSet<T>() : new LinkedHashSet<T>(values);
	}
}

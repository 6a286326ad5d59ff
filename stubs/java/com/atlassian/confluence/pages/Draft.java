// Stand-in for Confluence: an unpublished draft of a page, with its own restrictions and attachments.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.ArrayList;
import java.util.List;

public class Draft extends ContentEntityObject {

	private long pageId;

	private List<Attachment> attachments = new ArrayList<Attachment>();

	@Override
	public String getType() {
		return "draft";
	}

	public long getPageId() {
		return pageId;
	}

	public void setPageId(long pageId) {
		this.pageId = pageId;
	}

	public List<Attachment> getLatestVersionsOfAttachments() {
		return new ArrayList<Attachment>(attachments);
	}

	/** The stored list itself, like AbstractPage.getAttachments(): the attachment manager adds to it and removes from it. */
	public List<Attachment> getAttachments() {
		return attachments;
	}
}

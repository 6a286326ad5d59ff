// Stand-in for Confluence: matches attachments of one kind (images, say).
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.search.v2.SearchQuery;

public class AttachmentTypeQuery implements SearchQuery {

	private final Attachment.Type type;

	public AttachmentTypeQuery(Attachment.Type type) {
		this.type = type;
	}

	public boolean matches(ConfluenceEntityObject entity) {
		return entity instanceof Attachment && ((Attachment) entity).getAttachmentType() == type;
	}

	@Override
	public String toString() {
		return "attachmentType:" + type;
	}
}

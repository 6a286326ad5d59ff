// Stand-in for Confluence: matches content of the given types.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceType;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

public class ContentTypeQuery implements SearchQuery {

	private final Set<ContentTypeEnum> contentTypes = EnumSet.noneOf(ContentTypeEnum.class);

	public ContentTypeQuery(Collection<ContentTypeEnum> contentTypes) {
		this.contentTypes.addAll(contentTypes);
	}

	public boolean matches(ConfluenceEntityObject entity) {
		ContentTypeEnum type = typeOf(entity);
		return type != null && contentTypes.contains(type);
	}

	/** SPACE is the type of global spaces only: personal spaces are not of it. Comments have none of the types. */
	private static ContentTypeEnum typeOf(ConfluenceEntityObject entity) {
		if (entity instanceof Page) {
			return ContentTypeEnum.PAGE;
		}
		if (entity instanceof BlogPost) {
			return ContentTypeEnum.BLOG;
		}
		if (entity instanceof Attachment) {
			return ContentTypeEnum.ATTACHMENT;
		}
		// Comments fall through to null here, so no set of content types ever matches a comment in
		// this stub, unlike Confluence, which gives comments a comment type of their own.
		return entity instanceof Space && ((Space) entity).getSpaceType() == SpaceType.GLOBAL
				? ContentTypeEnum.SPACE : null;
	}

	@Override
	public String toString() {
		return "type:" + contentTypes;
	}
}

// Stand-in for Confluence: a link found in a piece of content, to a page by space and title or to a URL.
package com.atlassian.confluence.links;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.Objects;

public class OutgoingLink {

	private final ContentEntityObject sourceContent;

	private final String destinationSpaceKey;

	private final String destinationPageTitle;

	private final String url;

	/** A link to the page of that title in that space. */
	public OutgoingLink(ContentEntityObject sourceContent, String destinationSpaceKey, String destinationPageTitle) {
		this(sourceContent, destinationSpaceKey, destinationPageTitle, null);
	}

	/** A link to a URL. */
	public OutgoingLink(ContentEntityObject sourceContent, String url) {
		this(sourceContent, null, null, url);
	}

	private OutgoingLink(ContentEntityObject sourceContent, String spaceKey, String pageTitle, String url) {
		this.sourceContent = sourceContent;
		this.destinationSpaceKey = spaceKey;
		this.destinationPageTitle = pageTitle;
		this.url = url;
	}

	public ContentEntityObject getSourceContent() {
		return sourceContent;
	}

	public String getDestinationSpaceKey() {
		return destinationSpaceKey;
	}

	public String getDestinationPageTitle() {
		return destinationPageTitle;
	}

	/** The URL of a URL link; null for a page link. */
	public String getUrl() {
		return url;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof OutgoingLink)) {
			return false;
		}
		OutgoingLink link = (OutgoingLink) other;
		return sourceContent == link.sourceContent && Objects.equals(destinationSpaceKey, link.destinationSpaceKey)
				&& Objects.equals(destinationPageTitle, link.destinationPageTitle) && Objects.equals(url, link.url);
	}

	@Override
	public int hashCode() {
		return Objects.hash(destinationSpaceKey, destinationPageTitle, url);
	}

	@Override
	public String toString() {
		return (sourceContent == null ? "?" : sourceContent.getId()) + " -> "
				+ (url != null ? url : destinationSpaceKey + ":" + destinationPageTitle);
	}
}

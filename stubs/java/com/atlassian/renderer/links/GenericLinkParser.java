// Stand-in for Atlassian Renderer: reads the text of a link to content.
package com.atlassian.renderer.links;

/**
 * Link text is "[alias|]target", the target "SPACEKEY:Page Title" or "Page Title", and either
 * may end in "#anchor"; a space key holds no whitespace. An empty part reads as null.
 */
public class GenericLinkParser {

	private final String text;

	private String spaceKey;

	private String destinationTitle;

	public GenericLinkParser(String text) {
		this.text = text == null ? "" : text;
	}

	public void parseAsContentLink() {
		String target = text.substring(text.indexOf('|') + 1);
		if (target.indexOf('#') >= 0) {
			target = target.substring(0, target.indexOf('#'));
		}
		int colon = target.indexOf(':');
		if (colon >= 0 && target.substring(0, colon).trim().matches(".*\\s.*")) {
			colon = -1;
		}
		spaceKey = colon < 0 ? null : orNull(target.substring(0, colon));
		destinationTitle = orNull(target.substring(colon + 1));
	}

	public String getSpaceKey() {
		return spaceKey;
	}

	public String getDestinationTitle() {
		return destinationTitle;
	}

	private static String orNull(String part) {
		return part.trim().isEmpty() ? null : part.trim();
	}
}

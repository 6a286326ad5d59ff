// Stand-in for Confluence: turns a name into an HTML element id.
package com.atlassian.confluence.content.render.xhtml;

public class HtmlElementIdCreator {

	/** HTML5 ids need at least one character and no whitespace: runs of whitespace become one dash. */
	public static String convertToIdHtml5(String name) {
		String id = name == null ? "" : name.trim().replaceAll("\\s+", "-");
		return id.isEmpty() ? "id" : id;
	}
}

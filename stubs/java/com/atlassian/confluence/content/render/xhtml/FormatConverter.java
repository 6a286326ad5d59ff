// Stand-in for Confluence: converts wiki markup to storage format, in a small plain way.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.renderer.RenderContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatConverter {

	private static final Pattern HEADING = Pattern.compile("^h([1-6])\\.\\s+(.*)$");

	private static final Pattern BOLD = Pattern.compile("(?<![\\w*])\\*([^*\\s](?:[^*]*[^*\\s])?)\\*(?![\\w*])");

	private static final Pattern ITALIC = Pattern.compile("(?<![\\w_])_([^_\\s](?:[^_]*[^_\\s])?)_(?![\\w_])");

	/** Text that is already markup (it starts with a tag) is storage format and stays as it is. */
	public String convertToStorageFormat(String text, RenderContext context) {
		return isStorageFormat(text) ? text : wikiToStorage(text);
	}

	public static boolean isStorageFormat(String text) {
		return text == null || text.trim().isEmpty() || text.trim().startsWith("<");
	}

	/**
	 * The host's wiki conversion: "h1. " to "h6. " lines become headings, other runs of lines
	 * between blank lines become paragraphs (lines joined by line breaks), *bold* and _italic_
	 * become strong and em; all other text is HTML-escaped.
	 */
	public static String wikiToStorage(String wiki) {
		StringBuilder storage = new StringBuilder();
		StringBuilder paragraph = new StringBuilder();
		for (String line : (wiki == null ? "" : wiki).split("\r?\n|\r", -1)) {
			Matcher heading = HEADING.matcher(line.trim());
			if (line.trim().isEmpty() || heading.matches()) {
				closeParagraph(storage, paragraph);
			}
			if (heading.matches()) {
				storage.append("<h").append(heading.group(1)).append('>').append(inline(heading.group(2)))
						.append("</h").append(heading.group(1)).append('>');
			} else if (!line.trim().isEmpty()) {
				paragraph.append(paragraph.length() == 0 ? "" : "<br />").append(inline(line.trim()));
			}
		}
		closeParagraph(storage, paragraph);
		return storage.toString();
	}

	private static void closeParagraph(StringBuilder storage, StringBuilder paragraph) {
		if (paragraph.length() > 0) {
			storage.append("<p>").append(paragraph).append("</p>");
			paragraph.setLength(0);
		}
	}

	private static String inline(String text) {
		String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		escaped = BOLD.matcher(escaped).replaceAll("<strong>$1</strong>");
		return ITALIC.matcher(escaped).replaceAll("<em>$1</em>");
	}
}

// Stand-in for Confluence: builds the site search from what a search asks for.
package com.atlassian.confluence.search.service;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.macro.query.BooleanQueryFactory;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.filter.SubsetResultFilter;
import com.atlassian.confluence.search.v2.query.AttachmentTypeQuery;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.ContentTypeQuery;
import com.atlassian.confluence.search.v2.query.InSpaceQuery;
import com.atlassian.confluence.search.v2.query.LabelQuery;
import com.atlassian.confluence.search.v2.searchfilter.SiteSearchPermissionsSearchFilter;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The query text is words joined by OR and AND; AND binds closer, and words side by side must
 * all match. "labelText:x" matches the label x, "macroName:x" content using the macro x (a space
 * may follow the colon), and any other word the title or the body text, ignoring case. A
 * trailing "*" makes a word a prefix. Empty text matches everything.
 */
public class PredefinedSearchBuilder {

	public ISearch buildSiteSearch(SearchQueryParameters params, int startOffset, int maxResults) {
		BooleanQueryFactory query = new BooleanQueryFactory();
		query.addMust(parse(params.query));
		if (!params.contentTypes.isEmpty()) {
			query.addMust(new ContentTypeQuery(params.contentTypes));
		}
		if (!params.attachmentTypes.isEmpty()) {
			// Content other than attachments, or attachments of one of the types.
			Set<SearchQuery> either = new LinkedHashSet<SearchQuery>();
			either.add(new BooleanQuery(null, null,
					Collections.<SearchQuery>singleton(new ContentTypeQuery(EnumSet.of(ContentTypeEnum.ATTACHMENT)))));
			for (Attachment.Type type : params.attachmentTypes) {
				either.add(new AttachmentTypeQuery(type));
			}
			query.addMust(BooleanQuery.composeOrQuery(either));
		}
		if (!params.spaceKeys.isEmpty()) {
			query.addMust(new InSpaceQuery(params.spaceKeys));
		}
		for (String label : params.labels) {
			query.addMust(new LabelQuery(label));
		}
		return new ContentSearch(query.toBooleanQuery(), params.sort, SiteSearchPermissionsSearchFilter.getInstance(),
				new SubsetResultFilter(startOffset, maxResults));
	}

	private static SearchQuery parse(String text) {
		Set<SearchQuery> alternatives = new LinkedHashSet<SearchQuery>();
		Set<SearchQuery> terms = new LinkedHashSet<SearchQuery>();
		String[] words = text == null ? new String[0] : text.trim().split("\\s+");
		for (int i = 0; i < words.length; i++) {
			String word = words[i];
			if (word.isEmpty() || word.equals("AND")) {
				continue;
			}
			if (word.equals("OR")) {
				if (!terms.isEmpty()) {
					alternatives.add(BooleanQuery.composeAndQuery(terms));
					terms = new LinkedHashSet<SearchQuery>();
				}
				continue;
			}
			if (word.endsWith(":") && i + 1 < words.length) {
				word += words[++i];
			}
			terms.add(term(word));
		}
		if (!terms.isEmpty()) {
			alternatives.add(BooleanQuery.composeAndQuery(terms));
		}
		return alternatives.isEmpty() ? null : BooleanQuery.composeOrQuery(alternatives);
	}

	private static SearchQuery term(String word) {
		int colon = word.indexOf(':');
		String field = colon < 0 ? "" : word.substring(0, colon);
		String value = word.substring(colon + 1);
		if (field.equals("labelText")) {
			return new LabelQuery(value);
		}
		if (field.equals("macroName")) {
			return new MacroQuery(value);
		}
		return new TextQuery(word);
	}

	/** Content whose body uses a macro of the name (or, with a trailing "*", of a name starting so). */
	private static class MacroQuery implements SearchQuery {

		private static final Pattern MACRO = Pattern
				.compile("<ac:(?:structured-)?macro\\b[^>]*?\\bac:name\\s*=\\s*[\"']([^\"']*)[\"']");

		private final String name;

		private final boolean prefix;

		MacroQuery(String name) {
			this.prefix = name.endsWith("*");
			this.name = (prefix ? name.substring(0, name.length() - 1) : name).toLowerCase();
		}

		public boolean matches(ConfluenceEntityObject entity) {
			if (!(entity instanceof ContentEntityObject) || ((ContentEntityObject) entity).getBodyAsString() == null) {
				return false;
			}
			Matcher macro = MACRO.matcher(((ContentEntityObject) entity).getBodyAsString());
			while (macro.find()) {
				String used = macro.group(1).toLowerCase();
				if (prefix ? used.startsWith(name) : used.equals(name)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public String toString() {
			return "macroName:" + name + (prefix ? "*" : "");
		}
	}

	/** What has the word in its title or in its body's text, ignoring case. */
	private static class TextQuery implements SearchQuery {

		private final String word;

		TextQuery(String word) {
			this.word = word.replaceAll("^\"|[\"*]$", "").toLowerCase();
		}

		public boolean matches(ConfluenceEntityObject entity) {
			String title = new SearchResult(entity).getDisplayTitle();
			String body = entity instanceof ContentEntityObject ? ((ContentEntityObject) entity).getBodyAsString() : null;
			return (title != null && title.toLowerCase().contains(word))
					|| (body != null && body.replaceAll("<[^>]*>", " ").toLowerCase().contains(word));
		}

		@Override
		public String toString() {
			return word;
		}
	}
}

// Stand-in for Confluence: matches what was last modified within a date range.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.Date;

public class DateRangeQuery implements SearchQuery {

	/** The date the range is on: MODIFIED, the last modification date, is the one kind. */
	public enum DateRangeQueryType {
		MODIFIED
	}

	private final Date from;

	private final Date to;

	private final boolean includeFrom;

	private final boolean includeTo;

	/** A null end leaves the range open on that side. */
	public DateRangeQuery(Date from, Date to, boolean includeFrom, boolean includeTo, DateRangeQueryType type) {
		this.from = from;
		this.to = to;
		this.includeFrom = includeFrom;
		this.includeTo = includeTo;
	}

	public boolean matches(ConfluenceEntityObject entity) {
		Date date = entity.getLastModificationDate();
		if (date == null) {
			return false;
		}
		if (from != null && (date.before(from) || (!includeFrom && date.equals(from)))) {
			return false;
		}
		return to == null || !(date.after(to) || (!includeTo && date.equals(to)));
	}

	@Override
	public String toString() {
		return "modified:" + (includeFrom ? "[" : "{") + from + " TO " + to + (includeTo ? "]" : "}");
	}
}

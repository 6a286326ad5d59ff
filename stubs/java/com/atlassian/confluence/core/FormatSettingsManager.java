// Stand-in for Confluence: the site's date, time and date-time patterns, in memory.
package com.atlassian.confluence.core;

/** java.text.SimpleDateFormat patterns; {@link DateFormatter} formats with them. */
public class FormatSettingsManager {

	private final String dateFormat = "MMM d, yyyy";

	private final String timeFormat = "h:mm a";

	private final String dateTimeFormat = "MMM d, yyyy h:mm a";

	public String getDateFormat() {
		return dateFormat;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public String getDateTimeFormat() {
		return dateTimeFormat;
	}
}

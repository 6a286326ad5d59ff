// Stand-in for Confluence: says how long ago a date was, as a message for the host's i18n.
package com.atlassian.confluence.core.datetime;

import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.util.i18n.Message;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Measured from "now" and read in the date formatter's time zone: under a minute (either way) is
 * "less than a minute ago", under an hour "N minutes ago", earlier the same day "N hours ago", the
 * day before "yesterday at TIME", an older day its date, and a later time its date and time.
 * Each message key is in standin/i18n.properties.
 */
public class FriendlyDateFormatter {

	private static final long MINUTE = 60 * 1000L;

	private static final long HOUR = 60 * MINUTE;

	private static final String DAY = "yyyy-MM-dd";

	private final Date now;

	private final DateFormatter dateFormatter;

	public FriendlyDateFormatter(Date now, DateFormatter dateFormatter) {
		this.now = now;
		this.dateFormatter = dateFormatter;
	}

	public Message getFormatMessage(Date date) {
		long ago = now.getTime() - date.getTime();
		if (Math.abs(ago) < MINUTE) {
			return new Message("date.friendly.less.than.a.minute.ago");
		}
		if (ago < 0) {
			return new Message("date.friendly.date", dateFormatter.formatDateTime(date));
		}
		if (ago < HOUR) {
			return new Message("date.friendly.minutes.ago", Integer.valueOf((int) (ago / MINUTE)));
		}
		String day = dateFormatter.formatGivenString(DAY, date);
		String today = dateFormatter.formatGivenString(DAY, now);
		if (day.equals(today)) {
			return new Message("date.friendly.hours.ago", Integer.valueOf((int) (ago / HOUR)));
		}
		if (day.equals(dayBefore(today))) {
			return new Message("date.friendly.yesterday.at", dateFormatter.formatTime(date));
		}
		return new Message("date.friendly.date", dateFormatter.format(date));
	}

	/** The day before, as yyyy-MM-dd; null when the locale wrote the day in other digits. */
	private static String dayBefore(String day) {
		try {
			return LocalDate.parse(day).minusDays(1).toString();
		} catch (DateTimeParseException ex) {
			return null;
		}
	}
}

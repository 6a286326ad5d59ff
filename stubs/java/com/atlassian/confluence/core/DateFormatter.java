// Stand-in for Confluence: formats dates in one time zone, in the current user's locale.
package com.atlassian.confluence.core;

import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats with java.text.SimpleDateFormat in the formatter's time zone and the locale of the user
 * the request acts for; format, formatTime and formatDateTime use the site's patterns.
 */
public class DateFormatter {

	private final TimeZone timeZone;

	private final FormatSettingsManager formatSettingsManager;

	private final LocaleManager localeManager;

	public DateFormatter(TimeZone timeZone, FormatSettingsManager formatSettingsManager, LocaleManager localeManager) {
		this.timeZone = timeZone;
		this.formatSettingsManager = formatSettingsManager;
		this.localeManager = localeManager;
	}

	public String formatGivenString(String pattern, Date date) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, localeManager.getLocale(AuthenticatedUserThreadLocal.get()));
		format.setTimeZone(timeZone.getWrappedTimeZone());
		return format.format(date);
	}

	/** The day, in the site's date pattern. */
	public String format(Date date) {
		return formatGivenString(formatSettingsManager.getDateFormat(), date);
	}

	/** The time of day, in the site's time pattern. */
	public String formatTime(Date date) {
		return formatGivenString(formatSettingsManager.getTimeFormat(), date);
	}

	/** The day and time, in the site's date-time pattern. */
	public String formatDateTime(Date date) {
		return formatGivenString(formatSettingsManager.getDateTimeFormat(), date);
	}
}

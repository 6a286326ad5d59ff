package com.bravelix.core.util;

import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.core.datetime.FriendlyDateFormatter;
import com.atlassian.confluence.core.datetime.RequestTimeThreadLocal;
import com.atlassian.confluence.util.i18n.Message;
import com.bravelix.core.confluence.Confluence;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Utilities for dealing with dates. */
public class BravelixDate {

	/* #################################################################### */
	/* ############################ PUBLIC ATTRIBUTES ##################### */
	/* #################################################################### */
	public static final String DATE_ONLY_FORMAT = "yyyy/MM/dd";
	public static final String MONTH_ONLY_FORMAT = "yyyy/MM";
	public static final String DEFAULT_DATE_TIME_FORMAT = "MM/dd/yyyy h:mm a";
	public static final String DEFAULT_DATE_FORMAT = "MM/dd/yyyy";
	public static final String DEFAULT_TIME_FORMAT = "h:mm a";
	public static final String DATE_TIME_TIMEZONE_FORMAT = "MM/dd/yyyy h:mm a z";
	public static final String TIME_TIMEZONE_FORMAT = "h:mm a z";
	public static final String ICS_DATE_FORMAT = "yyyyMMdd'T'HHmmss'Z'";
	public static final String ISO_DATE_FORMAT =
		"yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'";
	public static final String FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
	public static final double MILLISECONDS_PER_DAY = 24.0 * 60 * 60 * 1000;
	public static final long ONE_YEAR_IN_MILLISECONDS = 365L * 24 * 60 * 60 * 1000;

	/* #################################################################### */
	/* ############################ PUBLIC METHODS ######################## */
	/* #################################################################### */

	/** Add a number of days to a date. */
	public static Calendar addDays(Calendar aDate, int number) {
		return addUnits(aDate, Calendar.DAY_OF_MONTH, number);
	}

	/** Add a number of months to a date. */
	public static Calendar addMonths(Calendar aDate, int number) {
		return addUnits(aDate, Calendar.MONTH, number);
	}

	/** Add a number of units (defined the dateField) to a date. */
	public static Calendar addUnits(Calendar aDate, int dateField, int number ) {
		// The calendar is cloned so the caller's calendar is not modified. A negative number
		// subtracts units.
		Calendar adjustedDate = (Calendar)aDate.clone();
		adjustedDate.add(dateField, number);
		return adjustedDate;
	}

	/** Convert the timezone of a Calendar object to a requested timezone. */
	public static Calendar convert(
		Calendar aCalendar, TimeZone timeZone) {

		// The calendar is cloned so the caller's calendar is not modified. setTimeZone keeps the
		// same instant and changes only the fields read from it.
		Calendar calendar = (Calendar)aCalendar.clone();
		calendar.setTimeZone(timeZone.getWrappedTimeZone());
		return calendar;
	}

	/** Convert a Date object to a Calendar object in the requested timezone. */
	public static Calendar convert(Date aDate, TimeZone timeZone) {
		return convert(toCalendar(aDate), timeZone);
	}

	/** Convert timezone of Calendar object to system timezone. */
	public static Calendar convertToSystemTimezone(Calendar aCalendar) {
		return convert(aCalendar, Confluence.getSystemTimeZone());
	}

	/** Convert timezone of Calendar object to user's timezone. */
	public static Calendar convertToUserTimezone(Calendar aCalendar) {
		return convert(aCalendar, Confluence.getUserTimeZone());
	}

	/** Strip off the time from a Calendar object. This is done by setting the
	  * time portion (hour of day, minute etc.) to 0. */
	public static Calendar dateOnly(Calendar aDate) {
		Calendar dateOnly = (Calendar)aDate.clone();
		// clear() wipes every field so that no hour, minute or millisecond survives. The zone is
		// set again before set(...), so the year, month and day are read in the original
		// calendar's zone.
		dateOnly.clear();
		dateOnly.setTimeZone(aDate.getTimeZone());
		dateOnly.set(
			aDate.get(Calendar.YEAR),
			aDate.get(Calendar.MONTH),
			aDate.get(Calendar.DAY_OF_MONTH));
		return dateOnly;
	}

	public static int daysBetween(Calendar day1, Calendar day2) {
		// Both days are cut to midnight in their own zone, and the result is rounded rather than
		// truncated. A span that crosses a daylight-saving change is 23 or 25 hours per day, so 2
		// days that include a 23-hour day is 47/24 = 1.96, which rounds to 2.
		return (int) Math.round(
			(dateOnly(day2).getTimeInMillis() -
				dateOnly(day1).getTimeInMillis())
				/ MILLISECONDS_PER_DAY);
	}

	public static int daysBetween(Date day1, Date day2) {
		return daysBetween(toCalendar(day1), toCalendar(day2));
	}

	/** Format a Date object as a date. The specific format is
	  * MM/dd/yyyy. No time and no timezone are included. */
	public static String formatDateOnly(Date aDate, TimeZone timeZone) {
		return formatDateTime(aDate, timeZone, DEFAULT_DATE_FORMAT, true);
	}

	/** Format a Calendar object as a date and time. The format is
	  * MM/dd/yyyy h:mm a. The timezone is also included.
	  */
	public static String formatDateTime(Calendar aDate, TimeZone timeZone) {
		return formatDateTime(aDate.getTime(), timeZone, DEFAULT_DATE_TIME_FORMAT);
	}

	/** Format a date as a date and time. The format is
	  * MM/dd/yyyy h:mm a. The timezone is also included.
	  */
	public static String formatDateTime(Date aDate, TimeZone timeZone) {
		return formatDateTime(aDate, timeZone, DEFAULT_DATE_TIME_FORMAT);
	}

	/** Format a Calendar object as a date and time. The format is
	  * MM/dd/yyyy h:mm a.
	  *
	  * Optionally, a specific timezone is also included. */
	public static String formatDateTime(
		Calendar aDate, TimeZone timeZone, boolean omitTimeZone) {

		return formatDateTime(
			aDate.getTime(), timeZone, DEFAULT_DATE_TIME_FORMAT,
			omitTimeZone);
	}

	/** Format a date as a date and time. The format is
	  * MM/dd/yyyy h:mm a.
	  *
	  * Optionally, a specific timezone is also included. */
	public static String formatDateTime(
		Date aDate, TimeZone timeZone, boolean omitTimeZone) {

		return formatDateTime(
			aDate, timeZone, DEFAULT_DATE_TIME_FORMAT, omitTimeZone);
	}

	/** Format a Calendar object using the given date format. The timezone is
	  * also included.
	  */
	public static String formatDateTime(
		Calendar aCalendar, TimeZone timeZone, String dateFormat) {

		return formatDateTime(aCalendar.getTime(), timeZone, dateFormat);
	}

	/** Format a date using the given date format.
	  *
	  * The timezone is also included. */
	public static String formatDateTime(
		Date aDate, TimeZone timeZone, String dateFormat) {

		return formatDateTime(aDate, timeZone, dateFormat, false);
	}

	/** Format a Calendar object using the given date format.
	  *
	  * Optionally, a specific timezone is also included. */
	public static String formatDateTime(
		Calendar aCalendar, TimeZone timeZone, String dateFormat,
		boolean omitTimeZone) {

		return formatDateTime(
			aCalendar.getTime(), timeZone, dateFormat, omitTimeZone);
	}

	/** Format a date using the given date format.
	  *
	  * Uses Confluence date formatter for the given timezone.
	  *
	  * Optionally, a specific timezone is also included.
	  *
	  * A null date gives an empty string. */
	public static String formatDateTime(
		Date aDate, TimeZone timeZone, String dateFormat,
		boolean omitTimeZone) {

		// A null date yields an empty string instead of failing in the formatter.
		if (aDate == null) {
			return "";
		}
		// The zone suffix is added after the formatted text, separated by one space, and only when
		// omitTimeZone is false.
		return Confluence.getDateFormatter(timeZone).
			formatGivenString(dateFormat, aDate) +
			(omitTimeZone ? "" : " " + formatShortTimeZone(timeZone));
	}

	/** Format a date as a system date and time. The format is
	  * MM/dd/yyyy h:mm a. The system timezone is used. */
	public static String formatSystemDateTime(Date aDate) {
		return formatDateTime(
			aDate, Confluence.getSystemTimeZone(), DEFAULT_DATE_TIME_FORMAT);
	}

	/** Format a Calendar object as a friendly date. */
	public static String formatFriendlyDate(Calendar calendar) {
		return formatFriendlyDate(toDate(calendar));
	}

	/** Format a date as a friendly date. Uses Confluence's friendly date
	  * formatter, which uses strings Like "Today", "Yesterday", "three months
	  * ago", or "on November 10, 2012". The timezone of the user is used. */
	public static String formatFriendlyDate(Date date) {
		// The reference time is the request time if one is recorded, otherwise now. Relative words
		// like "Yesterday" are measured from it.
		FriendlyDateFormatter friendlyDateFormatter =
			new FriendlyDateFormatter(
				RequestTimeThreadLocal.getTimeOrNow(),
				Confluence.getUserDateFormatter());
		Message message = friendlyDateFormatter.getFormatMessage(date);
		// The formatter returns a message key and arguments rather than text. They are resolved
		// through Confluence's i18n.
		return Confluence.getText(message.getKey(), message.getArguments());
	}

	/** Format a timestamp as a friendly date. Calls
	  * formatFriendlyDate(Date). */
	public static String formatFriendlyDate(Timestamp timestamp) {
		return formatFriendlyDate(new Date(timestamp.getTime()));
	}

	/** Formats the current time in ISO format, for example:
	  * 2010-07-16T04:06:03Z. */
	public static String formatISODateTime() {
		return formatISODateTime(new Date());
	}

	/** Formats a date in ISO format, for example: 2010-07-16T04:06:03Z. */
	public static String formatISODateTime(Date aDate) {
		// The UTC formatter is used so that the literal 'Z' in the pattern is accurate.
		return Confluence.getUTCDateFormatter()
				.formatGivenString(ISO_DATE_FORMAT, aDate);
	}

	/** Formats the current time in ICS format, for example:
	  * 20160705T060938Z. */
	public static String formatIcsDateTime() {
		return formatIcsDateTime(new Date());
	}

	/** Formats a date in ICS format, for example: 20160705T060938Z. */
	public static String formatIcsDateTime(Date aDate) {
		return Confluence.getUTCDateFormatter()
				.formatGivenString(ICS_DATE_FORMAT, aDate);
	}

	/** Format a Calendar object as month and year. The format is
	  * MMMM yyyy. The month is the full name. */
	public static String formatLongMonthYear(Calendar aCalendar) {
		return Confluence.getUserDateFormatter()
			.formatGivenString("MMMM yyyy", aCalendar.getTime());
	}

	/** Format a short timezone. Exapmles are 'EST' for Eastern Standard Time,
	  * 'CST' for Central Standard Time, 'PST' for Pacific Standard Time.
	  * @param timeZone
	  * @return the formatted timezone */
	public static String formatShortTimeZone(TimeZone timeZone) {
		// Passing false always names the standard-time abbreviation, even while daylight time is
		// in effect.
		return
			timeZone.getWrappedTimeZone().getDisplayName(false, java.util.TimeZone.SHORT);
	}

	/** Format a Date object as a short date. The format is
	  * yyyy/MM. */
	public static String formatShortYearMonth(Calendar aCalendar) {
		return Confluence.getUserDateFormatter()
			.formatGivenString(MONTH_ONLY_FORMAT, aCalendar.getTime());
	}

	/** Format a date in yyyy-MM-dd format. */
	public static String formatSimpleDate(Calendar aCalendar) {
		// A null calendar yields an empty string.
		if (aCalendar == null) {
			return "";
		}
		return Confluence.getUserDateFormatter()
				.formatGivenString(FORMAT_YYYY_MM_DD, aCalendar.getTime());
	}

	/** Format just the time from a date in h:mm a format, for example: 6:15 PM.
	  * The timezone is included. */
	public static String formatTime(Calendar aCalendar, TimeZone timeZone) {
		return formatTime(aCalendar, timeZone, false);
	}

	/** Format just the time from a date in h:mm a format, for example: 6:15 PM.
	  * Optionally, the timezone is included. */
	public static String formatTime(
		Calendar aCalendar, TimeZone timeZone, boolean omitTimeZone) {

		return
			formatDateTime(aCalendar, timeZone, DEFAULT_TIME_FORMAT, omitTimeZone);
	}

	/** Format just the time from a date in h:mm a format, for example: 6:15 PM.
	  * The timezone is included. */
	public static String formatTime(Date aDate, TimeZone timeZone) {
		return formatTime(aDate, timeZone, false);
	}

	/** Format just the time from a date in h:mm a format, for example: 6:15 PM.
	  * Optionally, the timezone is included. */
	public static String formatTime(
		Date aDate, TimeZone timeZone, boolean omitTimeZone) {

		return formatDateTime(aDate, timeZone, DEFAULT_TIME_FORMAT, omitTimeZone);
	}

	/** Get a calendar object for a year, month, and day. Note if the dayOfMonth
	  * is 0, then the first day of the month is used. */
	public static Calendar getCalendar(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// The month argument is 1-based here and is stored 0-based. A day of 0 or less is raised
		// to 1.
		calendar.set(year, month -1, Math.max(1, day));
		return calendar;
	}

	/** Get the date format for date only, for example: 2005/12/15. */
	public static DateFormat getDateOnlyFormat() {
		return new SimpleDateFormat(DATE_ONLY_FORMAT);
	}

	/** Gets the end of a given day as a Calendar object . The end of the day is
	  * defined as 11:59:59:999 PM or 23:59:59:999 (millisecond precision) for a
	  * timezone. Calculates this by converting the given Calendar to a date
	  * only (sets the time portion of the date to 0), adds 1 day, and then
	  * subtracts 1 millisecond.
	  *
	  * Note the timezone of the Calendar determines the end of the day. */
	public static Calendar getEndOfDay(Calendar aCalendar) {
		Calendar date = dateOnly(aCalendar);
		// This is the start of the next day minus 1 ms, which is 23:59:59.999 in the calendar's
		// zone. It stays correct on 23- and 25-hour days, where adding fixed hours would not.
		date.add(Calendar.DAY_OF_MONTH, 1);
		date.add(Calendar.MILLISECOND, -1);
		return date;
	}

	/** Get the end of the day for the user's timezone. */
	public static Calendar getEndOfDay() {
		return getEndOfDay(Confluence.getUserTimeZone());
	}

	/** Get the end of the day for a certain timezone. */
	public static Calendar getEndOfDay(TimeZone timeZone) {
		return getEndOfDay(getToday(timeZone));
	}

	/** Get first day of next month for specified timezone. */
	public static Calendar getFirstDayOfNextMonth(TimeZone timeZone) {
		Calendar date = getFirstDayOfThisMonth(timeZone);
		// The last day plus one always rolls into the next month, including across a year end,
		// where December 31 becomes January 1.
		date = getLastDayOfMonth(date);
		date.add(Calendar.DAY_OF_MONTH, 1);
		return date;
	}

	/** Convert a Calendar object so that only the month and year are used. The
	  * time and day are ignored. */
	public static Calendar getFirstDayOfMonth(Calendar aCalendar) {
		// The time is cut to midnight, then the day is set to 1, keeping the year, month and zone.
		Calendar date = dateOnly((Calendar)aCalendar.clone());
		date.set(Calendar.DAY_OF_MONTH, 1);
		return date;
	}

	/** Get first day of month using specified month and year. */
	public static Calendar getFirstDayOfMonth(int year, int month) {
		// Unlike getCalendar, the month here is 0-based Calendar.MONTH. The day is already 1, so
		// changing the year or month cannot overflow the day.
		Calendar date = getFirstDayOfThisMonth();
		date.set(Calendar.YEAR, year);
		date.set(Calendar.MONTH, month);
		return date;
	}

	/** Get first day of this month for current user's timezone. */
	public static Calendar getFirstDayOfThisMonth() {
		return getFirstDayOfThisMonth(Confluence.getUserTimeZone());
	}

	/** Get first day of this month for specified timezone. */
	public static Calendar getFirstDayOfThisMonth(TimeZone timeZone) {
		Calendar date = getToday(timeZone);
		date.set(Calendar.DAY_OF_MONTH, 1);
		return date;
	}

	/** Get first day of this week for current user's timezone. Weeks begin on
	  * Sunday. */
	public static Calendar getFirstDayOfThisWeek() {
		return getFirstDayOfThisWeek(Confluence.getUserTimeZone());
	}

	/** Get first day of this week for specified timezone. Weeks begin on
	  * Sunday. */
	public static Calendar getFirstDayOfThisWeek(TimeZone timeZone) {
		return getFirstDayOfWeek(getToday(timeZone));
	}

	/** Get first day of the week for the specified day. Note weeks begin on
	  * Sunday. Note if the specified day is Sunday, then Sunday is returned. */
	public static Calendar getFirstDayOfWeek(Calendar aCalendar) {
		Calendar date = dateOnly((Calendar)aCalendar.clone());
		// DAY_OF_WEEK is 1 for Sunday. A Wednesday (4) therefore moves back 3 days, and a Sunday
		// moves back 0 days.
		date.add(Calendar.DAY_OF_MONTH, -1 * (date.get(Calendar.DAY_OF_WEEK) - 1));
		return date;
	}

	/** Get last day of the month of the specified calendar. */
	public static Calendar getLastDayOfMonth(Calendar aCalendar) {
		// The calculation starts from day 1 before adding a month. Adding a month to the 31st
		// could clamp or roll, but day 1 + 1 month - 1 day always lands on the month's last day.
		Calendar date = getFirstDayOfMonth(aCalendar);
		date.add(Calendar.MONTH, 1);
		date.add(Calendar.DAY_OF_MONTH, -1);
		return date;
	}

	/** Get last day of this month using specified month and year. */
	public static Calendar getLastDayOfMonth(int year, int month) {
		return getLastDayOfMonth(getFirstDayOfMonth(year, month));
	}

	/** Get last day of next month for specified timezone. */
	public static Calendar getLastDayOfNextMonth(TimeZone timeZone) {
		Calendar date = getFirstDayOfNextMonth(timeZone);
		return getLastDayOfMonth(date);
	}

	/** Get last day of this month for the current user's timezone. */
	public static Calendar getLastDayOfThisMonth() {
		return getLastDayOfMonth(getFirstDayOfThisMonth());
	}

	/** Get last day of this week for the current user's timezone. Note weeks
	  * ends on Saturday. */
	public static Calendar getLastDayOfThisWeek() {
		Calendar date = getFirstDayOfThisWeek();
		// This is the Sunday-based week start plus 6, which is the Saturday.
		date.add(Calendar.DAY_OF_MONTH, 6);
		return date;
	}

	/** Get last day of the week for the specified day. Note weeks end on
	  * Saturday. Note if the specified day is Saturday, then Saturday is
	  * returned. */
	public static Calendar getLastDayOfWeek(Calendar aCalendar) {
		Calendar date = getFirstDayOfWeek(aCalendar);
		date.add(Calendar.DAY_OF_MONTH, 6);
		return date;
	}

	/** Get the current month. Calendar.MONTH is 0 for January. */
	public static int getMonth() {
		// The result is 1-based, so January is 1. It uses the JVM default zone, not the user's
		// zone.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	/** Get the date format for month only, for example: 2005/12. */
	public static DateFormat getMonthOnlyFormat() {
		return new SimpleDateFormat(MONTH_ONLY_FORMAT);
	}

	/** Get last day of period (month). */
	public static Calendar getPeriodEnd(int year, int month) {
		return getPeriodEnd(year, month, 0);
	}

	/** Get the end of the given day, or of the last day of the month if day
	  * is 0. */
	public static Calendar getPeriodEnd(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month-1);
		// The year and month must be set before getActualMaximum, because the maximum depends on
		// them. For example, year 2024 with month 2 and day 0 gives the 29th. The month argument
		// is 1-based and is stored 0-based.
		calendar.set(
			Calendar.DAY_OF_MONTH,
			(day == 0) ? calendar.getActualMaximum(Calendar.DAY_OF_MONTH) : day);
		// The hour, minute, second and millisecond are each pushed to their maximum. This gives
		// 23:59:59.999 on the chosen day in the JVM default zone.
		calendar.set(
			Calendar.HOUR_OF_DAY,
			calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
		calendar.set(
			Calendar.MINUTE,
			calendar.getActualMaximum(Calendar.MINUTE));
		calendar.set(
			Calendar.SECOND,
			calendar.getActualMaximum(Calendar.SECOND));
		calendar.set(
			Calendar.MILLISECOND,
			calendar.getActualMaximum(Calendar.MILLISECOND));
		return calendar;
	}

	/** The a calendar object with todays date for the user's timezone. Note the
	  * time portion is set to 0 (midnight). This can be used for Date objects
	  * by calling Calendar.getTime(). */
	public static Calendar getToday() {
		return getToday(Confluence.getUserTimeZone());
	}

	/** The a calendar object with todays date for the specified timezone. Note
	  * the time portion is set to 0 (midnight). This can be used for Date
	  * objects by calling Calendar.getTime(). */
	public static Calendar getToday(TimeZone timeZone) {
		// The current time in the given zone is truncated to midnight of that zone's date.
		return dateOnly(Confluence.getTimeNow(timeZone));
	}

	/** Gets the year for the current date/time using the system's timezone. */
	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** True if day1 comes after day2. Times and timezones are honored. */
	public static boolean isAfter(Calendar day1, Calendar day2) {
		return day1.getTimeInMillis() > day2.getTimeInMillis();
	}

	/** True if day1 comes after day2. Times and timezones are honored. */
	public static boolean isAfter(Date day1, Date day2) {
		return day1.getTime() > day2.getTime();
	}

	/** True if day1 comes before day2. Times and timezones are honored. */
	public static boolean isBefore(Calendar day1, Calendar day2) {
		return day1.getTimeInMillis() < day2.getTimeInMillis();
	}

	/** True if day1 comes before day2. Times and timezones are honored. */
	public static boolean isBefore(Date day1, Date day2) {
		return day1.getTime() < day2.getTime();
	}

	/** Parse an ISO formatted date like 2011-09-28 into a Calendar object. */
	public static Calendar parseCalendar(String dateString)
		throws ParseException {

		return toCalendar(parseDate(dateString));
	}

	/**
	 * Parse a date string that is in the yyyy-MM-dd format
	 */
	public static Date parseDate(String dateString) throws ParseException {
		return parseDateForUserTimeZone(FORMAT_YYYY_MM_DD, dateString);
	}

	/** Parse a date string (in the specified format) as though it is in the
	  * system's timezone. */
	public static Date parseDateForSystemTimeZone(
		String dateFormat, String dateString) throws ParseException {

		DateFormat formatter =
			new SimpleDateFormat(dateFormat, Confluence.getLocale());
		// Non-lenient parsing rejects out-of-range fields such as 2011-02-30 instead of rolling
		// them into the next month.
		formatter.setLenient(false);
		formatter.setTimeZone(
			Confluence.getSystemTimeZone().getWrappedTimeZone());
		return formatter.parse(dateString);
	}

	/** Parse a date string (in the specified format) as though it is in the
	  * user's timezone. */
	public static Date parseDateForUserTimeZone(
		String dateFormat, String dateString) throws ParseException {

		DateFormat formatter =
			new SimpleDateFormat(dateFormat, Confluence.getLocale());
		// Non-lenient parsing rejects impossible dates rather than rolling them forward.
		formatter.setLenient(false);
		formatter.setTimeZone(Confluence.getTimeZone().getWrappedTimeZone());
		return formatter.parse(dateString);
	}

	/** Parse a Date-only object. This is simply a Calendar object where
	 * the time of day is zero.
	 *
	 * This method ignores the user's timezone and uses the system's timezone.
	 *
	 * @param dateOnly
	 * @return a Calendar object
	 * @throws ParseException if the dateOnly value cannot be parsed
	 */
	public static Calendar parseDateOnly(String dateOnly)
	throws ParseException {

		return parseDateOnly(dateOnly, DATE_ONLY_FORMAT);
	}

	/** Parse a Date-only object. This is simply a Calendar object where
	  * the time of day is zero.
	  *
	  * This method ignores the user's timezone and uses the system's timezone.
	  *
	  * @param dateOnly
	  * @param format
	  * @return a Calendar object
	  * @throws ParseException if the dateOnly value cannot be parsed */
	public static Calendar parseDateOnly(String dateOnly, String format)
	throws ParseException {

		// SimpleDateFormat uses the JVM default zone and locale with lenient parsing, so
		// out-of-range days roll over into the next month.
		Calendar date = toCalendar(new SimpleDateFormat(format).parse(dateOnly));
		return dateOnly(date);
	}

	/** Parse a Month-Only object. This is simply a Calendar object where the day
	  * of month equals 1 (first field of the month).
	  *
	  * This method ignores the user's timezone and uses the system's timezone.
	  *
	  * @param monthOnly
	  * @return a Calendar object
	  * @throws ParseException if the monyhOnly value cannot be parsed */
	public static Calendar parseMonthOnly(String monthOnly)
	throws ParseException {

		// Parsing "yyyy/MM" leaves the day at 1. Setting DAY_OF_MONTH afterwards makes sure it is
		// the first.
		Calendar date = toCalendar(getMonthOnlyFormat().parse(monthOnly));
		date = dateOnly(date);
		date.set(Calendar.DAY_OF_MONTH, 1);
		return date;
	}

	public static Calendar toCalendar(Date date) {
		// Null passes through as null, so callers such as parseCalendar propagate it.
		if (date == null) {
			return null;
		}
		// The instance takes the JVM default zone, whatever zone the date was produced for.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * There are more than one Date class...Java.util.Date is the general
	 * purpose Date and Java.sql.Date is for databases.
	 *
	 * Note when using a date for a Javascript date object, it is more accurate
	 * to use the Javascript date of the getTime() rather than the properties
	 * such as getYear() and getDate().
	 */
	public static Date toDate(Calendar calendar) {
		return (calendar == null) ? null : new Date(calendar.getTimeInMillis());
	}

	/**
	 * There are more than one Date class...Java.util.Date is the general
	 * purpose Date and Java.sql.Date is for databases.
	 */
	public static java.sql.Date toSqlDate(Calendar calendar) {
		return (calendar == null) ?
			null :
			new java.sql.Date(calendar.getTimeInMillis());
	}

	/** Zero pads a number to a given length. */
	public static String zeroPad(int anInt, int length) {
		// Adding 10^length puts a leading 1 in front of the padded digits, which substring(1) then
		// drops. For example, 7 with length 3 gives 1007 and then "007". This only holds for 0 <=
		// anInt < 10^length; otherwise the result is not length characters long.
		int paddedNum = anInt + (int)Math.pow(10, length);
		String paddedString = Integer.toString(paddedNum);
		return paddedString.substring(1);
	}

}

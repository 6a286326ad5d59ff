// Stand-in for Confluence: general helpers (strings, URLs, the site's settings, version and temp folder).
package com.atlassian.confluence.util;

import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.setup.settings.Settings;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.atlassian.spring.container.ContainerManager;

import org.apache.commons.lang3.StringEscapeUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class GeneralUtil {

	/** The stand-in host's own version, build number and build day. */
	private static final String VERSION_NUMBER = "7.0.0";

	private static final String BUILD_NUMBER = "7000";

	private static final Date BUILD_DATE = buildDate(2019, Calendar.JUNE, 25);

	private static final Pattern ENCODED_CHARACTER = Pattern.compile("%[0-9A-Fa-f]{2}");

	private static final String UTF_8 = "UTF-8";

	public static String getVersionNumber() {
		return VERSION_NUMBER;
	}

	public static String getBuildNumber() {
		return BUILD_NUMBER;
	}

	public static Date getBuildDate() {
		return new Date(BUILD_DATE.getTime());
	}

	public static String getBuildDateString() {
		SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(BUILD_DATE);
	}

	public static Settings getGlobalSettings() {
		return ((SettingsManager) ContainerManager.getComponent("settingsManager")).getGlobalSettings();
	}

	/** The messages in the current user's language. */
	public static I18NBean getI18n() {
		Locale locale = ((LocaleManager) ContainerManager.getComponent("localeManager"))
				.getLocale(AuthenticatedUserThreadLocal.get());
		return ((I18NBeanFactory) ContainerManager.getComponent("i18NBeanFactory")).getI18NBean(locale);
	}

	/** Makes the named folder (and any missing parents) in the temp folder of the host's home. */
	public static File createTempDirectoryInConfluenceTemp(String name) throws IOException {
		File home = ((BootstrapManager) ContainerManager.getComponent("bootstrapManager")).getLocalHome();
		File directory = new File(new File(home, "temp"), name);
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new IOException("Cannot create the folder " + directory);
		}
		return directory;
	}

	public static String htmlEncode(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	/** Named and numeric HTML entities back to the characters they stand for. */
	public static String unescapeEntities(String text) {
		return text == null ? null : StringEscapeUtils.unescapeHtml4(text);
	}

	public static String urlEncode(String text) {
		try {
			return text == null ? null : URLEncoder.encode(text, UTF_8);
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Text that is not validly encoded is returned as it is. */
	public static String urlDecode(String text) {
		try {
			return text == null ? null : URLDecoder.decode(text, UTF_8);
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		} catch (IllegalArgumentException ex) {
			return text;
		}
	}

	/** Text needs decoding when it holds a %-encoded character. */
	public static boolean shouldUrlDecode(String text) {
		return text != null && ENCODED_CHARACTER.matcher(text).find();
	}

	/** Each comma gets a backslash before it, so a list joined with commas can be split again. */
	public static Collection<String> escapeCommas(List<String> values) {
		List<String> escaped = new ArrayList<String>();
		for (String value : values) {
			escaped.add(value == null ? null : value.replace(",", "\\,"));
		}
		return escaped;
	}

	/** The URL followed by "&" when it already has a query, or else by "?". */
	public static String appendAmpsandOrQuestionMark(String url) {
		String base = url == null ? "" : url;
		if (base.endsWith("?") || base.endsWith("&")) {
			return base;
		}
		return base + (base.indexOf('?') >= 0 ? "&" : "?");
	}

	private static Date buildDate(int year, int month, int day) {
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		calendar.clear();
		calendar.set(year, month, day);
		return calendar.getTime();
	}
}

// Stand-in for Confluence: each user's locale, in memory.
package com.atlassian.confluence.languages;

import com.atlassian.user.User;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** A user without a locale of their own, and an anonymous user, read in English. */
public class LocaleManager {

	private final Map<String, Locale> locales = new HashMap<String, Locale>();

	public Locale getLocale(User user) {
		Locale locale = user == null ? null : locales.get(user.getName());
		return locale != null ? locale : Locale.ENGLISH;
	}

	/** Set by the host; a null locale gives the user the default again. */
	public void setLocale(User user, Locale locale) {
		if (locale == null) {
			locales.remove(user.getName());
		} else {
			locales.put(user.getName(), locale);
		}
	}
}

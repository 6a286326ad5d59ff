// Stand-in for Confluence: one user's preferences, here the user's time zone.
package com.atlassian.confluence.user;

import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.core.AtlassianCoreException;
import com.atlassian.spring.container.ContainerManager;

/** A user who has chosen no time zone has the site's default time zone. */
public class ConfluenceUserPreferences {

	private String timeZoneId;

	public TimeZone getTimeZone() {
		if (timeZoneId != null) {
			return TimeZone.getInstance(timeZoneId);
		}
		return ((SettingsManager) ContainerManager.getComponent("settingsManager")).getGlobalSettings().getTimeZone();
	}

	/** Stores the zone of that id; null goes back to the site's zone; an id the JDK does not know is refused. */
	public void setTimeZone(String id) throws AtlassianCoreException {
		if (id != null && TimeZone.getInstance(id) == null) {
			throw new AtlassianCoreException("Unknown time zone: " + id);
		}
		timeZoneId = id;
	}

	/** Formats in this user's time zone. */
	public DateFormatter getDateFormatter(FormatSettingsManager formatSettingsManager, LocaleManager localeManager) {
		return new DateFormatter(getTimeZone(), formatSettingsManager, localeManager);
	}
}

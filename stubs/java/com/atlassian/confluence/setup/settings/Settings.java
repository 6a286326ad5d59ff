// Stand-in for Confluence: the site's global settings.
package com.atlassian.confluence.setup.settings;

import com.atlassian.confluence.core.TimeZone;

/**
 * Base URL http://localhost:8090, no site home page (the dashboard) until one is set, and for
 * default time zone that of the machine the host runs on (UTC when the JDK does not list it).
 */
public class Settings {

	private final String baseUrl = "http://localhost:8090";

	private final String siteTitle = "Stand-in Site";

	private String siteHomePage;

	private final String defaultTimezoneId = java.util.TimeZone.getDefault().getID();

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getSiteTitle() {
		return siteTitle;
	}

	/** The key of the space whose home page is the site's home page; null for none. */
	public String getSiteHomePage() {
		return siteHomePage;
	}

	public void setSiteHomePage(String spaceKey) {
		siteHomePage = spaceKey;
	}

	/** The site's default time zone. */
	public TimeZone getTimeZone() {
		TimeZone zone = TimeZone.getInstance(defaultTimezoneId);
		return zone != null ? zone : TimeZone.getInstance("UTC");
	}
}

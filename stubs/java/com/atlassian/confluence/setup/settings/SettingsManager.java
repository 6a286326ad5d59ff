// Stand-in for Confluence: holds the site's global settings, in memory.
package com.atlassian.confluence.setup.settings;

public class SettingsManager {

	private final Settings globalSettings = new Settings();

	/** The one Settings of the site; changes made to it are kept. */
	public Settings getGlobalSettings() {
		return globalSettings;
	}
}

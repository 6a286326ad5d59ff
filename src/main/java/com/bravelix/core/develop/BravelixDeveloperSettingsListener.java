package com.bravelix.core.develop;

/**
 * Told whenever a development-mode setting changes. Register through
 * ExternalDevelopmentModeSettings.addListener.
 */
public interface BravelixDeveloperSettingsListener {
	void externalDevelopmentModeSettingsChanged();
}

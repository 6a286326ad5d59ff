// Stand-in for Confluence: the site's theme, each space's theme and the themes installed, in memory.
package com.atlassian.confluence.themes;

import com.atlassian.confluence.plugin.descriptor.ThemeModuleDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Theme keys are complete keys, "pluginKey:moduleKey". A space without a theme of its own uses the
 * site's theme. No theme is available until the host registers its descriptor.
 */
public class ThemeManager {

	private final List<ThemeModuleDescriptor> descriptors = new ArrayList<ThemeModuleDescriptor>();

	private final Map<String, String> spaceThemeKeys = new HashMap<String, String>();

	private String globalThemeKey;

	public synchronized Collection getAvailableThemeDescriptors() {
		return new ArrayList<ThemeModuleDescriptor>(descriptors);
	}

	/** Set by the host when a plugin with a theme module is installed; replaces one of the same key. */
	public synchronized void addThemeDescriptor(ThemeModuleDescriptor descriptor) {
		for (int i = 0; i < descriptors.size(); i++) {
			if (descriptors.get(i).getCompleteKey().equals(descriptor.getCompleteKey())) {
				descriptors.set(i, descriptor);
				return;
			}
		}
		descriptors.add(descriptor);
	}

	/** The site's theme key; null while none is set. */
	public synchronized String getGlobalThemeKey() {
		return globalThemeKey;
	}

	/** A null or empty key clears the site's theme. */
	public synchronized void setGlobalTheme(String themeKey) {
		globalThemeKey = themeKey == null || themeKey.isEmpty() ? null : themeKey;
	}

	/** The space's own theme, else the site's theme; null when neither is set. */
	public synchronized Theme getSpaceTheme(String spaceKey) {
		String themeKey = spaceThemeKeys.containsKey(spaceKey) ? spaceThemeKeys.get(spaceKey) : globalThemeKey;
		return themeKey == null ? null : new Theme(themeKey);
	}

	/** A null or empty key gives the space the site's theme again. */
	public synchronized void setSpaceTheme(String spaceKey, String themeKey) {
		if (themeKey == null || themeKey.isEmpty()) {
			spaceThemeKeys.remove(spaceKey);
		} else {
			spaceThemeKeys.put(spaceKey, themeKey);
		}
	}
}

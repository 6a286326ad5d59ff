// Stand-in for the host's plugin system: the plugins installed on the site and which are enabled, in memory.
package com.atlassian.plugin;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Plugins are installed and turned on or off by the host; a module is enabled when its plugin is. */
public class PluginAccessor {

	private final Map<String, InstalledPlugin> plugins = new HashMap<String, InstalledPlugin>();

	/** The plugin when it is installed and enabled, else null. */
	public synchronized Plugin getEnabledPlugin(String pluginKey) {
		InstalledPlugin plugin = plugins.get(pluginKey);
		return plugin != null && plugin.enabled ? plugin : null;
	}

	public boolean isPluginEnabled(String pluginKey) {
		return getEnabledPlugin(pluginKey) != null;
	}

	/** The complete key is "pluginKey:moduleKey". */
	public boolean isPluginModuleEnabled(String completeKey) {
		int colon = completeKey == null ? -1 : completeKey.indexOf(':');
		return colon > 0 && isPluginEnabled(completeKey.substring(0, colon));
	}

	/** Set by the host: enabling installs the plugin if needed and records the time; disabling keeps it installed. */
	public synchronized void setPluginEnabled(String pluginKey, boolean enabled) {
		InstalledPlugin plugin = plugins.get(pluginKey);
		if (plugin == null) {
			plugin = new InstalledPlugin(pluginKey);
			plugins.put(pluginKey, plugin);
		}
		if (enabled && !plugin.enabled) {
			plugin.dateLoaded = new Date();
		}
		plugin.enabled = enabled;
	}

	private static class InstalledPlugin implements Plugin {

		private final String key;

		private boolean enabled;

		private Date dateLoaded;

		InstalledPlugin(String key) {
			this.key = key;
		}

		public Date getDateLoaded() {
			return dateLoaded == null ? null : new Date(dateLoaded.getTime());
		}

		@Override
		public String toString() {
			return key;
		}
	}
}

// Stand-in for Confluence: a plugin's theme module, with its resources.
package com.atlassian.confluence.plugin.descriptor;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.elements.ResourceDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ThemeModuleDescriptor {

	private final String completeKey;

	private final Plugin plugin;

	private final List<ResourceDescriptor> resourceDescriptors;

	/** The complete key is "pluginKey:moduleKey"; the plugin is the one that holds the module. */
	public ThemeModuleDescriptor(String completeKey, Plugin plugin, Collection<ResourceDescriptor> resourceDescriptors) {
		this.completeKey = completeKey;
		this.plugin = plugin;
		this.resourceDescriptors = new ArrayList<ResourceDescriptor>(resourceDescriptors);
	}

	public String getCompleteKey() {
		return completeKey;
	}

	public Collection getResourceDescriptors() {
		return new ArrayList<ResourceDescriptor>(resourceDescriptors);
	}

	public Plugin getPlugin() {
		return plugin;
	}
}

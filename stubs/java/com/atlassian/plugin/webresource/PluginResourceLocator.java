// Stand-in for the plugin framework's resource locator: only named by the code.
package com.atlassian.plugin.webresource;

public interface PluginResourceLocator {
}

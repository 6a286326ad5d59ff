// Stand-in for the plugin framework's web resource manager: only named by the code.
package com.atlassian.plugin.webresource;

public interface WebResourceManager {
}

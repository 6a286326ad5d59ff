// Stand-in for the plugin framework's web interface manager: only named by the code.
package com.atlassian.plugin.web;

public interface WebInterfaceManager {
}

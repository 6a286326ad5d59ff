// Stand-in for Confluence: the site's home folders, bootstrap properties and context path.
package com.atlassian.confluence.setup;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Started on the home folder the host is given; setup is complete once there is one. The web
 * application runs at the root context path (""). A property that names a file may be relative to
 * the home folder: getFilePathProperty resolves it there.
 */
public class BootstrapManager {

	private final File localHome;

	private final Map<String, Object> properties = new HashMap<String, Object>();

	public BootstrapManager(File confluenceHome) {
		this.localHome = confluenceHome;
		if (confluenceHome != null) {
			properties.put("confluence.home", confluenceHome.getPath());
			properties.put("webwork.multipart.saveDir", "temp");
		}
	}

	public boolean isSetupComplete() {
		return localHome != null;
	}

	public File getLocalHome() {
		return localHome;
	}

	/** The folder named by confluence.cluster.home when set, else the local home's shared-home folder. */
	public File getSharedHome() {
		Object clusterHome = getProperty("confluence.cluster.home");
		return clusterHome != null ? new File(clusterHome.toString()) : new File(localHome, "shared-home");
	}

	public String getWebAppContextPath() {
		return "";
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	/** Set by the host; a null value removes the property. */
	public void setProperty(String key, Object value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}

	/** The property as a path, a relative one taken from the home folder; null when it is not set. */
	public String getFilePathProperty(String key) {
		Object value = getProperty(key);
		if (value == null) {
			return null;
		}
		File path = new File(value.toString());
		return path.isAbsolute() || localHome == null ? path.getPath() : new File(localHome, path.getPath()).getPath();
	}
}

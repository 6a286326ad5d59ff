// Stand-in for the host's plugin system: an installed plugin.
package com.atlassian.plugin;

import java.util.Date;

public interface Plugin {

	/** When the plugin was last enabled. */
	Date getDateLoaded();
}

// Stand-in for Confluence's bootstrap: holds the host's Spring application context.
package com.atlassian.config.util;

import org.springframework.context.ApplicationContext;

public class BootstrapUtils {

	private static ApplicationContext bootstrapContext;

	public static ApplicationContext getBootstrapContext() {
		return bootstrapContext;
	}

	/** Set by the host when it starts. */
	public static void setBootstrapContext(ApplicationContext context) {
		bootstrapContext = context;
	}
}

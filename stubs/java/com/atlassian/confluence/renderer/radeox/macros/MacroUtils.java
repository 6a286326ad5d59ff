// Stand-in for Confluence: the default Velocity context shared by the host's templates.
package com.atlassian.confluence.renderer.radeox.macros;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MacroUtils {

	private static final Map<String, Object> DEFAULT_CONTEXT = Collections.synchronizedMap(
			new LinkedHashMap<String, Object>());

	/**
	 * The host's one shared, mutable map of global Velocity context items, by context key; the
	 * host fills it with the plugins' velocity-context-items.
	 */
	public static Map<String, Object> defaultVelocityContext() {
		return DEFAULT_CONTEXT;
	}
}

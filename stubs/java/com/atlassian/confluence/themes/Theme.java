// Stand-in for Confluence: a theme, known by its complete key "pluginKey:moduleKey".
package com.atlassian.confluence.themes;

public class Theme {

	private final String completeKey;

	/** The complete key, "pluginKey:moduleKey". */
	public Theme(String completeKey) {
		this.completeKey = completeKey;
	}

	/** The part of the key before the first colon. */
	public String getPluginKey() {
		int colon = completeKey.indexOf(':');
		return colon < 0 ? completeKey : completeKey.substring(0, colon);
	}

	/** The part of the key after the first colon; empty when there is none. */
	public String getModuleKey() {
		int colon = completeKey.indexOf(':');
		return colon < 0 ? "" : completeKey.substring(colon + 1);
	}

	@Override
	public String toString() {
		return completeKey;
	}
}

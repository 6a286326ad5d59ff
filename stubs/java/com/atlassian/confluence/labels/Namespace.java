// Stand-in for Confluence: the namespaces of labels.
package com.atlassian.confluence.labels;

public enum Namespace {
	GLOBAL("global"), PERSONAL("my"), TEAM("team");

	private final String prefix;

	Namespace(String prefix) {
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}
}

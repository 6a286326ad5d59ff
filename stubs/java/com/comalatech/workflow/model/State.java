// Stand-in for Comala Workflows: a workflow state with a name, a published flag and the version it published.
package com.comalatech.workflow.model;

public class State {

	private final String name;

	private final boolean published;

	private final Integer version;

	public State(String name, boolean published, Integer version) {
		this.name = name;
		this.published = published;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public boolean isPublished() {
		return published;
	}

	/** The content version this state published; null for a state that publishes nothing. */
	public Integer getVersion() {
		return version;
	}

	@Override
	public String toString() {
		return name + (published ? " (published version " + version + ")" : "");
	}
}

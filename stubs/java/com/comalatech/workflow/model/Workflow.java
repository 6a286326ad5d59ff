// Stand-in for Comala Workflows: a workflow, known by name.
package com.comalatech.workflow.model;

public class Workflow {

	private final String name;

	public Workflow(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}

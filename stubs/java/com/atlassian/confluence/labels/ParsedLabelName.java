// Stand-in for Confluence: a label name as read from text, with its namespace and owner.
package com.atlassian.confluence.labels;

import com.atlassian.user.User;

public class ParsedLabelName {

	private final String name;

	private final Namespace namespace;

	private final User owner;

	ParsedLabelName(String name, Namespace namespace, User owner) {
		this.name = name;
		this.namespace = namespace;
		this.owner = owner;
	}

	/** The label this name stands for; a personal label belongs to the user the name was read for. */
	public Label toLabel() {
		return new Label(name, namespace, namespace == Namespace.PERSONAL ? owner : null);
	}

	@Override
	public String toString() {
		return toLabel().toString();
	}
}

// Stand-in for Confluence: a label name in a namespace, with its owner for personal labels.
package com.atlassian.confluence.labels;

import com.atlassian.user.User;

public class Label implements DisplayableLabel {

	private final String name;

	private final Namespace namespace;

	private final String owner;

	public Label(String name) {
		this(name, Namespace.GLOBAL, null);
	}

	public Label(String name, Namespace namespace, User owner) {
		this.name = name;
		this.namespace = namespace == null ? Namespace.GLOBAL : namespace;
		this.owner = owner == null ? null : owner.getName();
	}

	public String getName() {
		return name;
	}

	public Namespace getNamespace() {
		return namespace;
	}

	public String getOwner() {
		return owner;
	}

	public String getRealTitle() {
		return name;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Label)) {
			return false;
		}
		Label label = (Label) other;
		return name.equals(label.name) && namespace == label.namespace
				&& (owner == null ? label.owner == null : owner.equals(label.owner));
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return namespace == Namespace.GLOBAL ? name : namespace.getPrefix() + ":" + name;
	}
}

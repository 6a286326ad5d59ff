// Stand-in for Confluence: an entity that carries labels.
package com.atlassian.confluence.core;

import com.atlassian.confluence.labels.Label;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLabelableEntityObject extends ConfluenceEntityObject {

	private List<Label> labels = new ArrayList<Label>();

	/** The stored list itself: the label manager adds to it and removes from it. */
	public List<Label> getLabels() {
		return labels;
	}

	public int getLabelCount() {
		return labels.size();
	}

	protected void copyLabelsFrom(AbstractLabelableEntityObject other) {
		labels = new ArrayList<Label>(other.labels);
	}
}

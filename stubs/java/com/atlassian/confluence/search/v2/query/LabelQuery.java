// Stand-in for Confluence: matches what carries a label.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.core.AbstractLabelableEntityObject;
import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.Namespace;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.spaces.Space;

import java.util.Collections;
import java.util.List;

/**
 * The label text is a name, which matches global labels of that name, or a name with its
 * namespace's prefix ("team:engineering", "my:favourite"), which matches labels of that namespace.
 * Case is ignored, and the text may be in double quotes. A space's labels are its categories.
 */
public class LabelQuery implements SearchQuery {

	private final String labelText;

	public LabelQuery(String labelText) {
		String text = labelText.trim();
		if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) {
			text = text.substring(1, text.length() - 1);
		}
		this.labelText = text;
	}

	public boolean matches(ConfluenceEntityObject entity) {
		for (Label label : labelsOf(entity)) {
			if (labelText.equalsIgnoreCase(label.getNamespace().getPrefix() + ":" + label.getName())
					|| (label.getNamespace() == Namespace.GLOBAL && labelText.equalsIgnoreCase(label.getName()))) {
				return true;
			}
		}
		return false;
	}

	private static List<Label> labelsOf(ConfluenceEntityObject entity) {
		if (entity instanceof Space) {
			Space space = (Space) entity;
			return space.getDescription() == null ? Collections.<Label>emptyList() : space.getDescription().getLabels();
		}
		return entity instanceof AbstractLabelableEntityObject ? ((AbstractLabelableEntityObject) entity).getLabels()
				: Collections.<Label>emptyList();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof LabelQuery && labelText.equalsIgnoreCase(((LabelQuery) other).labelText);
	}

	@Override
	public int hashCode() {
		return labelText.toLowerCase().hashCode();
	}

	@Override
	public String toString() {
		return "label:" + labelText;
	}
}

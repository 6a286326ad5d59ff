// Stand-in for Confluence: the site's labels, kept on the labelled entities, plus the list of known labels.
package com.atlassian.confluence.labels;

import com.atlassian.confluence.core.AbstractLabelableEntityObject;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.spring.container.ContainerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Labels live in each entity's own label list. A label is known to the site once it has been
 * added (it stays known when the last entity drops it) or while some entity carries it;
 * deleteLabel forgets it and takes it off every entity.
 */
public class LabelManager {

	private static final Comparator<Label> BY_NAME = new Comparator<Label>() {
		public int compare(Label a, Label b) {
			return a.toString().compareTo(b.toString());
		}
	};

	private final Set<Label> known = new LinkedHashSet<Label>();

	public void addLabel(Labelable labelable, Label label) {
		synchronized (known) {
			known.add(label);
		}
		if (!labelable.getLabels().contains(label)) {
			labelable.getLabels().add(label);
		}
	}

	public void removeLabel(Labelable labelable, Label label) {
		labelable.getLabels().remove(label);
	}

	public void deleteLabel(Label label) {
		synchronized (known) {
			known.remove(label);
		}
		for (AbstractLabelableEntityObject entity : labelled()) {
			entity.getLabels().remove(label);
		}
	}

	/** The label, when the site knows it; null otherwise. */
	public Label getLabel(ParsedLabelName name) {
		if (name == null) {
			return null;
		}
		Label label = name.toLabel();
		return knownLabels().contains(label) ? label : null;
	}

	public Label getLabel(String name) {
		return getLabel(LabelParser.parse(name));
	}

	/**
	 * Current, untrashed content carrying the label, in site order, from offset on; a negative
	 * maximum means no limit.
	 */
	public PartialList getContentForLabel(int offset, int maxResults, Label label) {
		List<ContentEntityObject> found = new ArrayList<ContentEntityObject>();
		for (ContentEntityObject content : pageManager().getAllContent()) {
			if (content.isLatestVersion() && !(content instanceof AbstractPage && ((AbstractPage) content).isDeleted())
					&& content.getLabels().contains(label)) {
				found.add(content);
			}
		}
		int from = Math.min(Math.max(offset, 0), found.size());
		int to = maxResults < 0 ? found.size() : Math.min(from + maxResults, found.size());
		return new PartialList(found.subList(from, to));
	}

	/** Spaces whose description carries the label (a category, for a team label). */
	public List<Space> getSpacesWithLabel(Label label) {
		List<Space> spaces = new ArrayList<Space>();
		for (Space space : spaceManager().getAllSpaces()) {
			if (space.getDescription() != null && space.getDescription().getLabels().contains(label)) {
				spaces.add(space);
			}
		}
		return spaces;
	}

	/** Spaces the user marked with the personal label "favourite". */
	public List<Space> getFavouriteSpaces(String userName) {
		List<Space> spaces = new ArrayList<Space>();
		for (Space space : spaceManager().getAllSpaces()) {
			if (space.getDescription() == null) {
				continue;
			}
			for (Label label : space.getDescription().getLabels()) {
				if (label.getNamespace() == Namespace.PERSONAL && "favourite".equals(label.getName())
						&& userName != null && userName.equals(label.getOwner())) {
					spaces.add(space);
					break;
				}
			}
		}
		return spaces;
	}

	/** Every team label the site knows, by name. */
	public List<Label> getTeamLabels() {
		List<Label> labels = new ArrayList<Label>();
		for (Label label : knownLabels()) {
			if (label.getNamespace() == Namespace.TEAM) {
				labels.add(label);
			}
		}
		Collections.sort(labels, BY_NAME);
		return labels;
	}

	/** The team labels (categories) on the space's description, by name. */
	public List<Label> getTeamLabelsForSpace(String spaceKey) {
		List<Label> labels = new ArrayList<Label>();
		Space space = spaceManager().getSpace(spaceKey);
		if (space != null && space.getDescription() != null) {
			for (Label label : space.getDescription().getLabels()) {
				if (label.getNamespace() == Namespace.TEAM) {
					labels.add(label);
				}
			}
		}
		Collections.sort(labels, BY_NAME);
		return labels;
	}

	private Set<Label> knownLabels() {
		Set<Label> labels;
		synchronized (known) {
			labels = new LinkedHashSet<Label>(known);
		}
		for (AbstractLabelableEntityObject entity : labelled()) {
			labels.addAll(entity.getLabels());
		}
		return labels;
	}

	/** Everything on the site that can carry labels: content of every version, attachments, space descriptions. */
	private static List<AbstractLabelableEntityObject> labelled() {
		List<AbstractLabelableEntityObject> entities = new ArrayList<AbstractLabelableEntityObject>();
		for (ContentEntityObject content : pageManager().getAllContent()) {
			entities.add(content);
			List<Attachment> attachments = content instanceof AbstractPage ? ((AbstractPage) content).getAttachments()
					: content instanceof Draft ? ((Draft) content).getAttachments() : Collections.<Attachment>emptyList();
			for (Attachment attachment : attachments) {
				entities.add(attachment);
				entities.addAll(attachment.getPreviousVersions());
			}
		}
		for (Space space : spaceManager().getAllSpaces()) {
			if (space.getDescription() != null) {
				entities.add(space.getDescription());
			}
		}
		return entities;
	}

	private static PageManager pageManager() {
		return (PageManager) ContainerManager.getComponent("pageManager");
	}

	private static SpaceManager spaceManager() {
		return (SpaceManager) ContainerManager.getComponent("spaceManager");
	}

	/** One slice of the labelled content. */
	public static class PartialList {

		private final List<ContentEntityObject> list;

		PartialList(List<ContentEntityObject> list) {
			this.list = new ArrayList<ContentEntityObject>(list);
		}

		public List getList() {
			return list;
		}
	}
}

// Stand-in for Confluence: a space's labels (its categories), kept on the space's description.
package com.atlassian.confluence.labels;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.util.LabelUtil;
import com.atlassian.spring.container.ContainerManager;

import java.util.List;

public class SpaceLabelManager {

	/**
	 * Adds the team label (category) of that name, given with or without "team:", to the space's
	 * description. Null when no label was added: no space, or no valid name.
	 */
	public Label addLabel(Space space, String name) {
		if (space == null || name == null) {
			return null;
		}
		String plain = name.trim();
		if (plain.toLowerCase().startsWith(Namespace.TEAM.getPrefix() + ":")) {
			plain = plain.substring(Namespace.TEAM.getPrefix().length() + 1);
		}
		plain = plain.toLowerCase();
		if (!LabelUtil.isValidLabelName(plain) || !LabelUtil.isValidLabelLength(plain)) {
			return null;
		}
		spaceManager().ensureSpaceDescriptionExists(space);
		Label label = new Label(plain, Namespace.TEAM, null);
		labelManager().addLabel(space.getDescription(), label);
		return label;
	}

	public List<Label> getTeamLabelsOnSpace(String spaceKey) {
		return labelManager().getTeamLabelsForSpace(spaceKey);
	}

	private static LabelManager labelManager() {
		return (LabelManager) ContainerManager.getComponent("labelManager");
	}

	private static SpaceManager spaceManager() {
		return (SpaceManager) ContainerManager.getComponent("spaceManager");
	}
}

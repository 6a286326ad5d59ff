// Stand-in for Confluence: label helpers over lists of label names.
package com.atlassian.confluence.util;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.labels.LabelParser;
import com.atlassian.confluence.labels.Labelable;
import com.atlassian.confluence.labels.Namespace;
import com.atlassian.confluence.labels.ParsedLabelName;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Label names in a list are separated by spaces or commas. A name is written as the parser reads
 * it: "x" (global), "my:x" (personal), "team:x" (team).
 */
public class LabelUtil {

	private static final int MAX_LABEL_LENGTH = 255;

	private static final String INVALID_CHARACTERS = ":;,.?&[]()#^*@!";

	/** Adds each valid name of the list; invalid names, and personal labels without a user, are skipped. */
	public static void addLabel(String names, LabelManager labelManager, Labelable labelable) {
		for (Label label : parse(names, null)) {
			labelManager.addLabel(labelable, label);
		}
	}

	/**
	 * Makes the labels the user can see on the entity exactly the valid names of the list; other
	 * users' personal labels stay as they are.
	 */
	public static void syncState(String names, LabelManager labelManager, User user, Labelable labelable) {
		List<Label> wanted = parse(names, user);
		for (Label label : new ArrayList<Label>(labelable.getLabels())) {
			if (isVisible(label, user) && !wanted.contains(label)) {
				labelManager.removeLabel(labelable, label);
			}
		}
		for (Label label : wanted) {
			if (!labelable.getLabels().contains(label)) {
				labelManager.addLabel(labelable, label);
			}
		}
	}

	/** The names of the labels the user can see on the entity, joined by spaces. */
	public static String convertToDelimitedString(Labelable labelable, User user) {
		List<Label> visible = new ArrayList<Label>();
		for (Label label : labelable.getLabels()) {
			if (isVisible(label, user)) {
				visible.add(label);
			}
		}
		return convertToDelimitedString(visible);
	}

	public static String convertToDelimitedString(List<Label> labels) {
		StringBuilder names = new StringBuilder();
		for (Label label : labels) {
			names.append(names.length() == 0 ? "" : " ").append(label.toString());
		}
		return names.toString();
	}

	/** Not blank, no white space, none of the characters :;,.?&[]()#^*@! */
	public static boolean isValidLabelName(String name) {
		if (name == null || name.isEmpty()) {
			return false;
		}
		for (char c : name.toCharArray()) {
			if (Character.isWhitespace(c) || INVALID_CHARACTERS.indexOf(c) >= 0) {
				return false;
			}
		}
		return true;
	}

	public static boolean isValidLabelLength(String name) {
		return name != null && name.length() <= MAX_LABEL_LENGTH;
	}

	/** Whether every name of the list is a valid label name, with or without its namespace prefix. */
	public static boolean isValidLabelNames(String names) {
		for (String name : split(names)) {
			if (LabelParser.parse(name) == null) {
				return false;
			}
		}
		return true;
	}

	/** The labels the valid names stand for; personal ones belong to the user, or to the current user when none is given. */
	private static List<Label> parse(String names, User user) {
		List<Label> labels = new ArrayList<Label>();
		for (String name : split(names)) {
			ParsedLabelName parsed = LabelParser.parse(name);
			Label label = parsed == null ? null : parsed.toLabel();
			if (label != null && label.getNamespace() == Namespace.PERSONAL && user != null) {
				label = new Label(label.getName(), Namespace.PERSONAL, user);
			}
			if (label != null && (label.getNamespace() != Namespace.PERSONAL || label.getOwner() != null)
					&& !labels.contains(label)) {
				labels.add(label);
			}
		}
		return labels;
	}

	private static List<String> split(String names) {
		List<String> list = new ArrayList<String>();
		for (String name : (names == null ? "" : names).split("[\\s,]+")) {
			if (!name.isEmpty()) {
				list.add(name);
			}
		}
		return list;
	}

	private static boolean isVisible(Label label, User user) {
		return label.getNamespace() != Namespace.PERSONAL || (user != null && user.getName().equals(label.getOwner()));
	}
}

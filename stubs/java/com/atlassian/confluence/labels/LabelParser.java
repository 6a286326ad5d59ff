// Stand-in for Confluence: reads label names such as "x", "my:x" and "team:x".
package com.atlassian.confluence.labels;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.LabelUtil;

public class LabelParser {

	/**
	 * "x" and "global:x" are global labels, "my:x" a personal label of the current user, "team:x"
	 * a team label (a space category). Names are kept in lower case. Null when the text is no
	 * valid label name.
	 */
	public static ParsedLabelName parse(String text) {
		if (text == null) {
			return null;
		}
		String name = text.trim();
		Namespace namespace = Namespace.GLOBAL;
		int colon = name.indexOf(':');
		if (colon > 0) {
			String prefix = name.substring(0, colon).toLowerCase();
			for (Namespace candidate : Namespace.values()) {
				if (candidate.getPrefix().equals(prefix)) {
					namespace = candidate;
					name = name.substring(colon + 1);
				}
			}
		}
		name = name.toLowerCase();
		if (!LabelUtil.isValidLabelName(name) || !LabelUtil.isValidLabelLength(name)) {
			return null;
		}
		return new ParsedLabelName(name, namespace, AuthenticatedUserThreadLocal.get());
	}
}

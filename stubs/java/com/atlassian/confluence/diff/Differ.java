// Stand-in for Confluence: compares the bodies of two pieces of content, line by line.
package com.atlassian.confluence.diff;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain line diff: each line of the result is "  " (in both), "- " (only in the first) or
 * "+ " (only in the second) followed by the line, in the order of a longest common subsequence.
 */
public class Differ {

	public String diff(ContentEntityObject left, ContentEntityObject right) {
		String[] a = lines(left);
		String[] b = lines(right);
		int[][] common = new int[a.length + 1][b.length + 1];
		for (int i = a.length - 1; i >= 0; i--) {
			for (int j = b.length - 1; j >= 0; j--) {
				common[i][j] = a[i].equals(b[j]) ? common[i + 1][j + 1] + 1 : Math.max(common[i + 1][j], common[i][j + 1]);
			}
		}
		List<String> result = new ArrayList<String>();
		int i = 0;
		int j = 0;
		while (i < a.length || j < b.length) {
			if (i < a.length && j < b.length && a[i].equals(b[j])) {
				result.add("  " + a[i++]);
				j++;
			} else if (j == b.length || (i < a.length && common[i + 1][j] >= common[i][j + 1])) {
				result.add("- " + a[i++]);
			} else {
				result.add("+ " + b[j++]);
			}
		}
		return String.join("\n", result);
	}

	private static String[] lines(ContentEntityObject content) {
		String body = content == null || content.getBodyAsString() == null ? "" : content.getBodyAsString();
		return body.isEmpty() ? new String[0] : body.split("\r?\n", -1);
	}
}

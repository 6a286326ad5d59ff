package com.bravelix.core.util;

/** Helpers for Confluence label names. */
public class BravelixLabel {
	/**
	 * Turns a label name into a display title. Hyphens and underscores become spaces and each word
	 * is capitalised, so "my-label" becomes "My Label". A null or blank name gives "".
	 */
	public static String humanize(String labelName) {
		if (!BravelixString.isSet(labelName))
			return "";
		String words = labelName.trim().replaceAll("[-_\\s]+", " ").trim();
		return BravelixString.titleize(words);
	}
}

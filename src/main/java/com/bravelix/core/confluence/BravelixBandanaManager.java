package com.bravelix.core.confluence;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.spaces.Space;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A space's Bandana entries, read and saved through the host's bandanaManager. The Bandana
 * context of a space is its key; a null space stands for the global context.
 */
public class BravelixBandanaManager {
	/** Every entry stored for the space, as a new map of key to stored value. */
	public static Map<String, Object> getBandanaContents(Space aSpace) {
		BandanaManager bandanaManager = Confluence.getBandanaManager();
		String context = context(aSpace);
		Map<String, Object> contents = new LinkedHashMap<String, Object>();
		for (String key : bandanaManager.getKeys(context)) {
			contents.put(key, bandanaManager.getValue(context, key));
		}
		return contents;
	}

	/** Stores the value under the key for the space, replacing any value already there. */
	public static void saveEntry(Space aSpace, String key, Object value) {
		Confluence.getBandanaManager().setValue(context(aSpace), key, value);
	}

	private static String context(Space aSpace) {
		return (aSpace == null) ? null : aSpace.getKey();
	}
}

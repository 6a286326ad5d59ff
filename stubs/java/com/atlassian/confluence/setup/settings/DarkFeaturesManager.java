// Stand-in for Confluence: feature flags turned on for the whole site or for single users, in memory.
package com.atlassian.confluence.setup.settings;

import com.atlassian.user.User;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DarkFeaturesManager {

	private final Set<String> siteFeatures = new HashSet<String>();

	private final Map<String, Set<String>> userFeatures = new HashMap<String, Set<String>>();

	/** The features on for that user: the site's and the user's own (the site's only, for anonymous users). */
	public synchronized DarkFeatures getDarkFeatures(User user) {
		Set<String> enabled = new HashSet<String>(siteFeatures);
		if (user != null && userFeatures.containsKey(user.getName())) {
			enabled.addAll(userFeatures.get(user.getName()));
		}
		return new DarkFeatures(enabled);
	}

	/** Set by the host: turns a feature on or off for the whole site. */
	public synchronized void setSiteFeatureEnabled(String featureKey, boolean enabled) {
		if (enabled) {
			siteFeatures.add(featureKey);
		} else {
			siteFeatures.remove(featureKey);
		}
	}

	/** Set by the host: turns a feature on or off for one user. */
	public synchronized void setUserFeatureEnabled(String userName, String featureKey, boolean enabled) {
		if (!userFeatures.containsKey(userName)) {
			userFeatures.put(userName, new HashSet<String>());
		}
		if (enabled) {
			userFeatures.get(userName).add(featureKey);
		} else {
			userFeatures.get(userName).remove(featureKey);
		}
	}

	/** The features on for one user when asked. */
	public static class DarkFeatures {

		private final Set<String> enabled;

		DarkFeatures(Set<String> enabled) {
			this.enabled = Collections.unmodifiableSet(enabled);
		}

		public boolean isFeatureEnabled(String featureKey) {
			return enabled.contains(featureKey);
		}
	}
}

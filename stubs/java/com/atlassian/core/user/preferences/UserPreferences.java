// Stand-in for Atlassian Core: a user's preferences, read from the user's property set.
package com.atlassian.core.user.preferences;

import com.opensymphony.module.propertyset.PropertySet;

public class UserPreferences {

	private final PropertySet propertySet;

	public UserPreferences(PropertySet propertySet) {
		this.propertySet = propertySet;
	}

	/** A boolean property, or a text one reading "true"; false when the preference is not set. */
	public boolean getBoolean(String key) {
		Object value = propertySet != null && propertySet.exists(key) ? propertySet.getAsActualType(key) : null;
		return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
	}
}

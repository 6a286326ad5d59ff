// Stand-in for Confluence: the flags of a save.
package com.atlassian.confluence.core;

public class DefaultSaveContext implements SaveContext {

	private boolean suppressNotifications;

	private boolean updateTrackbacks;

	private boolean updateLastModifier;

	public DefaultSaveContext(boolean suppressNotifications, boolean updateTrackbacks, boolean updateLastModifier) {
		this.suppressNotifications = suppressNotifications;
		this.updateTrackbacks = updateTrackbacks;
		this.updateLastModifier = updateLastModifier;
	}

	public void setSuppressNotifications(boolean suppressNotifications) {
		this.suppressNotifications = suppressNotifications;
	}

	public void setUpdateLastModifier(boolean updateLastModifier) {
		this.updateLastModifier = updateLastModifier;
	}

	public boolean isSuppressNotifications() {
		return suppressNotifications;
	}

	public boolean isUpdateTrackbacks() {
		return updateTrackbacks;
	}

	public boolean isUpdateLastModifier() {
		return updateLastModifier;
	}
}

// Stand-in for Confluence: how a save is made.
package com.atlassian.confluence.core;

public interface SaveContext {

	void setSuppressNotifications(boolean suppressNotifications);

	void setUpdateLastModifier(boolean updateLastModifier);

	boolean isSuppressNotifications();

	boolean isUpdateLastModifier();
}

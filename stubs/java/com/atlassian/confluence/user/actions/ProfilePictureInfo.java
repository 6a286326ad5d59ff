// Stand-in for Confluence: where a user's profile picture is downloaded from.
package com.atlassian.confluence.user.actions;

public class ProfilePictureInfo {

	private final String downloadPath;

	public ProfilePictureInfo(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public String getDownloadPath() {
		return downloadPath;
	}
}

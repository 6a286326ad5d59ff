// Stand-in for Confluence: each user's profile content, stored with the rest of the site's content.
package com.atlassian.confluence.user;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.User;

public class PersonalInformationManager {

	/** The user's profile, stored on first request; null for anonymous users. */
	public synchronized PersonalInformation getOrCreatePersonalInformation(User user) {
		if (user == null) {
			return null;
		}
		PageManager pageManager = (PageManager) ContainerManager.getComponent("pageManager");
		for (ContentEntityObject content : pageManager.getAllContent()) {
			if (content instanceof PersonalInformation && content.isLatestVersion()
					&& ((PersonalInformation) content).getUser().getName().equals(user.getName())) {
				return (PersonalInformation) content;
			}
		}
		PersonalInformation information = new PersonalInformation(user);
		pageManager.saveContentEntity(information, new DefaultSaveContext(true, false, false));
		return information;
	}
}

// Stand-in for Confluence: the links from other content on the site that point at a page.
package com.atlassian.confluence.pages.actions.beans;

import com.atlassian.confluence.content.render.xhtml.links.OutgoingLinksExtractor;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.links.LinkManager;
import com.atlassian.confluence.links.OutgoingLink;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.List;

public class PageIncomingLinks {

	private final LinkManager linkManager;

	private final PermissionManager permissionManager;

	public PageIncomingLinks(LinkManager linkManager, PermissionManager permissionManager) {
		this.linkManager = linkManager;
		this.permissionManager = permissionManager;
	}

	/**
	 * The outgoing links of other current, untrashed content the user may view that point at the
	 * page: by its space and title, or by a URL ending in the page's URL path or display path.
	 */
	public List<OutgoingLink> getIncomingLinks(AbstractPage page, User user) {
		List<OutgoingLink> incoming = new ArrayList<OutgoingLink>();
		if (page == null) {
			return incoming;
		}
		OutgoingLinksExtractor extractor = (OutgoingLinksExtractor) ContainerManager.getComponent("outgoingLinksExtractor");
		for (ContentEntityObject source : ((PageManager) ContainerManager.getComponent("pageManager")).getAllContent()) {
			if (source.getId() == page.getId() || !source.isLatestVersion()
					|| (source instanceof AbstractPage && ((AbstractPage) source).isDeleted())
					|| !permissionManager.hasPermission(user, Permission.VIEW, source)) {
				continue;
			}
			for (OutgoingLink link : extractor.extract(source)) {
				if (pointsAt(link, page)) {
					incoming.add(link);
				}
			}
		}
		return incoming;
	}

	private static boolean pointsAt(OutgoingLink link, AbstractPage page) {
		if (link.getUrl() != null) {
			String url = link.getUrl();
			String displayPath = "/display/" + page.getSpaceKey() + "/" + String.valueOf(page.getTitle()).replace(' ', '+');
			return url.endsWith(page.getUrlPath()) || url.endsWith(displayPath);
		}
		return page.getTitle() != null && page.getTitle().equals(link.getDestinationPageTitle())
				&& page.getSpaceKey() != null && page.getSpaceKey().equals(link.getDestinationSpaceKey());
	}
}

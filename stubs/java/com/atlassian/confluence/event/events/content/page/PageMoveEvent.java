// Stand-in for Confluence: a page was moved under another parent.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

public class PageMoveEvent extends PageEvent {

	public PageMoveEvent(Object source, Page page) {
		super(source, page);
	}
}

package com.bravelix.comalaworkflowsservice;

import com.atlassian.confluence.event.events.content.page.PageEvent;
import com.atlassian.confluence.pages.Page;

/**
 * Raised when a Comala Workflows state change makes a page published.
 */
public class PagePublishedEvent extends PageEvent {

	public PagePublishedEvent(Object src, Page page) {
		super(src, page);
	}

}

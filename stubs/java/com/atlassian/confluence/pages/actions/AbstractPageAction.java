// Stand-in for Confluence: a page action whose page must exist.
package com.atlassian.confluence.pages.actions;

public class AbstractPageAction extends AbstractPageAwareAction {

	@Override
	public String execute() throws Exception {
		return SUCCESS;
	}

	@Override
	public void validate() {
		super.validate();
		if (getPage() == null) {
			addActionError("Page not found.");
		}
	}
}

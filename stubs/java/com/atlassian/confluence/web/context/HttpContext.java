// Stand-in for Confluence: where the current HTTP request can be had.
package com.atlassian.confluence.web.context;

import javax.servlet.http.HttpServletRequest;

public interface HttpContext {

	/** The current request; null outside one. */
	HttpServletRequest getRequest();
}

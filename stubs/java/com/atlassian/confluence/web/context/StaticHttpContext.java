// Stand-in for Confluence: the HTTP context of the current WebWork action.
package com.atlassian.confluence.web.context;

import com.opensymphony.webwork.ServletActionContext;

import javax.servlet.http.HttpServletRequest;

public class StaticHttpContext implements HttpContext {

	public HttpServletRequest getRequest() {
		return ServletActionContext.getRequest();
	}
}

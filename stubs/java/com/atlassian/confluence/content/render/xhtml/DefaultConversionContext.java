// Stand-in for Confluence: a conversion context made from a page context.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.renderer.RenderContext;

public class DefaultConversionContext implements ConversionContext {

	private final RenderContext pageContext;

	public DefaultConversionContext(RenderContext pageContext) {
		this.pageContext = pageContext;
	}

	public RenderContext getPageContext() {
		return pageContext;
	}
}

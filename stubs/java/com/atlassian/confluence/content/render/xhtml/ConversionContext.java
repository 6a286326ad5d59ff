// Stand-in for Confluence: what a conversion between content formats runs in.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.renderer.RenderContext;

public interface ConversionContext {

	/** The context of the page the conversion is for; null when it is for no page. */
	RenderContext getPageContext();
}

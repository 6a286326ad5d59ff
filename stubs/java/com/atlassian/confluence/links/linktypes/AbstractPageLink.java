// Stand-in for Confluence: links to pages, and the anchors within them.
package com.atlassian.confluence.links.linktypes;

import com.atlassian.confluence.content.render.xhtml.HtmlElementIdCreator;
import com.atlassian.renderer.RenderContext;

public class AbstractPageLink {

	/** An anchor on a page is the page title without spaces, a dash, and the anchor's id. */
	public static String generateAnchor(RenderContext pageContext, String anchor) {
		String id = HtmlElementIdCreator.convertToIdHtml5(anchor);
		if (pageContext == null || pageContext.getEntity() == null || pageContext.getEntity().getTitle() == null) {
			return id;
		}
		return pageContext.getEntity().getTitle().replaceAll("\\s+", "") + "-" + id;
	}
}

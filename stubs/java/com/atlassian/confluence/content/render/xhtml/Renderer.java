// Stand-in for Confluence: the view and edit renderers, which hand back the stored body as it is.
package com.atlassian.confluence.content.render.xhtml;

/** The host registers two instances, "viewRenderer" and "editRenderer". */
public class Renderer {

	/** The storage format is the view (and the editor format) here; null renders as "". */
	public String render(String storage, ConversionContext context) {
		return storage == null ? "" : storage;
	}
}

// Stand-in for Confluence: a failed rendering of wiki markup.
package com.atlassian.confluence.renderer;

public class WikiRenderException extends Exception {

	public WikiRenderException(String message) {
		super(message);
	}
}

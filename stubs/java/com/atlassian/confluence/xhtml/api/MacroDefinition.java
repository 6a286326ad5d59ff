// Stand-in for Confluence: a macro found in storage format, with its name and body.
package com.atlassian.confluence.xhtml.api;

public class MacroDefinition {

	private final String name;

	private final String bodyText;

	public MacroDefinition(String name, String bodyText) {
		this.name = name;
		this.bodyText = bodyText;
	}

	public String getName() {
		return name;
	}

	/** The macro's body: storage-format XHTML for a rich-text body, plain text otherwise. */
	public String getBodyText() {
		return bodyText;
	}
}

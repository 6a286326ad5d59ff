// Stand-in for Confluence: converts editor content to storage format.
package com.atlassian.confluence.content.render.xhtml.editor;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;

public class EditorConverter {

	/** The editor format is the storage format here, so the content is its own storage form. */
	public String convert(String editorContent, ConversionContext context) {
		return editorContent == null ? "" : editorContent;
	}
}

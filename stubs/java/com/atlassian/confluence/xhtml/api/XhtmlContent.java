// Stand-in for Confluence: conversions between wiki markup, storage format, macros and the view.
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.FormatConverter;
import com.atlassian.confluence.core.ContentEntityObject;

import java.util.List;

public class XhtmlContent {

	public String convertMacroDefinitionToStorage(MacroDefinition macro, ConversionContext context) {
		StringBuilder storage = new StringBuilder("<ac:structured-macro ac:name=\"")
				.append(attribute(macro.getName())).append("\">");
		if (macro.getBodyText() != null) {
			storage.append("<ac:rich-text-body>").append(macro.getBodyText()).append("</ac:rich-text-body>");
		}
		return storage.append("</ac:structured-macro>").toString();
	}

	/** The storage format is the view here. */
	public String convertStorageToView(String storage, ConversionContext context) {
		return storage == null ? "" : storage;
	}

	/**
	 * Bodies are kept in storage format, which stays as it is; a body in wiki markup comes back
	 * converted, in a detached copy of the content (the stored content is left unchanged).
	 */
	public ContentEntityObject convertWikiBodyToStorage(final ContentEntityObject content) {
		if (FormatConverter.isStorageFormat(content.getBodyAsString())) {
			return content;
		}
		ContentEntityObject converted = new ContentEntityObject() {
			public String getType() {
				return content.getType();
			}
		};
		converted.setId(content.getId());
		converted.setTitle(content.getTitle());
		converted.setVersion(content.getVersion());
		converted.setBodyAsString(FormatConverter.wikiToStorage(content.getBodyAsString()));
		return converted;
	}

	/** The small conversion cannot fail, so it adds nothing to the list of conversion problems. */
	public String convertWikiToStorage(String wiki, ConversionContext context, List<RuntimeException> problems) {
		return FormatConverter.wikiToStorage(wiki);
	}

	private static String attribute(String value) {
		return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}

package com.bravelix.core.confluence;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.bravelix.core.util.BravelixString;

import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Finds macros in the storage-format body of a page. The body is an XHTML fragment whose macros
 * are "ac:" elements, such as
 * &lt;ac:structured-macro ac:name="excerpt"&gt;&lt;ac:rich-text-body&gt;...&lt;/ac:rich-text-body&gt;&lt;/ac:structured-macro&gt;.
 */
public class MacroParser {
	protected static final String AC_NAMESPACE = "http://atlassian.com/content";
	protected static final String RI_NAMESPACE = "http://atlassian.com/resource/identifier";

	/** A CDATA section, which is kept as it is, or a named entity reference. */
	private static final Pattern CDATA_OR_NAMED_ENTITY = Pattern.compile(
			"<!\\[CDATA\\[.*?\\]\\]>|&([A-Za-z][A-Za-z0-9]*);", Pattern.DOTALL);

	/**
	 * The first macro of the given name in the page body, in document order, or null when there
	 * is none. Its body text is the inner XHTML of its rich-text body, or the text of its
	 * plain-text body, or "" when it has no body.
	 */
	public static MacroDefinition firstMacro(AbstractPage abstractPage, String macroName)
			throws XhtmlException {
		if (abstractPage == null || !BravelixString.isSet(macroName))
			return null;
		String body = abstractPage.getBodyAsString();
		// A body that does not mention the name cannot hold the macro, so it is not parsed.
		if (body == null || body.indexOf(macroName) == -1)
			return null;
		XMLStreamReader reader = null;
		try {
			reader = createReader(body);
			while (reader.hasNext()) {
				if (reader.next() == XMLStreamConstants.START_ELEMENT
						&& isMacro(reader, macroName)) {
					return new MacroDefinition(macroName, readMacroBody(reader));
				}
			}
			return null;
		} catch (XMLStreamException ex) {
			XhtmlException xhtmlException = new XhtmlException("Failed to parse the body of "
					+ abstractPage + ": " + ex.getMessage());
			xhtmlException.initCause(ex);
			throw xhtmlException;
		} finally {
			close(reader);
		}
	}

	public static boolean hasMacro(AbstractPage abstractPage, String macroName)
			throws XhtmlException {
		return firstMacro(abstractPage, macroName) != null;
	}

	private static void close(XMLStreamReader reader) {
		if (reader == null)
			return;
		try {
			reader.close();
		} catch (XMLStreamException ex) {
			// Nothing is left to read.
		}
	}

	/**
	 * Wraps the fragment in a root element that declares the storage-format prefixes. External
	 * entities and DTDs are not processed.
	 */
	private static XMLStreamReader createReader(String storageFormat) throws XMLStreamException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
		factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		String document = "<root xmlns:ac=\"" + AC_NAMESPACE + "\" xmlns:ri=\"" + RI_NAMESPACE
				+ "\">" + numericEntities(storageFormat) + "</root>";
		return factory.createXMLStreamReader(new StringReader(document));
	}

	private static String escape(String text, boolean inAttribute) {
		String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return inAttribute ? escaped.replace("\"", "&quot;") : escaped;
	}

	private static boolean isAc(XMLStreamReader reader, String localName) {
		return AC_NAMESPACE.equals(reader.getNamespaceURI())
				&& localName.equals(reader.getLocalName());
	}

	private static boolean isMacro(XMLStreamReader reader, String macroName) {
		return (isAc(reader, "structured-macro") || isAc(reader, "macro"))
				&& macroName.equals(reader.getAttributeValue(AC_NAMESPACE, "name"));
	}

	/**
	 * Storage format may use HTML entities such as &amp;nbsp;, which XML does not know. They are
	 * turned into numeric references before parsing. The five XML entities, unknown names and
	 * CDATA sections are left as they are.
	 */
	private static String numericEntities(String storageFormat) {
		Matcher matcher = CDATA_OR_NAMED_ENTITY.matcher(storageFormat);
		StringBuffer buffer = new StringBuffer();
		while (matcher.find()) {
			String replacement = matcher.group();
			String name = matcher.group(1);
			if (name != null && !name.matches("amp|lt|gt|quot|apos")) {
				String decoded = StringEscapeUtils.unescapeHtml(replacement);
				if (!decoded.equals(replacement))
					replacement = "&#" + decoded.codePointAt(0) + ";";
			}
			matcher.appendReplacement(buffer, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(buffer);
		return buffer.toString();
	}

	private static String qualifiedName(String prefix, String localName) {
		return BravelixString.isSet(prefix) ? prefix + ":" + localName : localName;
	}

	/**
	 * Reads the content of the current element back out as XML, up to and including its end tag.
	 * Elements without content are written as empty-element tags, such as "&lt;br /&gt;".
	 */
	private static String readInnerXml(XMLStreamReader reader) throws XMLStreamException {
		StringBuilder builder = new StringBuilder();
		int depth = 0;
		boolean startTagOpen = false;
		while (reader.hasNext()) {
			int event = reader.next();
			if (event == XMLStreamConstants.END_ELEMENT) {
				if (depth == 0)
					break;
				if (startTagOpen)
					builder.append(" />");
				else
					builder.append("</")
							.append(qualifiedName(reader.getPrefix(), reader.getLocalName()))
							.append(">");
				startTagOpen = false;
				depth--;
				continue;
			}
			if (startTagOpen
					&& (event == XMLStreamConstants.START_ELEMENT
							|| event == XMLStreamConstants.CHARACTERS
							|| event == XMLStreamConstants.SPACE
							|| event == XMLStreamConstants.CDATA
							|| event == XMLStreamConstants.COMMENT)) {
				builder.append(">");
				startTagOpen = false;
			}
			switch (event) {
			case XMLStreamConstants.START_ELEMENT:
				builder.append("<").append(
						qualifiedName(reader.getPrefix(), reader.getLocalName()));
				for (int i = 0; i < reader.getNamespaceCount(); i++) {
					builder.append(" ")
							.append(qualifiedName("xmlns", reader.getNamespacePrefix(i)))
							.append("=\"").append(escape(reader.getNamespaceURI(i), true))
							.append("\"");
				}
				for (int i = 0; i < reader.getAttributeCount(); i++) {
					builder.append(" ")
							.append(qualifiedName(reader.getAttributePrefix(i),
									reader.getAttributeLocalName(i)))
							.append("=\"").append(escape(reader.getAttributeValue(i), true))
							.append("\"");
				}
				startTagOpen = true;
				depth++;
				break;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.SPACE:
			case XMLStreamConstants.CDATA:
				builder.append(escape(reader.getText(), false));
				break;
			case XMLStreamConstants.COMMENT:
				builder.append("<!--").append(reader.getText()).append("-->");
				break;
			default:
				break;
			}
		}
		return builder.toString();
	}

	/**
	 * Reads the body of the macro whose start tag is current: the inner XML of a rich-text body
	 * or the text of a plain-text body, whichever comes first; "" when the macro has neither.
	 * Parameters and nested macros are skipped.
	 */
	private static String readMacroBody(XMLStreamReader reader) throws XMLStreamException {
		int depth = 0;
		while (reader.hasNext()) {
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				if (depth == 0 && isAc(reader, "rich-text-body"))
					return readInnerXml(reader);
				if (depth == 0 && isAc(reader, "plain-text-body"))
					return reader.getElementText();
				depth++;
			} else if (event == XMLStreamConstants.END_ELEMENT) {
				if (depth == 0)
					break;
				depth--;
			}
		}
		return "";
	}
}

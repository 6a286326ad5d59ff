// Stand-in for Confluence: finds the links in a piece of content's stored body.
package com.atlassian.confluence.content.render.xhtml.links;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.links.OutgoingLink;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Comment;

import org.apache.commons.lang3.StringEscapeUtils;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Page links are storage-format &lt;ac:link&gt;&lt;ri:page ri:content-title="..." [ri:space-key="..."]/&gt;&lt;/ac:link&gt;
 * (without a space key, the link stays in the content's own space); URL links are plain &lt;a href="..."&gt;.
 */
public class OutgoingLinksExtractor {

	private static final Pattern PAGE = Pattern.compile("<ac:link\\b[^>]*>\\s*<ri:page\\b([^>]*?)/?>", Pattern.DOTALL);

	private static final Pattern HREF = Pattern.compile("<a\\b[^>]*?\\bhref\\s*=\\s*(\"([^\"]*)\"|'([^']*)')", Pattern.DOTALL);

	public Set<OutgoingLink> extract(ContentEntityObject content) {
		Set<OutgoingLink> links = new LinkedHashSet<OutgoingLink>();
		String body = content == null ? null : content.getBodyAsString();
		if (body == null) {
			return links;
		}
		Matcher page = PAGE.matcher(body);
		while (page.find()) {
			String title = attribute(page.group(1), "ri:content-title");
			String spaceKey = attribute(page.group(1), "ri:space-key");
			if (title != null) {
				links.add(new OutgoingLink(content, spaceKey != null ? spaceKey : spaceKeyOf(content), title));
			}
		}
		Matcher href = HREF.matcher(body);
		while (href.find()) {
			String url = href.group(2) != null ? href.group(2) : href.group(3);
			if (!url.isEmpty()) {
				links.add(new OutgoingLink(content, StringEscapeUtils.unescapeXml(url)));
			}
		}
		return links;
	}

	private static String attribute(String attributes, String name) {
		Matcher matcher = Pattern.compile("\\b" + Pattern.quote(name) + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')").matcher(attributes);
		if (!matcher.find()) {
			return null;
		}
		return StringEscapeUtils.unescapeXml(matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
	}

	private static String spaceKeyOf(ContentEntityObject content) {
		if (content instanceof AbstractPage) {
			return ((AbstractPage) content).getSpaceKey();
		}
		return content instanceof Comment ? spaceKeyOf(((Comment) content).getOwner()) : null;
	}
}

package com.bravelix.core.confluence;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.core.SaveContext;
import com.atlassian.confluence.labels.DisplayableLabel;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.WikiRenderException;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.ContentTypeQuery;
import com.atlassian.confluence.search.v2.query.InSpaceQuery;
import com.atlassian.confluence.search.v2.query.LabelQuery;
import com.atlassian.confluence.search.v2.searchfilter.SiteSearchPermissionsSearchFilter;
import com.atlassian.confluence.search.v2.sort.TitleSort;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceType;
import com.atlassian.confluence.spaces.SpacesQuery;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.renderer.links.GenericLinkParser;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.User;
import com.bravelix.core.develop.ExternalDevelopmentMode;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.theme.ThemeResourceServlet;
import com.bravelix.core.util.BravelixFile;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixString;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.stream.XMLStreamException;
import org.apache.velocity.context.Context;

public class Confluence {
	// methods: movePage

	public static void movePage(Page aPage, Page newParentPage) {
		getPageManager().movePageAsChild(aPage, newParentPage);
	}

	// methods: newSpaces

	public static List<Space> newSpaces() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// The window is seven days back from now, to the millisecond. Calendar handles month and
		// year boundaries.
		cal.add(Calendar.DATE, -7);
		return getSpaceManager().getAllSpaces(
				SpacesQuery.newQuery().createdAfter(cal.getTime())
						.forUser(getConfluenceUser()).build());
	}

	// methods: notifyUserOnOwnActions

	public static boolean notifyUserOnOwnActions(User aUser) {
		return userPreferences(aUser).getBoolean(
				"confluence.prefs.notify.for.my.own.actions");
	}

	// methods: pageExists

	public static boolean pageExists(String spaceKey, String pageTitle) {
		return getPage(spaceKey, pageTitle) != null;
	}

	// methods: pageHasAttachment

	public static boolean pageHasAttachment(AbstractPage abstractPage,
			String fileName) {
		return abstractPage.getAttachmentNamed(fileName) != null;
	}

	// methods: pageTitleFromLinkText

	public static String pageTitleFromLinkText(String linkText) {
		// Splits at the first colon only: "KEY:Title" gives "Title", "a:b:c" gives "b:c", and text
		// without a colon is returned unchanged.
		int marker = linkText.indexOf(":");
		if (marker == -1) {
			return linkText;
		}
		return linkText.substring(marker + 1);
	}

	// methods: parseLink

	/**
	 * Parse a String containing a Confluence style of link e.g. [Page Title]
	 * and return the parser holding it as a content link.
	 */
	public static GenericLinkParser parseLink(String markup) {
		// Strips one pair of outer brackets only when the whole trimmed string is bracketed. The
		// greedy group keeps inner brackets: "[a]b[c]" gives "a]b[c".
		Pattern pattern = Pattern.compile("^\\[(.*)]$");
		Matcher matcher = pattern.matcher(markup.trim());
		if (matcher.find()) {
			markup = matcher.group(1);
		}
		// Trimmed again so "[ Home ]" yields "Home".
		GenericLinkParser parser = new GenericLinkParser(markup.trim());
		parser.parseAsContentLink();
		return parser;
	}

	// methods: permittedSpaces

	public static Set<Space> permittedSpaces() {
		return permittedSpaces(false);
	}

	public static Set<Space> permittedSpaces(boolean includePersonalSpaces) {
		// Personal spaces are included only on request. The no-argument form excludes them.
		if (includePersonalSpaces) {
			return new HashSet<Space>(getSpaceManager().getAllSpaces(
					SpacesQuery.newQuery().forUser(getConfluenceUser())
							.build()));
		} else {
			return new HashSet<Space>(getSpaceManager().getAllSpaces(
					SpacesQuery.newQuery().withSpaceType(SpaceType.GLOBAL)
							.forUser(getConfluenceUser()).build()));
		}
	}

	// methods: getLabel

	public static Label getLabel(String labelName) {
		return getLabelManager().getLabel(labelName);
	}

	// methods: getSpaceLabel

	public static Label getSpaceLabel(String labelName) {
		// The name goes through spaceCategoryAsLabel before lookup, so callers pass the category
		// name.
		return getLabel(spaceCategoryAsLabel(labelName));
	}

	// methods: getSpaceLabels

	public static List<Label> getSpaceLabels(List<String> labelNames) {
		// Names that don't resolve are skipped, so the result may be shorter than the input.
		List<Label> labels = new ArrayList<Label>(labelNames.size());
		for (String labelName : labelNames) {
			Label label = getSpaceLabel(labelName);
			if (label != null) {
				labels.add(label);
			}
		}
		return labels;
	}

	// methods: getPermittedSpacesInCategories

	public static BravelixList<Space> getPermittedSpacesInCategories(
			List<String> includeLabelNames, List<String> excludeLabelNames,
			boolean permittedForCurrentUser) {
		// Null includes give an empty list. This is also the base case for the exclusion call
		// below.
		if (includeLabelNames == null) {
			return new BravelixList<Space>();
		}
		List<Label> includeLabels = getSpaceLabels(includeLabelNames);
		SpacesQuery.Builder query = SpacesQuery.newQuery().withLabels(
				includeLabels);
		if (permittedForCurrentUser) {
			query = query.forUser(getConfluenceUser());
		}
		BravelixList<Space> spaces = new BravelixList<Space>(getSpaceManager()
				.getAllSpaces(query.build()));
		// The recursion uses the exclude names as the include list with no exclusions of its own,
		// so it stops at the null check above. A null excludeLabelNames removes nothing.
		spaces.removeAll(getPermittedSpacesInCategories(excludeLabelNames,
				null, permittedForCurrentUser));
		return spaces;
	}

	// methods: getPermittedSpacesInCategory

	public static BravelixList<Space> getPermittedSpacesInCategory(
			String labelName, boolean permittedForCurrentUser) {
		List<String> labelNames = new ArrayList<String>(1);
		labelNames.add(labelName);
		return getPermittedSpacesInCategories(labelNames, null,
				permittedForCurrentUser);
	}

	// methods: readImageAttachment

	public static BufferedImage readImageAttachment(AbstractPage abstractPage,
			String attachmentName) {
		// A null page or unset name gives null before any lookup.
		if ((abstractPage == null) || !BravelixString.isSet(attachmentName)) {
			return null;
		}
		Attachment attachment = getAttachment(abstractPage, attachmentName);
		return readImageAttachment(attachment);
	}

	public static BufferedImage readImageAttachment(Attachment attachment) {
		if (attachment == null) {
			return null;
		}
		try {
			// Any read failure gives null with a warning. ImageIO.read also returns null when no
			// reader accepts the data.
			return ImageIO.read(attachment.getContentsAsStream());
		} catch (Exception e) {
			BravelixLog.logWarning("Couldn't read " + attachment);
			return null;
		}
	}

	// methods: removeAttachment

	public static void removeAttachment(Attachment attachment) {
		getAttachmentManager().removeAttachmentFromServer(attachment);
	}

	// methods: removeComment

	public static void removeComment(Comment comment) {
		getCommentManager().removeCommentFromObject(comment.getId());
	}

	// methods: removeHistoricalAttachmentVersions

	/**
	 * Deletes the historical versions of every attachment on the given page,
	 * keeping only the latest version of each.
	 */
	public static void removeHistoricalAttachmentVersions(
			AbstractPage abstractPage) {
		List<Attachment> attachments = getAttachmentManager()
				.getLatestVersionsOfAttachments(abstractPage);
		// Only the latest version of each attachment is listed. Its earlier versions are then
		// removed.
		for (Attachment attachment : attachments) {
			removeHistoricalVersions(attachment);
		}
	}

	// methods: removeHistoricalVersions

	public static void removeHistoricalVersions(AbstractPage abstractPage) {
		// Version numbers are read from the object getCurrent returns, not from the argument as
		// passed.
		abstractPage = getCurrent(abstractPage);
		int currentVersion = abstractPage.getVersion();
		int previousVersion = abstractPage.getPreviousVersion();

		/*
		 * Removes all but the current version.
		 */
		while ((previousVersion != currentVersion) && (previousVersion > 0)) {
			removeVersion(abstractPage, previousVersion);
			previousVersion--;
		}
	}

	// methods: removeHistoricalVersions

	public static void removeHistoricalVersions(Attachment attachment) {
		List<Attachment> previousVersions = getAttachmentManager()
				.getPreviousVersions(attachment);
		for (Attachment previousVersion : previousVersions) {
			removeVersion(previousVersion);
		}
	}

	// methods: removeLabel

	public static void removeLabel(final String aLabel, Attachment attachment) {
		// Does nothing for an unset name or before version 5.3. Names match exactly, and only the
		// first match is removed.
		if (!BravelixString.isSet(aLabel) || !isConfluenceVersionAtLeast("5.3")) {
			return;
		}
		for (Label label : attachment.getLabels()) {
			if (label.getName().equals(aLabel)) {
				getLabelManager().removeLabel(attachment, label);
				break;
			}
		}
	}

	// methods: removeLabel

	public static void removeLabel(final String aLabel,
			AbstractPage abstractPage) {
		if (!BravelixString.isSet(aLabel)) {
			return;
		}
		Label label = findLabel(aLabel, abstractPage);
		if (label != null) {
			getLabelManager().removeLabel(abstractPage, label);
		}
	}

	// methods: removeLabels

	/**
	 * Remove the specified labels from the specified AbstractPage
	 */
	public static void removeLabels(List<String> labels,
			AbstractPage abstractPage) {
		for (String label : labels) {
			removeLabel(label, abstractPage);
		}
	}

	// methods: removeUserFromGroup

	public static void removeUserFromGroup(String groupName)
			throws EntityException {
		removeUserFromGroup(getConfluenceUser(), groupName);
	}

	// methods: removeUserFromGroup

	public static void removeUserFromGroup(User aUser, String groupName)
			throws EntityException {
		// An absent user or an unknown group is a silent no-op.
		if (aUser == null) {
			return;
		}
		Group group = getGroup(groupName);
		if (group == null) {
			return;
		}
		getGroupManager().removeMembership(group, aUser);
	}

	// methods: removeSpaceLabel

	/**
	 * Removes the label from the space's description.
	 */
	public static void removeSpaceLabel(Label aLabel, String spaceKey)
			throws Exception {
		removeSpaceLabel(aLabel, getSpace(spaceKey));
	}

	public static void removeSpaceLabel(Label aLabel, Space aSpace)
			throws Exception {
		getLabelManager().removeLabel(aSpace.getDescription(), aLabel);
	}

	// methods: removeSpacePermissionFromGroup

	/**
	 * Utility method to remove a single permission.
	 */
	public static void removeSpacePermissionFromGroup(String permission,
			Space aSpace, String groupName) {
		// No change when the group lacks the permission. The removal passes a newly built
		// SpacePermission for the same permission, space and group, not a stored instance.
		if (!hasSpacePermissionForGroup(permission, aSpace, groupName)) {
			return;
		}
		SpacePermission spacePermission = SpacePermission
				.createGroupSpacePermission(permission, aSpace, groupName);
		aSpace.removePermission(spacePermission);
	}

	// methods: removeSpacePermissionsFromGroup

	public static void removeSpacePermissionsFromGroup(
			List<String> permissions, Space aSpace, String groupName) {
		for (String permission : permissions) {
			removeSpacePermissionFromGroup(permission, aSpace, groupName);
		}
	}

	// methods: removeVersion

	public static void removeVersion(AbstractPage abstractPage, int version) {
		ContentEntityObject ceo = getPageVersion(abstractPage, version);
		if (ceo != null) {
			getPageManager().removeHistoricalVersion(ceo);
		}
	}

	// methods: removeVersion

	public static void removeVersion(Attachment attachmentVersion) {
		getAttachmentManager().removeAttachmentVersionFromServer(
				attachmentVersion);
	}

	// methods: render

	public static String render(AbstractPage abstractPage) {
		return render(abstractPage, abstractPage);
	}

	// methods: render

	public static String render(AbstractPage abstractPage,
			String renderContextPageIdAsString) {
		return render(abstractPage,
				getPageOrBlogPost(renderContextPageIdAsString));
	}

	// methods: render

	public static String render(AbstractPage abstractPage,
			AbstractPage renderContextPage) {
		// A null page renders as "". A missing context page falls back to the page itself.
		if (abstractPage == null) {
			return "";
		}
		if (renderContextPage == null) {
			renderContextPage = abstractPage;
		}
		return render(getBodyAsString(abstractPage), renderContextPage);
	}

	// methods: render

	public static String render(long pageId) {
		return render(getPageOrBlogPost(pageId));
	}

	// methods: render

	public static String render(String spaceKey, String pageTitle) {
		return render(getPage(spaceKey, pageTitle));
	}

	// methods: render

	/**
	 * Render a given macro on a given page.
	 */
	public static String render(MacroDefinition macro,
			AbstractPage abstractPage) throws XhtmlException,
			XMLStreamException {
		ConversionContext context = getConversionContext(abstractPage);
		// The macro is converted to storage first, then to view, with the same conversion context.
		String storageFragment = getXhtmlContent()
				.convertMacroDefinitionToStorage(macro, context);
		return getXhtmlContent().convertStorageToView(storageFragment, context);
	}

	// methods: render

	public static String render(String xhtmlContent,
			AbstractPage renderContextPage) {
		// Unset content returns "" without calling the renderer.
		if (!BravelixString.isSet(xhtmlContent)) {
			return "";
		}
		return getViewRenderer().render(xhtmlContent,
				getConversionContext(renderContextPage));
	}

	// methods: renderComment

	public static String renderComment(Comment comment) {
		ContentEntityObject ceo = comment.getOwner();
		// Owners that aren't an AbstractPage, including null, render as "".
		if (!(ceo instanceof AbstractPage)) {
			return "";
		}
		return render(comment.getBodyAsString(), (AbstractPage) ceo);
	}

	// methods: renderPluginResourceWithVelocityContext

	public static String renderPluginResourceWithVelocityContext(
			String filePathName, Context velocityContext) throws IOException {
		if (ExternalDevelopmentMode.isDeveloperMode()) {
			String filePath = ThemeResourceServlet
					.getServerFileLocation(filePathName);
			String templateContent = BravelixFile.readFile(filePath);
			return VelocityUtils.getRenderedContent(templateContent,
					velocityContext);
		} else {
			// Template lookup here takes a leading slash: "theme/x.vm" becomes "/theme/x.vm". The
			// developer branch uses the path as given.
			if (!filePathName.startsWith("/")) {
				filePathName = "/" + filePathName;
			}
			return VelocityUtils.getRenderedTemplate(filePathName,
					velocityContext);
		}
	}

	// methods: renderWikiMarkup

	public static String renderWikiMarkup(String wikiMarkup,
			AbstractPage renderContextPage) throws WikiRenderException {
		String storageFormat = migrateWikiMarkupToStorage(wikiMarkup,
				renderContextPage);
		return render(storageFormat, renderContextPage);
	}

	// methods: renderWithVelocityContext

	public static String renderWithVelocityContext(String filePathName,
			Map velocityContext) throws IOException {
		String extraResourceLocation = "";
		// Splits at the first "/" or else at the first platform separator. The prefix keeps its
		// trailing separator, so "theme/page.vm" becomes "theme/" plus "page.vm".
		int split = filePathName.indexOf("/");
		if (split == -1) {
			split = filePathName.indexOf(BravelixFile.separator());
		}
		if (split != -1) {
			extraResourceLocation = filePathName.substring(0, split + 1);
			filePathName = filePathName.substring(split + 1);
		}
		String resourcePath = extraResourceLocation + filePathName;
		String filePath = ExternalDevelopmentMode.isDeveloperMode() ? ThemeResourceServlet
				.getServerFileLocation(resourcePath) : resourcePath;
		// Developer mode reads the file from the server location and renders it as content.
		// Otherwise the path is rendered as a template resource.
		if (ExternalDevelopmentMode.isDeveloperMode()) {
			String templateContent = BravelixFile.readFile(filePath);
			return VelocityUtils.getRenderedContent(templateContent,
					velocityContext);
		} else {
			return VelocityUtils.getRenderedTemplate(filePath, velocityContext);
		}
	}

	// methods: savePageTitleAndBody

	public static void savePageTitleAndBody(final AbstractPage abstractPage,
			final String pageTitle, final String storageFormat,
			String versionComment, boolean notifyWatchers, Integer position)
			throws Exception {

		if (!canEdit(abstractPage)) {
			throw new Exception("You don't have permission to edit.");
		}
		// Clone before any setter runs: saveContentEntity needs the pre-edit state as
		// originalPage, and a clone taken after setTitle or setBodyAsString would match the new
		// state.
		AbstractPage originalPage = (AbstractPage) abstractPage.clone();
		abstractPage.setTitle(pageTitle);
		abstractPage.setBodyAsString(storageFormat);
		if ((abstractPage instanceof Page) && (position != null)) {
			((Page) abstractPage).setPosition(position.intValue());
		}
		abstractPage.setVersionComment(BravelixString
				.trimToString(versionComment));
		// All flags are false here. Notifications are suppressed only when notifyWatchers is
		// false.
		SaveContext saveContext = new DefaultSaveContext(false, false, false);
		saveContext.setSuppressNotifications(!notifyWatchers);
		saveContext.setUpdateLastModifier(true);
		abstractPage.setLastModificationDate(new Date());
		abstractPage.setLastModifier(getConfluenceUser());
		getPageManager().saveContentEntity(abstractPage, originalPage,
				saveContext);
	}

	// methods: savePage

	/**
	 * Checks if the user can edit page before saving.
	 */
	public static void savePage(AbstractPage abstractPage, String storageFormat,
			String versionComment, boolean notifyWatchers) throws Exception {
		// Defaults to flushing the index, with position unchanged.
		savePage(abstractPage, storageFormat, versionComment, notifyWatchers,
				true);
	}

	/**
	 * Checks if the user can edit page before saving.
	 */
	public static void savePage(AbstractPage abstractPage, String storageFormat,
			String versionComment, boolean notifyWatchers, Integer position)
			throws Exception {
		savePage(abstractPage, storageFormat, versionComment, notifyWatchers,
				true, position);
	}

	/**
	 * Checks if the user can edit page before saving.
	 */
	public static void savePage(AbstractPage abstractPage, String storageFormat,
			String versionComment, boolean notifyWatchers, boolean flushIndex)
			throws Exception {
		// A null position leaves the page position as it is.
		savePage(abstractPage, storageFormat, versionComment, notifyWatchers,
				flushIndex, null);
	}

	public static void savePage(AbstractPage abstractPage, String storageFormat,
			String versionComment, boolean notifyWatchers, boolean flushIndex,
			Integer position) throws Exception {
		if (!canEdit(abstractPage)) {
			throw new Exception("You don't have permission to edit.");
		}
		savePageWithoutPermissionCheck(abstractPage, storageFormat,
				versionComment, notifyWatchers, flushIndex, position);
	}

	// methods: savePageTitle

	public static void savePageTitle(AbstractPage aPage, String aTitle)
			throws Exception {
		// Clone before setTitle so the saved original keeps the old title.
		AbstractPage originalPage = (AbstractPage) aPage.clone();
		aPage.setTitle(aTitle);
		SaveContext saveContext = new DefaultSaveContext(false, false, false);
		saveContext.setUpdateLastModifier(true);
		originalPage.setLastModificationDate(new Date());
		originalPage.setLastModifier(getConfluenceUser());
		getPageManager().saveContentEntity(aPage, originalPage, saveContext);
		// Always flushes the index, unlike the savePage variants.
		flushIndexQueue();
	}

	// methods: savePageWithoutPermissionCheck

	public static void savePageWithoutPermissionCheck(
			AbstractPage abstractPage, String xhtmlContent, String comment,
			boolean notifyWatchers) throws Exception {
		savePageWithoutPermissionCheck(abstractPage, xhtmlContent, comment,
				notifyWatchers, true);
	}

	// methods: savePageWithoutPermissionCheck

	/**
	 * Saves a page without checking permissions.
	 */
	public static void savePageWithoutPermissionCheck(
			AbstractPage abstractPage, String xhtmlContent, String comment,
			boolean notifyWatchers, boolean flushIndex) throws Exception {
		savePageWithoutPermissionCheck(abstractPage, xhtmlContent, comment,
				notifyWatchers, flushIndex, null);
	}

	/**
	 * Saves a page without checking permissions.
	 */
	public static void savePageWithoutPermissionCheck(
			AbstractPage abstractPage, String xhtmlContent, String comment,
			boolean notifyWatchers, boolean flushIndex, Integer position)
			throws Exception {
		AbstractPage originalPage = (AbstractPage) abstractPage.clone();
		abstractPage.setBodyAsString(xhtmlContent);
		abstractPage.setVersionComment(BravelixString.isSet(comment) ? comment
				: "");
		// Position applies only to a Page and only when given. Null leaves it unchanged.
		if ((abstractPage instanceof Page) && (position != null)) {
			((Page) abstractPage).setPosition(position.intValue());
		}

		// Both leading flags follow !notifyWatchers. savePageTitleAndBody instead passes false for
		// all three and sets suppression through setSuppressNotifications.
		SaveContext saveContext = new DefaultSaveContext(!notifyWatchers,
				!notifyWatchers, false);
		saveContext.setUpdateLastModifier(true);
		abstractPage.setLastModificationDate(new Date());
		abstractPage.setLastModifier(getConfluenceUser());
		getPageManager().saveContentEntity(abstractPage, originalPage,
				saveContext);
		if (flushIndex) {
			flushIndexQueue();
		}
	}

	// methods: saveRawData

	public static void saveRawData(String aKey, String dataString,
			AbstractPage abstractPage) {
		// An unset value removes the property instead of storing it.
		if (BravelixString.isSet(dataString)) {
			getContentPropertyManager().setTextProperty(abstractPage, aKey,
					dataString);
		} else {
			getContentPropertyManager().removeProperty(abstractPage, aKey);
		}
	}

	// methods: saveRawData

	public static void saveRawData(String aKey, String dataString, Draft aDraft) {
		// Unlike the page variant, this always sets the property, even for an unset value.
		getContentPropertyManager().setTextProperty(aDraft, aKey, dataString);
	}

	// methods: searchBlogpostsByLabel

	public static List searchBlogpostsByLabel(String spaceKey, List<Label> labels) {
		return searchContentByLabel(spaceKey, labels, Arrays
				.asList(ContentTypeEnum.BLOG));
	}

	// methods: searchContentByLabel

	public static List searchContentByLabel(String spaceKey,
			List<Label> labels, List<ContentTypeEnum> contentTypes) {
		// Empty labels return at once. Otherwise the AND query would hold only the space and type
		// constraints and match all such content.
		if (labels.isEmpty()) {
			return new ArrayList<>();
		}

		Set<SearchQuery> searchQueries = new HashSet<SearchQuery>();

		// When getSpace finds nothing, no space constraint is added and the search covers every
		// space.
		Space space = getSpace(spaceKey);
		if (space != null) {
			searchQueries.add(new InSpaceQuery(space.getKey()));
		}
		for (DisplayableLabel label : labels) {
			if (label != null) {
				searchQueries.add(new LabelQuery(label.getRealTitle()));
			}
		}
		searchQueries.add(new ContentTypeQuery(contentTypes));
		// All parts are ANDed, so a result must carry every label, as well as match the space and
		// one of the types.
		SearchQuery query = BooleanQuery.composeAndQuery(searchQueries);
		// Results are sorted by title ascending and filtered by site search permissions.
		ContentSearch search = new ContentSearch(query, TitleSort.ASCENDING,
				SiteSearchPermissionsSearchFilter.getInstance(), null);

		try {
			return getSearchManager().searchEntities(search,
					SearchManager.EntityVersionPolicy.INDEXED_VERSION);
		} catch (InvalidSearchException e) {
			// The checked search exception is rethrown unchecked, with the search in the message.
			throw new IllegalStateException("Unable to perform label search: "
					+ search, e);
		}
	}

	// methods: searchContentByLabelString

	/**
	 * Instead of passing a list of Labels to search on, pass Strings and
	 * convert to labels.
	 */
	public static List searchContentByLabelString(String spaceKey,
			List<String> labelStrings, List<ContentTypeEnum> contentTypes) {
		List<Label> labels = new ArrayList<Label>();
		for (String labelString : labelStrings) {
			// Strings that don't resolve to a label are dropped. If none resolve, the empty check
			// in searchContentByLabel returns an empty list.
			Label label = findLabel(labelString);
			if (label != null) {
				labels.add(label);
			}
		}
		return searchContentByLabel(spaceKey, labels, contentTypes);
	}

	// methods: searchPagesAndBlogpostsByLabel

	public static List searchPagesAndBlogpostsByLabel(String spaceKey,
			List<Label> labels) {
		return searchContentByLabel(spaceKey, labels, Arrays.asList(
				ContentTypeEnum.PAGE, ContentTypeEnum.BLOG));
	}

	// methods: searchPagesByLabel

	public static List searchPagesByLabel(String spaceKey, List<Label> labels) {
		return searchContentByLabel(spaceKey, labels, Arrays
				.asList(ContentTypeEnum.PAGE));
	}

	// methods: setChildPageOrder

	public static void setChildPageOrder(Page parentPage,
			List<Long> childPageIds) {
		getPageManager().setChildPageOrder(parentPage, childPageIds);
	}

	// methods: setComment

	public static void setComment(Attachment attachment, String comment) {
		attachment.setComment(comment);
	}
}

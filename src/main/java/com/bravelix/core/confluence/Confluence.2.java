package com.bravelix.core.confluence;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.core.SaveContext;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelParser;
import com.atlassian.confluence.labels.Labelable;
import com.atlassian.confluence.labels.ParsedLabelName;
import com.atlassian.confluence.links.OutgoingLink;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.service.SearchQueryParameters;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceType;
import com.atlassian.confluence.spaces.SpacesQuery;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.SpaceComparator;
import com.atlassian.security.random.DefaultSecureTokenGenerator;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.User;
import com.atlassian.user.impl.DefaultUser;
import com.atlassian.user.search.query.EmailTermQuery;
import com.atlassian.user.search.query.FullNameTermQuery;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixDate;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixNumber;
import com.bravelix.core.util.BravelixString;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import org.apache.commons.lang.StringUtils;

public class Confluence {

	public static String createDownloadableFile(String filename,
			String fileSuffix, String contents) throws IOException {
		// The file sits beside the new temp directory and takes its path plus the suffix. A
		// directory ending in /report with suffix "csv" gives /report.csv.
		File downloadFile = new File(GeneralUtil.createTempDirectoryInConfluenceTemp(
				filename).getCanonicalPath()
				+ "." + fileSuffix);
		Writer writer = null;

		try {
			writer = new BufferedWriter(new FileWriter(downloadFile));
			writer.write(contents);

		}
		catch (Exception ex) {
			System.out
					.println("Couldn't generate the download file for: "
							+ filename + "." + fileSuffix);
			ex.printStackTrace();
			downloadFile = null;
		}
		finally {
			try {
				writer.close();
			}
			catch (Exception ex) {
				System.out
						.println("Couldn't cleanup after failing to generate"
								+ " the download file for: " + filename + "."
								+ fileSuffix);
				ex.printStackTrace();
				downloadFile = null;
			}
		}

		// The prepared path is both returned and registered for the current user, so the caller
		// must hand out this exact string.
		String path = getImportExportManager().prepareDownloadPath(downloadFile.getCanonicalPath());
		getGateKeeper().addKey(path, getConfluenceUser()); // Add the file to the list of downloadable paths.

		return path;
	}

	public static Group createGroup(String groupName) {
		try {
			return getGroupManager().createGroup(groupName);
		}
		catch (EntityException ex) {
			BravelixLog.logError("Unable to create new group: " + groupName, ex);
			return null;
		}
	}

	public static Page createPage(Space aSpace, String pageTitle, String xhtmlContent, boolean notify, Page parentPage) throws Exception {
		return createPage(aSpace, pageTitle, xhtmlContent, notify, parentPage, null, null);
	}

	public static Page createPage(Space aSpace, String pageTitle, String xhtmlContent, boolean notify, Page parentPage, Calendar createDate) throws Exception {
		return createPage(aSpace, pageTitle, xhtmlContent, notify, parentPage, createDate, createDate);
	}

	public static Page createPage(Space aSpace, String pageTitle, String xhtmlContent, boolean notify, Page parentPage, Calendar createDate, Calendar updateDate) throws Exception {
		return createPage(aSpace, pageTitle, xhtmlContent, notify, parentPage, createDate, updateDate, null);
	}

	/**
	 * Titles must be unique within the space, so an existing title throws before anything is built
	 * or saved.
	 */
	public static Page createPage(Space aSpace, String pageTitle, String xhtmlContent, boolean notify, Page parentPage, Calendar createDate, Calendar updateDate, Integer position) throws Exception {
		// Refuse to create a page whose title already exists in the space
		Page page = getPage(aSpace.getKey(), pageTitle);
		if (page != null) {
			throw new Exception("Cannot create page because title already exists: " + pageTitle);
		}

		page = new Page();
		page.setSpace(aSpace);
		page.setTitle(pageTitle);
		page.setBodyAsString(xhtmlContent);

		// A null position leaves the default sibling ordering.
		if (position != null) {
			page.setPosition(position);
		}

		// A null creation or update date falls back to the page's current date. The one-date
		// overload passes the same Calendar for both, so the page looks unmodified since creation.
		page.setCreationDate(createDate == null ? page.getCurrentDate() : createDate.getTime());
		page.setCreator(getConfluenceUser());
		page.setLastModificationDate(updateDate == null ? page.getCurrentDate() : updateDate.getTime());
		page.setLastModifier(getConfluenceUser());

		SaveContext saveContext = new DefaultSaveContext(false, false, false);

		// The parent gets the child and is saved before the page itself, so the parent-child link
		// is stored along with the new page.
		if (parentPage != null) {
			parentPage.addChild(page);
			getPageManager().saveContentEntity(parentPage, saveContext);
		}

		getPageManager().saveContentEntity(page, saveContext);

		flushIndexQueue();

		return page;
	}

	public static Page createPageWithWikiMarkup(Space aSpace, String pageTitle,
			String wikiMarkup, boolean notify, Page parentPage) throws Exception {
		return createPageWithWikiMarkup(aSpace, pageTitle, wikiMarkup, notify, parentPage, null, null);
	}

	public static Page createPageWithWikiMarkup(Space aSpace, String pageTitle,
			String wikiMarkup, boolean notify, Page parentPage, Calendar createDate) throws Exception {
		return createPageWithWikiMarkup(aSpace, pageTitle, wikiMarkup, notify, parentPage, createDate, createDate);
	}

	/**
	 * Create a page from wiki markup, converted to storage format.
	 * @param aSpace a Space
	 * @param pageTitle a String
	 * @param wikiMarkup a String
	 * @param notify should the user be notified
	 * @param parentPage a Page
	 * @param updateDate a Calendar
	 * @param createDate a Calendar
	 * @return a Page
	 * @throws Exception if the title already exists or the markup cannot be converted
	 */
	public static Page createPageWithWikiMarkup(Space aSpace, String pageTitle,
			String wikiMarkup, boolean notify, Page parentPage,  Calendar createDate, Calendar updateDate) throws Exception {
		// The markup is converted in the context of the target space. A conversion failure throws
		// before the title check runs.
		return createPage(aSpace, pageTitle, migrateWikiMarkupToStorage(wikiMarkup, aSpace), notify, parentPage, createDate, updateDate);
	}

	public static Space createPrivateSpace(String aKey, String aTitle,
			String aDescription) throws Exception {
		// The checks run in this order: key format, non-empty title, then key not yet taken. Each
		// failure throws and nothing is created. The current user becomes the creator.
		if (!isValidSpaceKey(aKey)) {
			throw new Exception("Unable to create a space from the invalid"
					+ " key: " + aKey);
		}

		if (StringUtils.isEmpty(aTitle)) {
			throw new Exception("Unable to create a space with a blank"
					+ " title. Key: " + aKey);
		}

		Space space = getSpace(aKey);
		if (space != null) {
			throw new Exception("Unable to create a space because the"
					+ " key already exists: " + aKey);
		}

		space = getSpaceManager().createPrivateSpace(aKey, aTitle, aDescription,
				getConfluenceUser());
		return space;
	}

	@SuppressWarnings("deprecation")
	public static User createUser(String username, String fullName,
			String email, String password, String[] groupNames) {
		User user = new DefaultUser(username, fullName, email);

		try {
			// The password is passed through as given. Failure is logged and returns null.
			return getUserAccessor().addUser(username, password, email, fullName,
					groupNames);
		}
		catch (Exception ex) {
			BravelixLog.logError("Unable to create new user: " + username, ex);
			return null;
		}
	}

	public static List<? extends Labelable> currentContentByLabel(
			String labelString) {
		return currentContentByLabel(labelString, getConfluenceUser());
	}

	public static List<? extends Labelable> currentContentByLabel(
			String labelString, User aUser) {
		ParsedLabelName labelName = LabelParser.parse(labelString);
		Label label = getLabelManager().getLabel(labelName);

		// An unknown label gives an empty list, not null.
		if (label == null) {
			return new ArrayList<Labelable>();
		}

		// The full label listing is narrowed to what aUser may view, which may differ from the
		// current user.
		List<? extends Labelable> results = getLabelManager().getContentForLabel(0, -1, label).getList();
		return filterForUser(results, aUser);
	}

	public static void deleteLabel(Label aLabel) {
		getLabelManager().deleteLabel(aLabel);
	}

	public static String diffPageContents(ContentEntityObject left,
			ContentEntityObject right) {
		return getHtmlDiffer().diff(left, right);
	}

	@SuppressWarnings("unchecked")
	public static void encodeMap(Map map) {
		for (Object key : map.keySet()) {
			Object value = map.get(key);
			if (value instanceof String) {
				map.put(key, webSafe((String) value));
			}
		}
	}

	public static void ensureGroupExists(String groupName) {
		if (getGroup(groupName) == null) {
			createGroup(groupName);
		}
	}

	public static void ensurePageParent(Page aPage, Page aParentPage) {
		// Parents are compared by reference, and a move happens only when they differ.
		if (aPage.getParent() != aParentPage) {
			getPageManager().movePageAsChild(aPage, aParentPage);
		}
	}

	@Deprecated
	public static void ensurePageParent(Page aPage, Page aParentPage, boolean save) {
		ensurePageParent(aPage, aParentPage);
	}

	/**
	 * Two null users are never equal. Users are matched by key, not by name.
	 */
	public static boolean equals(ConfluenceUser user1, ConfluenceUser user2) {
		return (user1 != null && user2 != null && user1.getKey().equals(
				user2.getKey()));
	}

	public static Set<OutgoingLink> extractLinks(ContentEntityObject ceo) {
		return getOutgoingLinksExtractor().extract(ceo);
	}

	public static List<? extends Labelable> favoriteContent() {
		return favoriteContent(getConfluenceUser());
	}

	public static List<? extends Labelable> favoriteContent(User aUser) {
		// Favourites are the content carrying the personal label "my:favourite".
		return currentContentByLabel("my:favourite", aUser);
	}

	public static List<Space> favoriteSpaces() {
		return favoriteSpaces(getConfluenceUser());
	}

	public static List<Space> favoriteSpaces(User aUser) {
		// The anonymous check looks at the current session, not at aUser. Spaces are then filtered
		// by what the current user may view.
		if (isAnonymousUser()) {
			return new ArrayList<Space>();
		}
		List<Space> spaces = getLabelManager().getFavouriteSpaces(aUser.getName());
		Collections.sort(spaces, new SpaceComparator());
		return filterSpacesForUser(spaces);
	}

	public static List<AbstractPage> filterByLabels(
			List<AbstractPage> abstractPages, List<String> labels) {
		return filterByLabels(abstractPages, labels, false);
	}

	/**
	 * With allLabels false a page is kept when any of its labels is listed. With allLabels true it
	 * is kept only when every one of its labels is listed. For listed labels [a, b]: page [a]
	 * passes both modes, page [a, c] passes only the any-mode, and a page with no labels passes
	 * only the all-mode.
	 */
	public static List<AbstractPage> filterByLabels(
			List<AbstractPage> abstractPages, List<String> labels,
			boolean allLabels) {
		// A null or empty label list returns the same list object, not a copy.
		if (labels == null || labels.isEmpty()) {
			return abstractPages;
		}
		List<AbstractPage> results = new ArrayList<AbstractPage>();
		for (AbstractPage abstractPage : abstractPages) {
			List<Label> pageLabels = abstractPage.getLabels();
			boolean include = allLabels;
			for (Label pageLabel : pageLabels) {
				if (labels.contains(pageLabel.getName())) {
					if (!allLabels) {
						include = true;
						break;
					}
				}
				else {
					if (allLabels) {
						include = false;
						break;
					}
				}
			}
			if (include) {
				results.add(abstractPage);
			}
		}
		return results;
	}

	public static List<? extends Labelable> filterForUser(
			List<? extends Labelable> contents) {
		return filterForUser(contents, getConfluenceUser());
	}

	public static List<? extends Labelable> filterForUser(
			List<? extends Labelable> contents, User aUser) {
		return getPermissionManager().getPermittedEntities(aUser,
				Permission.VIEW, contents);
	}

	public static List<Space> filterSpacesForUser(List<Space> spaces) {
		return filterSpacesForUser(spaces, getConfluenceUser());
	}

	public static List<Space> filterSpacesForUser(List<Space> spaces,
			User aUser) {
		return getPermissionManager().getPermittedEntities(aUser,
				Permission.VIEW, spaces);
	}

	/**
	 * Return the first page found by a site search, or null if none is found.
	 */
	public static Page findAnyPage() {
		// Only the first 25 pages of an empty-query site search are tried. The first one that
		// resolves by space key and title wins, and null means none of those 25 resolved.
		try {
			SearchQueryParameters params = new SearchQueryParameters("");
			EnumSet<ContentTypeEnum> contentTypes = EnumSet.of(ContentTypeEnum.PAGE);
			params.setContentTypes(contentTypes);
			ISearch search = getPredefinedSearchBuilder().buildSiteSearch(params, 0, 25);

			List<SearchResult> results = getSearchManager().search(search).getAll();
			Iterator<SearchResult> iterator = results.iterator();

			while (iterator.hasNext()) {
				SearchResult result = iterator.next();
				Page page = getPage(result.getSpaceKey(), result.getDisplayTitle());
				if (page != null) {
					return page;
				}
			}

			return null;
		}
		catch (InvalidSearchException ex) {
			// A search failure is raised as an unchecked exception rather than returning null.
			throw new IllegalStateException("Unable to perform search for a" + " random page.", ex);
		}
	}

	public static SearchResults findAttachmentsByLabel(String spaceKey,
			List<String> labels, int maxResults) {
		try {
			BravelixList labelQueries = new BravelixList();
			for (String label : labels) {
				labelQueries.add("labelText:" + label);
			}

			// The labels are joined with OR, so ["a", "b"] becomes "labelText:a OR labelText:b".
			// Only image attachments in the given space match.
			SearchQueryParameters params = new SearchQueryParameters(labelQueries.join(" OR "));
			params.setContentTypes(EnumSet.of(ContentTypeEnum.ATTACHMENT));
			params.setAttachmentTypes(EnumSet.of(Attachment.Type.IMAGE));
			params.setSpaceKey(spaceKey);
			ISearch search = getPredefinedSearchBuilder().buildSiteSearch(params, 0, maxResults);
			return getSearchManager().search(search);
		}
		catch (InvalidSearchException ex) {
			throw new IllegalStateException("Unable to perform search for" + " attachments.", ex);
		}
	}

	public static List<BlogPost> findBlogPostsInPeriod(String spaceKey,
			Calendar date, int period) {
		return getPageManager().getBlogPosts(spaceKey, date, period);
	}

	public static Label findLabel(String labelString) {
		return getLabelManager().getLabel(labelString);
	}

	public static Label findLabel(String aLabel, ContentEntityObject ceo) {
		if (ceo == null) {
			return null;
		}
		for (Label label : ceo.getLabels()) {
			if (label.getName().equals(aLabel)) {
				return label;
			}
		}
		return null;
	}

	/**
	 * Return latest blog post in a specific space
	 */
	public static BlogPost findLatestBlogPost(String spaceKey) {
		// Only the single newest post is requested. An empty space gives null.
		List posts = getPageManager().getRecentlyAddedBlogPosts(1, spaceKey);
		return posts.isEmpty() ? null : (BlogPost) posts.get(0);
	}

	public static BlogPost findNextBlogPost(AbstractPage blogPost) {
		try {
			// Navigation starts from the latest version, so a historical version steps from the
			// current post. A non-blog page gives null, and any lookup error is logged and gives
			// null.
			return isBlog(blogPost) ? getPageManager().findNextBlogPost((BlogPost) blogPost.getLatestVersion()) : null;
		}
		catch (Exception ex) {
			BravelixLog.logError("Internal Confluence error when retrieving blog"
					+ "post. Possibly data corruption causing ZEN-381.", ex);
			return null;
		}
	}

	/**
	 * Find the next blog post in the specified space.
	 * @param spaceKey a String
	 * @param aDate a Date
	 * @return a BlogPost
	 */
	public static BlogPost findNextBlogPost(String spaceKey, Date aDate) {
		return getPageManager().findNextBlogPost(spaceKey, aDate);
	}

	public static SearchResults findPagesByLabel(String spaceKey,
			List<String> labels, int maxResults) {
		try {
			BravelixList labelQueryList = new BravelixList();
			for (String label : labels) {
				labelQueryList.add("labelText:" + label);
			}

			SearchQueryParameters params = new SearchQueryParameters(labelQueryList.join(" OR "));
			params.setContentTypes(EnumSet.of(ContentTypeEnum.PAGE));
			// A blank space key leaves the search site-wide.
			if (BravelixString.isSet(spaceKey)) {
				params.setSpaceKey(spaceKey);
			}

			ISearch search = getPredefinedSearchBuilder().buildSiteSearch(params, 0, maxResults);
			return getSearchManager().search(search);
		}
		catch (InvalidSearchException ex) {
			throw new IllegalStateException("Unable to perform search for"
					+ " pages by label.", ex);
		}
	}

	public static SearchResults findPagesUsingMacro(String aMacroKey,
			Set<String> spaceKeys) {
		try {
			// The trimmed key is matched as a prefix, so "chart" also matches "chart-table".
			SearchQueryParameters params = new SearchQueryParameters("macroName: "
					+ BravelixString.trimToString(aMacroKey) + "*");

			EnumSet<ContentTypeEnum> contentTypes = EnumSet.of(
					ContentTypeEnum.PAGE, ContentTypeEnum.BLOG);
			params.setContentTypes(contentTypes);
			// Null space keys search every space. Results are capped at 25.
			if (spaceKeys != null) {
				params.setSpaceKeys(spaceKeys);
			}
			ISearch search = getPredefinedSearchBuilder().buildSiteSearch(params, 0, 25);

			return getSearchManager().search(search);
		}
		catch (InvalidSearchException ex) {
			// Unlike the label searches, a failure here is logged and returns null.
			BravelixLog.logError("Failed to search for macro: " + aMacroKey, ex);
		}
		return null;
	}

	public static SearchResults findPagesUsingMacro(String aMacroKey) {
		return findPagesUsingMacro(aMacroKey, null);
	}

	public static BlogPost findPreviousBlogPost(AbstractPage blogPost) {
		try {
			return isBlog(blogPost) ? getPageManager().findPreviousBlogPost(
					(BlogPost) blogPost.getLatestVersion()) : null;
		}
		catch (Exception ex) {
			BravelixLog.logError("Internal Confluence error when retrieving blog"
					+ "post. Possibly data corruption causing ZEN-381.", ex);
			return null;
		}
	}

	public static BlogPost findPreviousBlogPost(String spaceKey, Date aDate) {
		return getPageManager().findPreviousBlogPost(spaceKey, aDate);
	}

	@SuppressWarnings("unchecked")
	public static List<User> findUserByEmailAddress(String email) {
		try {
			return getUserAccessor().findUsersAsList(new EmailTermQuery(email));
		}
		catch (EntityException ex) {
			BravelixLog.logError("Failed to lookup user by email address: " + email, ex);
			return new ArrayList<User>();
		}
	}

	@SuppressWarnings("unchecked")
	public static List<User> findUserByFullName(String fullName) {
		try {
			return getUserAccessor().findUsersAsList(new FullNameTermQuery(fullName));
		}
		catch (EntityException ex) {
			BravelixLog.logError("Failed to lookup user by full name: " + fullName, ex);
			return new ArrayList<User>();
		}
	}

	public static void flushIndexQueue() {
		flushIndexQueue(false);
	}

	public static void flushIndexQueue(boolean waitForReindex) {
		// Does nothing.
	}

	public static String generateToken() {
		return DefaultSecureTokenGenerator.getInstance().generateToken();
	}

	/**
	 * Base URL, context path and any "#fragment" are stripped first. The rest is read either as
	 * "pages/viewpage.action?pageId=123", giving id 123, or as a display path. Any other shape
	 * yields null.
	 */
	public static AbstractPage getPageForUrl(String url) {
		int index = url.indexOf(getBaseUrl());
		if (index != -1) {
			url = url.substring(getBaseUrl().length() + 1);
		}
		index = url.indexOf(getContextPath());
		if (index != -1) {
			url = url.substring(getContextPath().length() + 1);
		}

		url = (String) BravelixString.split(url, "#").first();

		if (url.contains("pages/viewpage.action?pageId=")) {
			StringTokenizer tokenizer = new StringTokenizer(url, "=");
			// Splitting on '=' must give exactly two tokens. A URL with a further parameter, such
			// as "...pageId=123&x=1", has three and returns null.
			if (tokenizer.countTokens() != 2) {
				return null;
			}
			String pageId = tokenizer.nextToken();
			pageId = tokenizer.nextToken();
			return getPageOrBlogPost(pageId);
		}
		else {
			StringTokenizer tokenizer = new StringTokenizer(url, "/");
			int tokenCount = tokenizer.countTokens();
			if (tokenCount == 0) {
				return null;
			}
			String display = tokenizer.nextToken();
			if (!(display.equals("display"))) {
				return null;
			}
			ContentEntityObject object = null;
			// Three tokens, "display/KEY/Title", name a page. Six tokens,
			// "display/KEY/yyyy/mm/dd/Title", name a blog post by its day. Every other count
			// leaves the result null.
			if (tokenCount == 3) {
				String spaceKey = tokenizer.nextToken();
				String pageTitle = tokenizer.nextToken();
				pageTitle = GeneralUtil.urlDecode(pageTitle);
				object = getPage(spaceKey, pageTitle);
			}
			else if (tokenCount == 6) {
				String spaceKey = tokenizer.nextToken();
				int year = BravelixNumber.integerValue(tokenizer.nextToken());
				int month = BravelixNumber.integerValue(tokenizer.nextToken());
				int day = BravelixNumber.integerValue(tokenizer.nextToken());
				String pageTitle = tokenizer.nextToken();
				pageTitle = GeneralUtil.urlDecode(pageTitle);
				Calendar calendar = BravelixDate.getCalendar(year, month, day);
				object = getBlogPost(spaceKey, pageTitle, calendar);
			}
			return (AbstractPage) object;
		}
	}

	/**
	 * Include blog posts and pages
	 */
	public static List<AbstractPage> getAllAbstractPages(Space aSpace) {
		// Pages come first, then blog posts.
		List<AbstractPage> abstractPages = new ArrayList<AbstractPage>();
		abstractPages.addAll(getAllPages(aSpace));
		abstractPages.addAll(getAllBlogPosts(aSpace));

		return abstractPages;
	}

	public static List<BlogPost> getAllBlogPosts(Space aSpace) {
		return getPageManager().getBlogPosts(aSpace, true);
	}

	/**
	 * Only global spaces are returned, so personal spaces are left out. The list is not filtered
	 * by permission.
	 */
	public static List<Space> getAllGlobalSpaces() {
		return getSpaceManager().getAllSpaces(SpacesQuery.newQuery().withSpaceType(
				SpaceType.GLOBAL).build());
	}

	public static List<Page> getAllPages(Space aSpace) {
		return getPageManager().getPages(aSpace, true);
	}
}

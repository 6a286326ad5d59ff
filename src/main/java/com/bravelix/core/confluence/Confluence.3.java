package com.bravelix.core.confluence;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.bonnie.Handle;
import com.atlassian.cache.CacheManager;
import com.atlassian.config.util.BootstrapUtils;
import com.atlassian.confluence.cluster.ClusterManager;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.FormatConverter;
import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.editor.EditorConverter;
import com.atlassian.confluence.content.service.CommentService;
import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPermissionManager;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.diff.Differ;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.pages.DraftManager;
import com.atlassian.confluence.pages.FileUploadManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.persistence.dao.DraftDao;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.security.GateKeeper;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.setup.settings.DarkFeaturesManager;
import com.atlassian.confluence.setup.settings.Settings;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.AttachmentNameComparator;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.atlassian.user.search.page.Pager;
import com.bravelix.comalaworkflowsservice.Comala;
import com.bravelix.core.develop.ExternalDevelopmentMode;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.theme.BravelixCoreVelocityBridge;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixNumber;
import com.bravelix.core.util.BravelixString;
import com.opensymphony.webwork.ServletActionContext;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import org.apache.commons.lang.StringUtils;
import org.springframework.context.ApplicationContext;

/**
 * Static access to Confluence components looked up by bean name in the container, plus request
 * helpers that mostly tolerate having no current HTTP request.
 */
public class Confluence {

	/**
	 * The getter hands out this map itself, not a copy, so a change made through one caller is
	 * seen by all.
	 */
	protected static Map<String, String> developerModeProperties;

	public static List<Space> getAllSpaces() {
		return getSpaceManager().getAllSpaces();
	}

	public static List<Page> getAncestors(String pageIdAsString) {
		return getAncestors(Confluence.getPageOrBlogPost(pageIdAsString));
	}

	public static List<Page> getAncestors(AbstractPage abstractPage) {
		// Only pages carry ancestors. Blog posts, null and anything else isPage rejects get a
		// fresh empty list.
		return (isPage(abstractPage))
				? ((Page) abstractPage).getAncestors()
				: new ArrayList<Page>();
	}

	public static ApplicationContext getApplicationContext() {
		return BootstrapUtils.getBootstrapContext();
	}

	public static Attachment getAttachment(
			AbstractPage abstractPage,
			String filename) {
		// A null page or unset filename returns null without consulting the attachment manager.
		return ((abstractPage != null) && BravelixString.isSet(filename))
				? getAttachmentManager().getAttachment(abstractPage, filename)
				: null;
	}

	public static Attachment getAttachment(String attachmentIdString) {
		return getAttachment(BravelixNumber.longValue(attachmentIdString));
	}

	public static Attachment getAttachment(long attachmentId) {
		return getAttachmentManager().getAttachment(attachmentId);
	}

	public static AttachmentManager getAttachmentManager() {
		return (AttachmentManager) ContainerManager.getComponent(
				"attachmentManager");
	}

	public static String getAttachmentPreviewURL(Attachment attachment) {
		return getAttachmentPreviewURL(attachment, true);
	}

	public static String getAttachmentPreviewURL(
			Attachment attachment,
			boolean includeContextPath) {
		if (attachment == null) {
			return null;
		}
		// Without the context path the result is relative to the web application root.
		return ((includeContextPath) ? getContextPath() : "")
				+ attachment.getUrlPath();
	}

	public static List<Attachment> getAttachments(AbstractPage abstractPage) {
		List<Attachment> attachments = getAttachmentManager()
				.getLatestVersionsOfAttachments(Confluence.getCurrent(
						abstractPage));
		// Attachments of the latest page version are returned sorted by name. The list from the
		// manager is sorted in place.
		Collections.sort(attachments, new AttachmentNameComparator());
		return attachments;
	}

	public static BandanaManager getBandanaManager() {
		return (BandanaManager) ContainerManager.getComponent("bandanaManager");
	}

	public static String getBaseUrl() {
		return GeneralUtil.getGlobalSettings().getBaseUrl();
	}

	public static BlogPost getBlogPost(
			String spaceKey,
			String pageTitle,
			Calendar day) {
		return getPageManager().getBlogPost(spaceKey, pageTitle, day);
	}

	public static BlogPost getBlogPost(
			String spaceKey,
			String pageTitle,
			Date date) {
		// The date is turned into the calendar form used to find a blog post by day.
		return getBlogPost(spaceKey, pageTitle, BlogPost.toCalendar(date));
	}

	public static String getBodyAsString(ContentEntityObject ceo) {
		// Only pages and blog posts are swapped for the version matching the user's request. Other
		// content is read as given, and a null result renders as an empty string.
		if (ceo instanceof AbstractPage) {
			ceo = getVersionForUserRequest(ceo);
		}
		return (ceo == null)
				? ""
				: getXhtmlContent().convertWikiBodyToStorage(ceo)
						.getBodyAsString();
	}

	public static BootstrapManager getBootstrapManager() {
		return (BootstrapManager) ContainerManager.getComponent(
				"bootstrapManager");
	}

	public static CacheManager getCacheManager() {
		return (CacheManager) ContainerManager.getComponent("cacheManager");
	}

	public static ClusterManager getClusterManager() {
		return (ClusterManager) ContainerManager.getComponent("clusterManager");
	}

	public static Comala getComala() {
		// looked up through the Bravelix Core bridge in the default Velocity context
		Object bridge = MacroUtils.defaultVelocityContext().get("bravelixCore");

		// Returns null when the default Velocity context has no "bravelixCore" entry or it is not
		// the expected bridge type.
		return ((bridge != null) && (bridge instanceof BravelixCoreVelocityBridge))
				? ((BravelixCoreVelocityBridge) bridge).getComala()
				: null;
	}

	public static String getComment(Attachment attachment) {
		return attachment.getComment();
	}

	public static Comment getComment(String commentIdString) {
		return getComment(BravelixNumber.longValue(commentIdString));
	}

	public static Comment getComment(long commentId) {
		return getCommentManager().getComment(commentId);
	}

	public static CommentManager getCommentManager() {
		return (CommentManager) ContainerManager.getComponent("commentManager");
	}

	public static CommentService getCommentService() {
		return (CommentService) ContainerManager.getComponent("commentService");
	}

	public static List<Comment> getComments(AbstractPage abstractPage) {
		// The epoch as the cut-off date means every comment on the page is returned, not just
		// recent ones.
		return getCommentManager().getPageComments(abstractPage.getId(),
				new Date(0L));
	}

	public static Date getConfluenceBuildDate() {
		return GeneralUtil.getBuildDate();
	}

	public static String getConfluenceBuildDateString() {
		return GeneralUtil.getBuildDateString();
	}

	public static String getConfluenceBuildNumber() {
		return GeneralUtil.getBuildNumber();
	}

	public static Group getConfluenceGroup(String groupName)
	    throws EntityException {
		return getGroupManager().getGroup(groupName);
	}

	/**
	 * When the cluster home property is set, the shared home is used so every node sees the same
	 * directory. Otherwise the local home is used.
	 */
	public static String getConfluenceHome() {
		return getBootstrapManager().getProperty("confluence.cluster.home") != null
				? getBootstrapManager().getSharedHome().getPath()
				: getBootstrapManager().getLocalHome().getPath();
	}

	public static String getConfluenceInstallLocation() {
		// Any failure reaching the servlet context gives an empty string instead of an exception.
		try {
			return ServletActionContext.getServletContext()
					.getRealPath("/");
		}
		catch (Exception ex) {
			return "";
		}
	}

	public static ConfluenceUser getConfluenceUser() {
		return AuthenticatedUserThreadLocal.get();
	}

	public static ConfluenceUser getConfluenceUser(String username) {
		return getUserAccessor().getUserByName(username);
	}

	public static ConfluenceUser getConfluenceUser(UserKey userKey) {
		return getUserAccessor().getExistingUserByKey(userKey);
	}

	public static ConfluenceUser getConfluenceUserByUserKey(
			String userKeyString) {
		return getConfluenceUser(getUserKey(userKeyString));
	}

	public static String getConfluenceVersionNumber() {
		return GeneralUtil.getVersionNumber();
	}

	public static ContentEntityObject getContentEntity(long id) {
		return getContentEntityManager().getById(id);
	}

	public static ContentEntityObject getContentEntity(String ceoIdAsString) {
		// A non-numeric id yields null instead of an exception. Long.parseLong also throws
		// NumberFormatException on null, so a null id returns null too.
		try {
			return getContentEntity(Long.parseLong(ceoIdAsString));
		}
		catch (NumberFormatException ex) {
			return null;
		}
	}

	public static ContentEntityManager getContentEntityManager() {
		return (ContentEntityManager) ContainerManager.getComponent(
				"contentEntityManager");
	}

	public static String getContentId(Handle handle) {
		return getContentId(handle.toString());
	}

	/**
	 * A handle has the form "type-id". This returns only the text between the first and second
	 * dash, so "com.atlassian.confluence.pages.Page-123" gives "123". A handle with no dash gives
	 * null, and a null handle string throws.
	 */
	public static String getContentId(String handleString) {
		return (handleString.indexOf("-") == -1)
				? null
				: handleString.split("-")[1];
	}

	public static ContentPermissionManager getContentPermissionManager() {
		return (ContentPermissionManager) ContainerManager.getComponent(
				"contentPermissionManager");
	}

	public static ContentPropertyManager getContentPropertyManager() {
		return (ContentPropertyManager) ContainerManager.getComponent(
				"contentPropertyManager");
	}

	public static String getContextPath() {
		return getBootstrapManager().getWebAppContextPath();
	}

	/**
	 * Builds a conversion context for the given page, falling back to the site
	 * home page and then to any page when none is given.
	 */
	public static ConversionContext getConversionContext(
			AbstractPage abstractPage) {
		AbstractPage contextPage = (abstractPage == null)
				? getSiteHomePage()
				: abstractPage;
		if (contextPage == null) {
			contextPage = findAnyPage();
		}
		// With no given page, no site home page and no page at all, the context is built with a
		// null page context.
		return new DefaultConversionContext(contextPage == null
				? null
				: contextPage.toPageContext());
	}

	public static String getCookie(String cookieKey) {
		Cookie[] cookies = getCookies();
		// The servlet API returns null when the request carries no cookies. The first cookie with
		// a matching name wins.
		if (cookies == null) {
			return null;
		}
		for (Cookie cookie : cookies) {
			if (cookie.getName().equals(cookieKey)) {
				return cookie.getValue();
			}
		}
		return null;
	}

	public static Cookie[] getCookies() {
		return getServletRequest().getCookies();
	}

	public static Map<String, String> getCookieMap() {
		Map<String, String> cookies = new HashMap<String, String>();
		Cookie[] requestCookies = getCookies();
		if (requestCookies == null) {
			return cookies;
		}
		for (Cookie cookie : requestCookies) {
			// When names repeat, the later cookie overwrites the earlier one in the map.
			cookies.put(cookie.getName(), cookie.getValue());
		}
		return cookies;
	}

	public static AbstractPage getCurrent(AbstractPage abstractPage) {
		if (abstractPage == null) {
			return null;
		}
		else {
			return abstractPage.getLatestVersion();
		}
	}

	public static int getCurrentVersionNumber(AbstractPage abstractPage) {
		AbstractPage current = getCurrent(abstractPage);
		// A null page reports version 0.
		return (current == null)
				? 0
				: current.getVersion();
	}

	/**
	 * Get a date formatter based on the request user's locale and a specific
	 * time zone
	 * 
	 * @param timeZone
	 *            the timezone for this date formatter
	 * @return the date formatter
	 */
	public static DateFormatter getDateFormatter(TimeZone timeZone) {
		return new DateFormatter(
				timeZone,
				getFormatSettingsManager(),
				getLocaleManager());
	}

	public static DarkFeaturesManager getDarkFeaturesManager() {
		return (DarkFeaturesManager) ContainerManager.getComponent(
				"darkFeaturesManager");
	}

	public static List<Page> getDescendants(Page aPage) {
		if (aPage == null) {
			return new ArrayList<Page>();
		}
		return getPageManager().getDescendants(aPage);
	}

	public static Map<String, String> getDeveloperModeProperties() {
		return developerModeProperties;
	}

	/**
	 * The directory that holds the external development file, taken as that file's parent path.
	 */
	public static File getDeveloperModePropertiesLocation() {
		return new File(
				(new File(ExternalDevelopmentMode.externalFileLocation()))
						.getParent());
	}

	/**
	 * Outside a request this yields an empty string instead of failing.
	 */
	public static String getDomainName() {
		return (getServletRequest() == null)
				? ""
				: getServletRequest().getServerName();
	}

	public static DraftDao getDraftDao() {
		return (DraftDao) ContainerManager.getComponent("draftDao");
	}

	public static DraftManager getDraftManager() {
		return (DraftManager) ContainerManager.getComponent("draftManager");
	}

	public static String getEditPermissionsGroupString(
			AbstractPage abstractPage) {
		// Each group name has its commas escaped before joining with ", ". This keeps a comma
		// inside a name distinct from the separator.
		return StringUtils.join(
				GeneralUtil.escapeCommas(getEditPermissionsGroups(abstractPage))
						.iterator(),
				", ");
	}

	public static List<String> getEditPermissionsGroups(
			AbstractPage abstractPage) {
		// Without explicit edit restrictions this gives an empty list. The user-string variant
		// returns null in the same case.
		if (abstractPage.hasPermissions("Edit")) {
			ContentPermissionSet contentPermissionSet = abstractPage
					.getContentPermissionSet("Edit");
			return contentPermissionSet.getGroupNames();
		}

		return new ArrayList<String>();
	}

	public static String getEditPermissionsUserString(
			AbstractPage abstractPage) {
		if (abstractPage.hasPermissions("Edit")) {
			ContentPermissionSet contentPermissionSet = abstractPage
					.getContentPermissionSet("Edit");
			return StringUtils.join(GeneralUtil
					.escapeCommas(contentPermissionSet.getUserNames())
					.iterator(), ", ");
		}

		// Returns null, not an empty string, when the page has no edit restrictions.
		return null;
	}

	public static Renderer getEditRenderer() {
		return (Renderer) ContainerManager.getComponent("editRenderer");
	}

	public static EditorConverter getEditorConverter() {
		return (EditorConverter) ContainerManager.getComponent("editConverter");
	}

	public static ConfluenceEntityObject getEntityFor(Handle handle) {
		return getEntityFor(handle.toString());
	}

	public static ConfluenceEntityObject getEntityFor(
			SearchResult searchResult) {
		return getEntityFor(searchResult.getHandle());
	}

	/**
	 * The type is the first dash-separated piece and is compared with a fully qualified class
	 * name. The id is the last piece. So "com.atlassian.confluence.pages.Blogpost-77" matches
	 * nothing and returns null, while "com.atlassian.confluence.pages.BlogPost-77" looks up id
	 * "77".
	 */
	public static ConfluenceEntityObject getEntityFor(String handleString) {
		if (handleString.indexOf("-") == -1) {
			return null;
		}
		BravelixList bits = new BravelixList(BravelixString.split(handleString, "-"));
		String type = (String) bits.first();
		String id = (String) bits.last();
		if (Page.class.getName().equals(type)
				|| BlogPost.class.getName().equals(type)) {
			return getPageOrBlogPost(id);
		}
		if (Attachment.class.getName().equals(type)) {
			return getAttachment(id);
		}
		if (Comment.class.getName().equals(type)) {
			return getComment(id);
		}
		return null;
	}

	public static ConfluenceEntityObject getEntityFor(
			String contentType,
			String contentIdString) {
		return getEntityFor(contentType, BravelixNumber.longValue(
				contentIdString));
	}

	public static ConfluenceEntityObject getEntityFor(
			String contentType,
			long contentId) {
		// Unlike the handle form, this overload expects lowercase type names, and pages and blog
		// posts share one lookup. Any other type gives null.
		if ("page".equals(contentType) || "blogpost".equals(contentType)) {
			return getPageOrBlogPost(contentId);
		}
		if ("attachment".equals(contentType)) {
			return getAttachment(contentId);
		}
		if ("comment".equals(contentType)) {
			return getComment(contentId);
		}
		return null;
	}

	/**
	 * Renders the body of the page's first "excerpt" macro, falling back to the
	 * page's own excerpt.
	 */
	public static String getExcerpt(AbstractPage abstractPage) {
		// Falls back to the page's own excerpt when there is no excerpt macro or rendering the
		// macro fails. The failure is logged, not rethrown.
		try {
			if (MacroParser.hasMacro(abstractPage, "excerpt")) {
				return render(
						MacroParser.firstMacro(abstractPage, "excerpt")
								.getBodyText(),
						abstractPage);
			}
		}
		catch (XhtmlException ex) {
			BravelixLog
					.logError(
							"Failed to extract excerpt from " + abstractPage,
							ex);
		}
		return abstractPage.getExcerpt();
	}

	/**
	 * Get all the <i>explicit</i> permissions for the anonymous users of a
	 * space and return them as a list.
	 */
	public static List<String> getExplicitSpacePermissionsForAnonymousUsers(
			Space aSpace) {
		List<String> permissions = new ArrayList<String>();
		if (aSpace == null) {
			return permissions;
		}
		for (String type : SpacePermission.GENERIC_SPACE_PERMISSIONS) {
			// A null user asks about anonymous access. Only the generic space permissions are
			// checked, one at a time.
			if (hasSpacePermission(type, aSpace, null)) {
				permissions.add(type);
			}
		}
		return permissions;
	}

	/**
	 * Get all the <i>explicit</i> permissions for a group of a space and return
	 * them as a list.
	 */
	public static List<String> getExplicitSpacePermissionsForGroup(
			Space aSpace,
			Group aGroup) {
		List<String> permissions = new ArrayList<String>();
		if ((aGroup == null) || (aSpace == null)) {
			return permissions;
		}
		for (String type : SpacePermission.GENERIC_SPACE_PERMISSIONS) {
			if (hasSpacePermissionForGroup(type, aSpace, aGroup.getName())) {
				permissions.add(type);
			}
		}
		return permissions;
	}

	/**
	 * Get all the <i>explicit</i> permissions for a user of a space and return
	 * them as a list.
	 */
	public static List<String> getExplicitSpacePermissionsForUser(
			Space aSpace,
			ConfluenceUser aUser) {
		List<String> permissions = new ArrayList<String>();
		if ((aUser == null) || (aSpace == null)) {
			return permissions;
		}
		for (String type : SpacePermission.GENERIC_SPACE_PERMISSIONS) {
			if (hasSpacePermission(type, aSpace, aUser)) {
				permissions.add(type);
			}
		}
		return permissions;
	}

	public static List<ContentEntityObject> getFavorites() {
		// The labelled content is narrowed to what the current user may view before it is
		// returned.
		List favorites = getLabelManager().getContentForLabel(0, -1,
				getPersonalFavoriteLabel()).getList();
		return getPermissionManager().getPermittedEntities(
				getConfluenceUser(),
				Permission.VIEW,
				favorites);
	}

	public static FileUploadManager getFileUploadManager() {
		return (FileUploadManager) ContainerManager.getComponent(
				"fileUploadManager");
	}

	public static ConfluenceUser getFirstMemberInGroup(String groupName)
	    throws EntityException {
		Group group = getGroup(groupName);
		if (group == null) {
			return null;
		}
		Pager<String> members = getGroupManager().getLocalMemberNames(
				group);
		// Local members are preferred. External members are consulted only when the group has no
		// local members at all.
		if (members.isEmpty()) {
			members = getGroupManager().getExternalMemberNames(group);
		}
		// An empty group yields null. Otherwise the first name the pager gives is returned, so
		// which member that is depends on the pager's order.
		Iterator<String> it = members.iterator();
		return it.hasNext()
				? getConfluenceUser(it.next())
				: null;
	}

	public static FormatConverter getFormatConverter() {
		return (FormatConverter) ContainerManager.getComponent(
				"formatConverter");
	}

	public static FormatSettingsManager getFormatSettingsManager() {
		return (FormatSettingsManager) ContainerManager.getComponent(
				"formatSettingsManager");
	}

	public static GateKeeper getGateKeeper() {
		return (GateKeeper) ContainerManager.getComponent("gateKeeper");
	}

	/**
	 * Returns empty settings when no settings manager is available.
	 */
	public static Settings getGlobalSettings() {
		// New empty settings are returned when no settings manager is available, so callers never
		// receive null.
		return getPageViewSettingsManager() == null
				? new Settings()
				: getPageViewSettingsManager().getGlobalSettings();
	}

	public static Group getGroup(String groupName) {
		// Any failure during lookup is treated as "no such group". Callers cannot tell a missing
		// group from a lookup error.
		try {
			return getGroupManager().getGroup(groupName);
		}
		catch (Exception e) {
			return null;
		}
	}

	public static GroupManager getGroupManager() {
		return (GroupManager) ContainerManager.getComponent("groupManager");
	}

	public static Iterable<ConfluenceUser> getGroupMembers(String groupName) {
		return getGroupMembers(getGroup(groupName));
	}

	public static Iterable<ConfluenceUser> getGroupMembers(Group group) {
		if (group == null) {
			// A missing group gives an empty result, so callers can iterate without a null check.
			return Collections.emptySet();
		}
		return getUserAccessor().getMembers(group);
	}

	public static BravelixList<ConfluenceUser> getGroupMembers(
			Group group,
			boolean includeDisabled) {
		BravelixList<ConfluenceUser> groupUsers = new BravelixList<ConfluenceUser>();
		for (ConfluenceUser user : getGroupMembers(group)) {
			// Deactivated users are skipped unless includeDisabled is set.
			if (!includeDisabled && isDeactivated(user)) {
				continue;
			}
			groupUsers.add(user);
		}
		return groupUsers;
	}

	public static Collection<Group> getGroupsWithSpacePermissions(
			String spaceKey) {
		return getGroupsWithSpacePermissions(getSpace(spaceKey));
	}

	public static Collection<Group> getGroupsWithSpacePermissions(
			Space aSpace) {
		return getSpacePermissionManager().getGroupsWithPermissions(aSpace);
	}

	public static Differ getHtmlDiffer() {
		return (Differ) ContainerManager.getComponent("htmlDiffer");
	}

	public static List<String> getHttpRequestHeaderNames() {
		// Without a current request the header list is empty rather than null.
		return hasServletRequest()
				? Collections.list(getServletRequest().getHeaderNames())
				: new ArrayList<String>();
	}

	public static String getHttpRequestHeaderValue(String name) {
		return hasServletRequest()
				? getServletRequest().getHeader(name)
				: null;
	}

	public static String getHttpRequestParameter(String key) {
		HttpServletRequest request = getServletRequest();
		return (request == null)
				? null
				: request.getParameter(key);
	}

	public static Map getHttpRequestParameters() {
		HttpServletRequest request = getServletRequest();
		// Without a request an empty mutable map is returned. With a request, the servlet
		// parameter map is returned as given.
		return (request == null)
				? new HashMap()
				: request.getParameterMap();
	}

	public static String getHttpScheme() {
		HttpServletRequest request = getServletRequest();
		// Defaults to "http" when there is no current request.
		return (request == null)
				? "http"
				: request.getScheme();
	}

	public static I18NBeanFactory getI18NBeanFactory() {
		return (I18NBeanFactory) ContainerManager.getComponent(
				"i18NBeanFactory");
	}

	public static I18NBean getI18n() {
		return GeneralUtil.getI18n();
	}

}

package com.bravelix.core.confluence;
import com.atlassian.confluence.content.render.xhtml.StorageFormatCleaner;
import com.atlassian.confluence.core.AbstractLabelableEntityObject;
import com.atlassian.confluence.core.ConfluencePropertySetManager;
import com.atlassian.confluence.core.ConfluenceSidManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.SpaceLabelManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.TrashManager;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.themes.Theme;
import com.atlassian.confluence.themes.ThemeManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.ConfluenceUserPreferences;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.UserDetailsManager;
import com.atlassian.confluence.user.history.UserHistoryHelper;
import com.atlassian.confluence.usercompatibility.UserCompatibilityHelper;
import com.atlassian.confluence.util.AttachmentNameComparator;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.UserChecker;
import com.atlassian.confluence.web.context.HttpContext;
import com.atlassian.confluence.web.context.StaticHttpContext;
import com.atlassian.core.task.MultiQueueTaskManager;
import com.atlassian.core.util.PropertyUtils;
import com.atlassian.mail.MailException;
import com.atlassian.mail.MailFactory;
import com.atlassian.mail.server.SMTPMailServer;
import com.atlassian.renderer.RenderContext;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.User;
import com.atlassian.user.UserManager;
import com.bravelix.comalaworkflowsservice.Comala;
import com.bravelix.core.develop.ExternalDevelopmentMode;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixFile;
import com.bravelix.core.util.BravelixString;
import com.opensymphony.webwork.ServletActionContext;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.hibernate.SessionFactory;

import org.apache.commons.collections.map.ListOrderedMap;
import org.apache.commons.lang.StringUtils;
import org.hsqldb.TransactionManager;

public class Confluence
	{

	/**
	 * This is held statically and checked regularly to ensure that it is up to
	 * date with the file system.
	 */
	protected static Map<String, String> developerModeProperties;

	/**
	 * The latest modification time of the loaded properties files.
	 */
	protected static long lastPropertiesFileUpdate;

	static public ConfluencePropertySetManager getPropertySetManager()
		{
		return (ConfluencePropertySetManager) ContainerManager
			.getComponent("propertySetManager");
		}

	/**
	 * The content is returned as given.
	 */
	static private ContentEntityObject getPublishedBravelixContentFlowVersion(
		ContentEntityObject ceo)
		{
		return ceo;
		}

	/**
	 * When Comala is not available, the content is returned unchanged. When Comala reports no
	 * published version, the result is null, and callers must handle that.
	 */
	static private ContentEntityObject getPublishedComalaWorkflowsVersion(
		ContentEntityObject ceo)
		{
		Comala comala = Confluence.getComala();
		if (comala == null)
			{
			return ceo;
			}
		Integer version = comala.getPublishedVersion(ceo);
		return (version == null) ? null : Confluence.getPageVersion(ceo,
			version.intValue());
		}

	static public String getRawData(String aKey, AbstractPage abstractPage)
		{
		return getContentPropertyManager().getTextProperty(abstractPage, aKey);
		}

	static public String getRawData(String aKey, Draft aDraft)
		{
		return getContentPropertyManager().getTextProperty(aDraft, aKey);
		}

	static public RenderContext getRenderContext(AbstractPage abstractPage)
		{
		return getConversionContext(abstractPage).getPageContext();
		}

	static public SearchManager getSearchManager()
		{
		return (SearchManager) ContainerManager.getComponent("searchManager");
		}

	static public String getServletPath()
		{
		HttpServletRequest httpServletRequest = getServletRequest();
		// Callers get an empty path instead of null when no request is available.
		return (httpServletRequest == null) ? "" : httpServletRequest
			.getServletPath();
		}

	/**
	 * Outside a WebWork action there is no action request, so the static HTTP context is tried
	 * instead.
	 */
	static public HttpServletRequest getServletRequest()
		{
		HttpServletRequest request = ServletActionContext.getRequest();
		if (request == null)
			{
			HttpContext httpContext = new StaticHttpContext();
			request = httpContext.getRequest();
			}
		return request;
		}

	static public HttpSession getSession()
		{
		return getServletRequest().getSession();
		}

	static public SessionFactory getSessionFactory()
		{
		return (SessionFactory) ContainerManager.getComponent("sessionFactory");
		}

	static public SettingsManager getSettingsManager()
		{
		return (SettingsManager) ContainerManager.getComponent("settingsManager");
		}

	static public ConfluenceSidManager getSidManager()
		{
		return (ConfluenceSidManager) ContainerManager.getComponent("sidManager");
		}

	/**
	 * A user landing setting of "dashboard" means no page at all. A setting that names no existing
	 * space falls back to the site home space.
	 */
	static public Page getSiteHomePage()
		{
		String userLanding = Confluence.getUserHomeSpaceKey();
		if ("dashboard".equals(userLanding))
			{
			return null; // No specific page, shows dashboard
			}
		Space homeSpace = Confluence.getSpace(userLanding);
		if (homeSpace != null)
			{
			return getSpaceHomePage(homeSpace);
			}
		return getSpaceHomePage(getSiteHomeSpaceKey());
		}

	static public String getSiteHomeSpaceKey()
		{
		return getGlobalSettings().getSiteHomePage();
		}

	static public String getSiteHomeUrl()
		{
		Page homePage = getSiteHomePage();
		// A null home page, meaning the dashboard or a space without a home page, maps to the
		// dashboard action path.
		return (homePage != null) ? homePage.getUrlPath() : "/dashboard.action";
		}

	static public String getSiteThemeKey()
		{
		return getThemeManager().getGlobalThemeKey();
		}

	static public String getSiteTitle()
		{
		return getGlobalSettings().getSiteTitle();
		}

	static public SMTPMailServer getSmtpMailServer()
		throws MailException
		{
		return MailFactory.getServerManager().getDefaultSMTPMailServer();
		}

	static public Space getSpace(AbstractPage aPage)
		{
		// The current version is used, so a historical version resolves to the space of its latest
		// version.
		return (aPage == null) ? null : Confluence.getCurrent(aPage)
			.getSpace();
		}

	/**
	 * Attachments and comments resolve through their owning page. Any other type, or null, gives
	 * null.
	 */
	static public Space getSpace(AbstractLabelableEntityObject labellable)
		{
		if (labellable instanceof AbstractPage)
			{
			return getSpace((AbstractPage) labellable);
			}
		if (labellable instanceof Attachment)
			{
			return getSpace(getPage((Attachment) labellable));
			}
		// Widening to Object first keeps this instanceof check and cast legal regardless of how
		// Comment relates to the declared parameter type.
		if ((Object) labellable instanceof Comment)
			{
			return getSpace(getPage((Comment) (Object) labellable));
			}
		return null;
		}

	static public Space getSpace(String aSpaceKey)
		{
		return getSpaceManager().getSpace(aSpaceKey);
		}

	static public List<Label> getSpaceCategories()
		{
		return Confluence.getLabelManager().getTeamLabels();
		}

	static public List<String> getSpaceCategoriesAsStrings()
		{
		List<String> labelNames = new ArrayList<String>();
		for (Label label : getSpaceCategories())
			{
			labelNames.add(label.getName());
			}
		return labelNames;
		}

	static public Page getSpaceHomePage(AbstractPage abstractPage)
		{
		return getSpaceHomePage(getSpace(abstractPage));
		}

	static public Page getSpaceHomePage(Space aSpace)
		{
		return (aSpace != null) ? aSpace.getHomePage() : null;
		}

	static public Page getSpaceHomePage(String spaceKey)
		{
		return getSpaceHomePage(getSpace(spaceKey));
		}

	static public String getSpaceKey(AbstractPage aPage)
		{
		// A null page gives null rather than failing.
		return (aPage == null) ? null : getSpace(aPage).getKey();
		}

	static public String getSpaceKey(long pageId)
		{
		return getSpaceKey(getPageOrBlogPost(pageId));
		}

	static public String getSpaceKeyFromPage(String pageIdAsString)
		{
		return getSpaceKey(getPageOrBlogPost(pageIdAsString));
		}

	static public SpaceLabelManager getSpaceLabelManager()
		{
		return (SpaceLabelManager) ContainerManager
			.getComponent("spaceLabelManager");
		}

	static public SpaceManager getSpaceManager()
		{
		return (SpaceManager) ContainerManager.getComponent("spaceManager");
		}

	static public String getSpaceName(String spaceKey)
		{
		Space space = getSpace(spaceKey);
		return (space == null) ? null : space.getName();
		}

	static public SpacePermissionManager getSpacePermissionManager()
		{
		return (SpacePermissionManager) ContainerManager
			.getComponent("spacePermissionManager");
		}

	static public Theme getSpaceTheme(Space aSpace)
		{
		return getSpaceTheme(aSpace.getKey());
		}

	static public Theme getSpaceTheme(String spaceKey)
		{
		return getThemeManager().getSpaceTheme(spaceKey);
		}

	static public String getSpaceThemeKey(Space aSpace)
		{
		return getSpaceThemeKey(aSpace.getKey());
		}

	static public String getSpaceThemeKey(String spaceKey)
		{
		Theme theme = getThemeManager().getSpaceTheme(spaceKey);
		// The key has the form "pluginKey:moduleKey".
		return theme.getPluginKey() + ":" + theme.getModuleKey();
		}

	/**
	 * The returned String starts with the context path.
	 */
	static public String getSpaceURL(Space space)
		{
		return getSpaceURL(space, true);
		}

	/**
	 * The returned String starts with the context path if includeContextPath is
	 * true.
	 */
	static public String getSpaceURL(Space space, boolean includeContextPath)
		{
		if (space == null)
			{
			return null;
			}
		return (includeContextPath ? getContextPath() : "") + space.getUrlPath();
		}

	/**
	 * The returned String starts with the context path.
	 */
	static public String getSpaceURL(String spaceKey)
		{
		return getSpaceURL(spaceKey, true);
		}

	/**
	 * The returned String starts with the context path if includeContextPath is
	 * true.
	 */
	static public String getSpaceURL(String spaceKey, boolean includeContextPath)
		{
		return getSpaceURL(getSpace(spaceKey), includeContextPath);
		}

	static public StorageFormatCleaner getStorageFormatCleaner()
		{
		return (StorageFormatCleaner) ContainerManager
			.getComponent("storageFormatCleaner");
		}

	static public DateFormatter getSystemDateFormatter()
		{
		return new DateFormatter(getSystemTimeZone(),
			getFormatSettingsManager(), getLocaleManager());
		}

	static public Calendar getSystemTimeNow()
		{
		return getTimeNow(Confluence.getSystemTimeZone());
		}

	static public TimeZone getSystemTimeZone()
		{
		return Confluence.getGlobalSettings().getTimeZone();
		}

	static public MultiQueueTaskManager getTaskManager()
		{
		return (MultiQueueTaskManager) ContainerManager.getComponent("taskManager");
		}

	static public String getText(String key)
		{
		// The cast selects the Object[] overload. A bare null would match both the List and the
		// array overloads.
		return getText(key, (Object []) null);
		}

	static public String getText(String key, List args)
		{
		// A null list is treated like no arguments at all.
		if (args == null)
			{
			return getText(key);
			}
		return getText(key, args.toArray());
		}

	/**
	 * In developer mode, keys are looked up first in the properties files of the developer mode
	 * location and only then in the global i18n bundle. The files are reread whenever any of them
	 * has changed since the last load.
	 */
	static public String getText(String key, Object [] args)
		{
		// Part of BRAVELIX Developer Mode
		// Do the check for new properties files first
		if (ExternalDevelopmentMode.isDeveloperMode())
			{
			// This invalidation pass runs even for an unset key, so a changed file is noticed on
			// any call. Setting the map to null forces the full reload below.
			File propertiesLocation = Confluence
				.getDeveloperModePropertiesLocation();
			File [] propertiesFiles = propertiesLocation.listFiles();
			// A missing or unreadable location yields null from listFiles. It is treated as
			// holding no files, so there are no overrides.
			if (propertiesFiles == null)
				{
				propertiesFiles = new File [0];
				}
			for (File propertiesFile : propertiesFiles)
				{
				// A file counts as changed only when it is strictly newer than the newest file
				// seen at the last load. A file replaced with an older timestamp is not picked up.
				if ("properties".equals(BravelixFile.fileExtension(propertiesFile))
					&& (propertiesFile.lastModified() > lastPropertiesFileUpdate))
					{
					developerModeProperties = null;
					}
				}
			}
		if (BravelixString.isSet(key) && ExternalDevelopmentMode.isDeveloperMode())
			{
			if (Confluence.getDeveloperModeProperties() == null)
				{
				// The map is rebuilt from scratch, so keys removed from the files disappear. When
				// several files define a key, the file listed last wins, and listFiles gives no
				// fixed order.
				developerModeProperties = new HashMap<String, String>();
				File propertiesLocation = Confluence
					.getDeveloperModePropertiesLocation();
				File [] propertiesFiles = propertiesLocation.listFiles();
				if (propertiesFiles == null)
					{
					propertiesFiles = new File [0];
					}
				for (File propertiesFile : propertiesFiles)
					{
					if ("properties".equals(BravelixFile
						.fileExtension(propertiesFile)))
						{
						// This keeps the newest modification time across all loaded files. For
						// example, files stamped 1000 and 2500 leave 2500, and a later file must
						// exceed 2500 to trigger a reload.
						lastPropertiesFileUpdate = Math.max(
							lastPropertiesFileUpdate, propertiesFile.lastModified());
						getDeveloperModeProperties().putAll(
							(Map) PropertyUtils.getPropertiesFromFile(propertiesFile));
						}
					}
				}
			String value = Confluence.getDeveloperModeProperties().get(key);
			if (BravelixString.isSet(value))
				{
				/*
				 * When there are no arguments and nothing is quoted yet, curly
				 * braces are quoted with apostrophes so that MessageFormat
				 * shows them literally.
				 */
				if (value.indexOf("'{") == -1 && value.indexOf("'}") == -1
					&& (args == null || args.length == 0))
					{
					// For example, "Use {name}" becomes "Use '{name'}", which MessageFormat prints
					// as "Use {name}" rather than reading it as a placeholder.
					value = (value).replaceAll("\\{", "'{").replaceAll(
						"\\}", "'}");
					}
				// A malformed pattern is only logged at debug level. The key then falls through to
				// the global i18n lookup.
				try
					{
					return MessageFormat.format(value, args);
					}
				catch (IllegalArgumentException ex)
					{
					BravelixLog.logDebug("Error formatting internationalized string with key: \""
						+ key + "\" and params: " + Arrays.toString(args));
					}
				}
			else if (key.startsWith("com.bravelix."))
				{
				return "";
				}
			}
		return GeneralUtil.getI18n().getText(key, args);
		}

	static public ThemeManager getThemeManager()
		{
		return (ThemeManager) ContainerManager.getComponent("themeManager");
		}

	static public Calendar getTimeNow(TimeZone timeZone)
		{
		// Each call returns a new Calendar set to the current instant in the given zone.
		Calendar now = Calendar.getInstance(timeZone.getWrappedTimeZone());
		return now;
		}

	/**
	 * If this is pre-setup or the current user is anonymous, this falls back
	 * to the global time zone.
	 */
	static public TimeZone getTimeZone()
		{
		// Before setup completes, user preferences cannot be consulted, so the global time zone is
		// used. The same applies when no user is logged in.
		if (!getBootstrapManager().isSetupComplete()
			|| (Confluence.getConfluenceUser() == null))
			{
			return Confluence.getGlobalSettings().getTimeZone();
			}
		return getUserAccessor()
			.getConfluenceUserPreferences(Confluence.getConfluenceUser())
			.getTimeZone();
		}

	static public List<TimeZone> getTimeZones()
		{
		return TimeZone.getSortedTimeZones();
		}

	static public String getTitle(AbstractPage abstractPage)
		{
		return (abstractPage == null) ? "" : abstractPage.getTitle();
		}

	static public String getTitle(Attachment attachment)
		{
		return (attachment == null) ? "" : attachment.getTitle();
		}

	static public String getTitle(Space aSpace)
		{
		return aSpace.getDisplayTitle();
		}

	static public String getTitle(SpaceDescription spaceDescription)
		{
		return spaceDescription.getDisplayTitle();
		}

	static public TransactionManager getTransactionManager()
		{
		return (TransactionManager) ContainerManager.getComponent("transactionManager");
		}

	static public TrashManager getTrashManager()
		{
		return (TrashManager) ContainerManager.getComponent("trashManager");
		}

	static public UserKey getUserKey(ConfluenceUser confluenceUser)
		{
		// A null user gives a null key.
		return (confluenceUser != null) ? confluenceUser.getKey() : null;
		}

	static public UserKey getUserKey(String userKeyString)
		{
		return new UserKey(userKeyString);
		}

	static public DateFormatter getUTCDateFormatter()
		{
		return new DateFormatter(getUTCTimeZone(), getFormatSettingsManager(),
			getLocaleManager());
		}

	static public TimeZone getUTCTimeZone()
		{
		// "GMT" serves as the UTC zone here.
		return TimeZone.getInstance("GMT");
		}

	static public String getUrlPath(ContentEntityObject ceo)
		{
		return getUrlPath(ceo, true);
		}

	static public String getUrlPath(
		ContentEntityObject ceo,
		boolean includeContextPath)
		{
		if (ceo == null)
			{
			return null;
			}
		return (includeContextPath ? getContextPath() : "") + ceo.getUrlPath();
		}

	static public String getUrlPath(long ceoId)
		{
		return getUrlPath(ceoId, true);
		}

	static public String getUrlPath(long ceoId, boolean includeContextPath)
		{
		return getUrlPath(getContentEntity(ceoId), includeContextPath);
		}

	static public String getUrlPath(String ceoIdAsString)
		{
		return getUrlPath(ceoIdAsString, true);
		}

	static public String getUrlPath(
		String ceoIdAsString,
		boolean includeContextPath)
		{
		return getUrlPath(getContentEntity(ceoIdAsString), includeContextPath);
		}

	@Deprecated
	static public User getUser(String username)
		{
		// Use getUserByKey()
		return getUserAccessor().getUserByName(username);
		}

	static public UserAccessor getUserAccessor()
		{
		return (UserAccessor) ContainerManager.getComponent("userAccessor");
		}

	static public User getUserByKey(String key)
		{
		return UserCompatibilityHelper.getUserForKey(key);
		}

	static public UserChecker getUserChecker()
		{
		return (UserChecker) ContainerManager.getComponent("userChecker");
		}

	static public DateFormatter getUserDateFormatter()
		{
		return getUserDateFormatter(getConfluenceUser());
		}

	static public DateFormatter getUserDateFormatter(User aUser)
		{
		return confluenceUserPreferences(aUser).getDateFormatter(
			getFormatSettingsManager(), getLocaleManager());
		}

	static public UserDetailsManager getUserDetailsManager()
		{
		return (UserDetailsManager) ContainerManager
			.getComponent("userDetailsManager");
		}

	static public List<ContentEntityObject> getUserHistory()
		{
		UserHistoryHelper userHistoryHelper = new UserHistoryHelper(
			getConfluenceUser(), getContentEntityManager(), getPermissionManager());
		return userHistoryHelper.getHistoryContent(new ContentTypeEnum []
			{});
		}

	/**
	 * Anonymous users and users with an empty landing setting both yield null.
	 */
	static public String getUserHomeSpaceKey()
		{
		if (isAnonymousUser())
			{
			return null;
			}
		String userLanding = getUserAccessor().getPropertySet(
			getConfluenceUser()).getString("confluence.user.site.homepage");
		return BravelixString.isSet(userLanding) ? userLanding : null;
		}

	static public String getUserKeyString()
		{
		return getUserKeyString(getConfluenceUser());
		}

	static public String getUserKeyString(User aUser)
		{
		// The key is derived from the username, so aUser must not be null.
		return UserCompatibilityHelper.getStringKeyForUsername(aUser.getName());
		}

	static public UserManager getUserManager()
		{
		return (UserManager) ContainerManager.getComponent("userManager");
		}

	static public ConfluenceUserPreferences getUserPreferences()
		{
		return getUserPreferences(getConfluenceUser());
		}

	static public ConfluenceUserPreferences getUserPreferences(User aUser)
		{
		return getUserAccessor().getConfluenceUserPreferences(aUser);
		}

	/**
	 * The map keeps insertion order, with personal keys before business keys. Empty values are
	 * skipped. A key present in both groups stays in its personal position but takes the business
	 * value.
	 */
	@SuppressWarnings("unchecked")
	static public ListOrderedMap getUserProfileDetails(User aUser)
		{
		ListOrderedMap details = new ListOrderedMap();
		List<String> keys = getUserDetailsManager().getProfileKeys("personal");
		for (String key : keys)
			{
			String value = getUserDetailsManager().getStringProperty(aUser, key);
			if (BravelixString.isSet(value))
				{
				details.put(key, value);
				}
			}
		keys = getUserDetailsManager().getProfileKeys("business");
		for (String key : keys)
			{
			String value = getUserDetailsManager().getStringProperty(aUser, key);
			if (BravelixString.isSet(value))
				{
				details.put(key, value);
				}
			}
		return details;
		}

	static public Collection<User> getUsersWithSpacePermissions(String spaceKey)
		{
		return getUsersWithSpacePermissions(getSpace(spaceKey));
		}

	static public Collection<User> getUsersWithSpacePermissions(Space aSpace)
		{
		return getSpacePermissionManager().getUsersWithPermissions(aSpace);
		}

	static public Calendar getUserTimeNow()
		{
		return getTimeNow(Confluence.getUserTimeZone());
		}

	static public TimeZone getUserTimeZone()
		{
		return getUserTimeZone(Confluence.getConfluenceUser());
		}

	static public TimeZone getUserTimeZone(User aUser)
		{
		return Confluence.getUserPreferences(aUser).getTimeZone();
		}

	static public String getUsername()
		{
		// Null when no user is logged in.
		return Confluence.getConfluenceUser() == null ? null : Confluence
			.getConfluenceUser().getName();
		}

	/**
	 * On the release view, the published version is shown, falling back to the given content when
	 * none exists. Otherwise, users who can edit see the given content, and everyone else gets the
	 * published version, which may be null. The cast requires ceo to be an AbstractPage.
	 */
	static public ContentEntityObject getVersionForUserRequest(
		ContentEntityObject ceo)
		{
		if ((getServletRequest() != null)
			&& (getServletRequest().getRequestURI()
				.endsWith("/pages/releaseview.action")))
			{
			ContentEntityObject published = getPublishedComalaWorkflowsVersion(ceo);
			return (published == null) ? ceo : published;
			}
		if (canEdit((AbstractPage) ceo))
			{
			return ceo;
			}

		// Part of Comala Workflows
		return getPublishedComalaWorkflowsVersion(ceo);
		}

	static public List<String> getVideoAttachmentNames(AbstractPage abstractPage)
		{
		List<String> names = new ArrayList<String>();
		if (abstractPage == null)
			{
			return names;
			}
		for (Attachment attachment : getVideoAttachments(abstractPage))
			{
			names.add(attachment.getFileName());
			}
		return names;
		}

	/**
	 * A null page gives an empty list. The result holds only video files, sorted by attachment
	 * name.
	 */
	static public List<Attachment> getVideoAttachments(AbstractPage abstractPage)
		{
		List<Attachment> attachments = new ArrayList<Attachment>();
		if (abstractPage == null)
			{
			return attachments;
			}
		for (Attachment attachment : getAttachments(abstractPage))
			{
			if (BravelixFile.isVideo(attachment.getFileName()))
				{
				attachments.add(attachment);
				}
			}
		Collections.sort(attachments, new AttachmentNameComparator());
		return attachments;
		}

	/**
	 * Commas inside group names are escaped, so the ", " separated result can still be split back
	 * into the original names.
	 */
	static public String getViewPermissionsGroupString(AbstractPage abstractPage)
		{
		return StringUtils.join(GeneralUtil.escapeCommas(
			getViewPermissionsGroups(abstractPage)).iterator(), ", ");
		}

	/**
	 * An empty list means the page has no View restriction of its own.
	 */
	static public List<String> getViewPermissionsGroups(AbstractPage abstractPage)
		{
		if (abstractPage.hasPermissions("View"))
			{
			ContentPermissionSet permissions = abstractPage
				.getContentPermissionSet("View");
			return permissions.getGroupNames();
			}
		return new ArrayList<String>();
		}

	}

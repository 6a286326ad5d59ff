/*
 * Gathers Confluence server operations behind static methods. Most accessors fetch a named
 * component from ContainerManager on every call, and the remaining methods build on them to read,
 * create, save, label, permission-check, search and render pages, blog posts, attachments, spaces,
 * users and groups. The current user comes from AuthenticatedUserThreadLocal and the request from
 * ServletActionContext, with fallbacks when either is absent. Overloads usually resolve a key, an
 * id string or the current user and then delegate to one fuller form. The only shared mutable
 * state is the developer-mode message cache that getText rebuilds when a properties file changes;
 * it is held in two static fields.
 */
package com.bravelix.core.confluence;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.bonnie.Handle;
import com.atlassian.bonnie.ILuceneConnection;
import com.atlassian.cache.CacheManager;
import com.atlassian.config.util.BootstrapUtils;
import com.atlassian.confluence.cluster.ClusterManager;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.FormatConverter;
import com.atlassian.confluence.content.render.xhtml.HtmlElementIdCreator;
import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.content.render.xhtml.StorageFormatCleaner;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.editor.EditorConverter;
import com.atlassian.confluence.content.render.xhtml.editor.macro.MacroParameterTypeParser;
import com.atlassian.confluence.content.render.xhtml.links.OutgoingLinksExtractor;
import com.atlassian.confluence.content.service.CommentService;
import com.atlassian.confluence.core.AbstractLabelableEntityObject;
import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.core.ConfluencePropertySetManager;
import com.atlassian.confluence.core.ConfluenceSidManager;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPermissionManager;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.core.ListBuilder;
import com.atlassian.confluence.core.SaveContext;
import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.diff.Differ;
import com.atlassian.confluence.event.events.types.UserDriven;
import com.atlassian.confluence.importexport.ImportExportManager;
import com.atlassian.confluence.labels.DisplayableLabel;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.labels.LabelParser;
import com.atlassian.confluence.labels.Labelable;
import com.atlassian.confluence.labels.Namespace;
import com.atlassian.confluence.labels.ParsedLabelName;
import com.atlassian.confluence.labels.SpaceLabelManager;
import com.atlassian.confluence.labels.persistence.dao.LabelDao;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.like.LikeManager;
import com.atlassian.confluence.links.LinkManager;
import com.atlassian.confluence.links.OutgoingLink;
import com.atlassian.confluence.links.linktypes.AbstractPageLink;
import com.atlassian.confluence.macro.browser.MacroBrowserManager;
import com.atlassian.confluence.mail.notification.Notification;
import com.atlassian.confluence.mail.notification.NotificationManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.BlogPostsCalendar;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.DraftManager;
import com.atlassian.confluence.pages.FileUploadManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.pages.TrashManager;
import com.atlassian.confluence.pages.actions.beans.PageIncomingLinks;
import com.atlassian.confluence.pages.persistence.dao.DraftDao;
import com.atlassian.confluence.pages.templates.PageTemplate;
import com.atlassian.confluence.pages.templates.PageTemplateManager;
import com.atlassian.confluence.plugin.descriptor.web.conditions.PeopleDirectoryEnabledCondition;
import com.atlassian.confluence.renderer.WikiRenderException;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.search.lucene.ConfluenceIndexManager;
import com.atlassian.confluence.search.lucene.tasks.IndexTaskFactory;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.service.PredefinedSearchBuilder;
import com.atlassian.confluence.search.service.SearchQueryParameters;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.ContentTypeQuery;
import com.atlassian.confluence.search.v2.query.InSpaceQuery;
import com.atlassian.confluence.search.v2.query.LabelQuery;
import com.atlassian.confluence.search.v2.searchfilter.SiteSearchPermissionsSearchFilter;
import com.atlassian.confluence.search.v2.sort.TitleSort;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.security.GateKeeper;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.setup.settings.DarkFeaturesManager;
import com.atlassian.confluence.setup.settings.Settings;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.SpaceType;
import com.atlassian.confluence.spaces.SpacesQuery;
import com.atlassian.confluence.themes.Theme;
import com.atlassian.confluence.themes.ThemeManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.ConfluenceUserPreferences;
import com.atlassian.confluence.user.PersonalInformation;
import com.atlassian.confluence.user.PersonalInformationManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.UserDetailsManager;
import com.atlassian.confluence.user.actions.ProfilePictureInfo;
import com.atlassian.confluence.user.history.UserHistoryHelper;
import com.atlassian.confluence.usercompatibility.UserCompatibilityHelper;
import com.atlassian.confluence.userstatus.UserStatus;
import com.atlassian.confluence.util.AttachmentNameComparator;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.LabelUtil;
import com.atlassian.confluence.util.SpaceComparator;
import com.atlassian.confluence.util.UserChecker;
import com.atlassian.confluence.util.diffs.MergerManager;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.confluence.web.context.HttpContext;
import com.atlassian.confluence.web.context.StaticHttpContext;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.core.AtlassianCoreException;
import com.atlassian.core.task.MultiQueueTaskManager;
import com.atlassian.core.user.preferences.UserPreferences;
import com.atlassian.core.util.PropertyUtils;
import com.atlassian.crowd.exception.GroupNotFoundException;
import com.atlassian.crowd.exception.UserNotFoundException;
import com.atlassian.event.Event;
import com.atlassian.mail.MailException;
import com.atlassian.mail.MailFactory;
import com.atlassian.mail.server.SMTPMailServer;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.web.WebInterfaceManager;
import com.atlassian.plugin.webresource.PluginResourceLocator;
import com.atlassian.plugin.webresource.WebResourceManager;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.links.GenericLinkParser;
import com.atlassian.renderer.links.LinkResolver;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.security.random.DefaultSecureTokenGenerator;
import com.atlassian.seraph.auth.AuthenticatorException;
import com.atlassian.seraph.config.SecurityConfigFactory;
import com.atlassian.spring.container.ComponentNotFoundException;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;
import com.atlassian.user.UserManager;
import com.atlassian.user.search.page.Pager;
import com.atlassian.user.search.query.EmailTermQuery;
import com.atlassian.user.search.query.FullNameTermQuery;
import com.bravelix.comalaworkflowsservice.Comala;
import com.bravelix.core.develop.ExternalDevelopmentMode;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.theme.BravelixCoreVelocityBridge;
import com.bravelix.core.theme.ThemeResourceServlet;
import com.bravelix.core.util.BravelixBoolean;
import com.bravelix.core.util.BravelixDate;
import com.bravelix.core.util.BravelixFile;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixNumber;
import com.bravelix.core.util.BravelixSize2D;
import com.bravelix.core.util.BravelixString;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.webwork.ServletActionContext;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.stream.XMLStreamException;

import net.sf.hibernate.SessionFactory;
import org.apache.commons.collections.map.ListOrderedMap;
import org.apache.commons.lang.StringUtils;
import org.apache.velocity.context.Context;
import org.springframework.context.ApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * All members are static and the class keeps no per-instance data, so callers use it without
 * creating an instance; each call works against the components and thread context current at that
 * moment.
 */
public class Confluence
	{
	public static final String CONFLUENCE_USERS_GROUP_NAME = "confluence-users";
	public static final String CONFLUENCE_ADMINISTRATORS_GROUP_NAME = "confluence-administrators";
	/**
	 * Dark feature key read by isNewDashboardEnabledForCurrentUser; when this feature is enabled
	 * for the user, the new dashboard counts as off.
	 */
	public static final String DARK_FEATURE_SIMPLE_DASHBOARD_DISABLED = "simple.dashboard.disabled";

	/**
	 * Adds a page or blog post to the Lucene queue so that it will be indexed
	 * shortly.
	 *
	 */
	public static void addAbstractPageToIndexQueue(AbstractPage abstractPage, boolean includeAttachments)
		{
		// The page itself is queued first. Its attachments follow only when includeAttachments is
		// true, each through addAttachmentToIndexQueue, in the name-sorted order of latest
		// versions that getAttachments returns.
		getIndexManager().getTaskQueue().enqueue(getIndexTaskFactory().createAddDocumentTask(abstractPage));

		// Now add same page's attachments to the Lucene queue so that they will
		// be indexed shortly
		if (includeAttachments)
			{
			List<Attachment> attachments = getAttachments(abstractPage);
			for (Attachment attachment : attachments)
				{
				addAttachmentToIndexQueue(attachment);
				}
			}
		}

	/**
	 * Adds an attachment to the Lucene queue so that it will be indexed
	 * shortly.
	 */
	public static void addAttachmentToIndexQueue(Attachment attachment)
		{
		getIndexManager().getTaskQueue().enqueue(getIndexTaskFactory().createAddDocumentTask(attachment));
		}

	public static void addComment(ContentEntityObject ceo, Comment parentComment, String commentString)
		{
		getCommentManager().addCommentToObject(ceo, parentComment, commentString);
		}

	public static void addLabel(String aLabel, AbstractPage abstractPage)
		{
		// Blank labels and labels the page already carries are skipped, so calling this twice with
		// the same name adds it only once.
		if (!BravelixString.isSet(aLabel) || hasLabel(abstractPage, aLabel))
			{
			return;
			}
		LabelUtil.addLabel(aLabel, getLabelManager(), abstractPage);
		}

	public static void addLabel(String aLabel, Attachment attachment)
		{
		// Same guard as the page form: an unset label or one the attachment already has leads to
		// no change.
		if (!BravelixString.isSet(aLabel) || hasLabel(attachment, aLabel))
			{
			return;
			}
		LabelUtil.addLabel(aLabel, getLabelManager(), attachment);
		}

	public static void addLabels(List<Label> list, AbstractPage abstractPage)
		{
		// Label objects go straight to the label manager, without the blank or duplicate checks
		// that the string overloads make.
		for (Label aLabel : list)
			{
			getLabelManager().addLabel(abstractPage, aLabel);
			}
		}

	public static void addLabelsFromStrings(List<String> labelStrings, AbstractPage abstractPage)
		{
		// Each string goes through addLabel, so blanks and duplicates are dropped one at a time
		// rather than failing the whole list.
		for (String labelString : labelStrings)
			{
			addLabel(labelString, abstractPage);
			}
		}

	public static void addLabels(List<String> labelStrings, Attachment attachment)
		{
		for (String labelString : labelStrings)
			{
			addLabel(labelString, attachment);
			}
		}

	public static void addSpaceLabel(String labelName, String spaceKey) throws Exception
		{
		// The key is resolved first, and an unknown key passes a null space on to the Space
		// overload.
		addSpaceLabel(labelName, getSpace(spaceKey));
		}

	public static void addSpaceLabel(String labelName, Space aSpace) throws Exception
		{
		// Space labels are stored on the space description (removeSpaceLabel removes them from
		// getDescription()), so the description is made to exist before the label is added.
		getSpaceManager().ensureSpaceDescriptionExists(aSpace);

		// LabelParser returns null for a name it cannot parse; the error message shows the
		// rejected name HTML-encoded.
		ParsedLabelName parsedName = LabelParser.parse(labelName);
		if (parsedName == null)
			{
			throw new Exception(getText("label.invalid.name", new String[] { GeneralUtil.htmlEncode(labelName) }));
			}

		// Label was valid, save it
		Label label = getSpaceLabelManager().addLabel(aSpace, labelName);
		// A null result from the space label manager is treated as a failed creation and reported
		// with its own message key.
		if (label == null)
			{
			throw new Exception(getText("label.creation.failed", new String[] { GeneralUtil.htmlEncode(labelName) }));
			}
		}

	public static void addSpaceLabels(List<String> labelNames, Space aSpace) throws Exception
		{
		// Stops at the first label that throws, so labels earlier in the list stay added while
		// later ones are not tried.
		for (String labelName : labelNames)
			{
			addSpaceLabel(labelName, aSpace);
			}
		}

	public static void addUserToGroup(String groupName) throws EntityException
		{
		// Uses the thread's authenticated user; for an anonymous thread the final overload returns
		// without any change.
		addUserToGroup(getConfluenceUser(), groupName);
		}

	public static void addUserToGroup(User aUser, String groupName) throws EntityException
		{
		addUserToGroup(aUser, getGroup(groupName));
		}

	public static void addUserToGroup(User aUser, Group aGroup) throws EntityException
		{
		// Either lookup may come back null, for example an unknown group name or an anonymous
		// user; the method then does nothing instead of failing.
		if (aUser == null || aGroup == null)
			{
			return;
			}
		getGroupManager().addMembership(aGroup, aUser);
		}

	public static void addWatcher(AbstractPage abstractPage)
		{
		addWatcher(abstractPage, getConfluenceUser());
		}

	public static void addWatcher(AbstractPage abstractPage, User aUser)
		{
		// A subscription is added only when watchNotification finds none, so watching the same
		// page twice keeps a single notification.
		if (watchNotification(aUser, abstractPage) == null)
			{
			getNotificationManager().addContentNotification(aUser, abstractPage);
			}
		}

	public static String anchorTitleFor(String anchorName)
		{
		// Casting null to AbstractPage selects the page overload, which then builds an HTML5
		// element id from the anchor name alone.
		return anchorTitleFor((AbstractPage) null, anchorName);
		}

	public static List<String> allSpacePermissions()
		{
		// A fresh list is returned, so callers can change it without touching the shared generic
		// permission constant.
		return new ArrayList<String>(SpacePermission.GENERIC_SPACE_PERMISSIONS);
		}

	public static String anchorTitleFor(AbstractPage page, String anchorName)
		{
		// Without a page only the anchor text is turned into an element id; with a page, the
		// anchor is generated in that page's context.
		return page == null ? HtmlElementIdCreator.convertToIdHtml5(anchorName)
				: AbstractPageLink.generateAnchor(page.toPageContext(), anchorName);
		}

	public static String anchorTitleFor(String pageIdAsString, String anchorName)
		{
		// An id string that does not parse gives a null page, and with it the page-less anchor
		// form.
		return anchorTitleFor(getPageOrBlogPost(pageIdAsString), anchorName);
		}

	public static String atMentionStorageFormat(String username)
		{
		// Builds a storage-format user mention followed by a space; for username user1 the result
		// is the ac:link element wrapping ri:user with ri:username="user1", then one space.
		return "<ac:link><ri:user ri:username=\"" + username + "\" /></ac:link> ";
		}

	public static String attachmentDownloadPath(Attachment anAttachment)
		{
		// Prefixes the attachment's download path with the web-app context path; a null attachment
		// gives null.
		return anAttachment == null ? null : getContextPath() + anAttachment.getDownloadPath();
		}

	public static String attachmentDownloadPath(Page aPage, String attachmentName)
		{
		if (aPage == null)
			{
			return null;
			}
		// A page without an attachment of that name yields null from the manager and so a null
		// path.
		Attachment attachment = getAttachmentManager().getAttachment(aPage, attachmentName);
		return attachmentDownloadPath(attachment);
		}

	public static boolean blogPostExists(String spaceKey, String pageTitle, Calendar day)
		{
		// Existence means a blog post with that title is found in that space on that calendar day;
		// the same title on another day does not count.
		return getBlogPost(spaceKey, pageTitle, day) != null;
		}

	public static boolean blogPostExists(String spaceKey, String pageTitle, Date date)
		{
		return getBlogPost(spaceKey, pageTitle, date) != null;
		}

	public static BlogPostsCalendar blogPostsCalendar(Calendar startDate, List<BlogPost> blogList, Space aSpace)
		{
		// The start date, the posts and the space key feed a calendar that formats dates with the
		// current user's date formatter.
		return new BlogPostsCalendar(startDate.getTime(), blogList, aSpace.getKey(), getUserDateFormatter());
		}

	public static boolean canAdministerSpace(Space aSpace)
		{
		// A null space is never administrable. Otherwise site administrators pass before the
		// space-level ADMINISTER check is made.
		return aSpace == null ? false : canAdministerSpace(aSpace.getKey());
		}

	public static boolean canAdministerSpace(String spaceKey)
		{
		return Confluence.isConfluenceAdministrator()
				|| Confluence.hasPermission(Permission.ADMINISTER, spaceKey);
		}

	public static boolean canAttach(AbstractPage abstractPage)
		{
		// Attaching is modelled as permission to create an Attachment inside the page;
		// administrators pass through hasCreatePermission without asking the permission manager.
		return hasCreatePermission(abstractPage, Attachment.class);
		}

	public static boolean canBlog(Space aSpace)
		{
		return canBlog(aSpace, getConfluenceUser());
		}

	public static boolean canBlog(String aSpaceKey)
		{
		return canBlog(getSpace(aSpaceKey));
		}

	public static boolean canBlog(Space aSpace, User aUser)
		{
		// Blogging is checked with the EDITBLOG space permission rather than with page edit
		// rights.
		return getSpacePermissionManager().hasPermission("EDITBLOG", aSpace, aUser);
		}

	public static boolean canBlog(String aSpaceKey, User aUser)
		{
		return canBlog(getSpace(aSpaceKey), aUser);
		}

	public static boolean canComment(Space aSpace)
		{
		// Commenting is modelled as permission to create a Comment in the space, with the
		// administrator short-cut of hasCreatePermission.
		return hasCreatePermission(aSpace, Comment.class);
		}

	public static boolean canComment(String aSpaceKey)
		{
		return canComment(getSpace(aSpaceKey));
		}

	public static boolean canCreate(Space aSpace)
		{
		return canCreate(aSpace, getConfluenceUser());
		}

	public static boolean canCreate(String spaceKey)
		{
		return canCreate(getSpace(spaceKey));
		}

	public static boolean canCreate(Space aSpace, User aUser)
		{
		// Checks create permission for the Page type directly, without the administrator short-cut
		// that hasCreatePermission adds.
		return getPermissionManager().hasCreatePermission(aUser, aSpace, Page.class);
		}

	public static boolean canCreate(String spaceKey, User aUser)
		{
		return canCreate(getSpace(spaceKey), aUser);
		}

	public static boolean canCreatePersonalSpace()
		{
		// Administrators pass first. Anonymous threads are refused before the create check, which
		// is made against the user's personal information object.
		return Confluence.isConfluenceAdministrator()
				|| (!Confluence.isAnonymousUser() && getPermissionManager()
						.hasCreatePermission(getConfluenceUser(), getPersonalInformation(), Space.class));
		}

	public static boolean canCreateSpace()
		{
		// Same pattern as canCreatePersonalSpace, but the create check targets the whole
		// application instead of the user's personal information.
		return Confluence.isConfluenceAdministrator()
				|| (!Confluence.isAnonymousUser() && getPermissionManager().hasCreatePermission(Confluence
						.getConfluenceUser(), PermissionManager.TARGET_APPLICATION, Space.class));
		}

	public static boolean canDelete(AbstractPage abstractPage)
		{
		// Pages need the REMOVE permission on the page itself; anything else, blog posts included,
		// falls to the REMOVEBLOG space permission. A null page is not a page, so it takes the
		// blog branch with a null space.
		return isPage(abstractPage) ? hasPermission(Permission.REMOVE, abstractPage)
				: canDeleteBlogposts(getSpace(abstractPage));
		}

	public static boolean canDeleteBlogposts(Space aSpace)
		{
		return getSpacePermissionManager().hasPermission("REMOVEBLOG", aSpace, getConfluenceUser());
		}

	public static boolean canDeleteBlogposts(String spaceKey)
		{
		return canDeleteBlogposts(getSpace(spaceKey));
		}

	public static boolean canEdit(AbstractPage abstractPage)
		{
		// Mirrors canDelete: pages need the EDIT permission, and anything else needs EDITBLOG in
		// the owning space through canBlog.
		return isPage(abstractPage) ? hasPermission(Permission.EDIT, abstractPage)
				: canBlog(getSpace(abstractPage));
		}

	public static boolean canEdit(String spaceKey)
		{
		return hasPermission(Permission.EDIT, spaceKey);
		}

	public static boolean canEditPage(long pageId)
		{
		return canEdit(getPageOrBlogPost(pageId));
		}

	public static boolean canEditPage(String pageIdAsString)
		{
		return canEdit(getPageOrBlogPost(pageIdAsString));
		}

	public static boolean canExport(AbstractPage abstractPage)
		{
		// Only pages can be exported; blog posts and null return false without any permission
		// lookup.
		return (isPage(abstractPage) && hasPermission(Permission.EXPORT, abstractPage));
		}

	public static boolean canExportSpace(String spaceKey)
		{
		return hasPermission(Permission.EXPORT, spaceKey);
		}

	public static boolean canRead(AbstractPage abstractPage)
		{
		return hasPermission(Permission.VIEW, abstractPage);
		}

	public static boolean canReadPage(String pageIdAsString)
		{
		return canRead(getPageOrBlogPost(pageIdAsString));
		}

	public static boolean canReadSpace(Space aSpace)
		{
		// VIEWSPACE is the space-level read permission, checked for the thread's user.
		return getSpacePermissionManager().hasPermission("VIEWSPACE", aSpace, getConfluenceUser());
		}

	public static boolean canReadSpace(String spaceKey)
		{
		return canReadSpace(getSpace(spaceKey));
		}

	public static boolean canRemove(AbstractPage abstractPage)
		{
		// Alias of canDelete, so it applies the same page versus blog-post split.
		return canDelete(abstractPage);
		}

	public static boolean canRemove(Attachment attachment)
		{
		return canRemove(attachment, getConfluenceUser());
		}

	public static boolean canRemove(Attachment attachment, User aUser)
		{
		// Removal is checked on the attachment itself, not on the page that owns it.
		return getPermissionManager().hasPermission(aUser, Permission.REMOVE, attachment);
		}

	public static boolean canRestrict(AbstractPage abstractPage)
		{
		// Restrictions can be set only on pages, never on blog posts, and need the SET_PERMISSIONS
		// permission.
		return (isPage(abstractPage) && hasPermission(Permission.SET_PERMISSIONS, abstractPage));
		}

	public static boolean canSetPermissions(Space aSpace)
		{
		return getSpacePermissionManager().hasPermission("SETSPACEPERMISSIONS", aSpace, getConfluenceUser());
		}

	public static boolean canSetPermissions(String spaceKey)
		{
		// Resolves the space by key and checks SETSPACEPERMISSIONS for the thread's user; an
		// unknown key passes a null space to the manager.
		return getSpacePermissionManager().hasPermission("SETSPACEPERMISSIONS", getSpace(spaceKey),
				getConfluenceUser());
		}

	public static boolean canUpdateStatus()
		{
		// Status updates are checked as create permission for UserStatus at application level.
		return getPermissionManager().hasCreatePermission(getConfluenceUser(),
				PermissionManager.TARGET_APPLICATION, UserStatus.class);
		}

	public static boolean canViewPeopleDirectory()
		{
		// The condition is built by hand, so its permission manager is set here, and its settings
		// manager through reflection below, before it is asked.
		PeopleDirectoryEnabledCondition condition = new PeopleDirectoryEnabledCondition();
		condition.setPermissionManager(getPermissionManager());
		try
			{
			// The setter may not exist, so look it up reflectively inside a
			// try-catch block
			Method setMethod = condition.getClass().getDeclaredMethod("setSettingsManager",
					new Class[]
					{ SettingsManager.class });
			if (setMethod != null)
				{
				// When the setter exists it receives the settings manager; a missing setter is
				// ignored, while any other reflection failure makes the method return false.
				setMethod.invoke(condition, new Object[]
				{ getSettingsManager() });
				}
			}
		catch (NoSuchMethodException e)
			{
			// Do nothing, allow execution to continue
			}
		catch (Exception ex)
			{
			// Assume user cannot see people directory
			return false;
			}

		// Return result based on permissions and settings
		return !condition.isPeopleDirectoryDisabled(getConfluenceUser());
		}

	public static AbstractPage clone(AbstractPage aPage)
		{
		try
			{
			// Null in gives null. A CloneNotSupportedException is logged and also gives null, so
			// callers cannot tell the two cases apart from the result.
			return aPage == null ? null : (AbstractPage) aPage.clone();
			}
		catch (CloneNotSupportedException ex)
			{
			BravelixLog.logError("Failed to clone page " + aPage, ex);
			return null;
			}
		}

	public static ConfluenceUserPreferences confluenceUserPreferences(User aUser)
		{
		return getUserAccessor().getConfluenceUserPreferences(aUser);
		}

	public static List<? extends Labelable> contentByLabel(String labelString, int maxResults)
		{
		return contentByLabel(labelString, maxResults, getConfluenceUser());
		}

	@SuppressWarnings("deprecation")
	public static List<? extends Labelable> contentByLabel(String labelString, int maxResults, User aUser)
		{
		// The label is looked up by its parsed name and its content fetched from offset 0 up to
		// maxResults, then narrowed to what aUser may view, so fewer than maxResults items may
		// come back.
		ParsedLabelName labelName = LabelParser.parse(labelString);
		Label label = getLabelManager().getLabel(labelName);
		List<? extends Labelable> results = getLabelManager().getContentForLabel(0, maxResults, label)
				.getList();
		return filterForUser(results, aUser);
		}

	// Use getEditRenderer
	@SuppressWarnings("deprecation")
	public static String convertToEditorContent(String storageFormat, AbstractPage abstractPage)
			throws XhtmlException
		{
		// Storage format is rendered into editor format in the conversion context of the page, or
		// of the fallback page that getConversionContext picks.
		return getEditRenderer().render(storageFormat, getConversionContext(abstractPage));
		}

	// Use getFormatConverter
	@SuppressWarnings("deprecation")
	public static String convertToStorageFormat(String editorContent, AbstractPage abstractPage)
			throws XhtmlException
		{
		try
			{
			// The format converter receives the page's render context. If the container has no
			// formatConverter component, the editor converter is used with a conversion context
			// instead.
			return getFormatConverter().convertToStorageFormat(editorContent, getRenderContext(abstractPage));
			}
		catch (ComponentNotFoundException ex)
			{
			return getEditorConverter().convert(editorContent, getConversionContext(abstractPage));
			}
		}

	/**
	 * Copy Confluence attachments from sourcePage to targetPage.
	 *
	 */
	public static void copyAttachments(AbstractPage sourcePage, AbstractPage targetPage) throws IOException
		{
		// The attachment manager copies the files; labels are copied afterwards, with each target
		// attachment found by the source file name.
		getAttachmentManager().copyAttachments(sourcePage, targetPage);

		// Copy labels
		for (Attachment source : getAttachments(sourcePage))
			{
			// Below 4.2 getLabelString returns an empty string for attachments, so nothing is
			// copied there, and syncLabels itself needs at least 5.3 to act.
			String labelString = getLabelString(source);
			if (BravelixString.isSet(labelString))
				{
				Attachment target = getAttachment(targetPage, source.getFileName());
				Confluence.syncLabels(target, labelString);
				}
			}
		}

	/**
	 * Copy metadata matching any of *patterns* from fromPage to toPage.
	 *
	 */
	@SuppressWarnings("deprecation")
	public static void copyPageMetadata(AbstractPage fromPage, AbstractPage toPage,
			List<String> patterns)
		{
		// Properties come from the source page's property set. Only TEXT and STRING entries are
		// copied; entries of any other type are logged and skipped.
		PropertySet propertySet = getPropertySetManager().getPropertySet(fromPage);
		Collection keys = propertySet.getKeys();
		for (Object keyObject : keys)
			{
			// matchesAnyPattern is applied to the raw key object before the key is cast to String.
			if (BravelixString.matchesAnyPattern(keyObject, patterns))
				{
				String key = (String) keyObject;
				switch (propertySet.getType(key))
					{
					case PropertySet.TEXT :
						getContentPropertyManager().setTextProperty(toPage, key, propertySet.getText(key));
						break;
					case PropertySet.STRING :
						getContentPropertyManager().setStringProperty(toPage, key,
								propertySet.getString(key));
						break;
					default :
						BravelixLog.logWarning(
								"Found page property: " + key + " of unknown type: " + propertySet.getType(key)
										+ " when transferring metadata from " + fromPage);
					}
				}
			}
		}

	/**
	 * Copy metadata matching any of *patterns* from fromSpace to toSpace.
	 *
	 */
	public static void copySpaceMetadata(Space fromSpace, Space toSpace,
			List<String> patterns)
		{
		// Every key of the source space's Bandana contents that matches one of the patterns is
		// saved on the target space with the same value; non-matching keys are left alone.
		@SuppressWarnings("rawtypes")
		Map bandanaContents = BravelixBandanaManager.getBandanaContents(fromSpace);
		for (Object key : bandanaContents.keySet())
			{
			if (BravelixString.matchesAnyPattern(key, patterns))
				{
				BravelixBandanaManager.saveEntry(toSpace, (String) key, bandanaContents.get(key));
				}
			}
		}

	/**
	 * Create blog post in page manager. Assumes an xhtml blog post body.
	 *
	 */
	public static BlogPost createBlogPost(Space aSpace, String pageTitle, String xhtmlContent, Calendar day)
			throws Exception
		{
		// The same day serves as both creation and last-modification date.
		return createBlogPost(aSpace, pageTitle, xhtmlContent, day, day);
		}

	/**
	 * Create blog post in page manager. Assumes an xhtml blog post body.
	 *
	 */
	public static BlogPost createBlogPost(Space aSpace, String pageTitle, String xhtmlContent,
			Calendar createDay, Calendar updateDay) throws Exception
		{
		// Uniqueness is checked by title within the space on the creation day; a clash throws
		// before anything is built or saved.
		BlogPost blogpost = getBlogPost(aSpace.getKey(), pageTitle, createDay);
		if (blogpost != null)
			{
			throw new Exception("Cannot create blog post because title already exists: " + pageTitle);
			}
		blogpost = new BlogPost();
		blogpost.setSpace(aSpace);
		blogpost.setTitle(pageTitle);
		blogpost.setBodyAsString(xhtmlContent);
		blogpost.setCreationDate(createDay.getTime());
		// Creator and last modifier are both the thread's user, so an anonymous thread records no
		// user for either.
		blogpost.setCreator(getConfluenceUser());
		blogpost.setLastModificationDate(updateDay.getTime());
		blogpost.setLastModifier(getConfluenceUser());
		// All three save-context flags are false here, unlike createPage, which derives the first
		// flag from notify.
		SaveContext saveContext = new DefaultSaveContext(false, false, false);
		getPageManager().saveContentEntity(blogpost, saveContext);
		flushIndexQueue();
		return blogpost;
		}

	/**
	 * Create blog post in page manager. Assumes an xhtml blog post body.
	 *
	 */
	public static BlogPost createBlogPost(String spaceKey, String pageTitle, String xhtmlContent, Calendar day)
			throws Exception
		{
		return createBlogPost(getSpace(spaceKey), pageTitle, xhtmlContent, day);
		}

	/**
	 * Create blog post in page manager. Assumes an xhtml blog post body.
	 *
	 */
	public static BlogPost createBlogPost(String spaceKey, String pageTitle, String xhtmlContent, Date date)
			throws Exception
		{
		// BlogPost.toCalendar turns the Date into the Calendar that the space-key overload
		// expects.
		return createBlogPost(spaceKey, pageTitle, xhtmlContent, BlogPost.toCalendar(date));
		}

	/**
	 * Create blog post in page manager. Assumes a wiki-markup blog post body.
	 *
	 */
	public static BlogPost createBlogPostWithWikiMarkup(Space aSpace, String pageTitle, String wikiMarkup,
			Calendar day) throws Exception
		{
		return createBlogPostWithWikiMarkup(aSpace, pageTitle, wikiMarkup, day, day);
		}

	/**
	 * Create blog post in page manager. Assumes a wiki-markup blog post body.
	 *
	 */
	public static BlogPost createBlogPostWithWikiMarkup(Space aSpace, String pageTitle, String wikiMarkup,
			Calendar createDay, Calendar updateDay) throws Exception
		{
		// The wiki markup is converted to storage format with the space home page as render
		// context before the normal creation path runs; conversion problems throw
		// WikiRenderException.
		return createBlogPost(aSpace, pageTitle, migrateWikiMarkupToStorage(wikiMarkup, aSpace), createDay,
				updateDay);
		}

	/**
	 * Create blog post in page manager. Assumes a wiki-markup blog post body.
	 *
	 */
	public static BlogPost createBlogPostWithWikiMarkup(Space aSpace, String pageTitle, String wikiMarkup,
			Date date) throws Exception
		{
		return createBlogPostWithWikiMarkup(aSpace, pageTitle, wikiMarkup, date, date);
		}

	/**
	 * Create blog post in page manager. Assumes a wiki-markup blog post body.
	 *
	 */
	public static BlogPost createBlogPostWithWikiMarkup(Space aSpace, String pageTitle, String wikiMarkup,
			Date createDate, Date updateDate) throws Exception
		{
		// Both Dates are turned into Calendars and passed on, so creation and update can differ.
		return createBlogPostWithWikiMarkup(aSpace, pageTitle, wikiMarkup,
				BlogPost.toCalendar(createDate), BlogPost.toCalendar(updateDate));
		}

	public static String createDownloadableFile(String filename,
			String fileSuffix, String contents) throws IOException {
		// The file path is the canonical path of the directory returned by
		// createTempDirectoryInConfluenceTemp with "." and the suffix appended; for example a
		// directory path ending in report with suffix csv gives report.csv next to it.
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
			// Setting downloadFile to null marks failure; the check after the finally block turns
			// it into an IOException.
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

		if (downloadFile == null) {
			throw new IOException("Couldn't generate the download file for: " + filename + "." + fileSuffix);
		}
		// The prepared path is registered with the gate keeper for the current user, so that user
		// is allowed to download it.
		String path = getImportExportManager().prepareDownloadPath(downloadFile.getCanonicalPath());
		getGateKeeper().addKey(path, getConfluenceUser()); // Add the file to the list of downloadable paths.

		return path;
	}

	public static Group createGroup(String groupName) {
		try {
			// Failure is logged and reported as a null group instead of being thrown.
			return getGroupManager().createGroup(groupName);
		}
		catch (EntityException ex) {
			BravelixLog.logError("Unable to create new group: " + groupName, ex);
			return null;
		}
	}

	public static Page createPage(Space aSpace, String pageTitle, String xhtmlContent, boolean notify, Page parentPage) throws Exception {
		// Null dates make createPage fall back to the page's current date for both timestamps.
		return createPage(aSpace, pageTitle, xhtmlContent, notify, parentPage, null, null);
	}

	public static Page createPage(Space aSpace, String pageTitle, String xhtmlContent, boolean notify, Page parentPage, Calendar createDate) throws Exception {
		return createPage(aSpace, pageTitle, xhtmlContent, notify, parentPage, createDate, createDate);
	}

	public static Page createPage(Space aSpace, String pageTitle, String xhtmlContent, boolean notify, Page parentPage, Calendar createDate, Calendar updateDate) throws Exception {
		return createPage(aSpace, pageTitle, xhtmlContent, notify, parentPage, createDate, updateDate, null);
	}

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

		// Position is set only when given; otherwise the page keeps its default ordering.
		if (position != null) {
			page.setPosition(position);
		}

		// Each missing date falls back to getCurrentDate on its own, so a null createDate together
		// with a set updateDate still works.
		page.setCreationDate(createDate == null ? page.getCurrentDate() : createDate.getTime());
		page.setCreator(getConfluenceUser());
		page.setLastModificationDate(updateDate == null ? page.getCurrentDate() : updateDate.getTime());
		page.setLastModifier(getConfluenceUser());

		// notify is passed inverted as the first save-context flag, the same position that
		// savePageWithoutPermissionCheck fills with !notifyWatchers.
		SaveContext saveContext = new DefaultSaveContext(!notify, false, false);

		// The new page is linked as a child and the parent saved before the page itself is saved.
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
		// The wiki markup is converted with the space home page as render context; parentPage is
		// used only for placement, not for conversion.
		return createPage(aSpace, pageTitle, migrateWikiMarkupToStorage(wikiMarkup, aSpace), notify, parentPage, createDate, updateDate);
	}

	public static Space createPrivateSpace(String aKey, String aTitle,
			String aDescription) throws Exception {
		// Checks run in order: key validity, non-empty title, then a key not already taken. Each
		// failure throws with the key in the message before anything is created.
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

		// The current user is passed to the space manager as the creator of the private space.
		return getSpaceManager().createPrivateSpace(aKey, aTitle, aDescription,
				getConfluenceUser());
	}

	@SuppressWarnings("deprecation")
	public static User createUser(String username, String fullName,
			String email, String password, String[] groupNames) {
		try {
			// Any exception from the user accessor is logged and turned into a null result.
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
		// Unlike contentByLabel, an unknown label returns an empty list, and -1 asks for all
		// content carrying the label.
		ParsedLabelName labelName = LabelParser.parse(labelString);
		Label label = getLabelManager().getLabel(labelName);

		if (label == null) {
			return new ArrayList<Labelable>();
		}

		List<? extends Labelable> results = getLabelManager().getContentForLabel(0, -1, label).getList();
		return filterForUser(results, aUser);
	}

	public static void deleteLabel(Label aLabel) {
		getLabelManager().deleteLabel(aLabel);
	}

	public static String diffPageContents(ContentEntityObject left,
			ContentEntityObject right) {
		// Uses the htmlDiffer component, so the result is the differ's HTML view of the changes
		// from left to right.
		return getHtmlDiffer().diff(left, right);
	}

	@SuppressWarnings("unchecked")
	public static void encodeMap(Map map) {
		// Replaces String values in place with their HTML-encoded form and leaves other values
		// alone. Only existing keys are written, so calling put while iterating the key set adds
		// no entries.
		for (Object key : map.keySet()) {
			Object value = map.get(key);
			if (value instanceof String) {
				map.put(key, webSafe((String) value));
			}
		}
	}

	public static void ensureGroupExists(String groupName) {
		// A failure to create is logged inside createGroup and ignored here.
		if (getGroup(groupName) == null) {
			createGroup(groupName);
		}
	}

	public static void ensurePageParent(Page aPage, Page aParentPage) {
		// Parents are compared by reference, so a different instance of the same parent still
		// triggers a move.
		if (aPage.getParent() != aParentPage) {
			getPageManager().movePageAsChild(aPage, aParentPage);
		}
	}

	@Deprecated
	public static void ensurePageParent(Page aPage, Page aParentPage, boolean save) {
		// The save flag is ignored; movePageAsChild does all the work.
		ensurePageParent(aPage, aParentPage);
	}

	public static boolean equals(ConfluenceUser user1, ConfluenceUser user2) {
		// Users are equal only when both are present and their user keys match; two nulls are not
		// equal.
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
		// Favourites are read through the personal "my:favourite" label.
		return currentContentByLabel("my:favourite", aUser);
	}

	public static List<Space> favoriteSpaces() {
		return favoriteSpaces(getConfluenceUser());
	}

	public static List<Space> favoriteSpaces(User aUser) {
		// Checks whether the thread's user is anonymous, then reads favourites by aUser's name,
		// sorts them with SpaceComparator and filters them by the thread user's view permission.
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

	public static List<AbstractPage> filterByLabels(
			List<AbstractPage> abstractPages, List<String> labels,
			boolean allLabels) {
		// No labels means no filtering, and the original list object is returned.
		if (labels == null || labels.isEmpty()) {
			return abstractPages;
		}
		List<AbstractPage> results = new ArrayList<AbstractPage>();
		for (AbstractPage abstractPage : abstractPages) {
			List<Label> pageLabels = abstractPage.getLabels();
			// With allLabels false a page is kept once any of its labels is listed. With allLabels
			// true, include starts true and is cleared by the first page label outside the list,
			// so a page is kept when all its own labels are listed; with labels [a,b], a page with
			// [a] stays, [a,c] is dropped, and a page with no labels stays.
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
		// Returns only the entities the user may view, as the permission manager decides.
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
		try {
			// An empty query restricted to pages, reading at most the first 25 results.
			SearchQueryParameters params = new SearchQueryParameters("");
			EnumSet<ContentTypeEnum> contentTypes = EnumSet.of(ContentTypeEnum.PAGE);
			params.setContentTypes(contentTypes);
			ISearch search = getPredefinedSearchBuilder().buildSiteSearch(params, 0, 25);

			List<SearchResult> results = getSearchManager().search(search).getAll();
			Iterator<SearchResult> iterator = results.iterator();

			while (iterator.hasNext()) {
				SearchResult result = iterator.next();
				// Each hit is resolved by space key and display title. The first hit that maps to
				// a page is returned, and hits whose title lookup fails are skipped.
				Page page = getPage(result.getSpaceKey(), result.getDisplayTitle());
				if (page != null) {
					return page;
				}
			}

			return null;
		}
		catch (InvalidSearchException ex) {
			// An invalid search is rethrown as an unchecked exception.
			throw new IllegalStateException("Unable to perform search for a" + " random page.", ex);
		}
	}

	public static SearchResults findAttachmentsByLabel(String spaceKey,
			List<String> labels, int maxResults) {
		try {
			BravelixList labelQueries = new BravelixList();
			for (String label : labels) {
				// Builds one OR query of labelText terms; labels [x,y] give "labelText:x OR
				// labelText:y". Only image attachments in the given space are searched.
				labelQueries.add("labelText:" + label);
			}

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
		// The period value is passed unchanged to the page manager together with the start date.
		return getPageManager().getBlogPosts(spaceKey, date, period);
	}

	public static Label findLabel(String labelString) {
		// Looks up a global label by string; the two-argument form instead scans one object's own
		// labels by exact name.
		return getLabelManager().getLabel(labelString);
	}

	public static Label findLabel(String aLabel, ContentEntityObject ceo) {
		if (ceo == null) {
			return null;
		}
		// Linear scan comparing names exactly, with the first match returned.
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
		// Asks for one recently added post; an empty result gives null.
		List posts = getPageManager().getRecentlyAddedBlogPosts(1, spaceKey);
		return posts.isEmpty() ? null : (BlogPost) posts.get(0);
	}

	public static BlogPost findNextBlogPost(AbstractPage blogPost) {
		try {
			// A historical version passed in is replaced by its latest version before the lookup.
			// Non-blogs return null, and any manager failure is logged and gives null.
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
			// The space restriction applies only when a key is set; otherwise all spaces are
			// searched.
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
			// The trailing "*" turns the macro key into a prefix match, so key chart also matches
			// macro names that begin with chart. Pages and blog posts only, at most 25 results.
			SearchQueryParameters params = new SearchQueryParameters("macroName: "
					+ BravelixString.trimToString(aMacroKey) + "*");

			EnumSet<ContentTypeEnum> contentTypes = EnumSet.of(
					ContentTypeEnum.PAGE, ContentTypeEnum.BLOG);
			params.setContentTypes(contentTypes);
			if (spaceKeys != null) {
				params.setSpaceKeys(spaceKeys);
			}
			ISearch search = getPredefinedSearchBuilder().buildSiteSearch(params, 0, 25);

			return getSearchManager().search(search);
		}
		catch (InvalidSearchException ex) {
			// Unlike the label searches, an invalid query is logged and null is returned instead
			// of throwing.
			BravelixLog.logError("Failed to search for macro: " + aMacroKey, ex);
		}
		return null;
	}

	public static SearchResults findPagesUsingMacro(String aMacroKey) {
		// A null set of space keys leaves the search across all spaces.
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
			// Lookup failures give an empty list instead of throwing.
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
		// Delegates to the shared DefaultSecureTokenGenerator instance for a random token string.
		return DefaultSecureTokenGenerator.getInstance().generateToken();
	}

	public static AbstractPage getPageForUrl(String url) {
		// When the base URL occurs in url, that many characters are cut from the front, and the
		// same is then done for the context path, so a full URL ends up as the part after them,
		// such as /display/KEY/Title.
		int index = url.indexOf(getBaseUrl());
		if (index != -1) {
			url = url.substring(getBaseUrl().length());
		}
		index = url.indexOf(getContextPath());
		if (index != -1) {
			url = url.substring(getContextPath().length());
		}

		// Any fragment after "#" is dropped.
		url = BravelixString.split(url, "#").first();
		if (url == null) {
			return null;
		}

		// viewpage URLs are split on "="; exactly two tokens are required, so
		// pages/viewpage.action?pageId=123 gives id 123, while an extra "=" makes the method
		// return null.
		if (url.contains("pages/viewpage.action?pageId=")) {
			StringTokenizer tokenizer = new StringTokenizer(url, "=");
			if (tokenizer.countTokens() != 2) {
				return null;
			}
			String pageId = tokenizer.nextToken();
			pageId = tokenizer.nextToken();
			return getPageOrBlogPost(pageId);
		}
		else {
			// Other URLs must start with display. Three segments mean display/KEY/Title for a
			// page, six mean display/KEY/year/month/day/Title for a blog post, and any other count
			// gives null.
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
			if (tokenCount == 3) {
				String spaceKey = tokenizer.nextToken();
				String pageTitle = tokenizer.nextToken();
				// Titles arrive URL-encoded, so they are decoded before the lookup.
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
		List<AbstractPage> abstractPages = new ArrayList<AbstractPage>();
		// Pages come first, then blog posts, each list as the page manager returns it with its
		// flag set to true.
		abstractPages.addAll(getAllPages(aSpace));
		abstractPages.addAll(getAllBlogPosts(aSpace));

		return abstractPages;
	}

	public static List<BlogPost> getAllBlogPosts(Space aSpace) {
		return getPageManager().getBlogPosts(aSpace, true);
	}

	public static List<Space> getAllGlobalSpaces() {
		return getSpaceManager().getAllSpaces(SpacesQuery.newQuery().withSpaceType(
				SpaceType.GLOBAL).build());
	}

	public static List<Page> getAllPages(Space aSpace) {
		return getPageManager().getPages(aSpace, true);
	}

	public static List<Space> getAllSpaces() {
		return getSpaceManager().getAllSpaces();
	}

	public static List<Page> getAncestors(String pageIdAsString) {
		return getAncestors(Confluence.getPageOrBlogPost(pageIdAsString));
	}

	public static List<Page> getAncestors(AbstractPage abstractPage) {
		// Blog posts have no ancestors, so they and null give an empty list.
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
		// A null page or an unset filename gives null without calling the manager.
		return ((abstractPage != null) && BravelixString.isSet(filename))
				? getAttachmentManager().getAttachment(abstractPage, filename)
				: null;
	}

	public static Attachment getAttachment(String attachmentIdString) {
		// The id string is converted by BravelixNumber.longValue before the lookup.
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
		// With includeContextPath false the path is relative to the web app.
		return ((includeContextPath) ? getContextPath() : "")
				+ attachment.getUrlPath();
	}

	public static List<Attachment> getAttachments(AbstractPage abstractPage) {
		// Reads the latest attachment versions of the page's latest version, then sorts them by
		// name so callers get a stable order.
		List<Attachment> attachments = getAttachmentManager()
				.getLatestVersionsOfAttachments(Confluence.getCurrent(
						abstractPage));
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
		return getBlogPost(spaceKey, pageTitle, BlogPost.toCalendar(date));
	}

	public static String getBodyAsString(ContentEntityObject ceo) {
		// Pages and blog posts are swapped for the version this request should see, as chosen by
		// getVersionForUserRequest; that version may be null, which gives an empty body.
		if (ceo instanceof AbstractPage) {
			ceo = getVersionForUserRequest(ceo);
		}
		// The body goes through convertWikiBodyToStorage, so content still kept as wiki markup
		// comes back in storage format.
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

	public static String getConfluenceHome() {
		// When the cluster home property is set the shared home is used, otherwise the local home.
		return getBootstrapManager().getProperty("confluence.cluster.home") != null
				? getBootstrapManager().getSharedHome().getPath()
				: getBootstrapManager().getLocalHome().getPath();
	}

	public static String getConfluenceInstallLocation() {
		try {
			// Outside a servlet action there may be no servlet context; any failure gives an empty
			// string.
			return ServletActionContext.getServletContext()
					.getRealPath("/");
		}
		catch (Exception ex) {
			return "";
		}
	}

	public static ConfluenceUser getConfluenceUser() {
		// Returns null for anonymous requests and for threads without an authenticated user.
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
		try {
			// Null or non-numeric ids give null instead of an exception.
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

	public static String getContentId(String handleString) {
		// Takes the part after the first "-", so x-42 gives 42; a string without "-" gives null.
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
		// Falls back first to the site home page and then to any page found by search; if neither
		// exists the context is built with a null page context.
		AbstractPage contextPage = (abstractPage == null)
				? getSiteHomePage()
				: abstractPage;
		if (contextPage == null) {
			contextPage = findAnyPage();
		}
		return new DefaultConversionContext(contextPage == null
				? null
				: contextPage.toPageContext());
	}

	public static String getCookie(String cookieKey) {
		Cookie[] cookies = getCookies();
		if (cookies == null) {
			return null;
		}
		// Returns the value of the first cookie whose name matches exactly, or null when none
		// does.
		for (Cookie cookie : cookies) {
			if (cookie.getName().equals(cookieKey)) {
				return cookie.getValue();
			}
		}
		return null;
	}

	public static Cookie[] getCookies() {
		return (getServletRequest() == null) ? null : getServletRequest().getCookies();
	}

	public static Map<String, String> getCookieMap() {
		// Later cookies with the same name overwrite earlier ones in the map.
		Map<String, String> cookies = new HashMap<String, String>();
		Cookie[] requestCookies = getCookies();
		if (requestCookies == null) {
			return cookies;
		}
		for (Cookie cookie : requestCookies) {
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
		// Null until getText first loads the developer-mode files, and set back to null whenever
		// one of them changes.
		return developerModeProperties;
	}

	public static File getDeveloperModePropertiesLocation() {
		// The properties directory is the parent folder of the external development file location.
		return new File(
				(new File(ExternalDevelopmentMode.externalFileLocation()))
						.getParent());
	}

	public static String getDomainName() {
		// Server name of the current request, or "" when there is no request.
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
		// Group names have commas escaped before being joined with ", ", so a name containing a
		// comma stays one entry.
		return StringUtils.join(
				GeneralUtil.escapeCommas(getEditPermissionsGroups(abstractPage))
						.iterator(),
				", ");
	}

	public static List<String> getEditPermissionsGroups(
			AbstractPage abstractPage) {
		// Without edit restrictions the result is an empty list.
		if (abstractPage.hasPermissions("Edit")) {
			ContentPermissionSet contentPermissionSet = abstractPage
					.getContentPermissionSet("Edit");
			return contentPermissionSet.getGroupNames();
		}

		return new ArrayList<String>();
	}

	public static String getEditPermissionsUserString(
			AbstractPage abstractPage) {
		// Returns null, not an empty string, when the page has no edit restrictions, unlike the
		// group variant, which joins an empty list into "".
		if (abstractPage.hasPermissions("Edit")) {
			ContentPermissionSet contentPermissionSet = abstractPage
					.getContentPermissionSet("Edit");
			return StringUtils.join(GeneralUtil
					.escapeCommas(contentPermissionSet.getUserNames())
					.iterator(), ", ");
		}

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

	public static ConfluenceEntityObject getEntityFor(String handleString) {
		if (handleString.indexOf("-") == -1) {
			return null;
		}
		// The part before the first "-" is the type, a class name, and the part after the last "-"
		// is the id; a handle com.atlassian.confluence.pages.Page-42 resolves through
		// getPageOrBlogPost("42").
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
		// Unknown types give null.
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
		// Types here are lowercase content-type words, unlike the handle form, which uses class
		// names.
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
		try {
			// Only the first excerpt macro is rendered, in the page's own context. Without one, or
			// on an XHTML error, the page's stored excerpt is returned.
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
		// Each generic permission is tested through hasSpacePermission with a null user, which
		// asks the space permission manager about anonymous access.
		for (String type : SpacePermission.GENERIC_SPACE_PERMISSIONS) {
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
			// Only permissions stored on the space under this exact group name count.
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
			// For a user this includes grants through any of the user's groups as well as direct
			// ones, as hasSpacePermission checks both.
			if (hasSpacePermission(type, aSpace, aUser)) {
				permissions.add(type);
			}
		}
		return permissions;
	}

	public static List<ContentEntityObject> getFavorites() {
		// All content labelled as the thread user's personal favourite, then filtered to what that
		// user may view.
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
		// Local members are tried first, and external members only when the group has no local
		// ones. The first name returned is resolved to a user.
		Pager<String> members = getGroupManager().getLocalMemberNames(
				group);
		if (members.isEmpty()) {
			members = getGroupManager().getExternalMemberNames(group);
		}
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
		// The component is looked up twice on success; when it is missing, default Settings are
		// returned.
		return getPageViewSettingsManager() == null
				? new Settings()
				: getPageViewSettingsManager().getGlobalSettings();
	}

	public static Group getGroup(String groupName) {
		try {
			// Any lookup error is swallowed and reported as no group.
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
			return Collections.emptySet();
		}
		return getUserAccessor().getMembers(group);
	}

	public static BravelixList<ConfluenceUser> getGroupMembers(
			Group group,
			boolean includeDisabled) {
		BravelixList<ConfluenceUser> groupUsers = new BravelixList<ConfluenceUser>();
		for (ConfluenceUser user : getGroupMembers(group)) {
			// With includeDisabled false, deactivated users are left out.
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
		// An empty list when there is no request.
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
		// Without a request an empty map is returned; otherwise it is the request's own parameter
		// map, whose values are String arrays.
		return (request == null)
				? new HashMap()
				: request.getParameterMap();
	}

	public static String getHttpScheme() {
		HttpServletRequest request = getServletRequest();
		// Defaults to "http" when there is no request.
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

	public static I18NBean getI18n(User aUser) {
		// Picks messages for the given user's locale rather than the current request's.
		return getI18NBeanFactory().getI18NBean(getLocaleManager().getLocale(aUser));
	}

	public static Attachment getImageAttachment(AbstractPage abstractPage, String imageName) {
		if (abstractPage == null) {
			return null;
		}

		// Tries png, gif and jpg in that order and returns the first match, so for logo it looks
		// for the names BravelixFile.fileWithExtension builds from logo with each extension.
		Attachment attachment = getAttachment(abstractPage, BravelixFile.fileWithExtension(imageName, "png"));
		if (attachment == null) {
			attachment = getAttachment(abstractPage, BravelixFile.fileWithExtension(imageName, "gif"));
		}
		if (attachment == null) {
			attachment = getAttachment(abstractPage, BravelixFile.fileWithExtension(imageName, "jpg") );
		}
		return attachment;
	}

	public static List<String> getImageAttachmentNames(AbstractPage abstractPage) {
		List<String> names = new ArrayList<>();
		if (abstractPage == null) {
			return names;
		}
		for (Attachment attachment : getImageAttachments(abstractPage)) {
			names.add(attachment.getFileName());
		}
		return names;
	}

	public static BravelixSize2D getImageAttachmentSize(Attachment attachment) {
		BufferedImage image = readImageAttachment(attachment) ;
		// A missing or unreadable image gives a size of 0 by 0; the image is flushed after
		// measuring to release its resources.
		BravelixSize2D size = 
			image == null ?
			new BravelixSize2D(0, 0) :
			new BravelixSize2D(image.getHeight(), image.getWidth()) ;
		if (image != null) {
			image.flush();
		}
		image = null;
		return size;
	}

	public static List<Attachment> getImageAttachments(AbstractPage abstractPage) {
		List<Attachment> attachments = new ArrayList<>();
		if (abstractPage == null) {
			return attachments;
		}
		for (Attachment attachment : getAttachments(abstractPage)) {
			// Whether an attachment is an image is judged from its file name by
			// BravelixFile.isImage, not from its content.
			if (BravelixFile.isImage(attachment.getFileName())) {
				attachments.add(attachment);
			}
		}
		Collections.sort(attachments, new AttachmentNameComparator());
		return attachments;
	}

	public static ImportExportManager getImportExportManager() {
		return (ImportExportManager) ContainerManager.getComponent("importExportManager");
	}

	public static List<OutgoingLink> getIncomingLinks(AbstractPage abstractPage) {
		// Incoming links are gathered with the link and permission managers for the current user.
		return new PageIncomingLinks(getLinkManager() , getPermissionManager()).getIncomingLinks(abstractPage , getConfluenceUser());
	}

	public static ConfluenceIndexManager getIndexManager() {
		return (ConfluenceIndexManager) ContainerManager.getComponent("indexManager");
	}

	public static IndexTaskFactory getIndexTaskFactory() {
		return (IndexTaskFactory) ContainerManager.getComponent("indexTaskFactory");
	}

	public static LabelDao getLabelDao() {
		return (LabelDao) ContainerManager.getComponent("labelDao");
	}

	public static LabelManager getLabelManager() {
		return (LabelManager) ContainerManager.getComponent("labelManager");
	}

	public static List<String> getLabelNames(AbstractPage abstractPage) {
		// Splits the page's delimited label string into names with BravelixString.split.
		return BravelixString.split(getLabelString(abstractPage));
	}

	public static List<String> getLabelNames(Space aSpace) {
		return BravelixString.split(getLabelString(aSpace));
	}

	public static String getLabelString(Attachment attachment) {
		// Before 4.2 attachments yield an empty label string.
		return
			isConfluenceVersionAtLeast("4.2") ?
			LabelUtil.convertToDelimitedString(attachment , getConfluenceUser()) :
			"" ;
	}

	public static String getLabelString(AbstractPage abstractPage) {
		return LabelUtil.convertToDelimitedString(abstractPage , getConfluenceUser());
	}
	
	public static String getLabelString(PageTemplate pageTemplate) {
		return LabelUtil.convertToDelimitedString(pageTemplate, getConfluenceUser());
	}

	public static String getLabelString(Space aSpace) {
		// A null space maps to an empty key, which gives an empty string.
		return getLabelString(aSpace == null ? "" : aSpace.getKey());
	}

	public static String getLabelString(String spaceKey) {
		if (!BravelixString.isSet(spaceKey)) {
			return "";
		}
		// Only team labels on the space are joined, that is, its categories.
		return LabelUtil.convertToDelimitedString(getSpaceLabelManager().getTeamLabelsOnSpace(spaceKey));
	}

	public static List<Label> getLabelsVisibleToCurrentUser(ContentEntityObject ceo) {
		return ceo.getVisibleLabels(getConfluenceUser());
	}

	public static LikeManager getLikeManager() {
		return (LikeManager)ContainerManager.getComponent("likeManager");
	}

	public static LinkManager getLinkManager() {
		return (LinkManager) ContainerManager.getComponent("linkManager");
	}

	public static LinkResolver getLinkResolver() {
		return (LinkResolver) ContainerManager.getComponent("linkResolver");
	}

	public static OutgoingLinksExtractor getOutgoingLinksExtractor() {
		return (OutgoingLinksExtractor) ContainerManager.getComponent("outgoingLinksExtractor");
	}

	public static Locale getLocale() {
		return getLocaleManager().getLocale(getConfluenceUser());
	}

	public static LocaleManager getLocaleManager() {
		return (LocaleManager) ContainerManager.getComponent("localeManager");
	}

	public static ILuceneConnection getLuceneConnection() {
		return (ILuceneConnection) ContainerManager.getComponent("luceneConnection");
	}

	public static MacroBrowserManager getMacroBrowserManager() {
		return (MacroBrowserManager) ContainerManager.getComponent("macroBrowserManager");
	}

	public static MacroParameterTypeParser getMacroParameterTypeParser() {
		return (MacroParameterTypeParser) ContainerManager.getComponent("macroParameterTypeParser");
	}

	public static MergerManager getMergerManager() {
		return (MergerManager) ContainerManager.getComponent("mergerManager");
	}

	public static String getMetaData(ContentEntityObject contentEntityObject, String key) {
		return getContentPropertyManager().getStringProperty(contentEntityObject, key);
	}

	public static String getMetaDataText(ContentEntityObject contentEntityObject, String key) {
		return getContentPropertyManager().getTextProperty(contentEntityObject, key);
	}

	public static AbstractPage getNextVersion(AbstractPage abstractPage) {
		return (AbstractPage) getPageManager().getNextVersion(abstractPage);
	}

	public static NotificationManager getNotificationManager() {
		return (NotificationManager) ContainerManager.getComponent("notificationManager");
	}

	public static Page getOrCreatePage(Space aSpace, String pageTitle, String xhtmlContent, boolean notify) {
		return getOrCreatePage(aSpace, pageTitle, xhtmlContent, notify, null);
	}

	public static Page getOrCreatePage(Space aSpace, String pageTitle, String xhtmlContent, boolean notify, Page parentPage) {
		return getOrCreatePage(aSpace, pageTitle, xhtmlContent, notify, parentPage, null, null);
	}

	public static Page getOrCreatePage(
		Space aSpace, String pageTitle, String xhtmlContent, boolean notify, Page parentPage, Calendar createDate,
		Calendar updateDate) {
		// An existing page with the title is returned as is, and the content, parent and dates are
		// then ignored.
		Page page = getPage(aSpace.getKey(), pageTitle);
		if (page != null) {
			return page;
		}
		try {
			return
				createPage(aSpace, pageTitle, xhtmlContent, notify, parentPage, createDate, updateDate);
		} catch (Exception e) {
			// Creation errors are logged and give null.
			BravelixLog.logError("Failed to create page " + pageTitle, e);
			return null;
		}
	}

	public static Page getOrCreatePage(String spaceKey, String pageTitle, String xhtmlContent, boolean notify) {
		return getOrCreatePage(spaceKey, pageTitle, xhtmlContent, notify, null);
	}

	public static Page getOrCreatePage(
		String spaceKey, String pageTitle, String xhtmlContent, boolean notify, Page parentPage) {
		return getOrCreatePage(getSpace(spaceKey), pageTitle, xhtmlContent, notify, parentPage);
	}

	public static Page getOrCreatePageWithWikiMarkup(
		Space aSpace, String pageTitle, String wikiMarkup, boolean notify) throws WikiRenderException {
		return getOrCreatePageWithWikiMarkup(aSpace, pageTitle, wikiMarkup, notify, null);
	}

	public static Page getOrCreatePageWithWikiMarkup(
		Space aSpace, String pageTitle, String wikiMarkup, boolean notify, Page parentPage) throws WikiRenderException {
		return getOrCreatePageWithWikiMarkup(aSpace, pageTitle, wikiMarkup, notify, parentPage, null);
	}

	public static Page getOrCreatePageWithWikiMarkup(
		Space aSpace, String pageTitle, String wikiMarkup, boolean notify, Page parentPage, Calendar date)
		throws WikiRenderException {
		return
			getOrCreatePageWithWikiMarkup(aSpace , pageTitle , wikiMarkup , notify , parentPage , date , date);
	}

	public static Page getOrCreatePageWithWikiMarkup(Space aSpace, String pageTitle, String wikiMarkup, boolean notify,
		Page parentPage, Calendar createDate, Calendar updateDate) throws WikiRenderException {
		Page page = getPage(aSpace, pageTitle);
		if (page != null) {
			return page;
		}
		// The wiki markup is converted in the context of the parent page, or of the space home
		// page when no parent is given.
		Page renderContextPage = parentPage == null ? getSpaceHomePage(aSpace) : parentPage;
		return
			getOrCreatePage(aSpace , pageTitle , migrateWikiMarkupToStorage(wikiMarkup , renderContextPage) ,
				notify , parentPage , createDate , updateDate);
	}

	public static AbstractPage getPage(Attachment anAttachment) {
		ContentEntityObject ceo = anAttachment.getContent();
		// An attachment on non-page content gives null.
		return ceo instanceof AbstractPage ? (AbstractPage) ceo : null;
	}

	public static AbstractPage getPage(Comment aComment) {
		ContentEntityObject owner = aComment.getOwner();
		return owner instanceof AbstractPage ? (AbstractPage) owner : null;
	}

	public static Page getPage(String aSpaceKey, String aPageTitle) {
		// An unset title gives null without a lookup.
		return BravelixString.isSet(aPageTitle) ? getPageManager().getPage(aSpaceKey, aPageTitle) : null;
	}

	public static Page getPage(Space aSpace, String aPageTitle) {
		return aSpace == null ? null : getPage(aSpace.getKey(), aPageTitle);
	}

	public static ContentPermissionSet getPageEditRestrictions(AbstractPage abstractPage) {
		return abstractPage == null ? null : abstractPage.getContentPermissionSet("Edit");
	}

	public static Page getPageFromSpaceKeyAndTitle(String spaceKeyAndTitle) {
		if (!BravelixString.isSet(spaceKeyAndTitle)) {
			return null;
		}
		// Text such as [KEY:Title] is parsed as a content link. Without a space key null is
		// returned, and with a key but no title the space home page.
		GenericLinkParser link = parseLink(spaceKeyAndTitle);
		String spaceKey = link.getSpaceKey();
		if (spaceKey == null) {
			return null;
		}
		String title = link.getDestinationTitle();
		if (title == null) {
			return getSpaceHomePage(spaceKey);
		}
		return getPage(spaceKey, title);
	}

	public static String getPageId(SearchResult searchResult) {
		// Only page and blog post hits carry a page id; other types give null.
		if (!("page".equals(searchResult.getType()) || "blogpost".equals(searchResult.getType()))) {
			return null;
		}
		return getContentId(searchResult.getHandle());
	}

	public static String getPageLinkHTML(AbstractPage abstractPage) {
		StringBuilder builder = new StringBuilder();
		// The title is HTML-encoded, while the URL from getPageURL, including the context path, is
		// inserted as is.
		builder.append("<a href='");
		builder.append(getPageURL(abstractPage));
		builder.append("'>");
		builder.append(GeneralUtil.htmlEncode(abstractPage.getTitle()));
		builder.append("</a>");
		return builder.toString();
	}

	public static PageManager getPageManager() {
		return (PageManager) ContainerManager.getComponent("pageManager");
	}

	public static AbstractPage getPageOrBlogPost(long pageId) {
		return (AbstractPage) getPageManager().getById(pageId);
	}

	public static AbstractPage getPageOrBlogPost(String pageIdAsString) {
		try {
			return getPageOrBlogPost(Long.parseLong(pageIdAsString));
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	public static AbstractPage getPageOrBlogPost(SearchResult searchResult) {
		String pageIdAsString = getPageId(searchResult);
		// Non-page hits give a null id string, which the string overload turns into a null page.
		return getPageOrBlogPost(pageIdAsString);
	}

	public static PageTemplateManager getPageTemplateManager() {
		return (PageTemplateManager) ContainerManager.getComponent("pageTemplateManager");
	}

	public static String getPageURL(AbstractPage abstractPage) {
		return getPageURL(abstractPage, true);
	}

	public static String getPageURL(AbstractPage abstractPage, boolean includeContextPath) {
		if (abstractPage == null) {
			return null ;
		}
		return (includeContextPath ? getContextPath() : "") + abstractPage.getUrlPath();
	}

	public static String getPageURL(long pageId) {
		return getPageURL(pageId, true);
	}

	public static String getPageURL(long pageId, boolean includeContextPath) {
		return getPageURL(getPageOrBlogPost(pageId), includeContextPath);
	}

	public static String getPageURL(String pageIdAsString) {
		return getPageURL(pageIdAsString , true);
	}

	public static String getPageURL(String pageIdAsString, boolean includeContextPath) {
		return getPageURL(getPageOrBlogPost(pageIdAsString) , includeContextPath);
	}

	public static String getPageURLWithParameters(AbstractPage abstractPage, String paramString,
		boolean includeContextPath) {
		if (abstractPage == null) {
			return null ;
		}
		String url = (includeContextPath ? getContextPath() : "" ) + abstractPage.getUrlPath() ;
		// The URL gets its separator from GeneralUtil.appendAmpsandOrQuestionMark, and paramString
		// follows it directly, e.g. "a=1".
		return GeneralUtil.appendAmpsandOrQuestionMark(url) + paramString;
	}

	public static String getPageURLWithParameters(AbstractPage abstractPage, String paramString) {
		return getPageURLWithParameters(abstractPage, paramString, true);
	}

	public static String getPageURLWithParameters(long pageId, String paramString) {
		return getPageURLWithParameters(getPageOrBlogPost(pageId), paramString);
	}

	public static ContentEntityObject getPageVersion(ContentEntityObject ceo, int version) {
		return ceo == null ? null : getPageManager().getOtherVersion(ceo , version) ;
	}

	public static ContentPermissionSet getPageViewRestrictions(AbstractPage abstractPage) {
		return abstractPage == null ? null : abstractPage.getContentPermissionSet("View");
	}

	public static SettingsManager getPageViewSettingsManager() {
		return (SettingsManager) ContainerManager.getComponent("settingsManager");
	}

	public static Page getParent(Page aPage) {
		return aPage == null ? null : aPage.getParent();
	}

	public static PermissionManager getPermissionManager() {
		return (PermissionManager) ContainerManager.getComponent("permissionManager");
	}

	public static List<Page> getPermittedChildren(Page aPage) {
		// Without view permission on the parent no children are returned; otherwise the content
		// permission manager filters the children for the thread's user.
		if (!getPermissionManager().hasPermission(getConfluenceUser(), Permission.VIEW, aPage)) {
			return Collections.emptyList();
		}
		return getContentPermissionManager().getPermittedChildren(aPage, getConfluenceUser());
	}

	public static List<Page> getPermittedChildren(Space aSpace) {
		if (!getPermissionManager().hasPermission(getConfluenceUser(), Permission.VIEW, aSpace)) {
			return Collections.emptyList();
		}
		// Top-level pages are checked one by one against the content-level View permission.
		List<Page> topPages = getPageManager().getTopLevelPages(aSpace);
		ArrayList<Page> result = new ArrayList<>(topPages.size());
		ContentPermissionManager permissionManager = getContentPermissionManager();
		for (Page page : topPages) {
			if (permissionManager.hasContentLevelPermission(getConfluenceUser(), "View", page)) {
				result.add(page);
			}
		}
		return result;
	}

	public static Label getPersonalFavoriteLabel() {
		return new Label("favourite", Namespace.PERSONAL, getConfluenceUser());
	}

	public static PersonalInformation getPersonalInformation() {
		return getPersonalInformation(getConfluenceUser());
	}

	public static PersonalInformation getPersonalInformation(User aUser) {
		// Gets or creates the user's personal information object, which holds the per-user text
		// properties read and written by the methods that follow.
		return getPersonalInformationManager().getOrCreatePersonalInformation(aUser);
	}

	public static boolean getPersonalInformationBooleanProperty(String aKey) {
		return getPersonalInformationBooleanProperty(getConfluenceUser(), aKey);
	}

	public static boolean getPersonalInformationBooleanProperty(User aUser, String aKey) {
		// A null user reads as false. The value is stored as a text property and parsed by
		// BravelixBoolean.
		return aUser == null ? false : BravelixBoolean.booleanValue(getContentPropertyManager().getTextProperty(getPersonalInformation(aUser),aKey));
	}

	public static PersonalInformationManager getPersonalInformationManager() {
		return (PersonalInformationManager) ContainerManager.getComponent("personalInformationManager");
	}

	public static String getPersonalInformationTextProperty(String aKey) {
		return getPersonalInformationTextProperty(getConfluenceUser(), aKey);
	}

	public static String getPersonalInformationTextProperty(User aUser, String aKey) {
		// A null user gives null; otherwise the raw text property of the user's personal
		// information.
		return aUser == null ? null : getContentPropertyManager().getTextProperty(getPersonalInformation(aUser),aKey);
	}

	public static Space getPersonalSpace(User aUser) {
		return getSpace(getPersonalSpaceKey(aUser));
	}

	public static String getPersonalSpaceKey(User aUser) {
		// Builds the personal space key from the username, so user1 gives ~user1; a null user
		// throws.
		return "~" + aUser.getName();
	}

	public static PluginAccessor getPluginAccessor() {
		return (PluginAccessor) ContainerManager.getComponent("pluginAccessor");
	}

	public static PluginResourceLocator getPluginResourceLocator() {
		return (PluginResourceLocator) ContainerManager.getComponent("pluginResourceLocator");
	}

	public static PredefinedSearchBuilder getPredefinedSearchBuilder() {
		return (PredefinedSearchBuilder) ContainerManager.getComponent("predefinedSearchBuilder");
	}

	public static AbstractPage getPreviousVersion(AbstractPage abstractPage) {
		if (abstractPage == null) {
			return null;
		}
		return (AbstractPage) getPageManager().getPreviousVersion(abstractPage);
	}

	public static Comment getPreviousVersion(Comment comment) {
		if (comment == null) {
			return null;
		}
		return (Comment) getContentEntityManager().getPreviousVersion(comment);
	}

	public static int getPreviousVersionNumber(AbstractPage abstractPage) {
		AbstractPage previous = getPreviousVersion(abstractPage);
		return previous == null ? 0 : previous.getVersion();
	}

	public static ProfilePictureInfo getProfilePictureInfo() {
		return getProfilePictureInfo(getConfluenceUser());
	}

	public static ProfilePictureInfo getProfilePictureInfo(ConfluenceUser aUser) {
		return getUserAccessor().getUserProfilePicture(aUser);
	}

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

	static private ContentEntityObject getPublishedBravelixContentFlowVersion(
		ContentEntityObject ceo)
		{
		return ceo;
		}

	static private ContentEntityObject getPublishedComalaWorkflowsVersion(
		ContentEntityObject ceo)
		{
		// Without the Comala object the content counts as published; otherwise its published
		// version number selects the version, and no published version gives null.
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
		// Takes the page context of the conversion context, so the same fallback page rules apply.
		return getConversionContext(abstractPage).getPageContext();
		}

	static public SearchManager getSearchManager()
		{
		return (SearchManager) ContainerManager.getComponent("searchManager");
		}

	static public String getServletPath()
		{
		HttpServletRequest httpServletRequest = getServletRequest();
		return (httpServletRequest == null) ? "" : httpServletRequest
			.getServletPath();
		}

	static public HttpServletRequest getServletRequest()
		{
		// Outside an action the request falls back to StaticHttpContext, which may itself return
		// null.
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

	static public Page getSiteHomePage()
		{
		// A user landing setting of "dashboard" means no home page; a landing that names an
		// existing space uses that space's home page; otherwise the site home space's home page is
		// used.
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
		// Falls back to the dashboard path, without the context path, when there is no home page.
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
		// The space is read from the latest version of the page.
		return (aPage == null) ? null : Confluence.getCurrent(aPage)
			.getSpace();
		}

	static public Space getSpace(AbstractLabelableEntityObject labellable)
		{
		// Attachments and comments are mapped to their owning page first; other types give null.
		if (labellable instanceof AbstractPage)
			{
			return getSpace((AbstractPage) labellable);
			}
		if (labellable instanceof Attachment)
			{
			return getSpace(getPage((Attachment) labellable));
			}
		if (labellable instanceof Comment)
			{
			return getSpace(getPage((Comment) labellable));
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
		// The key has the form "pluginKey:moduleKey"; null when neither the space nor the site has
		// a theme.
		return (theme == null) ? null : theme.getPluginKey() + ":" + theme.getModuleKey();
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
		// The cast selects the array overload with null arguments.
		return getText(key, (Object []) null);
		}

	static public String getText(String key, List args)
		{
		if (args == null)
			{
			return getText(key);
			}
		return getText(key, args.toArray());
		}

	static public String getText(String key, Object [] args)
		{
		// Part of BRAVELIX Developer Mode
		// Do the check for new properties files first
		if (ExternalDevelopmentMode.isDeveloperMode())
			{
			// In developer mode, any properties file modified after the last load empties the
			// cache so it is rebuilt below.
			File propertiesLocation = Confluence
				.getDeveloperModePropertiesLocation();
			File [] propertiesFiles = propertiesLocation.listFiles();
			if (propertiesFiles == null)
				{
				propertiesFiles = new File [0];
				}
			for (File propertiesFile : propertiesFiles)
				{
				if ("properties".equals(BravelixFile.fileExtension(propertiesFile))
					&& (propertiesFile.lastModified() > lastPropertiesFileUpdate))
					{
					developerModeProperties = null;
					}
				}
			}
		if (BravelixString.isSet(key) && ExternalDevelopmentMode.isDeveloperMode())
			{
			// The cache is rebuilt from every .properties file in the folder, later files
			// overwriting earlier keys, and the newest modification time is kept for the next
			// check.
			if (Confluence.getDeveloperModeProperties() == null)
				{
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
					// For example, "a {b}" with no arguments becomes "a '{b'}" before formatting.
					value = (value).replaceAll("\\{", "'{").replaceAll(
						"\\}", "'}");
					}
				try
					{
					return MessageFormat.format(value, args);
					}
				catch (IllegalArgumentException ex)
					{
					// A formatting error is logged at debug level, and the lookup then falls
					// through to the normal i18n text.
					BravelixLog.logDebug("Error formatting internationalized string with key: \""
						+ key + "\" and params: " + Arrays.toString(args));
					}
				}
			else if (key.startsWith("com.bravelix."))
				{
				// In developer mode a key with this prefix and no value renders as empty text.
				return "";
				}
			}
		// Normal path for every other case: the default i18n bean formats the key with the
		// arguments.
		return GeneralUtil.getI18n().getText(key, args);
		}

	static public ThemeManager getThemeManager()
		{
		return (ThemeManager) ContainerManager.getComponent("themeManager");
		}

	static public Calendar getTimeNow(TimeZone timeZone)
		{
		return Calendar.getInstance(timeZone.getWrappedTimeZone());
		}

	/**
	 * If this is pre-setup or the current user is anonymous, this falls back
	 * to the global time zone.
	 */
	static public TimeZone getTimeZone()
		{
		// Before setup is complete or for anonymous threads the global time zone is used;
		// otherwise the user's preference.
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

	static public PlatformTransactionManager getTransactionManager()
		{
		return (PlatformTransactionManager) ContainerManager.getComponent("transactionManager");
		}

	static public TrashManager getTrashManager()
		{
		return (TrashManager) ContainerManager.getComponent("trashManager");
		}

	static public UserKey getUserKey(ConfluenceUser confluenceUser)
		{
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
		// Formats with the user's own preferences together with the shared format settings and
		// locale managers.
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
		// Builds the history helper for the current user and asks for content with an empty type
		// array.
		UserHistoryHelper userHistoryHelper = new UserHistoryHelper(
			getConfluenceUser(), getContentEntityManager(), getPermissionManager());
		return userHistoryHelper.getHistoryContent(new ContentTypeEnum []
			{});
		}

	static public String getUserHomeSpaceKey()
		{
		if (isAnonymousUser())
			{
			return null;
			}
		// Reads the user's landing setting; an unset value gives null, as does an anonymous
		// thread.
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

	@SuppressWarnings("unchecked")
	static public ListOrderedMap getUserProfileDetails(User aUser)
		{
		ListOrderedMap details = new ListOrderedMap();
		// Personal keys are added before business keys and blank values are left out; the ordered
		// map keeps insertion order for display.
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
		return Confluence.getConfluenceUser() == null ? null : Confluence
			.getConfluenceUser().getName();
		}

	static public ContentEntityObject getVersionForUserRequest(
		ContentEntityObject ceo)
		{
		// On the release view URL the published version is shown when there is one, otherwise the
		// given content.
		if ((getServletRequest() != null)
			&& (getServletRequest().getRequestURI()
				.endsWith("/pages/releaseview.action")))
			{
			ContentEntityObject published = getPublishedComalaWorkflowsVersion(ceo);
			return (published == null) ? ceo : published;
			}
		// Editors see the given content as is; others get the published version, which may be
		// null. The cast expects a page or blog post.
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

	static public List<Attachment> getVideoAttachments(AbstractPage abstractPage)
		{
		List<Attachment> attachments = new ArrayList<Attachment>();
		if (abstractPage == null)
			{
			return attachments;
			}
		for (Attachment attachment : getAttachments(abstractPage))
			{
			// Video files are recognised by name through BravelixFile.isVideo.
			if (BravelixFile.isVideo(attachment.getFileName()))
				{
				attachments.add(attachment);
				}
			}
		Collections.sort(attachments, new AttachmentNameComparator());
		return attachments;
		}

	static public String getViewPermissionsGroupString(AbstractPage abstractPage)
		{
		return StringUtils.join(GeneralUtil.escapeCommas(
			getViewPermissionsGroups(abstractPage)).iterator(), ", ");
		}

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

  public static String getViewPermissionsUserString(AbstractPage abstractPage) {
    return StringUtils.join(
        GeneralUtil.escapeCommas(getViewPermissionsUsers(abstractPage)).iterator(), ", ");
  }

  public static List<String> getViewPermissionsUsers(AbstractPage abstractPage) {
    if (abstractPage.hasPermissions("View")) {
      ContentPermissionSet permissions =
          abstractPage.getContentPermissionSet("View");
      return permissions.getUserNames();
    }
    return new ArrayList<String>();
  }

  public static Renderer getViewRenderer() {
    return (Renderer) ContainerManager.getComponent("viewRenderer");
  }

  public static List<Space> getViewableSpaces() {
    // Global spaces visible to the current user; the whole result is read as one page from 0 to
    // its available size.
    SpacesQuery.Builder builder =
        SpacesQuery.newQuery().forUser(getConfluenceUser()).withSpaceType(SpaceType.GLOBAL);
    ListBuilder results = getSpaceManager().getSpaces(builder.build());
    return results.getPage(0, results.getAvailableSize());
  }

  public static WebInterfaceManager getWebInterfaceManager() {
    return (WebInterfaceManager) ContainerManager.getComponent("webInterfaceManager");
  }

  public static WebResourceManager getWebResourceManager() {
    return (WebResourceManager) ContainerManager.getComponent("webResourceManager");
  }

  public static java.util.TimeZone getWrappedUserTimeZone() {
    return getUserTimeZone().getWrappedTimeZone();
  }

  public static XhtmlContent getXhtmlContent() {
    return (XhtmlContent) ContainerManager.getComponent("xhtmlContent");
  }

  public static void grantSpacePermission(SpacePermission permission) {
    Space space = permission.getSpace();
    String type = permission.getType();
    String groupName = permission.getGroup();
    ConfluenceUser user = permission.getUserSubject();
    // The permission is checked against the matching kind of holder before saving: group grants by
    // group name, user grants through the manager's exact-match check, and anonymous ones
    // otherwise, so an existing grant is not added twice.
    if (BravelixString.isSet(groupName)) {
      if (hasSpacePermissionForGroup(type, space, groupName)) {
        return;
      }
    } else if (user != null) {
      if (hasSpacePermissionAsUser(type, space, user)) {
        return;
      }
    } else {
      if (hasSpacePermission(type, space, null)) {
        return;
      }
    }
    // The permission is added to the space object and then saved through the space permission
    // manager.
    space.addPermission(permission);
    getSpacePermissionManager().savePermission(permission);
  }

  public static void grantSpacePermission(String permission, Space aSpace) {
    grantSpacePermission(permission, aSpace, getConfluenceUser());
  }

  public static void grantSpacePermission(String permission, Space aSpace, ConfluenceUser aUser) {
    grantSpacePermission(SpacePermission.createUserSpacePermission(permission, aSpace, aUser));
  }

  public static void grantSpacePermissions(List<String> permissions, Space aSpace) {
    grantSpacePermissions(permissions, aSpace, getConfluenceUser());
  }

  public static void grantSpacePermissions(
      List<String> permissions, Space aSpace, ConfluenceUser aUser) {
    for (String permission : permissions) {
      grantSpacePermission(permission, aSpace, aUser);
    }
  }

  public static void grantSpacePermissionToGroup(String permission, Space aSpace, String groupName) {
    grantSpacePermission(
        SpacePermission.createGroupSpacePermission(permission, aSpace, groupName));
  }

  public static void grantSpacePermissionsToGroup(
      List<String> permissions, Space aSpace, String groupName) {
    for (String permission : permissions) {
      grantSpacePermissionToGroup(permission, aSpace, groupName);
    }
  }

  public static void grantSpacePermissionToAnonymous(String permission, Space aSpace) {
    // A null user makes this an anonymous permission.
    grantSpacePermission(
        SpacePermission.createUserSpacePermission(permission, aSpace, (ConfluenceUser) null));
  }

  public static void grantSpacePermissionsToAnonymous(List<String> permissions, Space aSpace) {
    for (String permission : permissions) {
      grantSpacePermissionToAnonymous(permission, aSpace);
    }
  }

  public static boolean hasAllLabels(
      AbstractLabelableEntityObject labelable, List<String> labels) {
    // Null arguments give false and an empty list gives true. Every label must pass hasLabel, so
    // an entry "~x" requires x to be absent.
    if ((labelable == null) || (labels == null)) {
      return false;
    }
    for (String label : labels) {
      if (!hasLabel(labelable, label)) {
        return false;
      }
    }
    return true;
  }

  public static boolean hasAllSpacePermissions(List<String> permissions, Space aSpace) {
    return hasAllSpacePermissions(permissions, aSpace, getConfluenceUser());
  }

  public static boolean hasAllSpacePermissions(
      List<String> permissions, Space aSpace, ConfluenceUser aUser) {
    for (String permission : permissions) {
      // An empty list gives true.
      if (!hasSpacePermission(permission, aSpace, aUser)) {
        return false;
      }
    }
    return true;
  }

  public static boolean hasAnyLabel(AbstractLabelableEntityObject labelable, List<String> labels) {
    // Returns true at the first label present; null arguments or an empty list give false.
    if ((labelable == null) || (labels == null)) {
      return false;
    }
    for (String label : labels) {
      if (hasLabel(labelable, label)) {
        return true;
      }
    }
    return false;
  }

  public static boolean hasCreatePermission(Object container, Class contentType) {
    // Administrators pass without asking the permission manager.
    return isConfluenceAdministrator()
        || getPermissionManager().hasCreatePermission(getConfluenceUser(), container, contentType);
  }

  // Supports "This cannot have this label" by "~label" as well.
  //
  public static boolean hasLabel(AbstractLabelableEntityObject labelable, String aLabel) {
    if ((labelable == null) || !BravelixString.isSet(aLabel)) {
      return false;
    }
    // A leading "~" negates the test, so "~draft" is true when the draft label is absent. A label
    // that does not exist anywhere cannot be present, so the result is then just the negation
    // flag.
    boolean not = aLabel.startsWith("~");
    if (not) {
      aLabel = aLabel.substring(1);
    }
    Label label = getLabelManager().getLabel(aLabel);
    if (label == null) {
      // If label not found and "not" specified, hasn't label - return true
      //
      return not;
    }
    boolean hasLabel = false;
    for (Label candidate : labelable.getLabels()) {
      // Labels are compared with equals against the looked-up label object, not by name string.
      if (candidate.equals(label)) {
        hasLabel = true;
        break;
      }
    }
    return not ? (!hasLabel) : hasLabel;
  }

  public static boolean hasLabels(AbstractLabelableEntityObject labelable) {
    return (labelable != null) && (labelable.getLabelCount() > 0);
  }

  /**
   * Same rule as hasAllLabels: every entry must pass hasLabel.
   */
  public static boolean hasLabels(AbstractLabelableEntityObject labelable, List<String> labels) {
    if ((labelable == null) || (labels == null)) {
      return false;
    }
    for (String label : labels) {
      if (!hasLabel(labelable, label)) {
        return false;
      }
    }
    return true;
  }

  public static boolean hasLabels(
      AbstractLabelableEntityObject labelable, List<String> labels, boolean matchAll) {
    if ((labelable == null) || (labels == null)) {
      return false;
    }
    // matchAll selects the every-label rule; otherwise the first label present makes the result
    // true.
    if (matchAll) {
      return hasLabels(labelable, labels);
    }
    for (String label : labels) {
      if (hasLabel(labelable, label)) {
        return true;
      }
    }
    return false;
  }

  public static boolean hasNoLabels(AbstractLabelableEntityObject labelable, List<String> labels) {
    // Null arguments make hasAnyLabel false, so this returns true for them.
    return !hasAnyLabel(labelable, labels);
  }

  public static boolean hasPermission(Permission permission, Object object) {
    return hasPermission(permission, object, getConfluenceUser());
  }

  public static boolean hasPermission(Permission permission, Object object, ConfluenceUser aUser) {
    return getPermissionManager().hasPermission(aUser, permission, object);
  }

  public static boolean hasPermission(Permission permission, String spaceKey) {
    return hasPermission(permission, getSpace(spaceKey));
  }

  public static boolean hasPermissionNoExemptions(
      User aUser, Permission permission, Object object) {
    // Uses the permission manager's NoExemptions variant of the check.
    return getPermissionManager().hasPermissionNoExemptions(aUser, permission, object);
  }

  public static boolean hasPermittedChildren(Page aPage) {
    if (!getPermissionManager().hasPermission(getConfluenceUser(), Permission.VIEW, aPage)) {
      return false;
    }
    // Children are checked ignoring inherited permissions, after the view check on the page
    // itself.
    return getContentPermissionManager()
        .hasPermittedChildrenIgnoreInheritedPermissions(aPage, getConfluenceUser());
  }

  public static boolean hasRestrictions(AbstractPage aPage) {
    // Direct restrictions on the page or any inherited restriction set count.
    return ((aPage != null) && aPage.hasContentPermissions())
        || !getContentPermissionManager().getInheritedContentPermissionSets(aPage).isEmpty();
  }

  public static boolean hasServletRequest() {
    return getServletRequest() != null;
  }

  public static boolean hasSpacePermission(String permissionType, Space aSpace) {
    return getSpacePermissionManager()
        .hasPermission(permissionType, aSpace, getConfluenceUser());
  }

  public static List getGroupNames() {
    return getGroupNames(getConfluenceUser());
  }

  public static List getGroupNames(ConfluenceUser aUser) {
    return getUserAccessor().getGroupNames(aUser);
  }

  public static boolean hasSpacePermission(
      String permissionType, Space aSpace, ConfluenceUser aUser) {
    // A null user is treated as anonymous. Otherwise group grants are tried for each of the user's
    // groups, then direct user grants stored on the space; both scans read
    // aSpace.getPermissions().
    if (aUser == null) {
      return hasSpacePermissionForAnonymous(permissionType, aSpace);
    }
    List<String> groupNames = getGroupNames(aUser);
    for (String groupName : groupNames) {
      if (hasSpacePermissionForGroup(permissionType, aSpace, groupName)) {
        return true;
      }
    }
    for (SpacePermission permission : aSpace.getPermissions()) {
      if (equals(permission.getUserSubject(), aUser)
          && permissionType.equals(permission.getType())) {
        return true;
      }
    }
    return false;
  }

  public static boolean hasSpacePermissionAsUser(
      String permissionType, Space aSpace, ConfluenceUser aUser) {
    SpacePermission constructedPermission =
        SpacePermission.createUserSpacePermission(permissionType, aSpace, aUser);
    // Builds the user permission and asks whether exactly that permission is stored.
    return getSpacePermissionManager().permissionExists(constructedPermission);
  }

  public static boolean hasSpacePermissionForAnonymous(String permissionType, Space aSpace) {
    return getSpacePermissionManager().hasPermission(permissionType, aSpace, null);
  }

  public static boolean hasSpacePermissionForGroup(
      String permissionType, Space aSpace, String groupName) {
    // Unset group names never match.
    if (!BravelixString.isSet(groupName)) {
      return false;
    }
    for (SpacePermission permission : aSpace.getPermissions()) {
      if (groupName.equals(permission.getGroup())
          && permissionType.equals(permission.getType())) {
        return true;
      }
    }
    return false;
  }

  public static boolean isAddOnEnabled(String pluginKey) {
    return getPluginAccessor().isPluginEnabled(pluginKey);
  }

  public static boolean isAddOnModuleEnabled(String completeKey) {
    return getPluginAccessor().isPluginModuleEnabled(completeKey);
  }

  public static boolean isAnonymousUser() {
    return getConfluenceUser() == null;
  }

  public static boolean isBlog(AbstractPage aPage) {
    // The type is compared ignoring case with "blogpost", while isPage compares "page" exactly.
    return (aPage != null) && aPage.getType().equalsIgnoreCase("blogpost");
  }

  public static boolean isBlog(long pageId) {
    return isBlog(getPageOrBlogPost(pageId));
  }

  public static boolean isBlog(String pageIdAsString) {
    return isBlog(getPageOrBlogPost(pageIdAsString));
  }

  public static boolean isBrowserReload() {
    HttpServletRequest request = getServletRequest();
    return (request != null)
        && "no-cache".equals(request.getHeader("Pragma"))
        && "no-cache".equals(request.getHeader("Cache-Control"));
  }

  public static boolean isConfluenceAdministrator() {
    return getPermissionManager().isConfluenceAdministrator(getConfluenceUser());
  }

  public static boolean isConfluenceVersionAtLeast(String versionString) {
    // Compares dotted versions part by part, and the first differing part decides numerically:
    // current 5.10 against 5.9 is true because 10 > 9. When one is a prefix of the other, the
    // result is true if the current version has at least as many parts, so current 5.3 against
    // 5.3.1 is false.
    String[] currentVersion = getConfluenceVersionNumber().split("\\.");
    String[] compareVersion = versionString.split("\\.");
    Integer i = 0;
    while ((i < currentVersion.length)
        && (i < compareVersion.length)
        && currentVersion[i].equals(compareVersion[i])) {
      i++;
    }
    if ((i < currentVersion.length) && (i < compareVersion.length)) {
      return Integer.valueOf(currentVersion[i]) > Integer.valueOf(compareVersion[i]);
    }
    return currentVersion.length >= compareVersion.length;
  }

  public static boolean isDeactivated(User user) {
    return getUserAccessor().isDeactivated(user);
  }

  public static boolean isDeleted(AbstractPage abstractPage) {
    return abstractPage.isDeleted();
  }

  public static boolean isFavorite(AbstractPage abstractPage) {
    return (abstractPage != null) && abstractPage.isFavourite(getConfluenceUser());
  }

  public static boolean isFavorite(Space aSpace) {
    return (aSpace != null) && aSpace.getDescription().isFavourite(getConfluenceUser());
  }

  public static boolean isGroupMember(String groupName) {
    return !isAnonymousUser() && isGroupMember(getConfluenceUser(), groupName);
  }

  public static boolean isGroupMember(ConfluenceUser user, String groupName) {
    // Membership is checked against the user's list of group names.
    return (user != null)
        && BravelixString.isSet(groupName)
        && getGroupNames(user).contains(groupName);
  }

  public static boolean isGroupMember(Group group) {
    return isGroupMember(getConfluenceUser(), group);
  }

  public static boolean isGroupMember(User user, Group group) {
    return (group == null) ? false : getUserAccessor().hasMembership(group, user);
  }

  public static boolean isGroupMember(List<String> groupNames) {
    return isGroupMember(getConfluenceUser(), groupNames);
  }

  public static boolean isGroupMember(ConfluenceUser user, List<String> groupNames) {
    if (user == null) {
      return false;
    }
    // True at the first listed group the user belongs to.
    for (String groupName : groupNames) {
      if (isGroupMember(user, groupName)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isHistorical(AbstractPage abstractPage) {
    return (abstractPage != null) && !abstractPage.isLatestVersion();
  }

  public static boolean isHomePage(AbstractPage abstractPage) {
    // The space's home page is compared with equals; blog posts are never home pages here.
    return isPage(abstractPage) && abstractPage.equals(getSpace(abstractPage).getHomePage());
  }

  public static boolean isMobile() {
    // Reports true when no request is available at all.
    return getServletRequest() == null;
  }

  public static boolean isNotificationsEnabled() {
    return getPluginAccessor().isPluginEnabled("com.atlassian.mywork.mywork-confluence-host-plugin");
  }

  public static boolean isPage(AbstractPage aPage) {
    return (aPage != null) && aPage.getType().equals("page");
  }

  public static boolean isNewDashboardEnabledForCurrentUser() {
    // From 5.9 the new dashboard is on unless the user's disable dark feature is set; earlier
    // versions report false.
    if (isConfluenceVersionAtLeast("5.9")) {
      return !getDarkFeaturesManager()
          .getDarkFeatures(getConfluenceUser())
          .isFeatureEnabled(DARK_FEATURE_SIMPLE_DASHBOARD_DISABLED);
    }
    return false;
  }

  public static boolean isPage(long pageId) {
    return isPage(getPageOrBlogPost(pageId));
  }

  public static boolean isPage(String pageIdAsString) {
    return isPage(getPageOrBlogPost(pageIdAsString));
  }

  public static boolean isPageInSubtree(Page aPage, Page rootPage) {
    // Reference equality or ancestry; blog posts have no ancestors, so for them only identity
    // applies.
    return (aPage == rootPage) || getAncestors(aPage).contains(rootPage);
  }

  public static boolean isSiteHomeSpace(AbstractPage abstractPage) {
    return isSiteHomeSpace(getSpace(abstractPage));
  }

  public static boolean isSiteHomeSpace(Space aSpace) {
    return (aSpace != null) && isSiteHomeSpace(aSpace.getKey());
  }

  public static boolean isSiteHomeSpace(String spaceKey) {
    return BravelixString.isSet(spaceKey) && spaceKey.equals(getSiteHomeSpaceKey());
  }

  public static boolean isSpace(String spaceKey) {
    return getSpace(spaceKey) != null;
  }

  public static boolean isSystemAdministrator() {
    return getPermissionManager().hasPermission(
        getConfluenceUser(), Permission.ADMINISTER, PermissionManager.TARGET_SYSTEM);
  }

  public static boolean isUsernameValid(String username) {
    return getUser(username) != null;
  }

  public static boolean isValidConfluenceGroupName(String groupName) {
    try {
      // Lookup errors are logged as warnings and count as invalid.
      return getConfluenceGroup(groupName) != null;
    } catch (EntityException e) {
      BravelixLog.logWarning("Confluence group not found: " + groupName);
      return false;
    }
  }

  public static boolean isValidLabelName(String labelName) {
    // Both the character rules and the length limit must hold.
    return LabelUtil.isValidLabelName(labelName) && LabelUtil.isValidLabelLength(labelName);
  }

  public static boolean isValidSpaceKey(String aKey) {
    return !StringUtils.isEmpty(aKey) && Space.isValidSpaceKey(aKey);
  }

  public static boolean isViewingAdminConsole() {
    // Servlet paths under /plugins or /admin count as the admin console.
    return getServletRequest().getServletPath().startsWith("/plugins")
        || getServletRequest().getServletPath().startsWith("/admin");
  }

  public static boolean isWatching(AbstractPage abstractPage) {
    return isWatching(getConfluenceUser(), abstractPage);
  }

  public static boolean isWatching(String spaceKey) {
    // Space watching is looked up by user and space key; anonymous threads never watch.
    return !isAnonymousUser()
        && (getNotificationManager().getNotificationByUserAndSpace(getConfluenceUser(), spaceKey)
            != null);
  }

  public static boolean isWatching(User aUser, AbstractPage abstractPage) {
    return (aUser != null)
        && (abstractPage != null)
        && (watchNotification(aUser, abstractPage) != null);
  }

  public static void like(ContentEntityObject ceo) {
    like(ceo, getConfluenceUser());
  }

  public static void like(ContentEntityObject ceo, ConfluenceUser aUser) {
    getLikeManager().addLike(ceo, aUser);
  }

  public static void login(String username, String password) throws AuthenticatorException {
    // Logs in through the Seraph authenticator with the current action's request and response; the
    // final true argument is the remember-me cookie flag.
    SecurityConfigFactory.getInstance()
        .getAuthenticator()
        .login(
            ServletActionContext.getRequest(),
            ServletActionContext.getResponse(),
            username,
            password,
            true);
  }

  public static String macroAsStorage(AbstractPage abstractPage, MacroDefinition macro)
      throws XhtmlException {
    // A null macro gives an empty string; macroToStorageFormat below has no such check.
    return (macro == null)
        ? ""
        : getXhtmlContent().convertMacroDefinitionToStorage(macro, getConversionContext(abstractPage));
  }

  public static String macroToStorageFormat(MacroDefinition macro, AbstractPage abstractPage)
      throws XhtmlException {
    return getXhtmlContent().convertMacroDefinitionToStorage(macro, getConversionContext(abstractPage));
  }

  public static String migrateWikiMarkupToStorage(String wikiMarkup, AbstractPage renderContextPage)
      throws WikiRenderException {
    return migrateWikiMarkupToStorage(wikiMarkup, renderContextPage, new ArrayList());
  }

  public static String migrateWikiMarkupToStorage(
      String wikiMarkup,
      AbstractPage renderContextPage,
      List<RuntimeException> migrationExceptions)
      throws WikiRenderException {
    // Conversion collects problems into migrationExceptions instead of throwing. Each one is
    // logged with the markup, and any entry makes the call fail; a caller-supplied list also keeps
    // them.
    String result =
        getXhtmlContent()
            .convertWikiToStorage(
                wikiMarkup, getConversionContext(renderContextPage), migrationExceptions);
    for (RuntimeException ex : migrationExceptions) {
      BravelixLog.logError("Failed to convert wiki markup to XHTML:\n" + wikiMarkup, ex);
    }
    if (!migrationExceptions.isEmpty()) {
      throw new WikiRenderException("Failed to convert wiki markup to XHTML:\n" + wikiMarkup);
    }
    return result;
  }

  public static String migrateWikiMarkupToStorage(String wikiMarkup, Space aSpace)
      throws WikiRenderException {
    // The space home page serves as render context.
    return migrateWikiMarkupToStorage(wikiMarkup, aSpace.getHomePage());
  }

  public static String migrateWikiMarkupToStorage(
      String wikiMarkup, Space aSpace, List<RuntimeException> migrationExceptions)
      throws WikiRenderException {
    return migrateWikiMarkupToStorage(wikiMarkup, aSpace.getHomePage(), migrationExceptions);
  }

  public static void moveBlogPost(BlogPost aBlogPost, Space newSpace) {
    getPageManager().moveBlogPostToTopLevel(aBlogPost, newSpace);
  }

  public static void moveBlogPost(BlogPost aBlogPost, String spaceKey) {
    moveBlogPost(aBlogPost, getSpace(spaceKey));
  }

	public static void movePage(Page aPage, Page newParentPage) {
		getPageManager().movePageAsChild(aPage, newParentPage);
	}

	public static List<Space> newSpaces() {
		// Spaces created in the last seven days and visible to the current user.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.DATE, -7);
		return getSpaceManager().getAllSpaces(
				SpacesQuery.newQuery().createdAfter(cal.getTime())
						.forUser(getConfluenceUser()).build());
	}

	public static boolean notifyUserOnOwnActions(User aUser) {
		return userPreferences(aUser).getBoolean(
				"confluence.prefs.notify.for.my.own.actions");
	}

	public static boolean pageExists(String spaceKey, String pageTitle) {
		return getPage(spaceKey, pageTitle) != null;
	}

	public static boolean pageHasAttachment(AbstractPage abstractPage,
			String fileName) {
		return abstractPage.getAttachmentNamed(fileName) != null;
	}

	public static String pageTitleFromLinkText(String linkText) {
		// Everything after the first ":" is the title, so "KEY:My Page" gives "My Page"; without a
		// colon the whole text is the title.
		int marker = linkText.indexOf(":");
		if (marker == -1) {
			return linkText;
		}
		return linkText.substring(marker + 1);
	}

	/**
	 * Parse a String containing a Confluence style of link e.g. [Page Title]
	 * and return the parser holding it as a content link.
	 */
	public static GenericLinkParser parseLink(String markup) {
		// One outer pair of brackets is stripped after trimming, so " [KEY:Title] " becomes
		// "KEY:Title" before parsing.
		Pattern pattern = Pattern.compile("^\\[(.*)]$");
		Matcher matcher = pattern.matcher(markup.trim());
		if (matcher.find()) {
			markup = matcher.group(1);
		}
		GenericLinkParser parser = new GenericLinkParser(markup.trim());
		parser.parseAsContentLink();
		return parser;
	}

	public static Set<Space> permittedSpaces() {
		return permittedSpaces(false);
	}

	public static Set<Space> permittedSpaces(boolean includePersonalSpaces) {
		// With personal spaces, every space the user can see; otherwise global spaces only. The
		// set drops duplicates.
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

	public static Label getLabel(String labelName) {
		return getLabelManager().getLabel(labelName);
	}

	public static Label getSpaceLabel(String labelName) {
		// Names are first turned into team labels, so "Design" looks up "team:design".
		return getLabel(spaceCategoryAsLabel(labelName));
	}

	public static List<Label> getSpaceLabels(List<String> labelNames) {
		List<Label> labels = new ArrayList<Label>(labelNames.size());
		for (String labelName : labelNames) {
			Label label = getSpaceLabel(labelName);
			if (label != null) {
				labels.add(label);
			}
		}
		return labels;
	}

	public static BravelixList<Space> getPermittedSpacesInCategories(
			List<String> includeLabelNames, List<String> excludeLabelNames,
			boolean permittedForCurrentUser) {
		// A null include list ends the recursion: the exclude call below passes null as its own
		// exclude list, so it goes only one level deep. Excluded spaces are those matching
		// excludeLabelNames under the same permission rule.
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
		spaces.removeAll(getPermittedSpacesInCategories(excludeLabelNames,
				null, permittedForCurrentUser));
		return spaces;
	}

	public static BravelixList<Space> getPermittedSpacesInCategory(
			String labelName, boolean permittedForCurrentUser) {
		List<String> labelNames = new ArrayList<String>(1);
		labelNames.add(labelName);
		return getPermittedSpacesInCategories(labelNames, null,
				permittedForCurrentUser);
	}

	public static BufferedImage readImageAttachment(AbstractPage abstractPage,
			String attachmentName) {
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
		// The stream is closed by try-with-resources. Any read failure is logged and gives null,
		// as does content ImageIO cannot decode.
		try (InputStream contents = attachment.getContentsAsStream()) {
			return ImageIO.read(contents);
		} catch (Exception e) {
			BravelixLog.logWarning("Couldn't read " + attachment);
			return null;
		}
	}

	public static void removeAttachment(Attachment attachment) {
		getAttachmentManager().removeAttachmentFromServer(attachment);
	}

	public static void removeComment(Comment comment) {
		getCommentManager().removeCommentFromObject(comment.getId());
	}

	/**
	 * Deletes the historical versions of every attachment on the given page,
	 * keeping only the latest version of each.
	 */
	public static void removeHistoricalAttachmentVersions(
			AbstractPage abstractPage) {
		List<Attachment> attachments = getAttachmentManager()
				.getLatestVersionsOfAttachments(abstractPage);
		for (Attachment attachment : attachments) {
			removeHistoricalVersions(attachment);
		}
	}

	public static void removeHistoricalVersions(AbstractPage abstractPage) {
		// Starts from the number getPreviousVersion returns and counts down, removing each version
		// until it reaches 0 or meets the current version; if it returns 4, versions 4, 3, 2 and 1
		// are removed.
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

	public static void removeHistoricalVersions(Attachment attachment) {
		List<Attachment> previousVersions = getAttachmentManager()
				.getPreviousVersions(attachment);
		for (Attachment previousVersion : previousVersions) {
			removeVersion(previousVersion);
		}
	}

	public static void removeLabel(final String aLabel, Attachment attachment) {
		// Attachment labels are removed only on 5.3 or later, and only the first label with that
		// exact name.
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

	public static void removeLabel(final String aLabel,
			AbstractPage abstractPage) {
		if (!BravelixString.isSet(aLabel)) {
			return;
		}
		// The label is looked up globally; an unknown name changes nothing.
		Label label = findLabel(aLabel);
		if (label != null) {
			getLabelManager().removeLabel(abstractPage, label);
		}
	}

	/**
	 * Remove the specified labels from the specified AbstractPage
	 */
	public static void removeLabels(List<String> labels,
			AbstractPage abstractPage) {
		for (String label : labels) {
			removeLabel(label, abstractPage);
		}
	}

	public static void removeUserFromGroup(String groupName)
			throws EntityException {
		removeUserFromGroup(getConfluenceUser(), groupName);
	}

	public static void removeUserFromGroup(User aUser, String groupName)
			throws EntityException {
		// A missing user or an unknown group leaves membership unchanged.
		if (aUser == null) {
			return;
		}
		Group group = getGroup(groupName);
		if (group == null) {
			return;
		}
		getGroupManager().removeMembership(group, aUser);
	}

	/**
	 * Removes the label from the space's description.
	 */
	public static void removeSpaceLabel(Label aLabel, String spaceKey)
			throws Exception {
		removeSpaceLabel(aLabel, getSpace(spaceKey));
	}

	public static void removeSpaceLabel(Label aLabel, Space aSpace)
			throws Exception {
		// Space labels are removed from the space description, where addSpaceLabel puts them.
		getLabelManager().removeLabel(aSpace.getDescription(), aLabel);
	}

	/**
	 * Utility method to remove a single permission.
	 */
	public static void removeSpacePermissionFromGroup(String permission,
			Space aSpace, String groupName) {
		// Nothing is done unless the group already holds this permission on the space; the removal
		// is then applied to the space object.
		if (!hasSpacePermissionForGroup(permission, aSpace, groupName)) {
			return;
		}
		SpacePermission spacePermission = SpacePermission
				.createGroupSpacePermission(permission, aSpace, groupName);
		aSpace.removePermission(spacePermission);
	}

	public static void removeSpacePermissionsFromGroup(
			List<String> permissions, Space aSpace, String groupName) {
		for (String permission : permissions) {
			removeSpacePermissionFromGroup(permission, aSpace, groupName);
		}
	}

	public static void removeVersion(AbstractPage abstractPage, int version) {
		// A version that cannot be found is skipped.
		ContentEntityObject ceo = getPageVersion(abstractPage, version);
		if (ceo != null) {
			getPageManager().removeHistoricalVersion(ceo);
		}
	}

	public static void removeVersion(Attachment attachmentVersion) {
		getAttachmentManager().removeAttachmentVersionFromServer(
				attachmentVersion);
	}

	public static String render(AbstractPage abstractPage) {
		// The page is its own render context.
		return render(abstractPage, abstractPage);
	}

	public static String render(AbstractPage abstractPage,
			String renderContextPageIdAsString) {
		return render(abstractPage,
				getPageOrBlogPost(renderContextPageIdAsString));
	}

	public static String render(AbstractPage abstractPage,
			AbstractPage renderContextPage) {
		if (abstractPage == null) {
			return "";
		}
		// A null context page falls back to the page itself; the body comes from getBodyAsString
		// and so follows the request's version rules.
		if (renderContextPage == null) {
			renderContextPage = abstractPage;
		}
		return render(getBodyAsString(abstractPage), renderContextPage);
	}

	public static String render(long pageId) {
		return render(getPageOrBlogPost(pageId));
	}

	public static String render(String spaceKey, String pageTitle) {
		return render(getPage(spaceKey, pageTitle));
	}

	/**
	 * Render a given macro on a given page.
	 */
	public static String render(MacroDefinition macro,
			AbstractPage abstractPage) throws XhtmlException,
			XMLStreamException {
		// The macro is turned into storage format, and that fragment into view HTML, both in the
		// same conversion context.
		ConversionContext context = getConversionContext(abstractPage);
		String storageFragment = getXhtmlContent()
				.convertMacroDefinitionToStorage(macro, context);
		return getXhtmlContent().convertStorageToView(storageFragment, context);
	}

	public static String render(String xhtmlContent,
			AbstractPage renderContextPage) {
		// Blank content renders to an empty string without calling the renderer.
		if (!BravelixString.isSet(xhtmlContent)) {
			return "";
		}
		return getViewRenderer().render(xhtmlContent,
				getConversionContext(renderContextPage));
	}

	public static String renderComment(Comment comment) {
		ContentEntityObject ceo = comment.getOwner();
		// Comments on non-page content render as empty; page comments render in their page's
		// context.
		if (!(ceo instanceof AbstractPage)) {
			return "";
		}
		return render(comment.getBodyAsString(), (AbstractPage) ceo);
	}

	public static String renderPluginResourceWithVelocityContext(
			String filePathName, Context velocityContext) throws IOException {
		if (ExternalDevelopmentMode.isDeveloperMode()) {
			// In developer mode the template is read from the server file location and rendered as
			// text; otherwise it is loaded as a template resource with a leading "/" ensured.
			String filePath = ThemeResourceServlet
					.getServerFileLocation(filePathName);
			String templateContent = BravelixFile.readFile(filePath);
			return VelocityUtils.getRenderedContent(templateContent,
					velocityContext);
		} else {
			if (!filePathName.startsWith("/")) {
				filePathName = "/" + filePathName;
			}
			return VelocityUtils.getRenderedTemplate(filePathName,
					velocityContext);
		}
	}

	public static String renderWikiMarkup(String wikiMarkup,
			AbstractPage renderContextPage) throws WikiRenderException {
		String storageFormat = migrateWikiMarkupToStorage(wikiMarkup,
				renderContextPage);
		return render(storageFormat, renderContextPage);
	}

	public static String renderWithVelocityContext(String filePathName,
			Map velocityContext) throws IOException {
		String extraResourceLocation = "";
		int split = filePathName.indexOf("/");
		if (split == -1) {
			split = filePathName.indexOf(BravelixFile.separator());
		}
		if (split != -1) {
			extraResourceLocation = filePathName.substring(0, split + 1);
			filePathName = filePathName.substring(split + 1);
		}
		String resourcePath = extraResourceLocation + filePathName;
		// In developer mode the path is resolved to a server file and rendered from its text;
		// otherwise the path is rendered as a template resource.
		String filePath = ExternalDevelopmentMode.isDeveloperMode() ? ThemeResourceServlet
				.getServerFileLocation(resourcePath) : resourcePath;
		if (ExternalDevelopmentMode.isDeveloperMode()) {
			String templateContent = BravelixFile.readFile(filePath);
			return VelocityUtils.getRenderedContent(templateContent,
					velocityContext);
		} else {
			return VelocityUtils.getRenderedTemplate(filePath, velocityContext);
		}
	}

	public static void savePageTitleAndBody(final AbstractPage abstractPage,
			final String pageTitle, final String storageFormat,
			String versionComment, boolean notifyWatchers, Integer position)
			throws Exception {

		if (!canEdit(abstractPage)) {
			throw new Exception("You don't have permission to edit.");
		}
		// The clone taken before any change is passed to saveContentEntity as the original version
		// beside the changed page.
		AbstractPage originalPage = (AbstractPage) abstractPage.clone();
		abstractPage.setTitle(pageTitle);
		abstractPage.setBodyAsString(storageFormat);
		if ((abstractPage instanceof Page) && (position != null)) {
			((Page) abstractPage).setPosition(position.intValue());
		}
		abstractPage.setVersionComment(BravelixString
				.trimToString(versionComment));
		// Notifications follow notifyWatchers, and the last modifier and date are set to the
		// current user and now.
		SaveContext saveContext = new DefaultSaveContext(false, false, false);
		saveContext.setSuppressNotifications(!notifyWatchers);
		saveContext.setUpdateLastModifier(true);
		abstractPage.setLastModificationDate(new Date());
		abstractPage.setLastModifier(getConfluenceUser());
		getPageManager().saveContentEntity(abstractPage, originalPage,
				saveContext);
	}

	/**
	 * Checks if the user can edit page before saving.
	 */
	public static void savePage(AbstractPage abstractPage, String storageFormat,
			String versionComment, boolean notifyWatchers) throws Exception {
		// This overload flushes the index after saving.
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
		savePage(abstractPage, storageFormat, versionComment, notifyWatchers,
				flushIndex, null);
	}

	public static void savePage(AbstractPage abstractPage, String storageFormat,
			String versionComment, boolean notifyWatchers, boolean flushIndex,
			Integer position) throws Exception {
		// Permission is checked before any change; the save itself is done by
		// savePageWithoutPermissionCheck.
		if (!canEdit(abstractPage)) {
			throw new Exception("You don't have permission to edit.");
		}
		savePageWithoutPermissionCheck(abstractPage, storageFormat,
				versionComment, notifyWatchers, flushIndex, position);
	}

	public static void savePageTitle(AbstractPage aPage, String aTitle)
			throws Exception {
		// No permission check is made here, unlike savePageTitleAndBody.
		AbstractPage originalPage = (AbstractPage) aPage.clone();
		aPage.setTitle(aTitle);
		SaveContext saveContext = new DefaultSaveContext(false, false, false);
		saveContext.setUpdateLastModifier(true);
		aPage.setLastModificationDate(new Date());
		aPage.setLastModifier(getConfluenceUser());
		getPageManager().saveContentEntity(aPage, originalPage, saveContext);
		flushIndexQueue();
	}

	public static void savePageWithoutPermissionCheck(
			AbstractPage abstractPage, String xhtmlContent, String comment,
			boolean notifyWatchers) throws Exception {
		savePageWithoutPermissionCheck(abstractPage, xhtmlContent, comment,
				notifyWatchers, true);
	}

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
		// An unset comment is stored as an empty string.
		abstractPage.setVersionComment(BravelixString.isSet(comment) ? comment
				: "");
		if ((abstractPage instanceof Page) && (position != null)) {
			((Page) abstractPage).setPosition(position.intValue());
		}

		// notifyWatchers is inverted into the first two save-context flags, so a quiet save passes
		// true to both.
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

	public static void saveRawData(String aKey, String dataString,
			AbstractPage abstractPage) {
		// Unset data removes the property instead of storing an empty value.
		if (BravelixString.isSet(dataString)) {
			getContentPropertyManager().setTextProperty(abstractPage, aKey,
					dataString);
		} else {
			getContentPropertyManager().removeProperty(abstractPage, aKey);
		}
	}

	public static void saveRawData(String aKey, String dataString, Draft aDraft) {
		// Drafts store the value as given, with no removal when it is empty.
		getContentPropertyManager().setTextProperty(aDraft, aKey, dataString);
	}

	public static List searchBlogpostsByLabel(String spaceKey, List<Label> labels) {
		return searchContentByLabel(spaceKey, labels, Arrays
				.asList(ContentTypeEnum.BLOG));
	}

	public static List searchContentByLabel(String spaceKey,
			List<Label> labels, List<ContentTypeEnum> contentTypes) {
		// No labels gives an empty list without searching.
		if (labels.isEmpty()) {
			return new ArrayList<>();
		}

		Set<SearchQuery> searchQueries = new HashSet<SearchQuery>();

		// The space restriction is added only for a space that exists; an unknown key searches
		// everywhere.
		Space space = getSpace(spaceKey);
		if (space != null) {
			searchQueries.add(new InSpaceQuery(space.getKey()));
		}
		for (DisplayableLabel label : labels) {
			if (label != null) {
				searchQueries.add(new LabelQuery(label.getRealTitle()));
			}
		}
		// All parts are combined with AND, so content must carry every given label. Results are
		// sorted by title, filtered by site permissions and read at their indexed version.
		searchQueries.add(new ContentTypeQuery(contentTypes));
		SearchQuery query = BooleanQuery.composeAndQuery(searchQueries);
		ContentSearch search = new ContentSearch(query, TitleSort.ASCENDING,
				SiteSearchPermissionsSearchFilter.getInstance(), null);

		try {
			return getSearchManager().searchEntities(search,
					SearchManager.EntityVersionPolicy.INDEXED_VERSION);
		} catch (InvalidSearchException e) {
			throw new IllegalStateException("Unable to perform label search: "
					+ search, e);
		}
	}

	/**
	 * Instead of passing a list of Labels to search on, pass Strings and
	 * convert to labels.
	 */
	public static List searchContentByLabelString(String spaceKey,
			List<String> labelStrings, List<ContentTypeEnum> contentTypes) {
		List<Label> labels = new ArrayList<Label>();
		for (String labelString : labelStrings) {
			Label label = findLabel(labelString);
			if (label != null) {
				labels.add(label);
			}
		}
		return searchContentByLabel(spaceKey, labels, contentTypes);
	}

	public static List searchPagesAndBlogpostsByLabel(String spaceKey,
			List<Label> labels) {
		return searchContentByLabel(spaceKey, labels, Arrays.asList(
				ContentTypeEnum.PAGE, ContentTypeEnum.BLOG));
	}

	public static List searchPagesByLabel(String spaceKey, List<Label> labels) {
		return searchContentByLabel(spaceKey, labels, Arrays
				.asList(ContentTypeEnum.PAGE));
	}

	public static void setChildPageOrder(Page parentPage,
			List<Long> childPageIds) {
		getPageManager().setChildPageOrder(parentPage, childPageIds);
	}

	public static void setComment(Attachment attachment, String comment) {
		attachment.setComment(comment);
	}

	public static void setContentPermissions( Collection<ContentPermission> permissions,
		ContentEntityObject ceo, String permissionType) {

		// A fresh list copy of the permissions is what the manager receives.
		List<ContentPermission> permissionsCopy = new ArrayList<ContentPermission>( permissions);
		getContentPermissionManager().setContentPermissions(
			permissionsCopy, ceo, permissionType);
	}

	public static void setCreationDate(
		AbstractPage abstractPage, Date newDate) {

		Date oldDate = abstractPage.getCreationDate();
		// Equal dates skip the save; the original is cloned before the date changes.
		if (oldDate.equals(newDate)) return;

		DefaultSaveContext saveContext = new DefaultSaveContext(false, false, false);
		AbstractPage originalPage = Confluence.clone(abstractPage);
		abstractPage.setCreationDate(newDate);
		getPageManager().saveContentEntity(abstractPage, originalPage, saveContext);
	}

	public static void setLastModificationDate(
		AbstractPage abstractPage, Date newDate) {

		Date oldDate = abstractPage.getLastModificationDate();
		if (oldDate.equals(newDate)) return;

		DefaultSaveContext saveContext = new DefaultSaveContext(false, false, false);
		AbstractPage originalPage = Confluence.clone(abstractPage);
		abstractPage.setLastModificationDate(newDate);
		getPageManager().saveContentEntity(abstractPage, originalPage, saveContext);
	}

	public static void setMetaData(ContentEntityObject ceo, String key,
		String value) {

		getContentPropertyManager().setStringProperty(ceo, key, value);
	}

	public static void setMetaDataText(ContentEntityObject ceo, String key,
		String value) {

		getContentPropertyManager().setTextProperty(ceo, key, value);
	}

	public static void setPageTitle(AbstractPage aPage, String aTitle)
		throws Exception {

		AbstractPage originalPage = (AbstractPage)aPage.clone();
		aPage.setTitle(aTitle);
		SaveContext saveContext = new DefaultSaveContext(false, false, false);
		saveContext.setUpdateLastModifier(true);
		aPage.setLastModificationDate(new Date());
		aPage.setLastModifier(Confluence.getConfluenceUser());
		getPageManager().saveContentEntity(aPage, originalPage, saveContext);
		flushIndexQueue();
	}

	public static void setParent(List<Page> pages, Page parentPage,
		boolean preserveOrder) {

		List<Long> childPageIds = new ArrayList<Long>();

		// Existing permitted children are listed first, then each moved page in list order; with
		// preserveOrder this list becomes the parent's child order.
		for (Page page: Confluence.getPermittedChildren(parentPage)) {
			childPageIds.add(page.getId());
		}

		for (Page page: pages) {
			setParent(page, parentPage);
			childPageIds.add(page.getId());
		}

		if (preserveOrder) {
			setChildPageOrder(parentPage, childPageIds);
		}
	} // method

	public static void setParent(Page aPage, Page parentPage) {
		getPageManager().movePageAsChild(aPage, parentPage);
	}

	public static void setPassword(User aUser, String password)
		throws EntityException {

		if (aUser == null) return;
		if (password == null) return;
		getUserAccessor().alterPassword(aUser, password);
	}

	public static void setPersonalInformationBooleanProperty( String aKey,
		boolean aBoolean) {

		setPersonalInformationBooleanProperty(
			Confluence.getConfluenceUser(), aKey, aBoolean);
	} // method

	public static void setPersonalInformationBooleanProperty(User aUser,
		String aKey, boolean aBoolean) {

		// The boolean is stored as text through BravelixBoolean.valueFromBoolean and read back by
		// getPersonalInformationBooleanProperty.
		getContentPropertyManager().setTextProperty(
			getPersonalInformation(aUser), aKey,
			BravelixBoolean.valueFromBoolean( aBoolean));
	} // method

	public static void setPersonalInformationTextProperty( String aKey,
		String aValue) {

		setPersonalInformationTextProperty(
			Confluence.getConfluenceUser(), aKey, aValue);
	} // method

	public static void setPersonalInformationTextProperty( User aUser,
		String aKey, String aValue) {

		getContentPropertyManager().setTextProperty(
			getPersonalInformation(aUser), aKey, aValue);
	} // method

	public static void setSiteHomeSpaceKey(String spaceKey) {
		getGlobalSettings().setSiteHomePage(spaceKey);
	}

	public static void setSiteThemeKey(String themeKey) {
		getThemeManager().setGlobalTheme(themeKey);
	}

	public static void setSpaceHomePage(Space aSpace, Page aPage) {
		// Only a page whose space is the same object as aSpace becomes its home page; otherwise
		// nothing happens.
		if (getSpace(aPage) != aSpace) return;
		aSpace.setHomePage(aPage);
	}

	public static void setSpaceThemeKey(Space aSpace, String themeKey) {
		getThemeManager().setSpaceTheme(aSpace.getKey(), themeKey);
	}

	public static void setUser(User aUser) {
		// Sets the thread's authenticated user; the cast means a User that is not a ConfluenceUser
		// throws.
		AuthenticatedUserThreadLocal.set((ConfluenceUser)aUser);
	}

	public static void setUserTimeZone( User aUser, TimeZone userTimeZone)
		throws AtlassianCoreException {

		getUserAccessor().getConfluenceUserPreferences(
			aUser).setTimeZone( userTimeZone.getID());
	}

	public static String spaceCategoryAsLabel(String categoryName) {
		// "Design" becomes "team:design"; a name already starting with "team:" is kept as is, case
		// included.
		return (categoryName.startsWith("team:"))
			?categoryName:"team:" + categoryName.toLowerCase();
	}

	public static String spaceKeyFromLinkText(String linkText) {
		int marker = linkText.indexOf( ":");
		// The text before the first ":", so "KEY:Title" gives "KEY"; without a colon the result is
		// null.
		if (marker == -1) return null;
		return linkText.substring( 0, marker);
	}

	public static List<String> spaceKeysFromSpaces(List<Space> spaces) {
		List<String> keys = new ArrayList<String>(spaces.size());
		for (Space space : spaces) keys.add(space.getKey());
		return keys;
	}

	public static List<Space> spacesWithCategories(
		List<String> categoryNames, List<String> excludeCategoryNames) {

		return spacesWithCategories(categoryNames, excludeCategoryNames, false);
	}

	public static List<Space> spacesWithCategories(
		List<String> categoryNames, List<String> excludeCategoryNames,
		boolean includePersonalSpaces) {

		// Category names on both lists are mapped to team labels before matching.
		List<String> labelNames = new ArrayList<String>();
		for (String category: categoryNames) {
			labelNames.add(spaceCategoryAsLabel(category));
		}
		List<String> excludeNames = new ArrayList<String>();
		for (String category: excludeCategoryNames) {
			excludeNames.add(spaceCategoryAsLabel(category));
		}

		return spacesWithLabels(labelNames, excludeNames, includePersonalSpaces);
	}

	/** True if the space has ALL of the categories. */
	public static boolean spaceHasAllCategories(
		String spaceKey, List<String> categoryNames) {

		for (String categoryName: categoryNames) {
			// An empty list gives true.
			if (!spaceHasCategory(spaceKey, categoryName)) return false;
		}
		return true;
	}

	/** True if the space has AT LEAST ONE of the categories. */
	public static boolean spaceHasAnyCategory(
		String spaceKey, List<String> categoryNames) {

		for (String categoryName: categoryNames) {
			// An empty list gives false.
			if (spaceHasCategory(spaceKey, categoryName))return true;
		}
		return false;
	}

	public static boolean spaceHasCategory(String spaceKey, String categoryName) {
		// Both sides are normalised to team labels and compared ignoring case.
		categoryName = spaceCategoryAsLabel(categoryName);
		List<Label> teamLabels = getLabelManager().getTeamLabelsForSpace(spaceKey);
		for (Label label: teamLabels) {
			if (spaceCategoryAsLabel(
				label.getName()).equalsIgnoreCase(categoryName)) return true;
		}
		return false;
	}

	public static BravelixList<String> spaceKeysWithLabels(
		List<String> labelNames, boolean includePersonalSpaces) {

		SearchQueryParameters params = new SearchQueryParameters();

		// Without personal spaces the search is limited to the SPACE content type; at most 1000
		// results are read, sorted by title.
		if (!includePersonalSpaces) {
			params.setContentType( ContentTypeEnum.SPACE);
		}

		Set<String> labels = new HashSet<String>();
		for (String label: labelNames) {
			labels.add(spaceCategoryAsLabel(label));
		}
		params.setLabels( labels);
		params.setSort(TitleSort.ASCENDING);
		ISearch search = getPredefinedSearchBuilder().buildSiteSearch( params, 0, 1000);

		BravelixList<String> spaceKeys = new BravelixList<String>();
		SearchResults searchResults;
		try {
			searchResults = getSearchManager().search(search);
			for (SearchResult searchResult: searchResults) {
				spaceKeys.add( searchResult.getSpaceKey());
			}
		}
		catch (InvalidSearchException ex) {
			// An invalid search is logged, and whatever keys were gathered are returned.
			BravelixLog.logError( "Invalid search for spaces with labels: " + labelNames, ex);
		}
		return spaceKeys;
	}

	/** Include spaces that match at least one entry of labelNames. An entry may
	 * join several labels with "&", in which case the space must have all of them. */
	public static List<Space> spacesWithLabels(List<String> labelNames) {
		return spacesWithLabels(labelNames, false);
	}

	/** Include spaces that match at least one entry of labelNames. An entry may
	 * join several labels with "&", in which case the space must have all of them. */
	public static List<Space> spacesWithLabels(
		List<String> labelNames, boolean includePersonalSpaces) {

		// A TreeSet with SpaceComparator drops spaces found again through another label group.
		Set<Space> spacesWithLabels = new TreeSet<Space>(new SpaceComparator());
		Set<Space> permittedSpaces = permittedSpaces(includePersonalSpaces);

		List<BravelixList<String>> labelsAnd = new ArrayList<BravelixList<String>>(labelNames.size());
		for (String labelName: labelNames) {
			// Each entry is split on "&" into an AND group; ["a&b", "c"] keeps spaces that have
			// both a and b, or that have c.
			labelsAnd.add( new BravelixList<String>(BravelixString.split( labelName, "&")));
		}

		// If there are no labels in the search, return all permitted spaces.
		if (labelsAnd.isEmpty()) {
			spacesWithLabels = permittedSpaces;
		}
		else {
			for (BravelixList<String> labels: labelsAnd) {
				// If a group of AND searches contains nothing, skip it.
				if (labels.isEmpty()) continue;

				// Candidates come from spaces carrying the group's first label;
				// spaceHasAllCategories then checks every label in the group.
				Label label = getLabelManager().getLabel(labels.first());
				if (label != null) {

					for (Space space: getLabelManager().getSpacesWithLabel(label)) {
						if (spaceHasAllCategories( space.getKey(), labels)) {
							spacesWithLabels.add( space);
						}
					} // for
				} // if
			} // for
			// Only spaces the user is permitted to see remain.
			spacesWithLabels.retainAll( permittedSpaces);
		} // if
		// Always return the spaces in sorted order.
		List<Space> result = new ArrayList<Space>(spacesWithLabels);
		Collections.sort(result, new SpaceComparator());
		return result;
	}

	/** Spaces matching labelNames, minus those matching excludeLabelNames. */
	public static List<Space> spacesWithLabels(
		List<String> labelNames, List<String> excludeLabelNames) {

		return spacesWithLabels(labelNames, excludeLabelNames, false);
	}

	/** Spaces matching labelNames, minus those matching excludeLabelNames. */
	public static List<Space> spacesWithLabels(
		List<String> labelNames, List<String> excludeLabelNames,
		boolean includePersonalSpaces) {

		List<Space> includeSpaces = spacesWithLabels(labelNames, includePersonalSpaces);
		// Null or empty exclusions skip the second search.
		List<Space>	excludeSpaces = (excludeLabelNames == null || excludeLabelNames.isEmpty())
			? new ArrayList<Space>()
			: spacesWithLabels(excludeLabelNames, includePersonalSpaces);

		List<Space> result = new ArrayList<Space>();
		for (Space space: includeSpaces) {
			if (!excludeSpaces.contains(space)) result.add(space);
		}
		Collections.sort(result, new SpaceComparator());
		return result;
	} // method

	/**
	 * Does the work of converting an exception to the printable version of the
	 * stack trace
	 *
	 * @param exception
	 * The exception caught
	 * @return
	 * The resulting stack trace as a string
	 */
	public static String stackTraceAsString(Throwable exception) {
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		// The trace is printed into a StringWriter and returned whole.
		exception.printStackTrace(printWriter);
		return writer.toString();
	}

	public static String storageFormatToView(String storageFragment, AbstractPage abstractPage)
		throws XhtmlException, XMLStreamException {

		return getXhtmlContent().convertStorageToView(
			storageFragment,
			getConversionContext(abstractPage));
	} // method

	public static void syncEditPermissionsGroups(
		AbstractPage abstractPage, List<String> groupNameList)
		throws GroupNotFoundException {

		syncPermissionsGroups(abstractPage, groupNameList, "Edit");
	}

	public static void syncEditPermissionsUsers(
		AbstractPage abstractPage, List<String> userNameList)
		throws UserNotFoundException {

		syncPermissionsUsers(abstractPage, userNameList, "Edit");
	}

	public static void syncLabels(Attachment attachment, String labelString) {
		// Does nothing before 5.3 or when the label string is not a valid set of names.
		if (!isConfluenceVersionAtLeast("5.3")) return;
		if (!LabelUtil.isValidLabelNames(labelString)) return;

		List<String> labelNames = BravelixString.split( labelString);
		List<String> preexistingLabels = new ArrayList<String>();

		for (Label label: attachment.getLabels()) {
			preexistingLabels.add(label.getName());
		}

		// Labels missing from the string are removed first and new ones added after, so the
		// attachment ends up with exactly the listed labels.
		for (String labelName: preexistingLabels) {
			if (!labelNames.contains(labelName)) removeLabel(labelName, attachment);
		}

		for (String labelName: labelNames) {
			if (!preexistingLabels.contains( labelName)) addLabel(labelName, attachment);
		}
	}

	public static void syncLabels(AbstractPage abstractPage, String labelString) {
		LabelUtil.syncState(
			labelString, getLabelManager(), getConfluenceUser(), abstractPage);
	}

	public static void syncLabels(PageTemplate pageTemplate, String labelString) {
		LabelUtil.syncState(
			labelString, getLabelManager(), getConfluenceUser(), pageTemplate);
	}

	public static void syncPermissionsGroups(
		AbstractPage abstractPage, List<String> groupNameList, String contentPermission)
		throws GroupNotFoundException {

		// All names are validated before any change, so an invalid name throws with the
		// permissions untouched.
		for (String groupName: groupNameList) {
			if (!isValidConfluenceGroupName(groupName)) {
				throw new GroupNotFoundException("Invalid group name.");
			}
		}

		ContentPermissionSet permissionSet = abstractPage.getContentPermissionSet(contentPermission);
		if (permissionSet != null) {
			List<ContentPermission> removeList = new ArrayList<ContentPermission>();
			// Only group entries absent from the list are removed; user entries are left alone.
			for (ContentPermission permission: permissionSet) {
				if (!permission.isGroupPermission()) continue;
				if (groupNameList.contains(permission.getGroupName())) continue;
				removeList.add(permission);
			}

			for (ContentPermission permission: removeList) {
				getContentPermissionManager().removeContentPermission(permission);
			}
		}

		// Names are read after removal, and each listed group not yet present is added as a new
		// group permission.
		List<String> existingGroups = (permissionSet == null)
			? new ArrayList<String>()
			: permissionSet.getGroupNames();

		for (String groupName: groupNameList) {
			if (existingGroups.contains(groupName)) continue;

			ContentPermission permission = ContentPermission.createGroupPermission( contentPermission, groupName);
			getContentPermissionManager().addContentPermission(permission, abstractPage);
		}
	}

	public static void syncPermissionsUsers(
		AbstractPage abstractPage, List<String> userNameList, String contentPermission)
		throws UserNotFoundException {

		// Same steps as syncPermissionsGroups for user entries; unknown usernames throw before any
		// change.
		for (String userName: userNameList) {
			if (!isUsernameValid(userName)) {
				throw new UserNotFoundException("Invalid user name.");
			}
		}

		ContentPermissionSet permissionSet = abstractPage.getContentPermissionSet(contentPermission);
		if (permissionSet != null) {
			List<ContentPermission> removeList = new ArrayList<ContentPermission>();

			for (ContentPermission permission: permissionSet) {
				if (!permission.isUserPermission()) continue;
				if (userNameList.contains(permission.getUserName())) continue;
				removeList.add(permission);
			}

			for (ContentPermission permission: removeList) {
				getContentPermissionManager().removeContentPermission(permission);
			}
		}

		List<String> existingUsers = (permissionSet == null)
			? new ArrayList<String>()
			: permissionSet.getUserNames();

		for (String userName: userNameList) {
			if (existingUsers.contains(userName)) continue;
			// The new user permission is built from the user resolved by name.
			ContentPermission permission = ContentPermission.createUserPermission(
				contentPermission, (ConfluenceUser)getUser(userName));
			getContentPermissionManager().addContentPermission(permission, abstractPage);
		}
	}

	public static void syncViewPermissionsGroups(AbstractPage abstractPage, List<String> groupNameList)
		throws GroupNotFoundException {

		syncPermissionsGroups(abstractPage, groupNameList, "View");
	}

	public static void syncViewPermissionsUsers(AbstractPage abstractPage, List<String> userNameList)
		throws UserNotFoundException {

		syncPermissionsUsers(abstractPage, userNameList, "View");
	}

	public static void transferDraftAttachments(Draft draft, ContentEntityObject ceo) {
		if (draft == null) return;
		// Each latest attachment of the draft is moved onto the content under its own file name.
		for (Attachment attachment: draft.getLatestVersionsOfAttachments()) {
			// Move each attachment from the draft onto the target content.
			getAttachmentManager().moveAttachment(attachment, attachment.getFileName(), ceo);
		}
	}

	public static void trashPage(AbstractPage abstractPage) {
		getPageManager().trashPage(abstractPage);
		flushIndexQueue();
	}

	public static void trashPageAndDescendants(Page aPage) {
		// Children are trashed depth-first before their parent; they are copied into a new list so
		// trashing cannot disturb the iteration.
		for (Page page: new ArrayList<Page>(aPage.getChildren())) {
			trashPageAndDescendants(page);
		}
		getPageManager().trashPage(aPage);
		flushIndexQueue();
	}

	public static void unlike(ContentEntityObject ceo) {
		unlike(ceo, Confluence.getConfluenceUser());
	}

	public static void unlike(ContentEntityObject ceo, ConfluenceUser aUser) {
		getLikeManager().removeLike(ceo, aUser);
	}

	public static String urlDecode(String urlString) {
		// Only strings GeneralUtil judges to be encoded are decoded, so an already decoded string
		// passes unchanged.
		return GeneralUtil.shouldUrlDecode(urlString)
			?GeneralUtil.urlDecode(urlString):urlString;
	}

	public static String urlEncode(String aString) {
		return GeneralUtil.urlEncode(aString);
	} // method

	public static boolean userLikes(ContentEntityObject ceo) {
		return getLikeManager().hasLike(ceo, Confluence.getConfluenceUser());
	}

	public static boolean userLikes(ContentEntityObject ceo, ConfluenceUser aUser) {
		return getLikeManager().hasLike(ceo, aUser);
	}

	public static UserPreferences userPreferences( User aUser) {
		return new UserPreferences(
			getUserAccessor().getPropertySet((ConfluenceUser)aUser));
	}

	public static String userProfilePictureDownloadPath( User aUser) {
		return getUserAccessor().getUserProfilePicture( aUser).getDownloadPath();
	}

	public static User userWhoTriggeredEvent(
		Event event, ConfluenceEntityObject entity) {
		// User-driven events name their user; otherwise the entity's last modifier is used, or
		// null when no name is recorded.
		if (event instanceof UserDriven) {
			return ((UserDriven)event).getOriginatingUser();
		}
		else {
			if (BravelixString.isSet(entity.getLastModifierName())) {
				return getUser(entity.getLastModifierName());
			}
			return null;
		}
	}

	public static List<User> usersFromNames(List<String> usernameList)
		throws EntityException {

		List<User> users = new ArrayList<User>();
		// Stops at the first unknown username with an EntityException, returning nothing for the
		// earlier names.
		for (String username: usernameList) {
			User user = getUser(username);
			if (user == null) throw new EntityException("Username " + username + " not found.");
			users.add(user);
		}
		return users;
	}

	public static void waitForConfluenceSetupComplete() {
		// Polls every 500 ms until bootstrap setup completes, logging each wait; interrupts are
		// ignored and the loop continues.
		while (!getBootstrapManager().isSetupComplete()) {
			try {
				BravelixLog.log("Waiting for Confluence setup to complete...");
				Thread.sleep(500);
			}
			catch (InterruptedException ex) {}
		}
	}

	public static void waitForIndexingToFinish() {
		// Polls every 300 ms while the index manager is flushing or reindexing; interrupts are
		// ignored.
		while (getIndexManager().isFlushing() ||
			getIndexManager().isReIndexing()) {

			try {
				Thread.sleep(300);
			}
			catch (InterruptedException ex) {}
		}
	}

	public static Notification watchNotification(AbstractPage abstractPage) {
		return watchNotification( getConfluenceUser(), abstractPage);
	} // method

	public static Notification watchNotification(
		User aUser, AbstractPage abstractPage) {

		// Looks up the user's notification for the page's content object; null means not watching.
		return getNotificationManager().getNotificationByUserAndContent(
			aUser, abstractPage.getContentEntityObject());
	} // method

	public static String webSafe(String string) {
		return GeneralUtil.htmlEncode(string);
	}
	}

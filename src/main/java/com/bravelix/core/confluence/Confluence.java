package com.bravelix.core.confluence;
import com.atlassian.confluence.content.render.xhtml.HtmlElementIdCreator;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.core.SaveContext;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelParser;
import com.atlassian.confluence.labels.Labelable;
import com.atlassian.confluence.labels.ParsedLabelName;
import com.atlassian.confluence.links.linktypes.AbstractPageLink;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.BlogPostsCalendar;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.plugin.descriptor.web.conditions.PeopleDirectoryEnabledCondition;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUserPreferences;
import com.atlassian.confluence.userstatus.UserStatus;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.LabelUtil;
import com.atlassian.spring.container.ComponentNotFoundException;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.User;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixString;
import com.opensymphony.module.propertyset.PropertySet;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Confluence
	{
	public static final String CONFLUENCE_USERS_GROUP_NAME = "confluence-users";
	public static final String CONFLUENCE_ADMINISTRATORS_GROUP_NAME = "confluence-administrators";
	public static final String DARK_FEATURE_SIMPLE_DASHBOARD_DISABLED = "simple.dashboard.disabled";
	protected static Map<String, String> developerModeProperties;
	protected static long lastPropertiesFileUpdate = 0;

	/**
	 * Adds a page or blog post to the Lucene queue so that it will be indexed
	 * shortly.
	 *
	 */
	public static void addAbstractPageToIndexQueue(AbstractPage abstractPage, boolean includeAttachments)
		{
		// The page is queued first. Its attachments are queued only when includeAttachments is
		// true.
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
		// Blank labels and labels already on the page are ignored, so repeated calls never add a
		// duplicate.
		if (!BravelixString.isSet(aLabel) || hasLabel(abstractPage, aLabel))
			{
			return;
			}
		LabelUtil.addLabel(aLabel, getLabelManager(), abstractPage);
		}

	public static void addLabel(String aLabel, Attachment attachment)
		{
		// Same guard as the page variant: blank or already-present labels are skipped.
		if (!BravelixString.isSet(aLabel) || hasLabel(attachment, aLabel))
			{
			return;
			}
		LabelUtil.addLabel(aLabel, getLabelManager(), attachment);
		}

	/**
	 * Unlike the string variants, this adds every Label without checking whether it is already
	 * present.
	 */
	public static void addLabels(List<Label> list, AbstractPage abstractPage)
		{
		for (Label aLabel : list)
			{
			getLabelManager().addLabel(abstractPage, aLabel);
			}
		}

	public static void addLabelsFromStrings(List<String> labelStrings, AbstractPage abstractPage)
		{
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
		addSpaceLabel(labelName, getSpace(spaceKey));
		}

	public static void addSpaceLabel(String labelName, Space aSpace) throws Exception
		{
		// This runs before the name is validated, so a description is ensured even when the label
		// is then rejected.
		getSpaceManager().ensureSpaceDescriptionExists(aSpace);

		ParsedLabelName parsedName = LabelParser.parse(labelName);
		if (parsedName == null)
			{
			// The label name is HTML-encoded because it is echoed back in the error text.
			throw new Exception(getText("label.invalid.name", new String[] { GeneralUtil.htmlEncode(labelName) }));
			}

		// Label was valid, save it
		Label label = getSpaceLabelManager().addLabel(aSpace, labelName);
		// A null label means the label manager did not create it, which is reported as a failure
		// rather than ignored.
		if (label == null)
			{
			throw new Exception(getText("label.creation.failed", new String[] { GeneralUtil.htmlEncode(labelName) }));
			}
		}

	public static void addSpaceLabels(List<String> labelNames, Space aSpace) throws Exception
		{
		for (String labelName : labelNames)
			{
			addSpaceLabel(labelName, aSpace);
			}
		}

	public static void addUserToGroup(String groupName) throws EntityException
		{
		addUserToGroup(getConfluenceUser(), groupName);
		}

	public static void addUserToGroup(User aUser, String groupName) throws EntityException
		{
		addUserToGroup(aUser, getGroup(groupName));
		}

	public static void addUserToGroup(User aUser, Group aGroup) throws EntityException
		{
		// A missing user or an unknown group name silently does nothing instead of throwing.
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
		// A notification is added only when the user is not already watching, so repeated calls
		// create no second watch.
		if (watchNotification(aUser, abstractPage) == null)
			{
			getNotificationManager().addContentNotification(aUser, abstractPage);
			}
		}

	public static String anchorTitleFor(String anchorName)
		{
		return anchorTitleFor((AbstractPage) null, anchorName);
		}

	public static List<String> allSpacePermissions()
		{
		return new ArrayList<String>(SpacePermission.GENERIC_SPACE_PERMISSIONS);
		}

	public static String anchorTitleFor(AbstractPage page, String anchorName)
		{
		// Without a page, the anchor is the HTML5 id of the name alone. With a page, the anchor is
		// qualified by the page context.
		return page == null ? HtmlElementIdCreator.convertToIdHtml5(anchorName)
				: AbstractPageLink.generateAnchor(page.toPageContext(), anchorName);
		}

	public static String anchorTitleFor(String pageIdAsString, String anchorName)
		{
		return anchorTitleFor(getPageOrBlogPost(pageIdAsString), anchorName);
		}

	public static String atMentionStorageFormat(String username)
		{
		// The trailing space keeps the mention apart from whatever text follows it.
		return "<ac:link><ri:user ri:username=\"" + username + "\" /></ac:link> ";
		}

	public static String attachmentDownloadPath(Attachment anAttachment)
		{
		// A missing attachment yields null. The context path is prefixed so the link resolves when
		// the application is deployed under a sub-path.
		return anAttachment == null ? null : getContextPath() + anAttachment.getDownloadPath();
		}

	public static String attachmentDownloadPath(Page aPage, String attachmentName)
		{
		if (aPage == null)
			{
			// A missing page gives null instead of a lookup.
			return null;
			}
		Attachment attachment = getAttachmentManager().getAttachment(aPage, attachmentName);
		return attachmentDownloadPath(attachment);
		}

	public static boolean blogPostExists(String spaceKey, String pageTitle, Calendar day)
		{
		return getBlogPost(spaceKey, pageTitle, day) != null;
		}

	public static boolean blogPostExists(String spaceKey, String pageTitle, Date date)
		{
		return getBlogPost(spaceKey, pageTitle, date) != null;
		}

	public static BlogPostsCalendar blogPostsCalendar(Calendar startDate, List<BlogPost> blogList, Space aSpace)
		{
		// startDate and aSpace must not be null.
		return new BlogPostsCalendar(startDate.getTime(), blogList, aSpace.getKey(), getUserDateFormatter());
		}

	public static boolean canAdministerSpace(Space aSpace)
		{
		// A null space answers false instead of failing on getKey.
		return aSpace == null ? false : canAdministerSpace(aSpace.getKey());
		}

	public static boolean canAdministerSpace(String spaceKey)
		{
		// Confluence administrators pass for every space, whatever the space permissions say.
		return Confluence.isConfluenceAdministrator()
				|| Confluence.hasPermission(Permission.ADMINISTER, spaceKey);
		}

	public static boolean canAttach(AbstractPage abstractPage)
		{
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
		return getSpacePermissionManager().hasPermission("EDITBLOG", aSpace, aUser);
		}

	public static boolean canBlog(String aSpaceKey, User aUser)
		{
		return canBlog(getSpace(aSpaceKey), aUser);
		}

	public static boolean canComment(Space aSpace)
		{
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
		return getPermissionManager().hasCreatePermission(aUser, aSpace, Page.class);
		}

	public static boolean canCreate(String spaceKey, User aUser)
		{
		return canCreate(getSpace(spaceKey), aUser);
		}

	public static boolean canCreatePersonalSpace()
		{
		// Administrators always pass. Anonymous users always fail before the permission manager is
		// asked.
		return Confluence.isConfluenceAdministrator()
				|| (!Confluence.isAnonymousUser() && getPermissionManager()
						.hasCreatePermission(getConfluenceUser(), getPersonalInformation(), Space.class));
		}

	public static boolean canCreateSpace()
		{
		return Confluence.isConfluenceAdministrator()
				|| (!Confluence.isAnonymousUser() && getPermissionManager().hasCreatePermission(Confluence
						.getConfluenceUser(), PermissionManager.TARGET_APPLICATION, Space.class));
		}

	public static boolean canDelete(AbstractPage abstractPage)
		{
		// Only a Page is checked per item. Anything else, in practice a blog post, falls back to
		// the space-wide REMOVEBLOG permission.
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
		// Blog posts are editable whenever the user may blog in the space, regardless of
		// restrictions on the post itself.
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
		// Non-pages always answer false, so blog posts are never exportable through this check.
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
		return getSpacePermissionManager().hasPermission("VIEWSPACE", aSpace, getConfluenceUser());
		}

	public static boolean canReadSpace(String spaceKey)
		{
		return canReadSpace(getSpace(spaceKey));
		}

	public static boolean canRemove(AbstractPage abstractPage)
		{
		return canDelete(abstractPage);
		}

	public static boolean canRemove(Attachment attachment)
		{
		return canRemove(attachment, getConfluenceUser());
		}

	public static boolean canRemove(Attachment attachment, User aUser)
		{
		return getPermissionManager().hasPermission(aUser, Permission.REMOVE, attachment);
		}

	public static boolean canRestrict(AbstractPage abstractPage)
		{
		// As with export, only pages can be restricted, and blog posts always answer false.
		return (isPage(abstractPage) && hasPermission(Permission.SET_PERMISSIONS, abstractPage));
		}

	public static boolean canSetPermissions(Space aSpace)
		{
		return getSpacePermissionManager().hasPermission("SETSPACEPERMISSIONS", aSpace, getConfluenceUser());
		}

	public static boolean canSetPermissions(String spaceKey)
		{
		return getSpacePermissionManager().hasPermission("SETSPACEPERMISSIONS", getSpace(spaceKey),
				getConfluenceUser());
		}

	public static boolean canUpdateStatus()
		{
		return getPermissionManager().hasCreatePermission(getConfluenceUser(),
				PermissionManager.TARGET_APPLICATION, UserStatus.class);
		}

	public static boolean canViewPeopleDirectory()
		{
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
			// Both a null page and a clone failure return null, so callers must handle null in
			// either case.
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
		// Content is fetched from offset 0 up to maxResults and then filtered for the user. The
		// result can therefore be shorter than maxResults even when more readable content exists.
		// For example, with maxResults 10 and 3 hits the user cannot view, 7 are returned.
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
		return getEditRenderer().render(storageFormat, getConversionContext(abstractPage));
		}

	// Use getFormatConverter
	@SuppressWarnings("deprecation")
	public static String convertToStorageFormat(String editorContent, AbstractPage abstractPage)
			throws XhtmlException
		{
		try
			{
			// If the format converter component is not registered, the editor converter produces
			// storage format instead.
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
		getAttachmentManager().copyAttachments(sourcePage, targetPage);

		// Copy labels
		for (Attachment source : getAttachments(sourcePage))
			{
			String labelString = getLabelString(source);
			// Attachments without labels are skipped, and the target's labels are left as they
			// are.
			if (BravelixString.isSet(labelString))
				{
				// The target attachment is looked up by the source file name, so this only works
				// after the attachments above have been copied.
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
		PropertySet propertySet = getPropertySetManager().getPropertySet(fromPage);
		Collection keys = propertySet.getKeys();
		for (Object keyObject : keys)
			{
			// Keys are matched against the patterns before the cast to String.
			if (BravelixString.matchesAnyPattern(keyObject, patterns))
				{
				String key = (String) keyObject;
				// Only TEXT and STRING properties are copied. Any other type is logged and
				// skipped, so it silently does not reach toPage.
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
		@SuppressWarnings("rawtypes")
		Map bandanaContents = BravelixBandanaManager.getBandanaContents(fromSpace);
		for (Object key : bandanaContents.keySet())
			{
			if (BravelixString.matchesAnyPattern(key, patterns))
				{
				// Values are copied as stored, and keys that do not match any pattern are left
				// out.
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
		// Duplicates are detected by space, title and creation day only. An existing post makes
		// this throw instead of returning it.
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
		blogpost.setCreator(getConfluenceUser());
		blogpost.setLastModificationDate(updateDay.getTime());
		blogpost.setLastModifier(getConfluenceUser());
		SaveContext saveContext = new DefaultSaveContext(false, false, false);
		getPageManager().saveContentEntity(blogpost, saveContext);
		// The index queue is flushed after the save, so the work queued by this save is included
		// before the post is returned.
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
		// The date is turned into a Calendar with BlogPost.toCalendar, and the same day is used
		// for creation and update.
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
		// Wiki markup is migrated to storage format in the context of the space first, so the
		// common path applies the same duplicate-title check.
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
		// Both dates are converted with BlogPost.toCalendar before reaching the Calendar overload.
		return createBlogPostWithWikiMarkup(aSpace, pageTitle, wikiMarkup,
				BlogPost.toCalendar(createDate), BlogPost.toCalendar(updateDate));
		}

	}

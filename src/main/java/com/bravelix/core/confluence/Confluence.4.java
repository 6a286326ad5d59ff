package com.bravelix.core.confluence;
import com.atlassian.bonnie.ILuceneConnection;
import com.atlassian.confluence.content.render.xhtml.editor.macro.MacroParameterTypeParser;
import com.atlassian.confluence.content.render.xhtml.links.OutgoingLinksExtractor;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPermissionManager;
import com.atlassian.confluence.importexport.ImportExportManager;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.labels.Namespace;
import com.atlassian.confluence.labels.persistence.dao.LabelDao;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.like.LikeManager;
import com.atlassian.confluence.links.LinkManager;
import com.atlassian.confluence.links.OutgoingLink;
import com.atlassian.confluence.macro.browser.MacroBrowserManager;
import com.atlassian.confluence.mail.notification.NotificationManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.pages.actions.beans.PageIncomingLinks;
import com.atlassian.confluence.pages.templates.PageTemplate;
import com.atlassian.confluence.pages.templates.PageTemplateManager;
import com.atlassian.confluence.renderer.WikiRenderException;
import com.atlassian.confluence.search.lucene.ConfluenceIndexManager;
import com.atlassian.confluence.search.lucene.tasks.IndexTaskFactory;
import com.atlassian.confluence.search.service.PredefinedSearchBuilder;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.PersonalInformation;
import com.atlassian.confluence.user.PersonalInformationManager;
import com.atlassian.confluence.user.actions.ProfilePictureInfo;
import com.atlassian.confluence.util.AttachmentNameComparator;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.LabelUtil;
import com.atlassian.confluence.util.diffs.MergerManager;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.webresource.PluginResourceLocator;
import com.atlassian.renderer.links.GenericLinkParser;
import com.atlassian.renderer.links.LinkResolver;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.User;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixBoolean;
import com.bravelix.core.util.BravelixFile;
import com.bravelix.core.util.BravelixSize2D;
import com.bravelix.core.util.BravelixString;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers over Confluence services. Each getter looks its component up by bean name in the
 * Spring container on every call, so a misspelled name only shows up at run time as a failed
 * lookup or cast. Most helpers act on behalf of the user returned by getConfluenceUser.
 */
public class Confluence {
	public static I18NBean getI18n(User aUser) {
		return getI18NBeanFactory().getI18NBean(getLocaleManager().getLocale(aUser));
	}

	public static Attachment getImageAttachment(AbstractPage abstractPage, String imageName) {
		if (abstractPage == null) {
			return null;
		}

		// Extensions are tried in the order png, gif, jpg, and the first match wins. For example,
		// with both "logo.png" and "logo.jpg" attached, the png is returned.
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
		// An image that cannot be read reports a size of 0 by 0 instead of failing.
		BravelixSize2D size = 
			image == null ?
			new BravelixSize2D(0, 0) :
			new BravelixSize2D(image.getHeight(), image.getWidth()) ;
		if (image != null) {
			// Releases the image's cached pixel resources once the dimensions have been taken.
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
			if (BravelixFile.isImage(attachment.getFileName())) {
				attachments.add(attachment);
			}
		}
		// Sorted by file name, so getImageAttachmentNames returns names in the same order.
		Collections.sort(attachments, new AttachmentNameComparator());
		return attachments;
	}

	public static ImportExportManager getImportExportManager() {
		return (ImportExportManager) ContainerManager.getComponent("importExportManager");
	}

	public static List<OutgoingLink> getIncomingLinks(AbstractPage abstractPage) {
		// Incoming links are filtered by what the current user is permitted to see.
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
		return BravelixString.split(getLabelString(abstractPage));
	}

	public static List<String> getLabelNames(Space aSpace) {
		return BravelixString.split(getLabelString(aSpace));
	}

	public static String getLabelString(Attachment attachment) {
		// Attachment labels are read only on Confluence 4.2 or later. Earlier versions always get
		// an empty string.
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
		// A null space becomes an empty key, which the String overload turns into an empty label
		// string.
		return getLabelString(aSpace == null ? "" : aSpace.getKey());
	}

	public static String getLabelString(String spaceKey) {
		if (!BravelixString.isSet(spaceKey)) {
			return "";
		}
		// Only team labels on the space are included.
		return LabelUtil.convertToDelimitedString(getSpaceLabelManager().getTeamLabelsOnSpace(spaceKey));
	}

	public static List<Label> getLabelsVisibleToCurrentUser(ContentEntityObject ceo) {
		// Only labels visible to the current user are returned. ceo must not be null.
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

	/**
	 * If a page with this title already exists, it is returned unchanged, and the content, notify
	 * flag, parent and dates are ignored. aSpace must not be null because its key is read
	 * directly. A failed creation is logged and yields null rather than an exception.
	 */
	public static Page getOrCreatePage(
		Space aSpace, String pageTitle, String xhtmlContent, boolean notify, Page parentPage, Calendar createDate,
		Calendar updateDate) {
		Page page = getPage(aSpace.getKey(), pageTitle);
		if (page != null) {
			return page;
		}
		try {
			return
				createPage(aSpace, pageTitle, xhtmlContent, notify, parentPage, createDate, updateDate);
		} catch (Exception e) {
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
			getOrCreatePageWithWikiMarkup(aSpace , pageTitle , wikiMarkup , notify , parentPage , date , null);
	}

	public static Page getOrCreatePageWithWikiMarkup(Space aSpace, String pageTitle, String wikiMarkup, boolean notify,
		Page parentPage, Calendar createDate, Calendar updateDate) throws WikiRenderException {
		// The existing page is looked up before any conversion, so markup is never rendered for a
		// title that already exists. A WikiRenderException from conversion reaches the caller,
		// while a failure during creation is logged and becomes null.
		Page page = getPage(aSpace, pageTitle);
		if (page != null) {
			return page;
		}
		// Wiki markup is converted in the context of the parent page, or the space home page when
		// no parent is given. Only the conversion context falls back to the home page; the
		// parentPage passed on to creation is still the caller's value, null included.
		Page renderContextPage = parentPage == null ? getSpaceHomePage(aSpace) : parentPage;
		return
			getOrCreatePage(aSpace , pageTitle , migrateWikiMarkupToStorage(wikiMarkup , renderContextPage) ,
				notify , parentPage , createDate , updateDate);
	}

	/**
	 * Attachments on content that is not a page or blog post give null.
	 */
	public static AbstractPage getPage(Attachment anAttachment) {
		ContentEntityObject ceo = anAttachment.getContent();
		return ceo instanceof AbstractPage ? (AbstractPage) ceo : null;
	}

	public static AbstractPage getPage(Comment aComment) {
		ContentEntityObject owner = aComment.getOwner();
		return owner instanceof AbstractPage ? (AbstractPage) owner : null;
	}

	public static Page getPage(String aSpaceKey, String aPageTitle) {
		// A blank title returns null without querying the page manager.
		return BravelixString.isSet(aPageTitle) ? getPageManager().getPage(aSpaceKey, aPageTitle) : null;
	}

	public static Page getPage(Space aSpace, String aPageTitle) {
		return aSpace == null ? null : getPage(aSpace.getKey(), aPageTitle);
	}

	public static ContentPermissionSet getPageEditRestrictions(AbstractPage abstractPage) {
		return abstractPage == null ? null : abstractPage.getContentPermissionSet("Edit");
	}

	/**
	 * The argument uses link syntax with a space key. Without a space key the result is null. With
	 * a space key but no title, the result is that space's home page.
	 */
	public static Page getPageFromSpaceKeyAndTitle(String spaceKeyAndTitle) {
		if (!BravelixString.isSet(spaceKeyAndTitle)) {
			return null;
		}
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
		// Only pages and blog posts have ids here; any other result type yields null. That null
		// then reaches Long.parseLong in getPageOrBlogPost, which throws NumberFormatException and
		// so returns null as well.
		if (!("page".equals(searchResult.getType()) || "blogpost".equals(searchResult.getType()))) {
			return null;
		}
		return getContentId(searchResult.getHandle());
	}

	public static String getPageLinkHTML(AbstractPage abstractPage) {
		StringBuilder builder = new StringBuilder();
		builder.append("<a href='");
		builder.append(getPageURL(abstractPage));
		builder.append("'>");
		// Only the title is HTML-encoded. The URL is inserted as is inside single quotes.
		builder.append(GeneralUtil.htmlEncode(abstractPage.getTitle()));
		builder.append("</a>");
		return builder.toString();
	}

	public static PageManager getPageManager() {
		return (PageManager) ContainerManager.getComponent("pageManager");
	}

	public static AbstractPage getPageOrBlogPost(long pageId) {
		// The id must belong to a page or blog post. Content of any other kind fails the cast with
		// a ClassCastException.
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
		// The context path is prepended only when asked. For example, a context path "/wiki" and a
		// url path "/display/X/Home" give "/wiki/display/X/Home".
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
		// A "?" or "&" is added depending on whether the URL already has a query, so paramString
		// should start with neither. For example, "/p?pageId=5" plus "a=1" gives
		// "/p?pageId=5&a=1".
		return GeneralUtil.appendAmpsandOrQuestionMark(url) + paramString;
	}

	public static String getPageURLWithParameters(AbstractPage abstractPage, String paramString) {
		return getPageURLWithParameters(abstractPage, paramString, true);
	}

	public static String getPageURLWithParameters(long pageId, String paramString) {
		return getPageURLWithParameters(getPageOrBlogPost(pageId), paramString);
	}

	public static ContentEntityObject getPageVersion(ContentEntityObject ceo, int version) {
		// Looks up the given version number of the same content. A null ceo gives null.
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

	/**
	 * Without View permission on the parent, the result is an empty list that cannot be modified.
	 * Otherwise the children are filtered for the current user.
	 */
	public static List<Page> getPermittedChildren(Page aPage) {
		if (!getPermissionManager().hasPermission(getConfluenceUser(), Permission.VIEW, aPage)) {
			return Collections.emptyList();
		}
		return getContentPermissionManager().getPermittedChildren(aPage, getConfluenceUser());
	}

	/**
	 * Only top-level pages are returned, each kept only if the current user passes the
	 * content-level View check.
	 */
	public static List<Page> getPermittedChildren(Space aSpace) {
		if (!getPermissionManager().hasPermission(getConfluenceUser(), Permission.VIEW, aSpace)) {
			return Collections.emptyList();
		}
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
		// Builds the personal "favourite" label for the current user. Applying this label is how a
		// page is marked as a favourite.
		return new Label("favourite", Namespace.PERSONAL, getConfluenceUser());
	}

	public static PersonalInformation getPersonalInformation() {
		return getPersonalInformation(getConfluenceUser());
	}

	public static PersonalInformation getPersonalInformation(User aUser) {
		// Creates the personal information record if the user has none, so this call can write as
		// well as read.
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
		// A null user yields null rather than a lookup.
		return aUser == null ? null : getContentPropertyManager().getTextProperty(getPersonalInformation(aUser),aKey);
	}

	public static Space getPersonalSpace(User aUser) {
		return getSpace(getPersonalSpaceKey(aUser));
	}

	public static String getPersonalSpaceKey(User aUser) {
		// Personal space keys are the user name with a "~" prefix. For example, user "admin" gives
		// "~admin". aUser must not be null.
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
		// Returns 0 when there is no earlier version or the page is null.
		return previous == null ? 0 : previous.getVersion();
	}

	public static ProfilePictureInfo getProfilePictureInfo() {
		return getProfilePictureInfo(getConfluenceUser());
	}

	public static ProfilePictureInfo getProfilePictureInfo(ConfluenceUser aUser) {
		return getUserAccessor().getUserProfilePicture(aUser);
	}
}

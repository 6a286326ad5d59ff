package com.bravelix.core.confluence;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.core.SaveContext;
import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.event.events.types.UserDriven;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.mail.notification.Notification;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.templates.PageTemplate;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.service.SearchQueryParameters;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.search.v2.sort.TitleSort;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.LabelUtil;
import com.atlassian.confluence.util.SpaceComparator;
import com.atlassian.core.AtlassianCoreException;
import com.atlassian.core.user.preferences.UserPreferences;
import com.atlassian.crowd.exception.GroupNotFoundException;
import com.atlassian.crowd.exception.UserNotFoundException;
import com.atlassian.event.Event;
import com.atlassian.user.EntityException;
import com.atlassian.user.User;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixBoolean;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixString;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import javax.xml.stream.XMLStreamException;

public class Confluence {

	public static void setContentPermissions( Collection<ContentPermission> permissions,
		ContentEntityObject ceo, String permissionType) {

		// The manager is handed a fresh list rather than the caller's collection.
		List<ContentPermission> permissionsCopy = new ArrayList<ContentPermission>( permissions);
		getContentPermissionManager().setContentPermissions(
			permissionsCopy, ceo, permissionType);
	}

	public static void setCreationDate(
		AbstractPage abstractPage, Date newDate) {

		Date oldDate = abstractPage.getCreationDate();
		// A null current date throws here. An unchanged date skips the save entirely.
		if (oldDate.equals(newDate)) return;

		DefaultSaveContext saveContext = new DefaultSaveContext(false, false, false);
		// The clone must be taken before the date changes, so the original handed to the save
		// still holds the old date.
		AbstractPage originalPage = Confluence.clone(abstractPage);
		abstractPage.setCreationDate(newDate);
		getPageManager().saveContentEntity(abstractPage, originalPage, saveContext);
	}

	public static void setLastModificationDate(
		AbstractPage abstractPage, Date newDate) {

		Date oldDate = abstractPage.getLastModificationDate();
		// A null current date throws here. An unchanged date skips the save entirely.
		if (oldDate.equals(newDate)) return;

		DefaultSaveContext saveContext = new DefaultSaveContext(false, false, false);
		// The clone must be taken before the date changes, so the original handed to the save
		// still holds the old date.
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

		// The clone must precede setTitle, so the original passed to the save keeps the old title.
		AbstractPage originalPage = (AbstractPage)aPage.clone();
		aPage.setTitle(aTitle);
		SaveContext saveContext = new DefaultSaveContext(false, false, false);
		saveContext.setUpdateLastModifier(true);
		originalPage.setLastModificationDate(new Date());
		originalPage.setLastModifier(Confluence.getConfluenceUser());
		getPageManager().saveContentEntity(aPage, originalPage, saveContext);
		flushIndexQueue();
	}

	public static void setParent(List<Page> pages, Page parentPage,
		boolean preserveOrder) {

		// Existing permitted children come first and moved pages follow in the given order. A
		// moved page that was already a child is listed twice. Children the user can't see are
		// left out of the order.
		List<Long> childPageIds = new ArrayList<Long>();

		for (Page page: Confluence.getPermittedChildren(parentPage)) {
			childPageIds.add(page.getId());
		}

		for (Page page: pages) {
			setParent(page, parentPage);
			childPageIds.add(page.getId());
		}

		// Without preserveOrder, the moved pages keep whatever position the move gives them.
		if (preserveOrder) {
			setChildPageOrder(parentPage, childPageIds);
		}
	} // method

	public static void setParent(Page aPage, Page parentPage) {
		getPageManager().movePageAsChild(aPage, parentPage);
	}

	public static void setPassword(User aUser, String password)
		throws EntityException {

		// A null user or password is ignored without any error.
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
		// Compared by reference, so nothing changes unless the page's space is the very same
		// object as aSpace.
		if (getSpace(aPage) != aSpace) return;
		aSpace.setHomePage(aPage);
	}

	public static void setSpaceThemeKey(Space aSpace, String themeKey) {
		getThemeManager().setSpaceTheme(aSpace.getKey(), themeKey);
	}

	public static void setUser(User aUser) {
		// Anything other than a ConfluenceUser fails the cast with ClassCastException.
		AuthenticatedUserThreadLocal.set((ConfluenceUser)aUser);
	}

	public static void setUserTimeZone( User aUser, TimeZone userTimeZone)
		throws AtlassianCoreException {

		// A null time zone throws before any preference is written.
		getUserAccessor().getConfluenceUserPreferences(
			aUser).setTimeZone( userTimeZone.getID());
	}

	public static String spaceCategoryAsLabel(String categoryName) {
		// "Engineering" becomes "team:engineering". "team:Eng" is returned unchanged, keeping its
		// case. The prefix test is case-sensitive, so "TEAM:x" becomes "team:team:x".
		return (categoryName.startsWith("team:"))
			?categoryName:"team:" + categoryName.toLowerCase();
	}

	public static String spaceKeyFromLinkText(String linkText) {
		// "DOC:Home" gives "DOC". Text without a colon gives null, and a leading colon gives "".
		int marker = linkText.indexOf( ":");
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

		// An empty list counts as having all categories.
		for (String categoryName: categoryNames) {
			if (!spaceHasCategory(spaceKey, categoryName)) return false;
		}
		return true;
	}

	/** True if the space has AT LEAST ONE of the categories. */
	public static boolean spaceHasAnyCategory(
		String spaceKey, List<String> categoryNames) {

		// An empty list never matches.
		for (String categoryName: categoryNames) {
			if (spaceHasCategory(spaceKey, categoryName))return true;
		}
		return false;
	}

	public static boolean spaceHasCategory(String spaceKey, String categoryName) {
		// Both sides are normalized and then compared ignoring case, since prefixed names keep
		// their original case.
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

		// Without personal spaces, results are limited to the SPACE content type.
		if (!includePersonalSpaces) {
			params.setContentType( ContentTypeEnum.SPACE);
		}

		Set<String> labels = new HashSet<String>();
		for (String label: labelNames) {
			labels.add(spaceCategoryAsLabel(label));
		}
		params.setLabels( labels);
		params.setSort(TitleSort.ASCENDING);
		// At most 1000 results are read, sorted by title.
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

		// The TreeSet with SpaceComparator drops a space that several entries match, so each space
		// appears once.
		Set<Space> spacesWithLabels = new TreeSet<Space>(new SpaceComparator());
		Set<Space> permittedSpaces = permittedSpaces(includePersonalSpaces);

		List<BravelixList<String>> labelsAnd = new ArrayList<BravelixList<String>>(labelNames.size());
		for (String labelName: labelNames) {
			labelsAnd.add( new BravelixList<String>(BravelixString.split( labelName, "&")));
		}

		// If there are no labels in the search, return all permitted spaces.
		if (labelsAnd.isEmpty()) {
			// With no entries at all, every permitted space is returned. That set's type is not
			// fixed here, so the list is sorted again below.
			spacesWithLabels = permittedSpaces;
		}
		else {
			for (BravelixList<String> labels: labelsAnd) {
				// If a group of AND searches contains nothing, skip it.
				if (labels.isEmpty()) continue;

				// Only the first label of an entry is used to fetch candidates. The full check
				// below compares every label as a "team:" category, so an entry matches nothing if
				// its first label does not exist.
				Label label = getLabelManager().getLabel(labels.first());
				if (label != null) {

					for (Space space: getLabelManager().getSpacesWithLabel(label)) {
						if (spaceHasAllCategories( space.getKey(), labels)) {
							spacesWithLabels.add( space);
						}
					} // for
				} // if
			} // for
			// Matches are cut down to the spaces the current user is permitted to see.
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
		// A null or empty exclude list removes nothing. An empty include list, by contrast, yields
		// all permitted spaces.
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
		// Attachment labels are only synced from 5.3 on. Older versions, or an invalid label
		// string, leave the labels unchanged.
		if (!isConfluenceVersionAtLeast("5.3")) return;
		if (!LabelUtil.isValidLabelNames(labelString)) return;

		List<String> labelNames = BravelixString.split( labelString);
		List<String> preexistingLabels = new ArrayList<String>();

		for (Label label: attachment.getLabels()) {
			preexistingLabels.add(label.getName());
		}

		// Names are compared exactly, so a change of case removes the old label and adds the new
		// one.
		for (String labelName: preexistingLabels) {
			if (!labelNames.contains(labelName)) removeLabel(labelName, attachment);
		}

		// A name listed twice in labelString is passed to addLabel twice.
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

		// Every name is checked before any permission changes, so one bad name leaves the page
		// untouched.
		for (String groupName: groupNameList) {
			if (!isValidConfluenceGroupName(groupName)) {
				throw new GroupNotFoundException("Invalid group name.");
			}
		}

		ContentPermissionSet permissionSet = abstractPage.getContentPermissionSet(contentPermission);
		if (permissionSet != null) {
			// Removals are gathered first and applied after the loop, so the set being iterated is
			// not altered during iteration.
			List<ContentPermission> removeList = new ArrayList<ContentPermission>();
			for (ContentPermission permission: permissionSet) {
				// Only group permissions of this type are touched. User permissions of the same
				// type are kept.
				if (!permission.isGroupPermission()) continue;
				if (groupNameList.contains(permission.getGroupName())) continue;
				removeList.add(permission);
			}

			for (ContentPermission permission: removeList) {
				getContentPermissionManager().removeContentPermission(permission);
			}
		}

		// With no existing set, every listed group is added.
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

		// Every name is checked before any permission changes, so one bad name leaves the page
		// untouched.
		for (String userName: userNameList) {
			if (!isUsernameValid(userName)) {
				throw new UserNotFoundException("Invalid user name.");
			}
		}

		ContentPermissionSet permissionSet = abstractPage.getContentPermissionSet(contentPermission);
		if (permissionSet != null) {
			List<ContentPermission> removeList = new ArrayList<ContentPermission>();

			for (ContentPermission permission: permissionSet) {
				// Only user permissions of this type are touched. Group permissions are kept.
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
		// A null draft moves nothing. Each attachment keeps its file name on the target.
		if (draft == null) return;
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
		// Iterates a snapshot of the children so the loop does not rely on the live collection
		// while pages are trashed. Descendants go before their parent, and the index is flushed
		// once per page.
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
		// Strings that GeneralUtil judges not to need decoding are returned unchanged.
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
		// Events that carry a user answer directly. Otherwise the entity's last modifier is used,
		// and entity must then be non-null.
		if (event instanceof UserDriven) {
			return ((UserDriven)event).getOriginatingUser();
		}
		else {
			if (BravelixString.isSet(entity.getLastModifierName())) {
				return getUser(entity.getLastModifierName());
			}
			// Null when the event names no user and the entity has no last modifier.
			return null;
		}
	}

	public static List<User> usersFromNames(List<String> usernameList)
		throws EntityException {

		List<User> users = new ArrayList<User>();
		for (String username: usernameList) {
			User user = getUser(username);
			// Stops at the first unknown name, so no partial list is returned.
			if (user == null) throw new EntityException("Username " + username + " not found.");
			users.add(user);
		}
		return users;
	}

	public static void waitForConfluenceSetupComplete() {
		// Polls every 500 ms and logs on each poll. Interruption is ignored, so this only returns
		// once setup completes.
		while (!getBootstrapManager().isSetupComplete()) {
			try {
				BravelixLog.log("Waiting for Confluence setup to complete...");
				Thread.sleep(500);
			}
			catch (InterruptedException ex) {}
		}
	}

	public static void waitForIndexingToFinish() {
		// Polls every 300 ms. Interruption is ignored, so this only returns once both flushing and
		// reindexing have stopped.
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

		return getNotificationManager().getNotificationByUserAndContent(
			aUser, abstractPage.getContentEntityObject());
	} // method

	public static String webSafe(String string) {
		return GeneralUtil.htmlEncode(string);
	}

} // class

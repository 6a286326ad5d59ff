package com.bravelix.core.confluence;

import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.AbstractLabelableEntityObject;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ListBuilder;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.WikiRenderException;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceType;
import com.atlassian.confluence.spaces.SpacesQuery;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.LabelUtil;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.plugin.web.WebInterfaceManager;
import com.atlassian.plugin.webresource.WebResourceManager;
import com.atlassian.seraph.auth.AuthenticatorException;
import com.atlassian.seraph.config.SecurityConfigFactory;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.User;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixString;
import com.opensymphony.webwork.ServletActionContext;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import org.apache.commons.lang.StringUtils;

/**
 * Static helpers over Confluence services. Components are fetched by name from ContainerManager,
 * and overloads without a user parameter act for getConfluenceUser(), where null means anonymous.
 */
public class Confluence {

  public static String getViewPermissionsUserString(AbstractPage abstractPage) {
    // Commas inside names are escaped before joining with ", ", so the separators stay
    // unambiguous.
    return StringUtils.join(
        GeneralUtil.escapeCommas(getViewPermissionsUsers(abstractPage)).iterator(), ", ");
  }

  public static List<String> getViewPermissionsUsers(AbstractPage abstractPage) {
    // A page with no view restriction returns an empty, modifiable list.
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
    SpacesQuery.Builder builder =
        SpacesQuery.newQuery().forUser(getConfluenceUser()).withSpaceType(SpaceType.GLOBAL);
    ListBuilder results = getSpaceManager().getSpaces(builder.build());
    // All matches are fetched as one page sized to the available count. Only global spaces visible
    // to the current user are included.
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
    // The subject decides which existence check runs. A set group name wins over a user, and with
    // neither the permission is checked as anonymous. A grant that already exists returns early,
    // so repeated calls never add a duplicate.
    if (BravelixString.isSet(groupName)) {
      if (hasSpacePermissionForGroup(type, space, groupName)) {
        return;
      }
    } else if (user != null) {
      if (hasSpacePermissionAsUser(type, space, user)) {
        return;
      }
    } else {
      if (hasSpacePermission(type, space, (ConfluenceUser) null)) {
        return;
      }
    }
    // The permission is attached to the space before it is saved through the permission manager.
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
    grantSpacePermission(
        SpacePermission.createUserSpacePermission(permission, aSpace, (ConfluenceUser) null));
  }

  public static void grantSpacePermissionsToAnonymous(List<String> permissions, Space aSpace) {
    for (String permission : permissions) {
      grantSpacePermissionToAnonymous(permission, aSpace);
    }
  }

  /**
   * An empty label list gives true, while null inputs give false. Each entry may use the "~"
   * negation from hasLabel.
   */
  public static boolean hasAllLabels(
      AbstractLabelableEntityObject labelable, List<String> labels) {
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

  /**
   * An empty permission list gives true.
   */
  public static boolean hasAllSpacePermissions(
      List<String> permissions, Space aSpace, ConfluenceUser aUser) {
    for (String permission : permissions) {
      if (!hasSpacePermission(permission, aSpace, aUser)) {
        return false;
      }
    }
    return true;
  }

  /**
   * An empty label list gives false.
   */
  public static boolean hasAnyLabel(AbstractLabelableEntityObject labelable, List<String> labels) {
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
    // Confluence administrators pass without the content-type check.
    return isConfluenceAdministrator()
        || getPermissionManager().hasCreatePermission(getConfluenceUser(), container, contentType);
  }

  // Supports "This cannot have this label" by "~label" as well.
  //
  public static boolean hasLabel(AbstractLabelableEntityObject labelable, String aLabel) {
    if ((labelable == null) || !BravelixString.isSet(aLabel)) {
      return false;
    }
    boolean not = aLabel.startsWith("~");
    if (not) {
      aLabel = aLabel.substring(1);
    }
    // The label is resolved by name, then matched with equals against the entity's own labels.
    Label label = getLabelManager().getLabel(aLabel);
    if (label == null) {
      // If label not found and "not" specified, hasn't label - return true
      //
      return not;
    }
    boolean hasLabel = false;
    for (Label candidate : labelable.getLabels()) {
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

  /**
   * matchAll selects the all-labels rule; otherwise any single match is enough.
   */
  public static boolean hasLabels(
      AbstractLabelableEntityObject labelable, List<String> labels, boolean matchAll) {
    if ((labelable == null) || (labels == null)) {
      return false;
    }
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

  /**
   * Null inputs give true, because hasAnyLabel returns false for them.
   */
  public static boolean hasNoLabels(AbstractLabelableEntityObject labelable, List<String> labels) {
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
    return getPermissionManager().hasPermissionNoExemptions(aUser, permission, object);
  }

  public static boolean hasPermittedChildren(Page aPage) {
    // Without view permission on the page itself, its children are not examined.
    if (!getPermissionManager().hasPermission(getConfluenceUser(), Permission.VIEW, aPage)) {
      return false;
    }
    return getContentPermissionManager()
        .hasPermittedChildrenIgnoreInheritedPermissions(aPage, getConfluenceUser());
  }

  public static boolean hasRestrictions(AbstractPage aPage) {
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

  /**
   * A null user is checked as anonymous. Otherwise the method scans the space's own permission
   * list, first for any group the user belongs to and then for a direct grant. The two-argument
   * overload asks the space permission manager instead, so the two overloads can differ.
   */
  public static boolean hasSpacePermission(
      String permissionType, Space aSpace, ConfluenceUser aUser) {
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
    // Tests for an exact user grant only; permissions held through groups are not considered here.
    SpacePermission constructedPermission =
        SpacePermission.createUserSpacePermission(permissionType, aSpace, aUser);
    return getSpacePermissionManager().permissionExists(constructedPermission);
  }

  public static boolean hasSpacePermissionForAnonymous(String permissionType, Space aSpace) {
    return getSpacePermissionManager().hasPermission(permissionType, aSpace, null);
  }

  public static boolean hasSpacePermissionForGroup(
      String permissionType, Space aSpace, String groupName) {
    // An unset group name never matches. Only permissions stored on the space itself are scanned.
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
    // The type check ignores case here, while isPage compares "page" exactly.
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

  /**
   * Compares dotted versions part by part, starting from the first part that differs, which must
   * be numeric. For example, current "5.10.1" against "5.9" gives 10 > 9, so true. Current "5.9"
   * against "5.9.2" shares every part but is shorter, so false. Equal versions give true.
   */
  public static boolean isConfluenceVersionAtLeast(String versionString) {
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

  /**
   * A null user or an unset group name gives false without querying the user accessor.
   */
  public static boolean isGroupMember(ConfluenceUser user, String groupName) {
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

  /**
   * A null user or an empty list gives false. A single matching group is enough.
   */
  public static boolean isGroupMember(ConfluenceUser user, List<String> groupNames) {
    if (user == null) {
      return false;
    }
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
    // Only pages can be home pages; blog posts always give false.
    return isPage(abstractPage) && abstractPage.equals(getSpace(abstractPage).getHomePage());
  }

  /**
   * Any call made without a servlet request counts as mobile.
   */
  public static boolean isMobile() {
    return getServletRequest() == null;
  }

  public static boolean isNotificationsEnabled() {
    return getPluginAccessor().isPluginEnabled("com.atlassian.mywork.mywork-confluence-host-plugin");
  }

  public static boolean isPage(AbstractPage aPage) {
    return (aPage != null) && aPage.getType().equals("page");
  }

  public static boolean isNewDashboardEnabledForCurrentUser() {
    // Below 5.9 the result is always false. From 5.9 on, the new dashboard is on unless the user
    // has the "simple.dashboard.disabled" dark feature.
    if (isConfluenceVersionAtLeast("5.9")) {
      return !getDarkFeaturesManager()
          .getDarkFeatures(getConfluenceUser())
          .isFeatureEnabled("simple.dashboard.disabled");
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
    // The page itself is matched by identity; ancestors are matched with equals.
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
      // A lookup failure is logged and treated as an invalid name rather than propagated.
      return getConfluenceGroup(groupName) != null;
    } catch (EntityException e) {
      BravelixLog.logWarning("Confluence group not found: " + groupName);
      return false;
    }
  }

  public static boolean isValidLabelName(String labelName) {
    return LabelUtil.isValidLabelName(labelName) && LabelUtil.isValidLabelLength(labelName);
  }

  public static boolean isValidSpaceKey(String aKey) {
    // An empty or null key is rejected before Space.isValidSpaceKey is consulted.
    return !StringUtils.isEmpty(aKey) && Space.isValidSpaceKey(aKey);
  }

  public static boolean isViewingAdminConsole() {
    // This needs a current servlet request, since the servlet path is read without a null check.
    return getServletRequest().getServletPath().startsWith("/plugins")
        || getServletRequest().getServletPath().startsWith("/admin");
  }

  public static boolean isWatching(AbstractPage abstractPage) {
    return isWatching(getConfluenceUser(), abstractPage);
  }

  public static boolean isWatching(String spaceKey) {
    // Anonymous users never watch, so no notification lookup is made for them.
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
    // A null macro yields an empty string; macroToStorageFormat below has no such guard.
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
    // A fresh list is passed, so collected problems are only visible through the log and the
    // thrown exception.
    return migrateWikiMarkupToStorage(wikiMarkup, renderContextPage, new ArrayList());
  }

  /**
   * Conversion problems are collected into the supplied list instead of being thrown. Each one is
   * logged with the source markup, and then a single WikiRenderException is raised if any
   * occurred. The caller's list is left filled for inspection.
   */
  public static String migrateWikiMarkupToStorage(
      String wikiMarkup,
      AbstractPage renderContextPage,
      List<RuntimeException> migrationExceptions)
      throws WikiRenderException {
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
    // The space's home page serves as the render context for the conversion.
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

}

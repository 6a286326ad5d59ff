/*
 * Gives Velocity templates one object whose methods forward to the static helpers in Confluence,
 * BravelixDate, BravelixString, BravelixMobile, BravelixFile, SafeId, ExternalDevelopmentMode and
 * ThemeResourceServlet, so templates never load those classes. Most methods are one-line
 * pass-throughs, so their results, and what they do on null, unknown ids or missing spaces, come
 * from the helper they call. The only state is the comalaAccessor field, which is set through
 * setComalaAccessor and read by getComala. A few methods compute something here: getComala guards
 * against a missing accessor, getTimestamp reads the clock, and join wraps the list before joining
 * it.
 */
package com.bravelix.core.theme;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.links.OutgoingLink;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.WikiRenderException;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.actions.ProfilePictureInfo;
import com.atlassian.confluence.velocity.htmlsafe.HtmlSafe;
import com.atlassian.user.User;
import com.bravelix.comalaworkflowsservice.Comala;
import com.bravelix.comalaworkflowsservice.ComalaAccessor;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.develop.ExternalDevelopmentMode;
import com.bravelix.core.develop.ExternalDevelopmentModeSettings;
import com.bravelix.core.util.BravelixBoolean;
import com.bravelix.core.util.BravelixDate;
import com.bravelix.core.util.BravelixFile;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixMobile;
import com.bravelix.core.util.BravelixSize2D;
import com.bravelix.core.util.BravelixString;
import com.bravelix.core.util.SafeId;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.map.ListOrderedMap;

/**
 * Methods that should be available in velocity templates are modeled here. This
 * approach keeps us from having to load the underlying class in velocity
 * templates.
 */
public class BravelixCoreVelocityBridge {
    /**
     * Holds whatever setComalaAccessor last stored and is null until then; getComala checks it for
     * null and returns null instead of throwing.
     */
    protected ComalaAccessor comalaAccessor;

    public String anchorTitleFor(String anchorName) {
        return Confluence.anchorTitleFor(anchorName);
    }

    /**
     * Looks up the anchor title relative to a given page object, while the single-argument form
     * takes only the anchor name.
     */
    public String anchorTitleFor(AbstractPage abstractPage, String anchorName) {
        return Confluence.anchorTitleFor(abstractPage, anchorName);
    }

    /**
     * Takes the page id as text because templates often hold ids as strings; Confluence resolves
     * the id.
     */
    public String anchorTitleFor(String pageIdAsString, String anchorName) {
        return Confluence.anchorTitleFor(pageIdAsString, anchorName);
    }

    /**
     * Negates the settings flag, so this is true exactly when caches are switched off in the
     * external-development settings.
     */
    public boolean cachesDisabled() {
        return !ExternalDevelopmentModeSettings.cachesEnabled();
    }

    public boolean canAdministerSpace(String spaceKey) {
        return Confluence.canAdministerSpace(spaceKey);
    }

    public boolean canComment(String spaceKey) {
        return Confluence.canComment(spaceKey);
    }

    public boolean canCreate(String spaceKey) {
        return Confluence.canCreate(spaceKey);
    }

    public boolean canEdit(AbstractPage abstractPage) {
        return Confluence.canEdit(abstractPage);
    }

    /**
     * Needs its own name because canEdit(String) already takes a space key, and two String
     * overloads cannot share one signature.
     */
    public boolean canEditPage(String pageId) {
        return Confluence.canEditPage(pageId);
    }

    public boolean canEdit(String spaceKey) {
        return Confluence.canEdit(spaceKey);
    }

    public boolean canRead(AbstractPage abstractPage) {
        return Confluence.canRead(abstractPage);
    }

    /**
     * Named canReadPage, with canReadSpace below, for the same reason: both take a single String,
     * one holding a page id and one a space key.
     */
    public boolean canReadPage(String pageId) {
        return Confluence.canReadPage(pageId);
    }

    public boolean canReadSpace(String spaceKey) {
        return Confluence.canReadSpace(spaceKey);
    }

    /**
     * Returns the outgoing links that Confluence extracts from the given content object.
     */
    public Set<OutgoingLink> extractLinks(ContentEntityObject ceo) {
        return Confluence.extractLinks(ceo);
    }

    /**
     * Looks up pages by the macro key they use and hands Confluence's raw SearchResults to the
     * template.
     */
    public SearchResults findPagesUsingMacro(String aMacroKey) {
        return Confluence.findPagesUsingMacro(aMacroKey);
    }

    /**
     * Static so templates and Java callers can use it without an instance. Formatting follows
     * BravelixDate for the given time zone.
     */
    public static String formatDateOnly(Date aDate, TimeZone timeZone) {
        return BravelixDate.formatDateOnly(aDate, timeZone);
    }

    /**
     * The omitTimeZone flag is passed unchanged to BravelixDate, which decides whether the zone
     * suffix appears.
     */
    public static String formatDateTime(Calendar aCalendar, TimeZone timeZone, boolean omitTimeZone) {
        return BravelixDate.formatDateTime(aCalendar, timeZone, omitTimeZone);
    }

    /**
     * Formats with the caller's own pattern string rather than a built-in one.
     */
    public static String formatDateTime(Date aDate, TimeZone timeZone, String dateFormat) {
        return BravelixDate.formatDateTime(aDate, timeZone, dateFormat);
    }

    public static String formatFriendlyDate(Calendar calendar) {
        return BravelixDate.formatFriendlyDate(calendar);
    }

    public static String formatFriendlyDate(Date date) {
        return BravelixDate.formatFriendlyDate(date);
    }

    public static String formatFriendlyDate(Timestamp timestamp) {
        return BravelixDate.formatFriendlyDate(timestamp);
    }

    public static String formatTime(Calendar aCalendar, TimeZone timeZone, boolean omitTimeZone) {
        return BravelixDate.formatTime(aCalendar, timeZone, omitTimeZone);
    }

    /**
     * The instance methods below also pass straight through to BravelixDate.
     */
    public String formatISODateTime(Date aDate) {
        return BravelixDate.formatISODateTime(aDate);
    }

    public String formatIcsDateTime() {
        // The no-argument form lets BravelixDate pick the instant to format.
        return BravelixDate.formatIcsDateTime();
    }

    public String formatIcsDateTime(Date aDate) {
        return BravelixDate.formatIcsDateTime(aDate);
    }

    public String formatLongMonthYear(Calendar calendar) {
        return BravelixDate.formatLongMonthYear(calendar);
    }

    public String formatShortTimeZone(TimeZone timeZone) {
        return BravelixDate.formatShortTimeZone(timeZone);
    }

    public String formatShortYearMonth(Calendar calendar) {
        return BravelixDate.formatShortYearMonth(calendar);
    }

    public String formatSimpleDate(Calendar calendar) {
        return BravelixDate.formatSimpleDate(calendar);
    }

    public List<Page> getAncestors(String pageIdAsString) {
        return Confluence.getAncestors(pageIdAsString);
    }

    public List<Page> getAncestors(AbstractPage abstractPage) {
        return Confluence.getAncestors(abstractPage);
    }

    public String getBaseUrl() {
        return Confluence.getBaseUrl();
    }

    public Comala getComala() {
        // Reads the accessor through the getter rather than the field, so a subclass that
        // overrides getComalaAccessor is honoured; with no accessor the template gets null.
        return getComalaAccessor() == null ? null : getComalaAccessor().getComala();
    }

    public ComalaAccessor getComalaAccessor() {
        return comalaAccessor;
    }

    public ConfluenceUser getConfluenceUser() {
        return Confluence.getConfluenceUser();
    }

    @HtmlSafe
    public String getContextPath() {
        return Confluence.getContextPath();
    }

    public String getDirectURL() {
        // Comes from ExternalDevelopmentMode for the base theme key, so in developer mode it can
        // point at an external location rather than the embedded resources.
        return ThemeResourceServlet.directURL();
    }

    public String getExcerpt(AbstractPage abstractPage) {
        return Confluence.getExcerpt(abstractPage);
    }

    public Attachment getImageAttachment(AbstractPage abstractPage, String imageName) {
        return Confluence.getImageAttachment(abstractPage, imageName);
    }

    public Attachment getImageAttachment(String pageIdAsString, String imageName) {
        // Resolves the id string to a page or blog post first, then runs the same lookup as the
        // AbstractPage overload.
        return Confluence.getImageAttachment(Confluence.getPageOrBlogPost(pageIdAsString), imageName);
    }

    public BravelixSize2D getImageAttachmentSize(Attachment attachment) {
        return Confluence.getImageAttachmentSize(attachment);
    }

    public List<String> getLabelNames(AbstractPage abstractPage) {
        return Confluence.getLabelNames(abstractPage);
    }

    public String getLabelString(String spaceKey) {
        return Confluence.getLabelString(spaceKey);
    }

    public List<Label> getLabelsVisibleToCurrentUser(ContentEntityObject ceo) {
        return Confluence.getLabelsVisibleToCurrentUser(ceo);
    }

    public AbstractPage getNextVersion(AbstractPage abstractPage) {
        return Confluence.getNextVersion(abstractPage);
    }

    public Page getPage(String spaceKey, String pageTitle) {
        return Confluence.getPage(spaceKey, pageTitle);
    }

    public String getPageURL(AbstractPage abstractPage) {
        return Confluence.getPageURL(abstractPage);
    }

    public String getPageURL(String pageIdAsString) {
        return Confluence.getPageURL(pageIdAsString);
    }

    public String getPageURL(String pageIdAsString, boolean includeContextPath) {
        return Confluence.getPageURL(pageIdAsString, includeContextPath);
    }

    public List<Page> getPermittedChildren(Page aPage) {
        return Confluence.getPermittedChildren(aPage);
    }

    public String getParseFileLocation() {
        // Always recomputes for the base theme key, and as a side effect refreshes the location
        // the servlet caches for later resource reads.
        return ThemeResourceServlet.parseFileLocation(ThemeResourceServlet.THEME_KEY);
    }

    public AbstractPage getPreviousVersion(AbstractPage abstractPage) {
        return Confluence.getPreviousVersion(abstractPage);
    }

    public ProfilePictureInfo getProfilePictureInfo() {
        return Confluence.getProfilePictureInfo();
    }

    public ProfilePictureInfo getProfilePictureInfo(ConfluenceUser aUser) {
        return Confluence.getProfilePictureInfo(aUser);
    }

    public String getRenderURL() {
        return ThemeResourceServlet.renderURL();
    }

    public String getSiteHomeSpaceKey() {
        return Confluence.getSiteHomeSpaceKey();
    }

    public String getSiteHomeUrl() {
        return Confluence.getSiteHomeUrl();
    }

    @HtmlSafe
    public String getSiteTitle() {
        return Confluence.getSiteTitle();
    }

    public Space getSpace(AbstractPage abstractPage) {
        return Confluence.getSpace(abstractPage);
    }

    public Space getSpace(String spaceKey) {
        return Confluence.getSpace(spaceKey);
    }

    public List<String> getSpaceCategories() {
        // Returns space categories as plain strings, so templates can compare them without
        // handling label objects.
        return Confluence.getSpaceCategoriesAsStrings();
    }

    public Page getSpaceHomePage(String spaceKey) {
        return Confluence.getSpaceHomePage(spaceKey);
    }

    public String getSpaceURL(Space space) {
        return Confluence.getSpaceURL(space);
    }

    /**
     * The two-argument forms are spelled getSpaceUrl and forward to the same
     * Confluence.getSpaceURL overloads, with the includeContextPath flag added.
     */
    public String getSpaceUrl(Space space, boolean includeContextPath) {
        return Confluence.getSpaceURL(space, includeContextPath);
    }

    public String getSpaceURL(String spaceKey) {
        return Confluence.getSpaceURL(spaceKey);
    }

    public String getSpaceUrl(String spaceKey, boolean includeContextPath) {
        return Confluence.getSpaceURL(spaceKey, includeContextPath);
    }

    public String getTitle(AbstractPage abstractPage) {
        return Confluence.getTitle(abstractPage);
    }

    public Calendar getToday() {
        // Delegates to BravelixDate, so the "today" it returns is whatever that helper computes.
        return BravelixDate.getToday();
    }

    public long getTimestamp() {
        // Reads the clock on every call and returns milliseconds since the Unix epoch, so two
        // calls in one render can differ.
        return new Date().getTime();
    }

    public String getUrlPath(ContentEntityObject ceo) {
        // The three getUrlPath overloads accept either a content object or its id as text, plus an
        // optional includeContextPath flag.
        return Confluence.getUrlPath(ceo);
    }

    public String getUrlPath(String ceoIdAsString) {
        return Confluence.getUrlPath(ceoIdAsString);
    }

    public String getUrlPath(String ceoIdAsString, boolean includeContextPath) {
        return Confluence.getUrlPath(ceoIdAsString, includeContextPath);
    }

    /**
     * Returns an insertion-ordered map, so templates list profile details in the order Confluence
     * added them.
     */
    public ListOrderedMap getUserProfileDetails(User aUser) {
        return Confluence.getUserProfileDetails(aUser);
    }

    public String userProfilePictureDownloadPath(User aUser) {
        return Confluence.userProfilePictureDownloadPath(aUser);
    }

    public TimeZone getUserTimeZone() {
        return Confluence.getUserTimeZone();
    }

    public boolean hasCategory(String spaceKey, String aLabel) {
        // Forwards to spaceHasCategory, so the label is treated as a space category, not a page
        // label.
        return Confluence.spaceHasCategory(spaceKey, aLabel);
    }

    public boolean hasLabel(AbstractPage abstractPage, String aLabel) {
        return Confluence.hasLabel(abstractPage, aLabel);
    }

    public boolean hasLabels(AbstractPage abstractPage) {
        return Confluence.hasLabels(abstractPage);
    }

    public boolean hasLabels(AbstractPage abstractPage, List<String> labels) {
        return Confluence.hasLabels(abstractPage, labels);
    }

    public boolean hasPermittedChildren(Page aPage) {
        return Confluence.hasPermittedChildren(aPage);
    }

    public boolean hasRestrictions(Page aPage) {
        return Confluence.hasRestrictions(aPage);
    }

    public boolean hasRestrictions(long pageId) {
        // Resolves the numeric id to a page or blog post before checking restrictions; the String
        // overload below does the same with an id held as text.
        return Confluence.hasRestrictions(Confluence.getPageOrBlogPost(pageId));
    }

    public boolean hasRestrictions(String pageIdAsString) {
        return Confluence.hasRestrictions(Confluence.getPageOrBlogPost(pageIdAsString));
    }

    public boolean isAnonymousUser() {
        return Confluence.isAnonymousUser();
    }

    public boolean isConfluenceAdministrator() {
        return Confluence.isConfluenceAdministrator();
    }

    public boolean isConfluenceVersionAtLeast(String versionString) {
        // Takes the version as a string and leaves parsing and comparison to Confluence.
        return Confluence.isConfluenceVersionAtLeast(versionString);
    }

    public boolean isDeveloperMode() {
        // Reports whether ExternalDevelopmentMode is on, the switch that also makes
        // ThemeResourceServlet read files from disk instead of the jar.
        return ExternalDevelopmentMode.isDeveloperMode();
    }

    public boolean isExternalDeveloperLocationValid() {
        // True only when ExternalDevelopmentMode finds valid external files at its configured
        // location.
        return ExternalDevelopmentMode.hasValidExternalFiles();
    }

    public boolean isHistorical(AbstractPage abstractPage) {
        return Confluence.isHistorical(abstractPage);
    }

    public boolean isHomePage(Page aPage) {
        return Confluence.isHomePage(aPage);
    }

    public boolean isImage(String filename) {
        // Decides from the filename alone, using BravelixFile's rules, so no file is opened.
        return BravelixFile.isImage(filename);
    }

    public boolean isPage(String pageIdAsString) {
        return Confluence.isPage(pageIdAsString);
    }

    public boolean isNewDashboardEnabledForCurrentUser() {
        return Confluence.isNewDashboardEnabledForCurrentUser();
    }

    public boolean isPhone() {
        return BravelixMobile.isPhone();
    }

    /**
     * BravelixMobile has three separate checks. Templates choose between the general phone test, the
     * faked one and the real-device one.
     */
    public boolean isPhoneFaker() {
        return BravelixMobile.isPhoneFaker();
    }

    public boolean isPhoneReal() {
        return BravelixMobile.isPhoneReal();
    }

    public boolean isSet(String aString) {
        // Uses BravelixString's notion of a set value, so templates need no null or empty checks
        // of their own.
        return BravelixString.isSet(aString);
    }

    /**
     * Converts a template string to a boolean using BravelixBoolean's rules.
     */
    public boolean isTrue(String aString) {
        return BravelixBoolean.booleanValue(aString);
    }

    public boolean isSystemAdministrator() {
        return Confluence.isSystemAdministrator();
    }

    public ContentEntityObject getVersionForUserRequest(AbstractPage abstractPage) {
        // Picks the version of the page that the current request asks for, which can differ from
        // the latest one.
        return Confluence.getVersionForUserRequest(abstractPage);
    }

    /**
     * Wraps the list in a BravelixList so templates can join it without loading that class. This
     * overload uses BravelixList's default delimiter.
     */
    public String join(List<String> strings) {
        return new BravelixList<String>(strings).join();
    }

    public String join(List<String> strings, String delimiter) {
        // Passes the delimiter chosen in the template through to BravelixList.join.
        return new BravelixList<String>(strings).join(delimiter);
    }

    public Calendar parseDateOnly(String dateString) throws ParseException {
        // ParseException is not caught here, so a malformed date string surfaces as an error in
        // the calling template.
        return BravelixDate.parseDateOnly(dateString);
    }

    public String parseFileLocation(String moduleKey) {
        // Same recomputation as getParseFileLocation, but for any module key; it also overwrites
        // the servlet's cached location with this module's result.
        return ThemeResourceServlet.parseFileLocation(moduleKey);
    }

    public void removeThemeDevSymLink() {
        // Has a side effect on the server: it asks ExternalDevelopmentMode to remove the theme's
        // development symlink.
        ExternalDevelopmentMode.removeThemeDevSymLink();
    }

    public String render(AbstractPage abstractPage) {
        return Confluence.render(abstractPage);
    }

    public String render(AbstractPage abstractPage, String pageIdAsString) {
        // The page id string names the page used as render context, while the first argument
        // supplies the content.
        return Confluence.render(abstractPage, pageIdAsString);
    }

    public String render(AbstractPage abstractPage, AbstractPage renderContextPage) {
        return Confluence.render(abstractPage, renderContextPage);
    }

    public String render(String xhtmlContent, AbstractPage renderContextPage) {
        // Renders raw XHTML storage content in the context of the given page instead of loading
        // stored content.
        return Confluence.render(xhtmlContent, renderContextPage);
    }

    public String render(long pageId) {
        return Confluence.render(pageId);
    }

    public String render(String spaceKey, String pageTitle) {
        return Confluence.render(spaceKey, pageTitle);
    }

    public String renderComment(Comment comment) {
        return Confluence.renderComment(comment);
    }

    public String renderWikiMarkup(String wikiMarkup) throws WikiRenderException {
        // Passes null as the render context page, so the markup is rendered without any page
        // context.
        return Confluence.renderWikiMarkup(wikiMarkup, null);
    }

    public String renderWikiMarkup(String wikiMarkup, AbstractPage renderContextPage) throws WikiRenderException {
        return Confluence.renderWikiMarkup(wikiMarkup, renderContextPage);
    }

    public String safeId() {
        // Id generation is left entirely to SafeId; the overload below passes a root string to it.
        return SafeId.safeId();
    }

    public String safeId(String root) {
        return SafeId.safeId(root);
    }

    public void setComalaAccessor(ComalaAccessor comalaAccessor) {
        // Injection point for the Comala accessor; until it is called, getComala returns null.
        this.comalaAccessor = comalaAccessor;
    }

    @HtmlSafe
    public String text(String key) {
        // Looks up a localized text by key and, being @HtmlSafe, the result goes into the page
        // without escaping.
        return Confluence.getText(key);
    }

    @HtmlSafe
    public String text(String key, List args) {
        // Two argument forms exist so templates can pass either a Velocity list or an object array
        // of message arguments.
        return Confluence.getText(key, args);
    }

    @HtmlSafe
    public String text(String key, Object[] args) {
        return Confluence.getText(key, args);
    }

    public List<TimeZone> getTimeZones() {
        return Confluence.getTimeZones();
    }

    public String titleize(String aString) {
        return BravelixString.titleize(aString);
    }

    public String urlDecode(String urlString) {
        return Confluence.urlDecode(urlString);
    }

    public String urlEncode(String aString) {
        return Confluence.urlEncode(aString);
    }

    public String webSafe(String aString) {
        // Delegates to Confluence.webSafe, whose rules decide how the string is made fit for a web
        // page.
        return Confluence.webSafe(aString);
    }
}

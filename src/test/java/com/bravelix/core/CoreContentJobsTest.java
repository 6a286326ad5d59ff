/*
 * Checks the core library's permission, look-up, URL, JSON-result and editing helpers, partly by
 * rendering templates through run and partly by calling Confluence and BravelixActionSupport
 * directly. A run script changes grants, restrictions, logins and content before each render, and
 * run returns the rendered lines, so each expected string lists the helper results in template
 * order. The day and page helpers give the dates and pages the direct calls need, and state from
 * earlier script lines, such as the current login, carries into later direct calls in the same
 * test.
 */
package com.bravelix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.core.actions.BravelixActionSupport;
import com.bravelix.core.confluence.Confluence;

import standin.StandInSite;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The core library's permission helpers, look-ups, URLs, JSON action results and content editing
 * (C1-C3, C14, C15) through the host, and the rules and error paths they rest on.
 */
public class CoreContentJobsTest extends StandInSite {

	/**
	 * Prints eight booleans in this order: edit and read of the page, create, comment and
	 * administer in DOC, Confluence administrator, system administrator, and whether page 11 has
	 * restrictions.
	 */
	private static final String PERMISSIONS = "$bravelixCore.canEdit($page) $bravelixCore.canRead($page) "
			+ "$bravelixCore.canCreate('DOC') $bravelixCore.canComment('DOC') $bravelixCore.canAdministerSpace('DOC') "
			+ "$bravelixCore.isConfluenceAdministrator() $bravelixCore.isSystemAdministrator() "
			+ "$bravelixCore.hasRestrictions('11')";

	/**
	 * Prints the children of Guide that the current user may view, as a list of pages.
	 */
	private static final String CHILDREN_OF_GUIDE =
			"render $bravelixCore.getPermittedChildren($bravelixCore.getPage('DOC', 'Guide'))";

	/** Noon of a day in March 2020, in the site's default time zone, in which blog posts are dated. */
	private static Calendar day(int dayOfMonth) {
		Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
		// Clearing first zeroes seconds and milliseconds, so two calls for the same day give equal
		// times, as the blog-post look-ups and date assertions need; day(5) is 2020-03-05
		// 12:00:00.000.
		calendar.clear();
		calendar.set(2020, Calendar.MARCH, dayOfMonth, 12, 0);
		return calendar;
	}

	private static Page page(long id) {
		// Every id passed here names a page, so the cast holds.
		return (Page) Confluence.getPageOrBlogPost(id);
	}

	// C1 permission helpers for the current user

	@Test
	public void permissionHelpersAnswerForTheCurrentUser() {
		String out = run("grant DOC COMMENT group:staff", "render page=12 " + PERMISSIONS, "login admin",
				"render page=12 " + PERMISSIONS);
		// Before the admin login the user may edit, read, create and comment, the last through the
		// staff grant, but administers nothing; after it all eight are true.
		assertEquals("true true true true false false false true\ntrue true true true true true true true\n", out);
	}

	@Test
	public void anonymousUsersHoldOnlyWhatTheSpaceGrantsAnonymously() {
		String out = run("logout", "render page=12 " + PERMISSIONS, "grant DOC VIEWSPACE anonymous",
				"render page=12 $bravelixCore.canRead($page) $bravelixCore.canEdit($page) $bravelixCore.canReadSpace('DOC') "
						+ "$bravelixCore.canCreate('DOC')",
				"restrict 11 View group:staff", "render page=12 $bravelixCore.canRead($page)");
		// Logged out, only hasRestrictions is true; the anonymous VIEWSPACE grant allows reading
		// the page and space but not editing or creating, and a View restriction on ancestor 11
		// hides page 12 again.
		assertEquals("false false false false false false false true\ntrue false true false\nfalse\n", out);
	}

	@Test
	public void editRestrictionsBindTheirOwnPageAndViewRestrictionsTheSubtree() {
		String out = run("login bob", "render page=11 $bravelixCore.canEdit($page) $bravelixCore.canEdit('DOC') "
				+ "$bravelixCore.canEditPage('12') $bravelixCore.hasRestrictions($bravelixCore.getPage('DOC', 'Chapter 1'))",
				"restrict 11 View group:editors",
				"render page=13 $bravelixCore.canRead($page) $bravelixCore.canReadPage('14') $bravelixCore.hasRestrictions(13)",
				"login alice", "render page=13 $bravelixCore.canRead($page)");
		// The Edit restriction on Guide stops the first login editing Guide but not the space or
		// child 12; after a View restriction on 11, pages 13 and 14 are hidden and 13 reports
		// restrictions, while the second login can read 13.
		assertEquals("false true true false\nfalse false true\ntrue\n", out);
	}

	@Test
	public void blogPostsAreEditableUnderTheBlogPermissionWhateverTheirRestrictions() {
		String out = run("space OPS \"Operations\"", "grant OPS VIEWSPACE group:staff", "grant OPS EDITSPACE group:staff",
				"blog 40 OPS \"Log\"", "page 41 OPS \"Runbook\"", "restrict 30 Edit group:writers",
				"render $bravelixCore.canEditPage('40') $bravelixCore.canEditPage('41') $bravelixCore.canEditPage('30') "
						+ "$bravelixCore.canReadPage('30')");
		// Post 40 gives false although staff hold EDITSPACE in OPS, while page 41 there gives
		// true; post 30 stays editable and readable despite its Edit restriction.
		assertEquals("false true true true\n", out);
	}

	@Test
	public void spaceAdministrationNeedsItsGrantAndMissingSpacesOrIdsPermitNothing() {
		String out = run("grant DOC SETSPACEPERMISSIONS user:bob", "login bob",
				"render $bravelixCore.canAdministerSpace('DOC') $bravelixCore.isConfluenceAdministrator() "
						+ "$bravelixCore.isSystemAdministrator()",
				"render $bravelixCore.canAdministerSpace('NOPE') $bravelixCore.canCreate('NOPE') "
						+ "$bravelixCore.canComment('NOPE') $bravelixCore.canEdit('NOPE') $bravelixCore.canReadSpace('NOPE') "
						+ "$bravelixCore.canEditPage('abc') $bravelixCore.canReadPage('999') $bravelixCore.hasRestrictions('abc')");
		// The SETSPACEPERMISSIONS grant alone makes canAdministerSpace true without either
		// administrator role; an unknown space key, a non-numeric id and an unknown id each give
		// false.
		assertEquals("true false false\nfalse false false false false false false false\n", out);
	}

	// C2 page and space look-up and navigation

	@Test
	public void pagesAndSpacesAreLookedUpAndNavigated() {
		String out = run("edit 13 body=\"second\"", "render page=13 #set ($old = $bravelixCore.getPreviousVersion($page))"
				+ "$bravelixCore.getPage('DOC', 'Chapter 2').id $bravelixCore.getAncestors($page) "
				+ "$bravelixCore.getSpaceHomePage('DOC').title $bravelixCore.isPage('13') $bravelixCore.isHomePage($page) "
				+ "$bravelixCore.isHomePage($bravelixCore.getSpaceHomePage('DOC')) $old.version $bravelixCore.isHistorical($old) "
				+ "$bravelixCore.isHistorical($page) $bravelixCore.getNextVersion($old).version", CHILDREN_OF_GUIDE);
		// The edit makes page 13 version 2, so the previous version is 1 and historical, and its
		// next version is 2; the ancestors run from Home to Chapter 1, and the current page is
		// neither historical nor the home page.
		assertEquals("14 [page 10 \"Home\", page 11 \"Guide\", page 12 \"Chapter 1\"] Home true false true 1 true false 2\n"
				+ "[page 12 \"Chapter 1\", page 14 \"Chapter 2\"]\n", out);
		assertNull(Confluence.getSpaceThemeKey("DOC"));
	}

	@Test
	public void missingTrashedOrOtherContentIsNotFound() {
		String out = run("space OPS \"Operations\"", "trash 14",
				"render [$!bravelixCore.getPage('DOC', 'Nope')][$!bravelixCore.getPage('NOPE', 'Home')]"
						+ "[$!bravelixCore.getPage('DOC', ' ')][$!bravelixCore.getPage('DOC', 'Chapter 2')]"
						+ "[$!bravelixCore.getSpaceHomePage('NOPE')][$!bravelixCore.getSpaceHomePage('OPS')] "
						+ "$bravelixCore.isPage('30') $bravelixCore.isPage('abc') $bravelixCore.getAncestors('30') "
						+ "$bravelixCore.getAncestors('abc')");
		// "$!" prints null as nothing, so six empty brackets mean no result for an unknown title,
		// unknown space, blank title, trashed page 14, unknown space home and OPS without a home
		// page; blog post 30 and a bad id are not pages and have no ancestors.
		assertTrue(out, out.endsWith("\n[][][][][][] false false [] []\n"));
	}

	@Test
	public void linkTextNamesAPageOrItsSpaceHomeAndNeedsASpaceKey() {
		// Brackets around the link text are optional, an empty title after the colon names the
		// space home, and text without a space key or blank text finds nothing.
		assertSame(page(11), Confluence.getPageFromSpaceKeyAndTitle("[DOC:Guide]"));
		assertSame(page(10), Confluence.getPageFromSpaceKeyAndTitle("DOC:"));
		assertNull(Confluence.getPageFromSpaceKeyAndTitle("[Guide]"));
		assertNull(Confluence.getPageFromSpaceKeyAndTitle(" "));
	}

	@Test
	public void childrenAreOnlyThoseTheUserMayView() {
		String out = run("restrict 14 View group:editors", "login bob", CHILDREN_OF_GUIDE, "restrict 11 View group:editors",
				CHILDREN_OF_GUIDE, "login alice", CHILDREN_OF_GUIDE);
		// The first login loses Chapter 2 to its View restriction, then every child once Guide
		// itself is view-restricted; the second login still sees both children.
		assertEquals("[page 12 \"Chapter 1\"]\n[]\n[page 12 \"Chapter 1\", page 14 \"Chapter 2\"]\n", out);
	}

	@Test
	public void versionHistoryEndsOnBothSidesAndLookUpsFindOnlyTheCurrentVersion() {
		String out = run("edit 10 title=\"Start\"", "edit 10 body=\"third\"",
				"render page=10 #set ($first = $bravelixCore.getPreviousVersion($bravelixCore.getPreviousVersion($page)))"
						+ "[$!bravelixCore.getNextVersion($page)] $first.version $first.title [$!bravelixCore.getPreviousVersion($first)] "
						+ "$bravelixCore.isHomePage($page) $bravelixCore.isHomePage($first) "
						+ "[$!bravelixCore.getPage('DOC', 'Home')] $bravelixCore.getPage('DOC', 'Start').id");
		// The retitle and body edit make page 10 version 3, so two steps back reach version 1,
		// still titled Home; the current version has no next and version 1 has no previous. Only
		// the current version counts as the home page, and a look-up finds it by its new title,
		// not the old one.
		assertEquals("[] 1 Home [] true false [] 10\n", out);
	}

	// C3 URLs and text safety

	@Test
	public void urlsAndSafeTextComeFromTheSite() {
		String out = run("render page=12 $bravelixCore.getPageURL($page) $bravelixCore.getPageURL('30', false) "
				+ "$bravelixCore.getSpaceURL('DOC') $bravelixCore.getSpaceUrl('DOC', false) $bravelixCore.getUrlPath('12') "
				+ "$bravelixCore.getBaseUrl() [$bravelixCore.getContextPath()] $bravelixCore.urlEncode('a b&c/\u00e9') "
				+ "$bravelixCore.urlDecode('a%20b%26c') $bravelixCore.webSafe('<b class=\"x\">&</b>') "
				+ "$bravelixCore.anchorTitleFor($page, 'Step One')");
		// urlEncode gives form encoding: space becomes "+", "&" "%26", "/" "%2F" and the accented
		// letter its two UTF-8 bytes; the anchor joins the page title without its space to the
		// anchor text with hyphens, so "Chapter 1" and "Step One" give "Chapter1-Step-One".
		assertEquals("/pages/viewpage.action?pageId=12 /pages/viewpage.action?pageId=30 /display/DOC /display/DOC "
				+ "/pages/viewpage.action?pageId=12 http://localhost:8090 [] a+b%26c%2F%C3%A9 a b&c "
				+ "&lt;b class=&quot;x&quot;&gt;&amp;&lt;/b&gt; Chapter1-Step-One\n", out);
		// A view URL of the site resolves to its page, while the bare base URL resolves to
		// nothing.
		assertEquals(page(12), Confluence.getPageForUrl("http://localhost:8090/pages/viewpage.action?pageId=12"));
		assertNull(Confluence.getPageForUrl("http://localhost:8090/"));
	}

	@Test
	public void urlsOfMissingContentAreNullAndPlainTextIsLeftAsItIs() {
		String out = run("render [$!bravelixCore.getPageURL('abc')][$!bravelixCore.getPageURL('999')]"
				+ "[$!bravelixCore.getSpaceURL('NOPE')][$!bravelixCore.getUrlPath('abc')] "
				+ "$bravelixCore.anchorTitleFor('abc', 'Step One') $bravelixCore.anchorTitleFor(' ') "
				+ "[$bravelixCore.webSafe($nothing)] $bravelixCore.urlDecode('a+b 100%')");
		// Missing or unparsable content gives null URLs; an anchor for a bad id is the anchor text
		// alone, a blank anchor gives "id", webSafe of null prints nothing, and urlDecode returns
		// text holding a malformed escape unchanged, "+" included.
		assertEquals("[][][][] Step-One id [] a+b 100%\n", out);
	}

	// C14 JSON action results

	@Test
	public void actionsAnswerJsonForThePageAndSpaceOfTheirRequestValues() throws Exception {
		BravelixActionSupport action = new BravelixActionSupport();
		action.setPageId("12");
		// execute succeeds and the page id alone gives the page and, through it, the space key and
		// space.
		assertEquals("success", action.execute());
		assertEquals("Chapter 1", action.getPage().getTitle());
		assertEquals("DOC", action.getSpaceKey());
		assertEquals("Documentation", action.getSpace().getName());
		assertEquals("success", action.jsonSuccess("Saved"));
		// The JSON written by jsonSuccess carries a success flag and the message.
		JSONObject json = new JSONObject(action.getResult());
		assertTrue(json.getBoolean("success"));
		assertEquals("Saved", json.getString("message"));
	}

	@Test
	public void jsonErrorsCarryTheirMessageAndKeepTheFirstActionError() throws Exception {
		BravelixActionSupport action = new BravelixActionSupport();
		assertEquals("success", action.jsonSuccess());
		// Without a message argument the message field is the empty string.
		assertEquals("", new JSONObject(action.getResult()).getString("message"));
		assertEquals("error", action.jsonError("Page not found"));
		assertEquals("error", action.jsonError(new IllegalStateException("Space locked")));
		JSONObject json = new JSONObject(action.getResult());
		assertFalse(json.getBoolean("success"));
		assertEquals("Space locked", json.getString("message"));
		// The result holds the latest error, from the exception, while the action-error list holds
		// only the first message.
		assertEquals(Collections.singletonList("Page not found"), action.getActionErrors());
	}

	@Test
	public void anExplicitSpaceKeyWinsAndIdsThatNameNothingGiveNoPageOrSpace() {
		BravelixActionSupport action = new BravelixActionSupport();
		action.setPageId("30");
		action.setSpaceKey("NOPE");
		assertEquals("News", action.getPage().getTitle());
		// The explicit key wins over the page's own space, so the page is still found but the
		// space is null.
		assertNull(action.getSpace());
		for (String id : new String[] { "abc", "999" }) {
			action = new BravelixActionSupport();
			action.setPageId(id);
			assertNull(action.getPage());
			assertNull(action.getSpaceKey());
			assertNull(action.getSpace());
		}
		// With no page, a space key set alone still gives its space.
		action.setSpaceKey("DOC");
		assertEquals("DOC", action.getSpace().getKey());
	}

	// C15 content editing helpers

	@Test
	public void contentIsCreatedMovedRetitledCommentedAndTrashed() throws Exception {
		Space doc = Confluence.getSpace("DOC");
		Page created = Confluence.createPage(doc, "Chapter 3", "<p>three</p>", false, page(11), day(5));
		BlogPost post = Confluence.createBlogPost("DOC", "Release", "<p>out</p>", day(5));
		assertSame(post, Confluence.getBlogPost("DOC", "Release", day(5)));
		Confluence.movePage(created, page(12));
		Confluence.savePageTitle(created, "Section 1.2");
		Confluence.addComment(created, null, "Looks good");
		Confluence.trashPage(post);
		// After the move and retitle the new page is Chapter 1's second child, after page 13, and
		// the trashed post is no longer found by space, title and day.
		assertEquals(Arrays.asList(page(13), created), page(12).getChildren());
		assertSame(created, Confluence.getPage("DOC", "Section 1.2"));
		assertEquals("<p>three</p>", created.getBodyAsString());
		assertEquals("Looks good", Confluence.getComments(created).get(0).getBodyAsString());
		assertNull(Confluence.getBlogPost("DOC", "Release", day(5)));
		Page imported = Confluence.getOrCreatePageWithWikiMarkup(doc, "Imported", "text", false, null, day(5));
		// The day given on creation becomes the page's last modification date.
		assertEquals(day(5).getTime(), imported.getLastModificationDate());
	}

	@Test
	public void duplicateTitlesAreRefusedAndExistingPagesReturnedUnchanged() throws Exception {
		Space doc = Confluence.getSpace("DOC");
		try {
			Confluence.createPage(doc, "Guide", "<p>again</p>", false, null);
			fail("a second Guide was created");
		} catch (Exception ex) {
			assertEquals("Cannot create page because title already exists: Guide", ex.getMessage());
		}
		// getOrCreatePage returns the existing Guide and leaves its empty body untouched.
		assertSame(page(11), Confluence.getOrCreatePage("DOC", "Guide", "<p>again</p>", false));
		assertEquals("", page(11).getBodyAsString());
		Confluence.createBlogPost(doc, "Release", "<p>one</p>", day(5));
		try {
			// A second post with the same title on the same day is refused even when the day is
			// given as a Date; another day, below, is allowed.
			Confluence.createBlogPost("DOC", "Release", "<p>two</p>", day(5).getTime());
			fail("a second Release was posted on the same day");
		} catch (Exception ex) {
			assertEquals("Cannot create blog post because title already exists: Release", ex.getMessage());
		}
		assertEquals("<p>two</p>", Confluence.createBlogPost(doc, "Release", "<p>two</p>", day(6)).getBodyAsString());
	}

	@Test
	public void retitlingRecordsTheEditorOnTheNewVersionAndKeepsTheOldOne() throws Exception {
		Page plan = Confluence.createPage(Confluence.getSpace("DOC"), "Plan", "", false, null, day(5));
		run("login bob");
		Confluence.savePageTitle(plan, "Plan B");
		run("login admin");
		Confluence.setPageTitle(plan, "Plan C");
		// Creation is version 1, the first retitle version 2 by the first login and setPageTitle
		// version 3 by admin, with a new date; version 1 keeps its title, creator and day(5).
		assertEquals(3, plan.getVersion());
		assertEquals("admin", plan.getLastModifier().getName());
		assertNotEquals(day(5).getTime(), plan.getLastModificationDate());
		AbstractPage first = (AbstractPage) Confluence.getPageVersion(plan, 1);
		assertEquals("Plan", first.getTitle());
		assertEquals("alice", first.getLastModifier().getName());
		assertEquals(day(5).getTime(), first.getLastModificationDate());
		assertEquals("Plan B", Confluence.getPreviousVersion(plan).getTitle());
		assertEquals("bob", Confluence.getPreviousVersion(plan).getLastModifier().getName());
	}

	@Test
	public void savingRefusesUsersWhoMayNotEditUnlessTheCheckIsSkipped() throws Exception {
		run("login bob");
		Page guide = page(11);
		try {
			Confluence.savePage(guide, "<p>mine</p>", "bob's", false);
			fail("bob saved a page restricted to editors");
		} catch (Exception ex) {
			// Both saving methods check edit permission and fail with the same message for a user
			// who may not edit Guide.
			assertEquals("You don't have permission to edit.", ex.getMessage());
		}
		try {
			Confluence.savePageTitleAndBody(guide, "Bob's guide", "<p>mine</p>", "bob's", false, null);
			fail("bob retitled a page restricted to editors");
		} catch (Exception ex) {
			assertEquals("You don't have permission to edit.", ex.getMessage());
		}
		// Saving without the check writes version 2 with the new body and version comment and
		// keeps the title, while version 1 keeps the empty body.
		Confluence.savePageWithoutPermissionCheck(guide, "<p>mine</p>", "bob's", false);
		assertEquals("Guide <p>mine</p> bob's 2", guide.getTitle() + " " + guide.getBodyAsString() + " "
				+ guide.getVersionComment() + " " + guide.getVersion());
		assertEquals("", Confluence.getPreviousVersion(guide).getBodyAsString());
	}

	@Test
	public void commentsReplyToEachOtherAndAreRemovedOneByOne() {
		Page chapter = page(12);
		Confluence.addComment(chapter, null, "Typo in step 2");
		Comment first = Confluence.getComments(chapter).get(0);
		Confluence.addComment(chapter, first, "Fixed");
		List<Comment> comments = Confluence.getComments(chapter);
		assertEquals(2, comments.size());
		// The reply's parent is the first comment, and getComments lists both, parent first.
		assertSame(first, comments.get(1).getParent());
		assertSame(first, Confluence.getComment(String.valueOf(first.getId())));
		// A non-numeric comment id gives null instead of failing.
		assertNull(Confluence.getComment("abc"));
		Confluence.removeComment(first);
		// Removing the first comment leaves its reply as the only comment.
		assertEquals("Fixed", Confluence.getComments(chapter).get(0).getBodyAsString());
		assertEquals(1, Confluence.getComments(chapter).size());
		assertTrue(Confluence.getComments(page(13)).isEmpty());
	}

	@Test
	public void draftsKeepRawDataAndHandTheirAttachmentsToThePage() throws Exception {
		File file = home.newFile("notes.txt");
		Files.write(file.toPath(), "notes".getBytes(StandardCharsets.UTF_8));
		run("draft 40 of=13", "attach 40 notes.txt " + file.getPath(), "attach 13 notes.txt " + file.getPath());
		Draft draft = (Draft) Confluence.getContentEntity(40);
		Confluence.saveRawData("layout", "", draft);
		// Saving empty raw data stores it, and it reads back as the empty string.
		assertEquals("", Confluence.getRawData("layout", draft));
		Confluence.transferDraftAttachments(draft, page(13));
		// A null draft is accepted and changes nothing.
		Confluence.transferDraftAttachments(null, page(13));
		assertTrue(draft.getLatestVersionsOfAttachments().isEmpty());
		assertEquals(1, Confluence.getAttachments(page(13)).size());
		// Page 13 already held notes.txt, so the draft's file becomes version 2 of that one
		// attachment and the draft is left with none.
		assertEquals(2, Confluence.getAttachments(page(13)).get(0).getVersion());
	}

	@Test
	public void movesKeepSiblingOrderAndTrashingTakesTheWholeTree() {
		run("page 15 DOC \"Chapter 4\" parent=10", "space OPS \"Operations\"");
		Confluence.setParent(Arrays.asList(page(15)), page(11), true);
		Confluence.ensurePageParent(page(14), page(11));
		Confluence.moveBlogPost((BlogPost) Confluence.getPageOrBlogPost(30), "OPS");
		String out = run("show 14", "show 15");
		assertEquals(Arrays.asList(page(12), page(14), page(15)), page(11).getChildren());
		// setParent appends Chapter 4 after Chapter 1 and Chapter 2 at position 2, and
		// ensurePageParent keeps Chapter 2 under Guide.
		assertEquals(Integer.valueOf(2), page(15).getPosition());
		// After the moves, page 15 lists an Edit restriction for group:editors while page 14 lists
		// none.
		assertTrue(out, out.startsWith("page 14 \"Chapter 2\"\n  View: -\n  Edit: -\npage 15 \"Chapter 4\"\n  View: -\n"
				+ "  Edit: group:editors\n"));
		// The blog post now belongs to OPS.
		assertEquals("OPS", Confluence.getPageOrBlogPost(30).getSpaceKey());
		Confluence.trashPageAndDescendants(page(12));
		assertNull(Confluence.getPage("DOC", "Section 1.1"));
		assertNull(Confluence.getPage("DOC", "Chapter 1"));
		// Trashing Chapter 1 with its descendants leaves only Chapter 2 and Chapter 4 under Guide,
		// in order.
		assertEquals(Arrays.asList(page(14), page(15)), page(11).getChildren());
	}
}

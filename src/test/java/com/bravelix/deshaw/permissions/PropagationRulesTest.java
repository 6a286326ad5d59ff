/*
 * Checks how edit restrictions spread down the page tree that StandInSite builds before each test.
 * Each test feeds command lines and request lines to run and searches the text it returns. A show
 * command prints a page's View and Edit entries, followed by the FLAG line when they were
 * inherited, so each expected string pins both the entries and the flag. The propagator's bulk
 * counts are static, so each test clears them afterwards to keep one test's space run from
 * reaching the next.
 */
package com.bravelix.deshaw.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.atlassian.confluence.pages.Page;
import com.bravelix.deshaw.permissions.model.Confluence;
import com.bravelix.deshaw.permissions.model.EffectivePermissions;
import com.bravelix.deshaw.permissions.model.PageEditRestrictionsPropagator;

import standin.StandInSite;

import org.junit.After;
import org.junit.Test;

/** The propagation rules, permission checks and refusals the permission jobs rest on. */
public class PropagationRulesTest extends StandInSite {

	/**
	 * Printed under a page whose restrictions were inherited; a page with its own restrictions, or
	 * none, shows no such line.
	 */
	private static final String FLAG = "com.bravelix.inherited.permissions=true";

	/**
	 * Pushes Guide's (11) Edit restriction down to its descendants 12, 13 and 14.
	 */
	private static final String PROPAGATE_GUIDE = "GET /pages/propagateeditrestrictions.action?pageId=11";

	@After
	public void endSpaceRun() {
		// The counts are static and survive the test, and while they exist the space counts as
		// busy, so later requests would be refused.
		PageEditRestrictionsPropagator.getBulkPropagateCounts().clear();
	}

	@Test
	public void propagationStopsAtAPageWithItsOwnRestrictions() {
		// Chapter 1 gets its own Edit entry before Guide propagates, so it should block the push
		// for itself and for Section 1.1 beneath it.
		String out = run("restrict 12 Edit group:writers", PROPAGATE_GUIDE, "show 12", "show 13", "show 14");
		// "page 13" must follow right after Chapter 1's Edit line, so no FLAG line may stand
		// between them.
		assertTrue(out, out.contains("page 12 \"Chapter 1\"\n  View: -\n  Edit: group:writers\npage 13"));
		assertTrue(out, out.contains("page 13 \"Section 1.1\"\n  View: -\n  Edit: -\npage 14"));
		// Chapter 2, a sibling without its own entries, still receives Guide's editors with the
		// flag.
		assertTrue(out, out.contains("page 14 \"Chapter 2\"\n  View: -\n  Edit: group:editors\n  " + FLAG));
	}

	@Test
	public void inheritedRestrictionsAreOverwrittenAndTheirFlagClearedWhenTheSourceIsCleared() {
		// First fills 12 and 13 with Guide's editors, flagged as inherited.
		run(PROPAGATE_GUIDE);
		String out = run("GET /pages/removecascadingpagepermission.action?pageId=11&removeAll=true", "show 11",
				"show 12", "show 13");
		assertTrue(out, out.contains("page 11 \"Guide\"\n  View: -\n  Edit: -\npage 12"));
		assertTrue(out, out.contains("page 12 \"Chapter 1\"\n  View: -\n  Edit: -\npage 13"));
		// endsWith makes sure no FLAG line is left after Section 1.1 either.
		assertTrue(out, out.endsWith("page 13 \"Section 1.1\"\n  View: -\n  Edit: -\n"));
	}

	@Test
	public void rootAndHomePagesStartNewHierarchies() {
		// Home (10) is the space home page; 15 is created under it and 16 under Guide, and each is
		// shown at creation.
		String out = run("restrict 10 Edit group:editors", "create 15 DOC \"Child of home\" parent=10", "show 15",
				"create 16 DOC \"Grandchild\" parent=11", "show 16",
				"GET /pages/pagehasinheritededitpermissions.action?pageId=10");
		assertTrue(out, out.contains("page 15 \"Child of home\"\n  View: -\n  Edit: -\n"));
		assertTrue(out, out.contains("page 16 \"Grandchild\"\n  View: -\n  Edit: group:editors\n  " + FLAG));
		// The check on Home reports that it cannot propagate and has nothing inherited.
		assertTrue(out, out.contains("\"parentCannotPropagate\":true"));
		assertTrue(out, out.contains("\"hasInheritedEditPermissions\":false"));
		// Adds a second Edit entry to Home, then takes the id of its editors entry from the
		// viewinfo listing, where each entry reads "Edit group:editors (id N)".
		String id = first("Edit group:editors \\(id (\\d+)\\)", run("restrict 10 Edit group:writers",
				"GET /pages/viewinfo.action?pageId=10"));
		out = run("GET /pages/removecascadingpagepermission.action?pageId=10&permissionId=" + id, "show 10", "show 15");
		// Home keeps only writers, and 15 still shows nothing, because removing an entry on the
		// home page reaches no child.
		assertTrue(out, out.endsWith("Edit: group:writers\npage 15 \"Child of home\"\n  View: -\n  Edit: -\n"));
	}

	@Test
	public void removingAllOfAPagesRestrictionsLetsItInheritFromItsParent() {
		// Chapter 1 first has its own entry, so it does not inherit; after removeAll it has none.
		String out = run("restrict 12 Edit user:alice", "GET /pages/removecascadingpagepermission.action?pageId=12&removeAll=true",
				"show 12");
		// With nothing of its own left, it takes Guide's editors and the flag.
		assertTrue(out, out.endsWith("page 12 \"Chapter 1\"\n  View: -\n  Edit: group:editors\n  " + FLAG + "\n"));
	}

	@Test
	public void runsAreRefusedWhileASpaceRunIsActiveWhoseProgressCountsEachPageOnce() {
		assertEquals(0.0f, PageEditRestrictionsPropagator.percentComplete("DOC"), 0.0f);
		// a run that has walked Guide's subtree: 4 of the space's 5 pages
		PageEditRestrictionsPropagator.removeInheritedRestrictionsInBulk((Page) Confluence.getPageOrBlogPost("11"));
		// The removal above leaves its counts in place, so every request below meets a busy space.
		String out = run(PROPAGATE_GUIDE, "show 12", "GET /spaces/bulkpropagationprogress.action?spaceKey=DOC",
				"GET /spaces/bulkpropagateeditrestrictions.action?spaceKey=DOC",
				"GET /spaces/bulkremoveeditrestrictions.action?spaceKey=DOC", "PUT /rest/permissions/1.0/space/DOC",
				"DELETE /rest/permissions/1.0/space/DOC");
		// No request may redirect, since a refused request answers with a message instead.
		assertFalse(out, out.contains("redirect:"));
		// The propagation request was refused, so Chapter 1 got nothing from Guide.
		assertTrue(out, out.contains("page 12 \"Chapter 1\"\n  View: -\n  Edit: -\n"));
		assertTrue(out, out.contains("\"progress\":\"80.0%\""));
		// The bulk propagate and bulk remove actions both answer with the same message.
		assertTrue(out, out.contains("{\"message\":\"Propagation in progress. Try again later.\"}\n"
				+ "{\"message\":\"Propagation in progress. Try again later.\"}\n"));
		// The REST PUT answers 200 with the message, and the next line (the DELETE) also starts
		// with 200.
		assertTrue(out, out.contains("200 {\"message\":\"Propagation in progress. Try again later.\",\"spaceKey\":\"default\"}\n200"));
		assertTrue(out, out.endsWith("200 {\"message\":\"Propagation in progress. Try again later.\",\"spaceKey\":\"default\"}\n"));
	}

	@Test
	public void usersWhoMayNotSetRestrictionsAreRefused() {
		// Bob is in staff but not in editors, so he lacks SETPAGEPERMISSIONS in DOC.
		String out = run("login bob", PROPAGATE_GUIDE, "GET /pages/removecascadingpagepermission.action?pageId=11&removeAll=true",
				"GET /spaces/bulkpropagateeditrestrictions.action?spaceKey=DOC",
				"GET /pages/setcontentpermissions.action?contentId=11&editGroups=staff", "PUT /rest/permissions/1.0/page/11",
				"PUT /rest/permissions/1.0/space/DOC", "DELETE /rest/permissions/1.0/space/DOC", "show 11", "show 12");
		// The four action requests answer "403 not permitted", and the three REST requests answer
		// "403 null", in the order they were sent.
		assertTrue(out, out.startsWith("403 not permitted\n403 not permitted\n403 not permitted\n403 not permitted\n"
				+ "403 null\n403 null\n403 null\n"));
		// Nothing changed: Guide keeps editors, and Chapter 1 still has no entries.
		assertTrue(out, out.endsWith("Edit: group:editors\npage 12 \"Chapter 1\"\n  View: -\n  Edit: -\n"));
	}

	@Test
	public void contentThatIsNotAPageIsRefused() {
		// 30 is a blog post, and no content has id 99.
		String out = run("GET /pages/pagehasinheritededitpermissions.action?pageId=30",
				"GET /pages/propagateeditrestrictions.action?pageId=30",
				"GET /pages/loadeffectivepermissions.action?pageId=99");
		assertTrue(out, out.startsWith("Error: Only valid for pages.\nError: Only valid for pages.\n"));
		assertTrue(out, out.endsWith("Error: Page not found.\n"));
	}

	@Test
	public void blogPostRemovalTakesThePlainPathToTheReturnPath() {
		// Gives the blog post a View entry and an Edit entry, then takes the View entry's id from
		// the listing.
		String info = run("restrict 30 View group:staff", "restrict 30 Edit user:alice", "GET /pages/viewinfo.action?pageId=30");
		String id = first("View group:staff \\(id (\\d+)\\)", info);
		// The first removal names a returnPath; the removeAll that follows names none.
		String out = run("GET /pages/removecascadingpagepermission.action?pageId=30&permissionId=" + id + "&returnPath=/back",
				"show 30", "GET /pages/removecascadingpagepermission.action?pageId=30&removeAll=true", "show 30");
		// The removal goes to /back and drops only the View entry.
		assertTrue(out, out.startsWith("redirect: /back\nblogpost 30 \"News\"\n  View: -\n  Edit: user:alice\n"));
		// Without a returnPath, removeAll goes to the post's viewinfo page and leaves no entries.
		assertTrue(out, out.endsWith("redirect: /pages/viewinfo.action?pageId=30\nblogpost 30 \"News\"\n  View: -\n  Edit: -\n"));
	}

	@Test
	public void removingAViewEntryOfAPageLeavesItsEditRestrictions() {
		// Guide now holds View staff and Edit editors, and propagation pushes the Edit entry down.
		String info = run("restrict 11 View group:staff", PROPAGATE_GUIDE, "GET /pages/viewinfo.action?pageId=11");
		String id = first("View group:staff \\(id (\\d+)\\)", info);
		String out = run("GET /pages/removecascadingpagepermission.action?pageId=11&permissionId=" + id, "show 11", "show 12");
		// Removing the View entry leaves Guide's Edit entry.
		assertTrue(out, out.contains("page 11 \"Guide\"\n  View: -\n  Edit: group:editors\n"));
		// Chapter 1 keeps the inherited editors and the flag.
		assertTrue(out, out.contains("page 12 \"Chapter 1\"\n  View: -\n  Edit: group:editors\n  " + FLAG));
	}

	@Test
	public void movedPagesReinheritOrPushTheirOwnRestrictionsDown() {
		// 14 has its own writers, so propagation skips it; 20 and 21 are built under Home, away
		// from Guide. 13 is moved under 14; then 20 gets its own entry and moves under Chapter 1.
		String out = run("restrict 14 Edit group:writers", PROPAGATE_GUIDE, "page 20 DOC \"Loose\" parent=10",
				"page 21 DOC \"Loose child\" parent=20", "move 13 parent=14", "show 13",
				"restrict 20 Edit user:bob", "move 20 parent=12", "show 20", "show 21");
		// The move is reported as an event in the output.
		assertTrue(out, out.contains("event: PageMoveEvent page=13"));
		// 13 now inherits its new parent's writers in place of editors.
		assertTrue(out, out.contains("page 13 \"Section 1.1\"\n  View: -\n  Edit: group:writers\n  " + FLAG));
		// 20 keeps its own entry with no flag, and pushes it down to 21.
		assertTrue(out, out.contains("page 20 \"Loose\"\n  View: -\n  Edit: user:bob\npage 21"));
		assertTrue(out, out.endsWith("page 21 \"Loose child\"\n  View: -\n  Edit: user:bob\n  " + FLAG + "\n"));
	}

	@Test
	public void aTrashedPageIsReappliedUnlessItHasItsOwnRestrictions() {
		// Chapter 1 holds the inherited editors and then gains its own writers entry before 13 is
		// trashed.
		String out = run(PROPAGATE_GUIDE, "restrict 12 Edit group:writers", "trash 13", "show 13");
		assertTrue(out, out.contains("event: PageTrashedEvent page=13"));
		// After the trash, 13 shows both of its parent's entries with the flag.
		assertTrue(out, out.endsWith("page 13 \"Section 1.1\"\n  View: -\n  Edit: group:editors group:writers\n  " + FLAG + "\n"));
		// Guide has its own restriction, so trashing it leaves that entry unflagged.
		out = run("trash 11", "show 11");
		assertTrue(out, out.endsWith("page 11 \"Guide\"\n  View: -\n  Edit: group:editors\n"));
	}

	@Test
	public void inheritedRestrictionsLetThroughMembersOfTheGrantedGroup() {
		// Guide also restricts View to editors before its restrictions are pushed down.
		run("restrict 11 View group:editors", PROPAGATE_GUIDE);
		EffectivePermissions effective = new EffectivePermissions("13");
		// Alice is in editors, so she passes Section 1.1's inherited restrictions; Bob is not, so
		// he does not.
		assertTrue(effective.hasInheritedRestrictions(Confluence.getUserAccessor().getUserByName("alice"), true, true));
		assertFalse(effective.hasInheritedRestrictions(Confluence.getUserAccessor().getUserByName("bob"), true, false));
	}

	@Test
	public void effectivePermissionsReadTheDraftsRestrictions() {
		// Draft 40 of Section 1.1 holds user bob, and the page holds group writers; the effective
		// permissions are loaded with the draft's id, and then an administrator sets the draft's
		// restrictions.
		String out = run("draft 40 of=13", "restrict 40 Edit user:bob", "restrict 13 Edit group:writers",
				"GET /pages/loadeffectivepermissions.action?pageId=13&draftContentId=40",
				"login admin", "GET /pages/setcontentpermissions.action?contentId=40&editGroups=editors");
		assertTrue(out, out.contains("Effective permissions of \"Section 1.1\" and its draft"));
		// The listed page restrictions are the draft's bob entry, not the page's writers entry.
		assertTrue(out, out.contains("Page restrictions:\n  user bob: Edit\n"));
		// Saving on the draft's id answers with Section 1.1's title.
		assertTrue(out, out.endsWith("Restrictions saved for \"Section 1.1\"\n"));
	}
}

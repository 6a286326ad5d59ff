package com.bravelix.deshaw.permissions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import standin.StandInSite;

import org.junit.Test;

/** One test a job of the edit-restriction propagation and effective permissions, through the host. */
public class PermissionsJobsTest extends StandInSite {

	/**
	 * Property printed by "show" on pages whose edit restrictions were propagated; page 12's own
	 * restrictions in the save test print without it.
	 */
	private static final String FLAG = "com.bravelix.inherited.permissions=true";

	/**
	 * Pushes Guide's edit restriction, which the expected output shows as group editors, down to
	 * its descendants; most tests use it as setup.
	 */
	private static final String PROPAGATE_GUIDE = "GET /pages/propagateeditrestrictions.action?pageId=11";

	@Test
	public void effectivePermissionsScreenShowsSpaceInheritedAndPageGrants() {
		// The report for page 13 lists space grants, the grants inherited from Guide, and 13's own
		// view restriction in separate sections.
		String out = run("restrict 11 View group:staff", "restrict 13 View group:editors", PROPAGATE_GUIDE,
				"GET /pages/loadeffectivepermissions.action?pageId=13");
		assertTrue(out, out.contains("Space permissions:\n  group staff: View and Edit"));
		assertTrue(out, out.contains("from \"Guide\":"));
		assertTrue(out, out.contains("    group staff: View"));
		assertTrue(out, out.contains("    group editors: Edit"));
		assertTrue(out, out.contains("Page restrictions:\n  group editors: View"));
		assertTrue(out, out.contains("Edit restrictions inherited: true"));
		// Blog 30 has only its own edit restriction, so the report ends with the page restrictions
		// section.
		out = run("restrict 30 Edit user:alice", "GET /pages/loadeffectivepermissions.action?pageId=30");
		assertTrue(out, out.startsWith("Effective permissions of \"News\""));
		assertTrue(out, out.endsWith("Page restrictions:\n  user alice: Edit\n"));
	}

	@Test
	public void inheritedEditCheckAnswersJson() {
		String out = run(PROPAGATE_GUIDE, "GET /pages/pagehasinheritededitpermissions.action?pageId=13");
		assertTrue(out, out.contains("\"hasInheritedEditPermissions\":true"));
		assertTrue(out, out.contains("\"parentCannotPropagate\":false"));
		assertTrue(out, out.contains("\"success\":true"));
	}

	@Test
	public void propagationPushesEditRestrictionsDownTheTree() {
		// After propagating, the action redirects to Guide's effective-permissions page, and each
		// descendant carries group editors with the flag.
		String out = run(PROPAGATE_GUIDE, "show 12", "show 13", "show 14");
		assertTrue(out, out.contains("redirect: /pages/loadeffectivepermissions.action?pageId=11"));
		assertTrue(out, out.contains("page 13 \"Section 1.1\"\n  View: -\n  Edit: group:editors\n  " + FLAG));
		assertTrue(out, out.contains("page 14 \"Chapter 2\"\n  View: -\n  Edit: group:editors\n  " + FLAG));
	}

	@Test
	public void removingAnEditRestrictionCascadesToChildren() {
		String info = run("restrict 12 Edit user:alice", "GET /pages/propagateeditrestrictions.action?pageId=12",
				"GET /pages/viewinfo.action?pageId=12");
		// The permission id is read from the page-info text so that the removal request can name
		// that entry.
		String id = first("Edit user:alice \\(id (\\d+)\\)", info);
		String out = run("GET /pages/removecascadingpagepermission.action?pageId=12&permissionId=" + id, "show 12",
				"show 13");
		// Removal redirects to page info, and pages 12 and 13 are expected to hold group editors
		// with the flag again.
		assertTrue(out, out.contains("redirect: /pages/viewinfo.action?pageId=12"));
		assertTrue(out, out.contains("page 12 \"Chapter 1\"\n  View: -\n  Edit: group:editors\n  " + FLAG));
		assertTrue(out, out.contains("page 13 \"Section 1.1\"\n  View: -\n  Edit: group:editors\n  " + FLAG));
	}

	@Test
	public void settingRestrictionsSavesThemThenPropagates() {
		// Page 12 keeps the saved restrictions as its own (no flag line), and its writers edit
		// group is propagated to page 13 with the flag.
		String out = run("GET /pages/setcontentpermissions.action?contentId=12&editGroups=writers&viewGroups=staff",
				"show 12", "show 13");
		assertTrue(out, out.contains("Restrictions saved for \"Chapter 1\""));
		assertTrue(out, out.contains("page 12 \"Chapter 1\"\n  View: group:staff\n  Edit: group:writers\npage 13"));
		assertTrue(out, out.contains("page 13 \"Section 1.1\"\n  View: -\n  Edit: group:writers\n  " + FLAG));
	}

	@Test
	public void pageInformationHidesInheritedEditEntries() {
		// Page info lists 13's own view entry but hides the propagated edit entry.
		String out = run("restrict 13 View group:editors", PROPAGATE_GUIDE, "GET /pages/viewinfo.action?pageId=13");
		assertTrue(out, out.contains("View group:editors"));
		assertFalse(out, out.contains("Edit group:editors"));
	}

	@Test
	public void restrictedPagesOfASpaceLeaveOutInheritedOnesInTitleOrder() {
		// The listing keeps page 14 and Guide, drops the pages that only inherit, and puts
		// "Chapter 2" before "Guide" by title.
		String out = run("restrict 14 Edit group:writers", PROPAGATE_GUIDE, "login admin",
				"GET /spaces/listpermissionpages.action?spaceKey=DOC");
		assertTrue(out, out.contains("Restricted pages of space DOC:\n  14 \"Chapter 2\"\n  11 \"Guide\"\n"));
	}

	@Test
	public void spaceBulkRunsRemoveAndPropagateInheritedRestrictions() {
		// Bulk removal strips page 13's inherited edit entry, and bulk propagation puts it back;
		// both endpoints answer success JSON.
		String out = run(PROPAGATE_GUIDE, "GET /spaces/bulkremoveeditrestrictions.action?spaceKey=DOC", "show 13");
		assertTrue(out, out.endsWith("{\"success\":true}\npage 13 \"Section 1.1\"\n  View: -\n  Edit: -\n"));
		out = run("GET /spaces/bulkpropagateeditrestrictions.action?spaceKey=DOC", "show 13",
				"GET /spaces/bulkpropagationprogress.action?spaceKey=DOC");
		assertTrue(out, out.contains("page 13 \"Section 1.1\"\n  View: -\n  Edit: group:editors\n  " + FLAG));
		assertTrue(out, out.endsWith("{\"success\":true}\n"));
	}

	@Test
	public void createdPageTakesItsParentsEditRestrictions() {
		// A child created under an unrestricted page gets no restrictions, but after page 12 is
		// restricted a new child inherits writers with the flag.
		String out = run("create 15 DOC \"Section 1.2\" parent=12", "show 15");
		assertTrue(out, out.contains("event: PageCreateEvent page=15"));
		assertTrue(out, out.contains("page 15 \"Section 1.2\"\n  View: -\n  Edit: -\n"));
		out = run("restrict 12 Edit group:writers", "create 16 DOC \"Section 1.3\" parent=12", "show 16");
		assertTrue(out, out.contains("page 16 \"Section 1.3\"\n  View: -\n  Edit: group:writers\n  " + FLAG));
	}

	@Test
	public void spaceResourceListsPropagatesAndRemoves() {
		// GET lists page 11 as the only page with its own edit restriction; DELETE then clears
		// propagated entries, and PUT propagates them again.
		String out = run(PROPAGATE_GUIDE, "GET /rest/permissions/1.0/space/DOC");
		assertTrue(out, out.contains("200 {\"message\":\"Pages with edit restrictions from space: DOC\","
				+ "\"spaceKey\":\"DOC\",\"pageIds\":[11]}"));
		out = run("DELETE /rest/permissions/1.0/space/DOC", "show 12");
		assertTrue(out, out.contains("Inherited edit page restrictions removed from space: DOC"));
		assertTrue(out, out.contains("page 12 \"Chapter 1\"\n  View: -\n  Edit: -\n"));
		out = run("PUT /rest/permissions/1.0/space/DOC", "show 12");
		assertTrue(out, out.contains("Edit page restrictions propagated in space: DOC"));
		assertTrue(out, out.contains("page 12 \"Chapter 1\"\n  View: -\n  Edit: group:editors\n"));
	}

	@Test
	public void pageResourceGivesEffectivePermissionsAndPropagatesManualChanges() {
		// Page 12 reports staff's space grant and the edit-only grant it inherited from group
		// editors.
		String out = run("GET /rest/permissions/1.0/page/12");
		assertTrue(out, out.contains("\"spacePermissions\":[{\"granteeType\":\"group\",\"granteeName\":\"staff\","
				+ "\"view\":true,\"edit\":true}]"));
		assertTrue(out, out.contains("\"inheritedPermissions\":[{\"granteeType\":\"group\",\"granteeName\":\"editors\","
				+ "\"view\":false,\"edit\":true}]"));
		// A non-numeric id yields the "Invalid page id" message with pageId "default", and page
		// 10's own restriction appears under pagePermissions.
		out = run("restrict 12 Edit group:writers", "PUT /rest/permissions/1.0/page/12", "show 13",
				"PUT /rest/permissions/1.0/page/abc");
		assertTrue(out, out.contains("Edit page restrictions propagated for: page 12 \\\"Chapter 1\\\""));
		assertTrue(out, out.contains("page 13 \"Section 1.1\"\n  View: -\n  Edit: group:writers\n  " + FLAG));
		assertTrue(out, out.contains("{\"message\":\"Invalid page id\",\"pageId\":\"default\"}"));
		out = run("restrict 10 Edit group:writers", "GET /rest/permissions/1.0/page/10");
		assertTrue(out, out.contains("\"pagePermissions\":[{\"granteeType\":\"group\",\"granteeName\":\"writers\","
				+ "\"view\":false,\"edit\":true}]"));
	}
}

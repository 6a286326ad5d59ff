/*
 * Drives the workflow-service jobs through script lines passed to run, which returns their
 * combined output, and checks that output: the status servlet's report, the published events
 * raised by workflow state changes, and which page version a reader's render is given. Each test
 * either switches the workflow plugin on first with COMALA_ON or leaves it off, and later lines
 * depend on the logins and states set by earlier ones.
 */
package com.bravelix.comalaworkflowsservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import standin.StandInSite;

import org.junit.Test;

/** The Comala Workflows service jobs W1-W3 and the branches they rest on, through the host. */
public class ComalaJobsTest extends StandInSite {

	private static final String STATUS = "GET /plugins/servlet/comalaworkflowsservice";

	private static final String COMALA_ON = "plugin com.comalatech.workflow on";

	/**
	 * Prints "version N" for the version the helper returns for the current user and request, or
	 * "none" when it returns null.
	 */
	private static final String READER_VERSION = "render page=12 #set ($v = $bravelixCore.getVersionForUserRequest($page))"
			+ "#if ($v)version $v.version#{else}none#end";

	@Test
	public void statusServletSaysWhetherComalaExists() {
		assertEquals("Comala (composed of a WorkflowService component) exists: false\n", run(STATUS));
		String out = run(COMALA_ON, "state 12 Review", STATUS);
		assertTrue(out, out.endsWith("exists: true<br>WorkflowService: 1 content in workflow, 0 published\n"));
	}

	@Test
	public void publishedStatesRaisePublishedEvents() {
		String out = run(COMALA_ON, "state 12 Published published", "state 30 Published published");
		assertTrue(out, out.contains("event: PagePublishedEvent page=12 \"Chapter 1\"\n"));
		assertTrue(out, out.contains("event: BlogPostPublishedEvent blogpost=30 \"News\"\n"));
	}

	@Test
	public void otherChangesAndOtherContentAreIgnored() {
		String out = run(COMALA_ON, "state 12 Review", "draft 40 of=13", "state 40 Published published");
		// Splitting on "event: " yields one piece more than there are events, so exactly two
		// events are expected and neither may be a published one, including the Published state
		// set on draft 40.
		assertEquals(2, out.split("event: ").length - 1);
		assertFalse(out, out.contains("PublishedEvent"));
	}

	@Test
	public void nothingIsPublishedWithoutComala() {
		String out = run("state 12 Published published");
		assertTrue(out, out.contains("event: StateChangeEvent"));
		assertFalse(out, out.contains("PublishedEvent"));
	}

	@Test
	public void readersSeeThePublishedVersion() {
		String out = run(COMALA_ON, "restrict 12 Edit group:editors", "edit 12 body=\"second\"", "state 12 Published published",
				"edit 12 body=\"third\"", "login bob", READER_VERSION, "login alice", READER_VERSION);
		// The edits make page 12 version 2, then version 3 after the publish; the first reader
		// gets version 2 and the second gets version 3.
		assertTrue(out, out.endsWith("version 2\nversion 3\n"));
	}

	@Test
	public void readersSeeTheLatestVersionWithoutAWorkflowAndNoneBeforeAPublish() {
		String out = run(COMALA_ON, "restrict 12 Edit group:editors", "edit 12 body=\"second\"", "login bob", READER_VERSION,
				"login alice", "state 12 Draft", "login bob", READER_VERSION);
		assertTrue(out, out.startsWith("version 2\n"));
		// Before any workflow state the reader gets the latest version, 2; once the page is in
		// Draft with nothing published it gets none.
		assertTrue(out, out.endsWith("state=Draft\nnone\n"));
	}

	@Test
	public void readersSeeTheCurrentVersionWhileComalaIsOff() {
		String out = run("restrict 12 Edit group:editors", "edit 12 body=\"second\"", "state 12 Draft", "login bob",
				READER_VERSION);
		assertTrue(out, out.endsWith("version 2\n"));
	}
}

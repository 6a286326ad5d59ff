package com.bravelix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.filter.SubsetResultFilter;
import com.atlassian.confluence.search.v2.query.InSpaceQuery;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.search.ContentSearch;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import standin.StandInSite;

import org.junit.Test;

/** The label, space category and search jobs of the core library, through the host. */
public class CoreSearchJobsTest extends StandInSite {

	/**
	 * Content-type filter passed to every page search, so blog posts such as the one titled News
	 * only appear when a test passes a null type instead.
	 */
	private static final List<ContentTypeEnum> PAGES = Arrays.asList(ContentTypeEnum.PAGE);

	/**
	 * Storage-format body with one chart macro; tests paste it into page bodies to create pages
	 * that the macro lookups should report.
	 */
	private static final String CHART = "<ac:structured-macro ac:name='chart'/>";

	/**
	 * Fetches a page or blog post by id on every call, so assertions read the state left by the
	 * preceding mutations.
	 */
	private static AbstractPage page(long id) {
		return Confluence.getPageOrBlogPost(id);
	}

	/** The titles of search hits, of content and of spaces (by key), in order. */
	private static List<String> titles(Iterable<?> found) {
		// Each hit's type is checked on its own, so one iterable may mix search results, spaces
		// and content; any other object fails the ContentEntityObject cast.
		List<String> titles = new ArrayList<String>();
		for (Object hit : found) {
			titles.add(hit instanceof SearchResult ? ((SearchResult) hit).getDisplayTitle()
					: hit instanceof Space ? ((Space) hit).getKey() : ((ContentEntityObject) hit).getTitle());
		}
		return titles;
	}

	/**
	 * Only the label query, space filter, slice and sort vary here; the date arguments and the
	 * other null slots stay empty, and the content type is always pages.
	 */
	private static List<String> search(SearchQuery labels, InSpaceQuery spaces, SubsetResultFilter slice, String order)
			throws Exception {
		return titles(ContentSearch.searchByDateAndLabel(null, null, spaces, ContentSearch.contentTypeQuery(PAGES),
				null, labels, slice, ContentSearch.searchSort(order)));
	}

	/**
	 * Returns a growable ArrayList rather than the fixed-size Arrays.asList view, because
	 * inSpaceQuery appends its default key into the list it is given.
	 */
	private static List<String> list(String... values) {
		return new ArrayList<String>(Arrays.asList(values));
	}

	// C4
	@Test
	public void labelsAndCategoriesReachTemplatesAndLabelSearch() throws Exception {
		// The expected output shows page labels lower-cased ("Beta" becomes beta), the plain space
		// label stored as team:engineering, and categories listed without that prefix.
		String out = run("label 12 alpha Beta", "label DOC Engineering",
				"render page=12 $bravelixCore.getLabelNames($page) $bravelixCore.hasLabel($page, 'beta') "
						+ "$bravelixCore.hasLabels($page, ['alpha', 'beta']) $bravelixCore.getLabelString('DOC') "
						+ "$bravelixCore.getSpaceCategories() $bravelixCore.hasCategory('DOC', 'Engineering')");
		assertEquals("[alpha, beta] true true team:engineering [engineering] true\n", out);
		// After these two changes page 12 keeps only beta, so the any-of label search for beta or
		// gamma matches page 12 (Chapter 1) and page 13 (Section 1.1).
		Confluence.addLabel("gamma", page(13));
		Confluence.removeLabel("alpha", page(12));
		assertEquals("beta", Confluence.getLabelString(page(12)));
		assertEquals(list("Chapter 1", "Section 1.1"),
				search(ContentSearch.labelsQuery(list("beta", "gamma"), false, null), null, null, null));
	}

	// C10
	@Test
	public void searchBuildsAndRunsQueriesAndFindsPagesUsingAMacro() throws Exception {
		// The macro name is passed with surrounding spaces; the expected hits are page 13 and blog
		// 40, while page 41, whose body holds "chart" only as text, is not listed.
		String out = run("edit 13 body=\"<p><ac:structured-macro ac:name='chart-table'/></p>\"",
				"blog 40 DOC \"Charts\" body=\"" + CHART + "\"", "page 41 DOC \"Notes\" body=\"chart\"",
				"render #foreach($hit in $bravelixCore.findPagesUsingMacro(' chart '))$hit.displayTitle;#end");
		assertEquals("Section 1.1;Charts;\n", out);
		// The slice starts at offset 1 and keeps at most 2 hits, so it skips the first DOC page in
		// the default order and returns the next two.
		assertEquals(list("Chapter 2", "Guide"),
				search(null, ContentSearch.inSpaceQuery("DOC"), ContentSearch.subsetResultFilter(1, 2), null));
	}

	@Test
	public void hasLabelNegatesMatchesAnyCaseAndChecksEveryListedLabel() {
		// Covers any-case matching, "~" negation, a blank name, and the rule that every listed
		// label must hold; an empty list passes, and the second render, which gives no list,
		// prints false.
		String out = run("label 12 alpha beta", "render page=12 $bravelixCore.hasLabel($page, 'ALPHA') "
				+ "$bravelixCore.hasLabel($page, '~alpha') $bravelixCore.hasLabel($page, '~unknown') "
				+ "$bravelixCore.hasLabel($page, 'unknown') $bravelixCore.hasLabel($page, ' ') "
				+ "$bravelixCore.hasLabels($page, ['alpha', 'unknown']) $bravelixCore.hasLabels($page, ['alpha', '~gamma']) "
				+ "$bravelixCore.hasLabels($page, [])", "render page=14 $bravelixCore.hasLabels($page)");
		assertEquals("true false true false false false true true\nfalse\n", out);
		// With the all-flag false, hasLabels needs only one match, while hasAnyLabel with an empty
		// list and hasLabel on null content both answer false.
		assertTrue(Confluence.hasLabels(page(12), list("unknown", "beta"), false));
		assertFalse(Confluence.hasLabels(page(12), list("unknown", "gamma"), false));
		assertFalse(Confluence.hasAnyLabel(page(12), new ArrayList<String>()));
		assertFalse(Confluence.hasLabel(null, "alpha"));
	}

	@Test
	public void personalLabelsShowOnlyToTheirOwner() {
		String render = "render page=12 $bravelixCore.getLabelNames($page) $bravelixCore.hasLabel($page, 'my:todo') "
				+ "$bravelixCore.getLabelsVisibleToCurrentUser($page)";
		String out = run("label 12 alpha my:todo", render, "login bob", render, "logout", render);
		assertEquals("[alpha, my:todo] true [alpha, my:todo]\n[alpha] false [alpha]\n[alpha] false [alpha]\n", out);
	}

	@Test
	public void addingAndRemovingContentLabelsSkipsDuplicatesAndInvalidNames() throws Exception {
		run("label 12 my:todo", "login bob");
		Confluence.addLabel("alpha", page(12));
		Confluence.addLabel("ALPHA", page(12));
		Confluence.addLabel(" ", page(12));
		Confluence.addLabelsFromStrings(list("bad;name", "beta", "gamma"), page(12));
		assertEquals(4, page(12).getLabelCount());
		// Unknown and empty names are ignored rather than rejected.
		Confluence.removeLabels(list("gamma", "unknown", ""), page(12));
		assertEquals("alpha beta", Confluence.getLabelString(page(12)));
		// Syncing replaces bob's visible labels with exactly this set, and my:read becomes bob's
		// own personal label.
		Confluence.syncLabels(page(12), "beta delta my:read");
		assertEquals("beta delta my:read", Confluence.getLabelString(page(12)));
		Confluence.removeLabel("my:read", page(12));
		assertEquals("beta delta", Confluence.getLabelString(page(12)));
		run("login alice");
		assertEquals("my:todo beta delta", Confluence.getLabelString(page(12)));

		File image = home.newFile("diagram.png");
		Files.write(image.toPath(), new byte[] { 1 });
		run("attach 12 diagram.png " + image.getPath());
		Attachment diagram = Confluence.getAttachment(page(12), "diagram.png");
		// The repeated "photo" is added once, so the attachment holds photo and draft.
		Confluence.addLabels(list("photo", "photo", "draft"), diagram);
		// One invalid name makes the whole sync a no-op; the label set stays "photo draft" instead
		// of being partly replaced.
		Confluence.syncLabels(diagram, "photo final bad;name");
		assertEquals("photo draft", Confluence.getLabelString(diagram));
		Confluence.syncLabels(diagram, "photo final");
		Confluence.removeLabel("photo", diagram);
		assertEquals("final", Confluence.getLabelString(diagram));
	}

	@Test
	public void spaceCategoriesAreAddedRemovedAndMatchedWithOrWithoutTheirPrefix() throws Exception {
		run("space OPS \"Operations\"", "label OPS ops");
		// Plain names get the team: prefix and "team:Ops" is lower-cased; the space can be given
		// by key or as a Space object.
		Confluence.addSpaceLabel("Engineering", "DOC");
		Confluence.addSpaceLabel("team:Ops", Confluence.getSpace("DOC"));
		for (String bad : new String[] { "bad;name", "my:todo" }) {
			// Both an invalid name and a personal label are rejected with an exception whose
			// message quotes the offending name.
			try {
				Confluence.addSpaceLabel(bad, "DOC");
				fail(bad);
			} catch (Exception ex) {
				assertTrue(ex.getMessage(), ex.getMessage().contains("\"" + bad + "\""));
			}
		}
		// Category checks match with or without the prefix and in any case; an unknown space gives
		// an empty label string and false.
		String out = run("render $bravelixCore.getLabelString('DOC') $bravelixCore.getSpaceCategories() "
				+ "$bravelixCore.hasCategory('DOC', 'team:ENGINEERING') $bravelixCore.hasCategory('OPS', 'engineering') "
				+ "[$bravelixCore.getLabelString('NOPE')] $bravelixCore.hasCategory('NOPE', 'ops')");
		assertEquals("team:engineering team:ops [engineering, ops] true false [] false\n", out);
		assertEquals(list("team:engineering", "team:ops"), Confluence.getLabelNames(Confluence.getSpace("DOC")));
		assertTrue(Confluence.spaceHasAllCategories("DOC", list("ops", "Engineering")));
		assertFalse(Confluence.spaceHasAnyCategory("OPS", list("engineering")));
		// getSpaceLabel resolves the bare "Ops" to the stored team:ops label, which is then
		// removed from DOC.
		Confluence.removeSpaceLabel(Confluence.getSpaceLabel("Ops"), "DOC");
		assertEquals("team:engineering", Confluence.getLabelString(Confluence.getSpace("DOC")));
	}

	@Test
	public void categoryFiltersKeepOnlySpacesTheReaderMayView() throws Exception {
		// Anonymous users and group staff may view OPS, and every space is labelled eng, yet HR is
		// expected never to appear in these results.
		run("space OPS \"Operations\"", "grant OPS VIEWSPACE anonymous", "grant OPS VIEWSPACE group:staff",
				"space HR \"People\"", "label DOC eng", "label OPS eng ops", "label HR eng",
				"page 40 OPS \"Runbook\"");
		// The second list excludes spaces that carry any of its categories, so adding ops drops
		// OPS; in a spacesWithLabels name, "&" requires both labels.
		assertEquals(list("DOC", "OPS"), titles(Confluence.spacesWithCategories(list("eng"), list())));
		assertEquals(list("DOC"), titles(Confluence.spacesWithCategories(list("Eng"), list("ops"))));
		assertEquals(list("OPS"), titles(Confluence.spacesWithLabels(list("team:eng&team:ops"))));
		run("logout");
		// After logout only OPS stays visible, both here and in the category-scoped page search
		// that finds its Runbook page.
		assertEquals(list("OPS"), titles(Confluence.spacesWithCategories(list("eng"), list())));
		assertEquals(list("OPS"), titles(Confluence.getPermittedSpacesInCategory("eng", true)));
		InSpaceQuery byCategory = ContentSearch.inSpaceQuery(ContentSearch.SPACE_FILTER_CATEGORY, list("eng"));
		assertEquals(list("Runbook"), search(null, byCategory, null, null));
	}

	@Test
	public void spaceFiltersDefaultOrLeaveTheSearchSiteWide() throws Exception {
		List<String> keys = list();
		// With the key filter and an empty key list, the default key "DOC" is written into the
		// caller's list, and the search covers the five DOC pages.
		InSpaceQuery byDefault = ContentSearch.inSpaceQuery(ContentSearch.SPACE_FILTER_KEYS, keys, "DOC");
		assertEquals(list("DOC"), keys);
		assertEquals(5, search(null, byDefault, null, null).size());
		// A category filter with no categories builds a query that finds nothing, whereas the null
		// returns below leave the search site-wide.
		assertEquals(list(), search(null,
				ContentSearch.inSpaceQuery(ContentSearch.SPACE_FILTER_CATEGORY, list()), null, null));
		assertNull(ContentSearch.inSpaceQuery(ContentSearch.SPACE_FILTER_KEYS, list()));
		assertNull(ContentSearch.inSpaceQuery(ContentSearch.SPACE_FILTER_ALL_SPACES, list("DOC")));
		assertNull(ContentSearch.inSpaceQuery(ContentSearch.SPACE_FILTER_GLOBAL_SPACES, list("DOC")));
		assertNull(ContentSearch.inSpaceQuery(" "));
		assertNull(ContentSearch.contentTypeQuery(Collections.<ContentTypeEnum>emptyList()));
		assertNull(ContentSearch.spaceCategoryQuery(ContentSearch.SPACE_FILTER_KEYS));
	}

	@Test
	public void labelQueriesRequireAllOrAnyLabelAndDropExcludedOnes() throws Exception {
		// The second argument chooses all-of (true) or any-of (false), and the third lists labels
		// to exclude; page 30 is a blog post, so the page filter drops it.
		run("label 12 alpha beta", "label 13 alpha", "label 14 beta gamma", "label 30 alpha");
		assertEquals(list("Chapter 1"), search(ContentSearch.labelsQuery(list("alpha", "beta"), true, null), null,
				null, null));
		// The duplicate alpha does not change the any-of result over pages 12, 13 and 14.
		assertEquals(list("Chapter 1", "Chapter 2", "Section 1.1"),
				search(ContentSearch.labelsQuery(list("alpha", "beta", "alpha"), false, null), null, null, null));
		assertEquals(list("Chapter 1", "Section 1.1"),
				search(ContentSearch.labelsQuery(list("alpha", "beta"), false, list("gamma")), null, null, null));
		assertNull(ContentSearch.labelsQuery(list(), true, null));
		assertNull(ContentSearch.labelQuery(""));
		// With no content-type query the blog post News is found, and excluding beta drops pages
		// 12 and 14.
		assertEquals(list("Section 1.1", "News"), titles(ContentSearch.searchByDateAndLabel(null, null, null,
				null, null, ContentSearch.labelsQuery(list("alpha"), false, list("beta")), null, null)));
		// The unknown label does not block matches on alpha, but a list with only unknown labels
		// yields an empty result.
		assertEquals(list("Chapter 1", "Section 1.1"), titles(Confluence.searchContentByLabelString("DOC",
				list("alpha", "unknown"), PAGES)));
		assertEquals(list(), Confluence.searchContentByLabelString("DOC", list("unknown"), PAGES));
		assertEquals(list("News"), titles(Confluence.searchBlogpostsByLabel("DOC",
				Arrays.asList(Confluence.findLabel("alpha")))));
		// Pages labelled beta or gamma in DOC are pages 12 and 14; the last argument is 10.
		assertEquals(list("Chapter 1", "Chapter 2"),
				titles(Confluence.findPagesByLabel("DOC", list("beta", "gamma"), 10)));
	}

	@Test
	public void searchesFindOnlyLiveContentTheReaderMayView() throws Exception {
		// Page 13 is view-restricted to editors, page 14 loses its chart body in a later edit,
		// page 40 is trashed, and OPS may be viewed only by group staff.
		run("label 12 alpha", "label 13 alpha", "label 14 alpha", "restrict 13 View group:editors",
				"edit 12 title=\"Chapter One\" body=\"" + CHART + "\"", "edit 14 body=\"" + CHART + "\"",
				"edit 14 body=\"none\"", "page 40 DOC \"Appendix\" body=\"" + CHART + "\"", "trash 40",
				"space OPS \"Operations\"", "grant OPS VIEWSPACE group:staff", "page 41 OPS \"Ops\" body=\"" + CHART + "\"");
		SearchQuery alpha = ContentSearch.labelQuery("alpha");
		assertEquals(list("Chapter 2", "Chapter One", "Section 1.1"), search(alpha, null, null, null));
		// Only current bodies count, so page 14 is not listed; the second call limits the lookup
		// to the OPS space key.
		assertEquals(list("Chapter One", "Ops"), titles(Confluence.findPagesUsingMacro("chart")));
		assertEquals(list("Ops"), titles(Confluence.findPagesUsingMacro("chart",
				Collections.singleton("OPS"))));
		assertEquals(list(), titles(Confluence.findPagesUsingMacro("chart-table")));
		run("login bob");
		// Bob no longer sees Section 1.1, and anonymous readers get empty lists, including from
		// the template lookup.
		assertEquals(list("Chapter 2", "Chapter One"), search(alpha, null, null, null));
		run("logout");
		assertEquals(list(), search(alpha, null, null, null));
		assertEquals("\n", run("render #foreach($hit in $bravelixCore.findPagesUsingMacro('chart'))$hit;#end"));
	}

	@Test
	public void searchesSortSliceAndKeepInclusiveModificationDates() throws Exception {
		// Creation dates fall as the id rises (page 10 on day 20, page 14 on day 16), while
		// modification dates rise (page 10 on day 10, page 14 on day 14).
		long day = 24L * 60 * 60 * 1000;
		for (long id = 10; id <= 14; id++) {
			page(id).setCreationDate(new Date((30 - id) * day));
			page(id).setLastModificationDate(new Date(id * day));
		}
		InSpaceQuery doc = ContentSearch.inSpaceQuery("DOC");
		// A slice of (0, 0) returns all five DOC pages, and "MOST RECENT" lists them from page 10
		// to page 14.
		assertEquals(list("Home", "Guide", "Chapter 1", "Section 1.1", "Chapter 2"),
				search(null, doc, ContentSearch.subsetResultFilter(0, 0), "MOST RECENT"));
		// A slice of (2, -1) skips two hits and keeps the rest, so three of the five remain.
		assertEquals(list("Guide", "Home", "Section 1.1"), search(null, doc, ContentSearch.subsetResultFilter(2, -1), "oldest"));
		// The inclusive modification range of days 11 to 13 keeps exactly pages 11, 12 and 13.
		assertEquals(list("Guide", "Chapter 1", "Section 1.1"), titles(ContentSearch.searchByDate(null,
				ContentSearch.spaceCategoryQuery(ContentSearch.SPACE_FILTER_GLOBAL_SPACES), doc,
				ContentSearch.contentTypeQuery(PAGES), ContentSearch.dateRangeQuery(new Date(11 * day),
						new Date(13 * day)), null, ContentSearch.searchSort("most recent"))));
	}

	@Test
	public void imageSearchesKeepLabelledImageAttachmentsAndIndexingQueuesThemOnRequest() throws Exception {
		File data = home.newFile("data");
		Files.write(data.toPath(), new byte[] { 1 });
		// One file backs all three attachments; only the image chart.png and the PDF get the alpha
		// label.
		run("attach 12 chart.png " + data.getPath(), "attach 12 sheet.pdf " + data.getPath(),
				"attach 13 photo.jpg " + data.getPath(), "label 12 alpha");
		Confluence.addLabel("alpha", Confluence.getAttachment(page(12), "chart.png"));
		Confluence.addLabel("alpha", Confluence.getAttachment(page(12), "sheet.pdf"));
		// Image searches keep only image attachments, so the labelled PDF is left out, and without
		// a label query the unlabelled photo.jpg appears too.
		assertEquals(list("chart.png"), titles(ContentSearch.searchImagesByDateAndLabel(null, null,
				ContentSearch.inSpaceQuery("DOC"), null, ContentSearch.labelQuery("alpha"), null, null)));
		assertEquals(list("chart.png", "photo.jpg"), titles(ContentSearch.searchImagesByDateAndLabel(null, null,
				null, null, null, null, ContentSearch.searchSort(null))));
		assertEquals(list("chart.png"), titles(Confluence.findAttachmentsByLabel("DOC", list("alpha"), 10)));
		// With false only the page is queued; with true page 12's attachments follow it, in the
		// order the flush shows.
		Confluence.addAbstractPageToIndexQueue(page(13), false);
		Confluence.addAbstractPageToIndexQueue(page(12), true);
		assertEquals("[index page 13 \"Section 1.1\", index page 12 \"Chapter 1\", index attachment chart.png, "
				+ "index attachment sheet.pdf]", Confluence.getIndexManager().getTaskQueue().flush().toString());
	}

	@Test
	public void labelTitlesHumanizeLabelsAndLetMappingsWin() {
		run("label 12 release-notes api_docs");
		// Labels are split on "-" and "_" into capitalised words, plain extra names are humanised
		// too, "label=Title" mappings override, and "a=b=c" adds nothing; the TreeMap gives a
		// stable order for the comparison.
		assertEquals("{api_docs=Api Docs, extra=Extra, release-notes=Notes, solo=Solo}",
				new java.util.TreeMap<String, String>(ContentSearch.labelTitles(page(12), "extra",
						"release-notes=Notes, a=b=c, solo")).toString());
	}
}

/*
 * Exercises the core library's date, stored-data, developer-mode, string, collection, number,
 * boolean and file helpers, partly by calling them directly and partly through templates rendered
 * by run, whose whole output is compared. Tests share host state, so each test that changes shared
 * settings puts them back: the @After method clears the request time and, when a test has called
 * turnOffDeveloperModeAfterwards, switches developer mode off. The developer-mode tests first call
 * externalTheme, which registers the base theme and writes an external theme folder. They then
 * compare results before and after developer mode points at that folder.
 */
package com.bravelix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import standin.StandInSite;

import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.core.datetime.RequestTimeThreadLocal;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.plugin.descriptor.ThemeModuleDescriptor;
import com.atlassian.confluence.security.GateKeeper;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.themes.ThemeManager;
import com.atlassian.plugin.elements.ResourceDescriptor;
import com.atlassian.spring.container.ContainerManager;
import com.bravelix.core.confluence.BravelixBandanaManager;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.develop.BravelixDeveloperSettingsListener;
import com.bravelix.core.develop.ExternalDevelopmentModeSettings;
import com.bravelix.core.theme.ThemeResourceServlet;
import com.bravelix.core.util.BravelixBoolean;
import com.bravelix.core.util.BravelixDate;
import com.bravelix.core.util.BravelixFile;
import com.bravelix.core.util.BravelixLabel;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixMap;
import com.bravelix.core.util.BravelixNumber;
import com.bravelix.core.util.BravelixString;
import com.opensymphony.webwork.ServletActionContext;
import com.opensymphony.xwork.ActionContext;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.text.ParseException;
import java.time.Instant;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** One test a job of the core library's dates, stored data, developer mode and utilities, then their rules. */
public class CoreDataJobsTest extends StandInSite {

	/**
	 * Creation instant for the date test; at UTC+9 it falls at 05:30 on the next day, which the
	 * expected output checks.
	 */
	private static final String CREATED = "2021-07-01T20:30:00Z";

	/**
	 * Counts settings-change notifications for the whole JVM; tests compare it with a snapshot
	 * taken just before acting, so earlier counts don't matter.
	 */
	private static final AtomicInteger SETTINGS_CHANGES = new AtomicInteger();

	/**
	 * Listener added by the developer-mode rules test; each notification raises SETTINGS_CHANGES
	 * by one.
	 */
	private static final BravelixDeveloperSettingsListener COUNTER = new BravelixDeveloperSettingsListener() {
		public void externalDevelopmentModeSettingsChanged() {
			SETTINGS_CHANGES.incrementAndGet();
		}
	};

	private boolean developerSettings;

	@After
	public void clearRequestTimeAndDeveloperMode() {
		// Clears the fixed request time so later friendly-date output is measured from the real
		// clock.
		RequestTimeThreadLocal.setTime(null);
		if (developerSettings) {
			ExternalDevelopmentModeSettings.setDeveloperMode(false);
		}
	}

	@Test
	public void datesAreFormattedAndParsedInTheUsersTimeZone() throws Exception {
		// With the user's zone at UTC+9, 20:30Z formats as 05:30 on 2 July and as the date-only
		// 07/02/2021, while the ISO form stays in UTC. The request time is 10:00Z on 2 July, 13.5
		// hours after creation, which the friendly form shows as 13 hours ago.
		Confluence.setUserTimeZone(Confluence.getConfluenceUser(), TimeZone.getInstance("Asia/Tokyo"));
		page(12).setCreationDate(date(CREATED));
		RequestTimeThreadLocal.setTime(date("2021-07-02T10:00:00Z"));
		String out = run("render page=12 #set($zone = $bravelixCore.userTimeZone)#set($created = $page.creationDate)"
				+ "$bravelixCore.formatDateTime($created, $zone, \"yyyy-MM-dd HH:mm\") | "
				+ "$bravelixCore.formatDateOnly($created, $zone) | $bravelixCore.formatISODateTime($created) | "
				+ "$bravelixCore.formatFriendlyDate($created)");
		// The zone's short name depends on the JVM's locale data, so it is computed rather than
		// written out.
		String zone = java.util.TimeZone.getTimeZone("Asia/Tokyo").getDisplayName(false, java.util.TimeZone.SHORT);
		assertEquals("2021-07-02 05:30 " + zone + " | 07/02/2021 | 2021-07-01T20:30:00Z | 13 hours ago\n", out);
		// A bare date is read as midnight in the user's zone: 2021-07-02 00:00 at UTC+9 is 15:00Z
		// on the day before.
		assertEquals(date("2021-07-01T15:00:00Z"), BravelixDate.parseDate("2021-07-02"));
	}

	@Test
	public void storedDataKeepsPageRawDataAndSpaceEntries() {
		// Raw data saved on a page is read back by key, and the show command lists it as an
		// indented key=value line.
		Confluence.saveRawData("com.bravelix.note", "kept", page(12));
		assertEquals("kept", Confluence.getRawData("com.bravelix.note", page(12)));
		assertTrue(run("show 12").endsWith("  com.bravelix.note=kept\n"));
		Space doc = Confluence.getSpace("DOC");
		BravelixBandanaManager.saveEntry(doc, "com.bravelix.colour", "teal");
		run("space OPS \"Operations\"");
		// Only keys matching the pattern are copied to the new space; the asserted map holds
		// exactly the one saved entry.
		Confluence.copySpaceMetadata(doc, Confluence.getSpace("OPS"), Arrays.asList("com.bravelix.*"));
		assertEquals(Collections.singletonMap("com.bravelix.colour", "teal"),
				BravelixBandanaManager.getBandanaContents(Confluence.getSpace("OPS")));
	}

	@Test
	public void developerModeReadsThemeResourcesAndTextFromTheExternalLocation() throws Exception {
		// Called before developer mode is switched on, so the @After method switches it off even
		// if an assertion fails.
		turnOffDeveloperModeAfterwards();
		File external = externalTheme();
		// Before developer mode, templates are parsed from the bundled theme folder and resources
		// are served from the plugin's download path.
		String out = run("render $bravelixCore.isDeveloperMode() $bravelixCore.getParseFileLocation() "
				+ "$bravelixCore.getDirectURL()");
		assertEquals("false coretest/theme-press /download/resources/com.bravelix.themepress:theme-base/theme-press\n",
				out);
		assertEquals("embedded greeting\n", ThemeResourceServlet.themeResourceTextContents("hello.txt"));
		// The location is set before the mode, so the first reads in developer mode already use
		// the external folder; text keys then come from text.properties beside that folder, with
		// {0} filled in.
		ExternalDevelopmentModeSettings.setExternalFileLocation(external.getPath());
		ExternalDevelopmentModeSettings.setDeveloperMode(true);
		out = run("render $bravelixCore.isDeveloperMode() $bravelixCore.getDirectURL() "
				+ "$bravelixCore.text(\"com.bravelix.greet\", [\"Ann\"])");
		assertEquals("true /plugins/servlet/themepress Hi Ann from disk\n", out);
		assertEquals("external greeting\n", ThemeResourceServlet.themeResourceTextContents("hello.txt"));
		// Setting the mode writes it to a properties file in the home folder's bravelix directory.
		assertTrue(BravelixFile.readFile(new File(home.getRoot(), "bravelix/developer-mode.properties"))
				.contains("developerMode=true\n"));
	}

	@Test
	public void utilitiesServeTemplatesThroughTheBridge() {
		// titleize capitalises each word, splitting at the case change and the hyphen; join drops
		// the blank element; isTrue trims and ignores case; isSet treats whitespace as unset;
		// isImage ignores the extension's case; isPhone is false with no request; safeId appends
		// digits to the prefix.
		String out = run("render $bravelixCore.titleize(\"fooBar-baz\") | "
				+ "$bravelixCore.join([\"a\", \" \", \"b\"], \", \") | "
				+ "$bravelixCore.isTrue(\" Yes \") $bravelixCore.isSet(\"  \") $bravelixCore.isImage(\"x.JPEG\") "
				+ "$bravelixCore.isPhone() | $bravelixCore.safeId(\"pg\")");
		assertTrue(out, out.matches("Foo Bar-Baz \\| a, b \\| true false true false \\| pg\\d+\n"));
	}

	@Test
	public void dateRulesForZonesCalendarsAndBadInput() throws Exception {
		// A null date formats as an empty string instead of failing.
		assertEquals("", BravelixDate.formatDateTime((Date) null, Confluence.getUserTimeZone(), "yyyy"));
		// Anonymous users have the site's zone, whatever zone the last user chose.
		Confluence.setUserTimeZone(Confluence.getConfluenceUser(), TimeZone.getInstance("Pacific/Chatham"));
		run("logout");
		// After logout, the rendered zone is the system zone.
		assertEquals(Confluence.getSystemTimeZone().getID() + "\n", run("render $bravelixCore.userTimeZone"));
		// With no user, parseDate reads the date in the system zone, the same as parsing it with
		// the explicit yyyy-MM-dd pattern.
		assertEquals(BravelixDate.parseDateForSystemTimeZone("yyyy-MM-dd", "2021-07-02"),
				BravelixDate.parseDate("2021-07-02"));
		// An impossible day and a date in another layout both raise ParseException; neither is
		// rolled over or guessed.
		for (String bad : new String[] { "2021-02-30", "07/02/2021" }) {
			try {
				BravelixDate.parseDate(bad);
				fail(bad);
			} catch (ParseException expected) {
			}
		}
		try {
			// parseDateOnly refuses text that is not a numeric date.
			BravelixDate.parseDateOnly("July 1");
			fail();
		} catch (ParseException expected) {
		}
		// 2021-03-14 has 23 hours in New York.
		Calendar afternoon = Calendar.getInstance(java.util.TimeZone.getTimeZone("America/New_York"));
		// 19:45Z is 15:45 EDT (UTC-4), on the day the clocks went forward.
		afternoon.setTime(date("2021-03-14T19:45:00Z"));
		// End of day is 23:59:59.999 EDT, which is 03:59:59.999Z on the 15th.
		assertEquals(date("2021-03-15T03:59:59.999Z"), BravelixDate.getEndOfDay(afternoon).getTime());
		// The week starts at midnight on Sunday 14 March. That is still EST (UTC-5) before the 2
		// a.m. switch, so it is 05:00Z.
		assertEquals(date("2021-03-14T05:00:00Z"), BravelixDate.getFirstDayOfWeek(afternoon).getTime());
		// Cloned so that before keeps the New York zone.
		Calendar before = (Calendar) afternoon.clone();
		before.setTime(date("2021-03-13T23:30:00Z"));
		// before is 18:30 EST on the 13th, and one day after the afternoon is the 15th, two
		// calendar days later.
		assertEquals(2, BravelixDate.daysBetween(before, BravelixDate.addDays(afternoon, 1)));
		// Converting to UTC keeps the instant, so the hour reads 19.
		assertEquals(19, BravelixDate.convert(afternoon, TimeZone.getInstance("UTC")).get(Calendar.HOUR_OF_DAY));
		// 2024 is a leap year, so February's period ends on the 29th; months here count from 1.
		assertEquals(29, BravelixDate.getPeriodEnd(2024, 2).get(Calendar.DAY_OF_MONTH));
		// The three-argument form ends its period in the last hour of the day.
		assertEquals(23, BravelixDate.getPeriodEnd(2024, 2, 5).get(Calendar.HOUR_OF_DAY));
		// Per the assertion, day 0 gives the first of the month.
		assertEquals(1, BravelixDate.getCalendar(2021, 7, 0).get(Calendar.DAY_OF_MONTH));
		Calendar february = BravelixDate.getCalendar(2021, 2, 10);
		// The last day of February 2021 is the 28th.
		assertEquals(28, BravelixDate.getLastDayOfMonth(february).get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void storedDataRulesForBlankValuesDraftsAndPatterns() {
		AbstractPage chapter = page(12);
		Confluence.saveRawData("com.bravelix.note", "kept", chapter);
		// On a page, saving a blank value removes the entry, so the read gives null.
		Confluence.saveRawData("com.bravelix.note", " ", chapter);
		assertNull(Confluence.getRawData("com.bravelix.note", chapter));
		run("draft 40 of=12");
		Draft draft = (Draft) Confluence.getContentEntity(40);
		// On a draft, an empty value is kept and reads back as an empty string.
		Confluence.saveRawData("com.bravelix.note", "", draft);
		assertEquals("", Confluence.getRawData("com.bravelix.note", draft));
		Confluence.setMetaDataText(chapter, "com.bravelix.a", "1");
		Confluence.setMetaData(chapter, "com.bravelix.b", "2");
		Confluence.setMetaDataText(chapter, "other", "3");
		// A pattern matches the whole key unless it ends in *, which matches by prefix: a and
		// other are copied, b isn't.
		Confluence.copyPageMetadata(chapter, page(14), Arrays.asList("com.bravelix.a", "oth*"));
		assertTrue(run("show 14").endsWith("\n  com.bravelix.a=1\n  other=3\n"));
		Space doc = Confluence.getSpace("DOC");
		// A null space saves to the site-wide context, which copySpaceMetadata doesn't copy.
		BravelixBandanaManager.saveEntry(null, "com.bravelix.global", "site");
		BravelixBandanaManager.saveEntry(doc, "com.bravelix.list", Arrays.asList("x", "y"));
		// com.bravelix.* doesn't match this key because the pattern needs the dot before the
		// wildcard.
		BravelixBandanaManager.saveEntry(doc, "com.bravelixer", "no");
		BravelixBandanaManager.saveEntry(doc, "plain", "yes");
		run("space OPS \"Operations\"");
		Space ops = Confluence.getSpace("OPS");
		Confluence.copySpaceMetadata(doc, ops, Arrays.asList("com.bravelix.*", "plain"));
		// Map equality ignores order; the linked map only lets the expectation read in order.
		Map<String, Object> expected = new LinkedHashMap<String, Object>();
		expected.put("com.bravelix.list", Arrays.asList("x", "y"));
		expected.put("plain", "yes");
		assertEquals(expected, BravelixBandanaManager.getBandanaContents(ops));
		assertEquals(Collections.singletonMap("com.bravelix.global", "site"),
				BravelixBandanaManager.getBandanaContents(null));
	}

	@Test
	public void developerModeRulesForSettingsFileCachesAndMissingFiles() throws Exception {
		turnOffDeveloperModeAfterwards();
		ExternalDevelopmentModeSettings.addListener(COUNTER);
		File external = externalTheme();
		// Caches are off in the settings, yet cachesDisabled reads false while developer mode is
		// off, and the external location is not yet valid.
		ExternalDevelopmentModeSettings.setCachesEnabled(false);
		assertEquals("false false\n",
				run("render $bravelixCore.cachesDisabled() $bravelixCore.isExternalDeveloperLocationValid()"));
		// A hand edit of the settings file is noticed on the next read and told to the listeners.
		File settings = new File(home.getRoot(), "bravelix/developer-mode.properties");
		// Snapshot, so only the changes made by this test are counted.
		int changes = SETTINGS_CHANGES.get();
		BravelixFile.write("developerMode=yes\ncachesEnabled=false\nexternalFileLocation=" + external.getPath() + "\n",
				settings);
		// The timestamp is moved two seconds forward so the edit counts as newer, even where file
		// times are coarse.
		assertTrue(settings.setLastModified(settings.lastModified() + 2000));
		// The file's yes counts as on, so all three flags now read true and the listeners are told
		// once.
		assertEquals("true true true\n", run("render $bravelixCore.isDeveloperMode() $bravelixCore.cachesDisabled() "
				+ "$bravelixCore.isExternalDeveloperLocationValid()"));
		assertEquals(changes + 1, SETTINGS_CHANGES.get());
		// An explicit set of the mode notifies once more; repeating the same value notifies
		// nothing.
		ExternalDevelopmentModeSettings.setDeveloperMode(true);
		assertEquals(changes + 2, SETTINGS_CHANGES.get());
		ExternalDevelopmentModeSettings.setDeveloperMode(true);
		assertEquals(changes + 2, SETTINGS_CHANGES.get());
		// In developer mode the template is read from disk and a missing resource reads as empty.
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("name", "Ann");
		// In developer mode, page.vm is read from the external folder and rendered with the given
		// context.
		assertEquals("Disk page for Ann\n", Confluence.renderWithVelocityContext("page.vm", context));
		// A resource missing from the external folder reads as an empty string, not an error.
		assertEquals("", ThemeResourceServlet.themeResourceTextContents("missing.txt"));
		// Templates are parsed through a link to the external folder, or from the folder itself when
		// something else takes the link's place.
		File link = new File(home.getRoot(), "bravelix/bravelix-theme-dev");
		// A plain directory where the link belongs makes the parse location fall back to the
		// external folder itself.
		assertTrue(link.mkdir());
		assertEquals(external.getPath() + "\n", run("render $bravelixCore.getParseFileLocation()"));
		assertTrue(link.delete());
		// Once the path is free, reading the parse location creates a symbolic link there to the
		// external folder and returns the link's path.
		assertEquals(link.getPath() + "\n", run("render $bravelixCore.getParseFileLocation()"));
		assertEquals(external.toPath(), Files.readSymbolicLink(link.toPath()));
		// removeThemeDevSymLink deletes the link; NOFOLLOW_LINKS checks the link itself, not its
		// target.
		run("render $bravelixCore.removeThemeDevSymLink()");
		assertFalse(Files.exists(link.toPath(), LinkOption.NOFOLLOW_LINKS));
		// Keys missing from the files: the plugin's own read as empty, the host's come from its messages.
		assertEquals("Use {name} |  | x\n", run("render $bravelixCore.text(\"com.bravelix.brace\") | "
				+ "$bravelixCore.text(\"com.bravelix.none\") | $bravelixCore.text(\"date.friendly.date\", [\"x\"])"));
		// The settings change clears the parse location; the next read resolves it again.
		ExternalDevelopmentModeSettings.setDeveloperMode(false);
		// Switched back off, the embedded resource is served again.
		assertEquals("embedded greeting\n", ThemeResourceServlet.themeResourceTextContents("hello.txt"));
		// With developer mode off, cachesDisabled reads false again and the parse location returns
		// to the bundled folder.
		assertEquals("false coretest/theme-press\n",
				run("render $bravelixCore.cachesDisabled() $bravelixCore.getParseFileLocation()"));
		// Without developer mode, the key is found in no text source and renders as the key
		// itself.
		assertEquals("com.bravelix.greet\n", run("render $bravelixCore.text(\"com.bravelix.greet\", [\"Ann\"])"));
	}

	@Test
	public void stringRules() {
		// Tags are removed without adding spaces, so only the text's own spaces remain.
		assertEquals("Hello bold", BravelixString.removeTags("<p>Hello <b>bold</b><br/></p>"));
		// Parts are trimmed, HTML entities are decoded, and the empty part between the doubled
		// commas is dropped.
		assertEquals(Arrays.asList("a & b", "c"), BravelixString.split(" a &amp; b ,, c ", ","));
		// Only the first = splits, and both parts are trimmed.
		assertEquals(Arrays.asList("k", "v = w"), BravelixString.splitOnFirst("k = v = w", "="));
		// Commas and spaces both separate, and order is kept.
		assertEquals(Arrays.asList("b", "a", "C"), BravelixString.splitCommaOrSpaceSeparated("b, a C"));
		// Sorting ignores case, so C comes after b.
		assertEquals(Arrays.asList("a", "b", "C"), BravelixString.sortSplit("b a C", "\\s+"));
		// Words after the first are capitalised and joined; the capital already in fooBar is kept.
		assertEquals("fooBarBaz", BravelixString.camelCase("fooBar baz"));
		// Underscores and hyphens become spaces, the ends are trimmed and each word is
		// capitalised.
		assertEquals("My Label Name", BravelixLabel.humanize(" my_label-name "));
		assertEquals("Release Notes", BravelixLabel.humanize("Release-Notes"));
		// Lines are read as properties, with the spaces around = trimmed.
		assertEquals("Home", BravelixString.getProperties("color=red\ntitle = Home").getProperty("title"));
		// Runs of spaces and tabs become one space, the ends are trimmed, and each quote gets a
		// backslash before it.
		assertEquals("a \\\"b\\\" \\'c\\'", BravelixString.cleanWhitespace(" a  \"b\"\t'c' "));
		// com.x* matches by prefix.
		assertTrue(BravelixString.matchesAnyPattern("com.x.y", Arrays.asList("org", "com.x*")));
		// com.x.* needs the dot, and com, having no wildcard, must match the whole key.
		assertFalse(BravelixString.matchesAnyPattern("com.x", Arrays.asList("com.x.*", "com")));
		// The null first part is skipped and the other part is trimmed.
		assertEquals("x", BravelixString.join(null, " x "));
		// Splits the text into lines of at most three characters.
		assertEquals("abc\nde", BravelixString.chunk("abcde", 3));
		// Surrounding whitespace is trimmed, and a single outer paragraph is not wrapped again.
		assertEquals("<p>x</p>", BravelixString.ensureOuterParagraph(" <p>x</p> ", true));
	}

	@Test
	public void collectionNumberAndBooleanRules() {
		BravelixList<String> list = new BravelixList<String>(new String[] { "a", null, "b", "c", "b" });
		// join skips the null.
		assertEquals("a b c b", list.join());
		// compact drops the null, leaving a b c b.
		list.compact();
		assertEquals(Arrays.asList(Arrays.asList("a", "b"), Arrays.asList("c", "b")), list.chunk(2));
		// before and after use the first occurrence, and the first element has nothing before it.
		assertEquals("a", list.before("b"));
		assertNull(list.before("a"));
		assertEquals("b", list.after("c"));
		assertEquals(Arrays.asList("a", "b"), list.objectsBefore("c"));
		// position counts from 1, so c, the third element, is 3.
		assertEquals(3, list.position("c"));
		// subtract removes only the first b and ignores the absent z. ensureContains appends d
		// once and skips a, which is already present.
		list.subtract(Arrays.asList("b", "z"));
		list.ensureContains(Arrays.asList("d", "a", "d"));
		assertEquals(Arrays.asList("a", "c", "b", "d"), list);
		// The last element has nothing after it.
		assertNull(list.after("d"));
		Map<String, String> blanks = new HashMap<String, String>();
		blanks.put("k", " ");
		blanks.put("v", "1");
		// Whitespace-only values count as blank, and their entries are removed.
		BravelixMap.removeBlanks(blanks);
		assertEquals(Collections.singletonMap("v", "1"), blanks);
		// Only the listed keys are compared; w is absent from both maps, which counts as equal.
		assertTrue(BravelixMap.equalsKeySubset(blanks, Collections.singletonMap("v", "1"), Arrays.asList("v", "w")));
		// v is present in one map and absent from the other.
		assertFalse(BravelixMap.equalsKeySubset(blanks, new HashMap<String, String>(), Arrays.asList("v")));
		BravelixMap<String, Integer> scores = new BravelixMap<String, Integer>();
		scores.put("b", 2);
		scores.put("a", 3);
		scores.put("c", 1);
		scores.put("d", 2);
		// Keys are sorted by ascending value; b and d tie at 2 and keep their insertion order.
		assertEquals(Arrays.asList("c", "b", "d", "a"), scores.getKeysSortedByValues());
		assertEquals(Arrays.asList("a", "b", "c", "d"), scores.sortedKeys());
		// A leading number is read and trailing units are ignored; leading non-digits give 0.
		assertEquals(12.5f, BravelixNumber.parseFloat(" 12.5px"), 0f);
		assertEquals(-3, BravelixNumber.parseInteger("-3em"));
		assertEquals(0, BravelixNumber.parseInteger("px3"));
		// integerValue needs the whole string to be a number and otherwise gives 0.
		assertEquals(0, BravelixNumber.integerValue("12a"));
		// The value exceeds the int range, so it needs longValue.
		assertEquals(9000000000L, BravelixNumber.longValue("9000000000"));
		// Both bounds are inclusive.
		int roll = BravelixNumber.randomNumber(4, 6);
		assertTrue(roll >= 4 && roll <= 6);
		// A trimmed, case-insensitive on and the digit 1 count as true; null and other digits are
		// false.
		assertTrue(BravelixBoolean.booleanValue(" ON") && BravelixBoolean.booleanValue("1"));
		assertFalse(BravelixBoolean.booleanValue(null) || BravelixBoolean.booleanValue("2"));
		// valueFromBoolean gives a string that booleanValue reads back as true.
		assertTrue(BravelixBoolean.booleanValue(BravelixBoolean.valueFromBoolean(true)));
	}

	@Test
	public void fileRulesUnderTheHomeFolderAndMobileDevices() throws Exception {
		// The helper folder is bravelix under the home root, and it exists once fetched.
		File bravelixHome = BravelixFile.getBravelixHomeFolder();
		assertEquals(new File(home.getRoot(), "bravelix"), bravelixHome);
		assertTrue(bravelixHome.isDirectory());
		File report = BravelixFile.getBravelixFile("report.v1.txt");
		// Written with CRLF; reading gives LF endings plus a trailing newline, and the line reader
		// gives the two lines.
		BravelixFile.writeFileUTF8("zwölf\r\nzwei", report);
		assertEquals("zwölf\nzwei\n", BravelixFile.readFileUTF8(report));
		assertEquals(Arrays.asList("zwölf", "zwei"), BravelixFile.readFileUTF8Lines(report));
		// A missing file reads as empty.
		assertEquals("", BravelixFile.readFileUTF8(new File(bravelixHome, "none.txt")));
		// Only the last extension is replaced or removed, so the .v1 part stays.
		assertEquals("report.v1.csv", BravelixFile.fileWithExtension(report, "csv"));
		assertEquals("report.v1", BravelixFile.nameWithoutExtension(report));
		File copy = new File(home.getRoot(), "copy");
		// The whole home folder is copied, and the copied report's checksum matches the
		// original's.
		BravelixFile.copy(bravelixHome, copy);
		assertEquals(BravelixFile.getCheckSum(report), BravelixFile.getCheckSum(new File(copy, "report.v1.txt")));
		// Lets the current user download the file through its /download/bravelix path.
		BravelixFile.allowUserToDownload(report);
		GateKeeper gateKeeper = (GateKeeper) ContainerManager.getComponent("gateKeeper");
		assertTrue(gateKeeper.isAllowedToDownload("/download/bravelix/report.v1.txt", Confluence.getConfluenceUser()));
		assertEquals(new File(home.getRoot(), "temp").getPath(), BravelixFile.getConfluenceTempDirectoryPath());
		// A link inside the copy points back at the home folder; removeFile deletes the copy
		// without following the link, so the report survives.
		java.nio.file.Files.createSymbolicLink(new File(copy, "link").toPath(), bravelixHome.toPath());
		BravelixFile.removeFile(copy);
		assertFalse(copy.exists());
		assertTrue(report.exists());
		// A phone is told by its user agent, or faked for every request by a file in the home folder.
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 11)");
		// A fresh action context holds the mock request; it is cleared in finally so later tests
		// see no request.
		ActionContext.setContext(new ActionContext(new HashMap()));
		try {
			ServletActionContext.setRequest(request);
			// A mobile user agent makes isPhone true without the faker.
			assertEquals("true false\n", run("render $bravelixCore.isPhone() $bravelixCore.isPhoneFaker()"));
			ServletActionContext.setRequest(new MockHttpServletRequest());
			// With no user agent, the request is not a phone.
			assertEquals("false\n", run("render $bravelixCore.isPhone()"));
			// The file's presence alone, even empty, makes every request a phone, while
			// isPhoneReal still reads the request and says false.
			BravelixFile.write("", BravelixFile.getBravelixFile("always-mobile.txt"));
			assertEquals("true false\n", run("render $bravelixCore.isPhone() $bravelixCore.isPhoneReal()"));
		} finally {
			ActionContext.setContext(null);
		}
	}

	/**
	 * Loads a page or blog post by its id from the host.
	 */
	private static AbstractPage page(long id) {
		return Confluence.getPageOrBlogPost(id);
	}

	/**
	 * Parses an ISO-8601 UTC instant; fractional seconds are allowed.
	 */
	private static Date date(String instant) {
		return Date.from(Instant.parse(instant));
	}

	/**
	 * Registers the base theme over the test resources, and makes an external theme folder holding
	 * hello.txt and page.vm, with text overrides beside it.
	 */
	private File externalTheme() throws Exception {
		((ThemeManager) ContainerManager.getComponent("themeManager")).addThemeDescriptor(new ThemeModuleDescriptor(
				ThemeResourceServlet.THEME_KEY, null,
				Arrays.asList(new ResourceDescriptor("theme-press/", "coretest/theme-press/"))));
		// hello.txt and page.vm go in this folder; text.properties goes in its parent, where text
		// lookups read it.
		File external = new File(home.getRoot(), "external/theme");
		external.mkdirs();
		BravelixFile.write("external greeting\n", new File(external, "hello.txt"));
		BravelixFile.write("Disk page for $name\n", new File(external, "page.vm"));
		// {0} is a format argument, while {name} is expected back literally.
		BravelixFile.write("com.bravelix.greet=Hi {0} from disk\ncom.bravelix.brace=Use {name}\n",
				new File(external.getParentFile(), "text.properties"));
		return external;
	}

	/** Developer mode is switched off again after the test. */
	private void turnOffDeveloperModeAfterwards() {
		developerSettings = true;
	}
}

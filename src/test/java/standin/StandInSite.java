package standin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the stand-in host on a small site for each test: admin (a Confluence administrator),
 * alice (staff, editors) and bob (staff); space DOC where staff view and edit and editors may set
 * page restrictions; pages Home (10) > Guide (11) > Chapter 1 (12) > Section 1.1 (13), Guide >
 * Chapter 2 (14), blog post News (30); Guide restricts editing to editors; alice is logged in.
 */
public abstract class StandInSite {

	protected static final String[] SITE = {
		"group confluence-administrators", "group staff", "group editors", "group writers",
		"user admin group=confluence-administrators fullname=\"Ada Admin\" email=admin@example.com",
		"user alice group=staff group=editors fullname=\"Alice Editor\" email=alice@example.com",
		"user bob group=staff fullname=\"Bob Reader\" email=bob@example.com",
		"space DOC \"Documentation\"", "grant DOC VIEWSPACE group:staff", "grant DOC EDITSPACE group:staff",
		"grant DOC EDITBLOG group:staff", "grant DOC SETPAGEPERMISSIONS group:editors",
		"page 10 DOC \"Home\" home", "page 11 DOC \"Guide\" parent=10", "page 12 DOC \"Chapter 1\" parent=11",
		"page 13 DOC \"Section 1.1\" parent=12", "page 14 DOC \"Chapter 2\" parent=11", "blog 30 DOC \"News\"",
		"restrict 11 Edit group:editors", "login alice" };

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	protected HostRunner host;

	@Before
	public void startSite() throws Exception {
		host = new HostRunner(home.getRoot(), new PrintStream(new ByteArrayOutputStream()));
		run(SITE);
	}

	@After
	public void stopSite() {
		host.close();
	}

	protected String run(String... lines) {
		return host.runAll(Arrays.asList(lines));
	}

	protected static String first(String regex, String text) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		if (!matcher.find()) {
			throw new AssertionError("no match for " + regex + " in:\n" + text);
		}
		return matcher.group(1);
	}
}

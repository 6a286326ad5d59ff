/*
 * Covers rendering, excerpts, image attachments, users, text lookup and e-mail, first through
 * templates rendered by run and direct calls, then through missing, blank and broken input. Images
 * are written with ImageIO into the test's home folder and attached by run. Sent mail is read back
 * from the default SMTP server's sent list, newest last. The test that switches developer mode on
 * restores it in a finally block, so later tests read text from the host again.
 */
package com.bravelix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.UserDetailsManager;
import com.atlassian.confluence.user.actions.ProfilePictureInfo;
import com.atlassian.mail.MailFactory;
import com.atlassian.mail.server.SMTPMailServer;
import com.atlassian.spring.container.ContainerManager;
import com.bravelix.core.actions.BravelixActionSupport;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.confluence.Email;
import com.bravelix.core.confluence.MacroParser;
import com.bravelix.core.develop.ExternalDevelopmentModeSettings;
import com.bravelix.core.util.BravelixSize2D;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import javax.imageio.ImageIO;

import standin.StandInSite;

import org.junit.Test;

/**
 * The core library's rendering, image, user, i18n and e-mail jobs (C5, C6, C7, C9, C13), one test
 * a job through the host, then the rules and error paths they rest on.
 */
public class CoreMediaJobsTest extends StandInSite {

	/**
	 * Format template that wraps %s as the rich-text body of an excerpt macro.
	 */
	private static final String EXCERPT = "<ac:structured-macro ac:name='excerpt'><ac:rich-text-body>%s"
			+ "</ac:rich-text-body></ac:structured-macro>";

	/**
	 * Download path expected for users without a picture of their own.
	 */
	private static final String DEFAULT_PICTURE = "/images/icons/profilepics/default.png";

	private static AbstractPage page(long id) {
		return Confluence.getPageOrBlogPost(id);
	}

	/** An image of that size written in the test's home folder; its path, for the runner's attach. */
	private String image(String name, String format, int width, int height) throws Exception {
		File file = new File(home.getRoot(), name);
		// A blank RGB image of the requested size, so measuring it gives exactly those dimensions.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, file);
		return file.getPath();
	}

	private static String size(BravelixSize2D size) {
		// Formats a size as WxH, for example 30x20.
		return size.getWidth() + "x" + size.getHeight();
	}

	private static SMTPMailServer smtp() {
		return MailFactory.getServerManager().getDefaultSMTPMailServer();
	}

	private static com.atlassian.mail.Email lastMail() {
		// Newest sent mail; at least one must have been sent, otherwise the index is -1.
		return smtp().getSentMail().get(smtp().getSentMail().size() - 1);
	}

	/**
	 * Builds a mail with only TO, subject and body, and leaves the sender unset.
	 */
	private static Email mail(String to, String subject, String body) {
		Email email = new Email();
		email.setTo(to);
		email.setSubject(subject);
		email.setBody(body);
		return email;
	}

	// One test a job

	@Test
	public void renderingGivesPagesXhtmlWikiMarkupCommentsAndExcerpts() throws Exception {
		// Body with text ahead of an excerpt macro, so the page render and the excerpt differ.
		String body = "<p>Intro</p>" + String.format(EXCERPT, "<p>Short <strong>one</strong></p>");
		// render($page) returns the stored body unchanged and getExcerpt gives the macro's body.
		// Text rendered against a page and wiki markup both become XHTML. A space key and title
		// find page 12, whose render has the body's length.
		String out = run("edit 12 body=\"" + body + "\"", "comment 12 \"<p>Nice</p>\"",
				"render page=12 $bravelixCore.render($page)",
				"render page=12 $bravelixCore.getExcerpt($page) | $bravelixCore.render('<p>x</p>', $page) | "
						+ "$bravelixCore.renderWikiMarkup('h2. Title', $page) | $bravelixCore.render('DOC', 'Chapter 1').length()");
		assertEquals(body + "\n<p>Short <strong>one</strong></p> | <p>x</p> | <h2>Title</h2> | " + body.length() + "\n", out);
		// A comment renders from its own body.
		assertEquals("<p>Nice</p>", Confluence.renderComment(Confluence.getComments(page(12)).get(0)));
	}

	@Test
	public void imageAttachmentsAreFoundReadAndMeasured() throws Exception {
		// Attached as logo.png, then looked up by its name without the extension.
		run("attach 12 logo.png " + image("logo.png", "png", 30, 20));
		String out = run("render page=12 #set ($a = $bravelixCore.getImageAttachment($page, 'logo'))$a.fileName "
				+ "$bravelixCore.getImageAttachmentSize($a).width x $bravelixCore.getImageAttachmentSize($a).height");
		assertEquals("logo.png 30 x 20\n", out);
		// The image is decoded to its real width, and the action helper measures it the same way.
		assertEquals(30, Confluence.readImageAttachment(page(12), "logo.png").getWidth());
		assertEquals("30x20", size(new BravelixActionSupport().getPageImageSize(page(12), "logo.png")));
	}

	@Test
	public void theCurrentUserAndProfileAreShown() throws Exception {
		ConfluenceUser alice = Confluence.getConfluenceUser("alice");
		UserDetailsManager details = (UserDetailsManager) ContainerManager.getComponent("userDetailsManager");
		// Profile details come from both the personal and the business group.
		details.setStringProperty(alice, "personal", "phone", "555-0100");
		details.setStringProperty(alice, "business", "position", "Editor");
		((UserAccessor) ContainerManager.getComponent("userAccessor")).setUserProfilePicture(alice,
				new ProfilePictureInfo("/download/profilepics/alice.png"));
		Confluence.setUserTimeZone(alice, TimeZone.getInstance("Asia/Tokyo"));
		// The logged-in user's zone, picture path and details all show in one render.
		String out = run("render #set ($u = $bravelixCore.getConfluenceUser())$u.fullName $bravelixCore.isAnonymousUser() "
				+ "$bravelixCore.getUserTimeZone().getID() $bravelixCore.getProfilePictureInfo().downloadPath "
				+ "$bravelixCore.userProfilePictureDownloadPath($u) $bravelixCore.getUserProfileDetails($u)");
		assertEquals("Alice Editor false Asia/Tokyo /download/profilepics/alice.png /download/profilepics/alice.png "
				+ "{phone=555-0100, position=Editor}\n", out);
	}

	@Test
	public void textComesFromTheHostsMessages() {
		// Texts with and without arguments come from the host's own messages, with the argument
		// filled into {0}.
		String out = run("render $bravelixCore.text('date.friendly.less.than.a.minute.ago') | "
				+ "$bravelixCore.text('label.invalid.name', ['x y'])");
		assertEquals("less than a minute ago | \"x y\" is not a valid label name.\n", out);
	}

	@Test
	public void emailGoesOutFromTheCurrentUserWithItsExtraData() throws Exception {
		Email email = mail("bob@example.com", "Review", "Please review Chapter 1.");
		// The extra data is appended to the body after a separator block headed Additional
		// Information.
		email.setExtraData("Page id: 12");
		// Takes the sender address and name from the current user.
		email.fromCurrentUser();
		email.send();
		com.atlassian.mail.Email sent = lastMail();
		assertEquals("bob@example.com alice@example.com Alice Editor Review",
				sent.getTo() + " " + sent.getFrom() + " " + sent.getFromName() + " " + sent.getSubject());
		assertEquals("Please review Chapter 1.\n\n-----------------------\nAdditional Information:\n\nPage id: 12",
				sent.getBody());
	}

	// Rendering

	@Test
	public void renderingGivesNothingForMissingContentAndFallsBackToAnotherContext() {
		// Unknown id, unknown title and blank text render nothing. A non-numeric or unknown id
		// given with a page falls back to that page. A blog post renders by id, and after logout
		// wiki markup still renders, with & escaped.
		String out = run("edit 12 body=\"<p>One</p>\"", "blog 31 DOC \"Diary\" body=\"<p>Dear</p>\"",
				"render page=12 [$bravelixCore.render(999)] [$bravelixCore.render('DOC', 'Nope')] [$bravelixCore.render('', $page)] "
						+ "[$bravelixCore.render($page, 'abc')] [$bravelixCore.render($page, '999')] [$bravelixCore.render(31)]",
				"comment 31 \"<p>Blog comment</p>\"", "logout", "render [$bravelixCore.renderWikiMarkup('*bold* & _it_')]");
		assertEquals("[] [] [] [<p>One</p>] [<p>One</p>] [<p>Dear</p>]\n"
				+ "[<p><strong>bold</strong> &amp; <em>it</em></p>]\n", out);
		// Comments on a blog post render the same way as those on a page.
		assertEquals("<p>Blog comment</p>", Confluence.renderComment(Confluence.getComments(page(31)).get(0)));
	}

	@Test
	public void theExcerptIsTheBodyOfTheFirstExcerptMacroInDocumentOrder() throws Exception {
		// The first excerpt sits inside a panel whose title parameter is also excerpt. Lookup goes
		// by macro name, not parameter text, and takes the first match in document order, so
		// Second is ignored.
		String nested = "<ac:structured-macro ac:name='panel'><ac:parameter ac:name='title'>excerpt</ac:parameter>"
				+ "<ac:rich-text-body>" + String.format(EXCERPT, "<p>Fish &amp; chips&nbsp;<br/>now</p>")
				+ "</ac:rich-text-body></ac:structured-macro>" + String.format(EXCERPT, "<p>Second</p>");
		// The older macro form with a plain-text body; its CDATA text comes back as is, unescaped.
		String plain = "<ac:macro ac:name='excerpt'><ac:parameter ac:name='hidden'>true</ac:parameter>"
				+ "<ac:plain-text-body><![CDATA[a < b]]></ac:plain-text-body></ac:macro>";
		String out = run("edit 12 body=\"" + nested + "\"", "edit 13 body=\"" + plain + "\"",
				"render page=12 $bravelixCore.getExcerpt($page)", "render page=13 $bravelixCore.getExcerpt($page)");
		// The rich-text body is written out again: &nbsp; becomes U+00A0 and <br/> becomes <br />,
		// while &amp; stays escaped.
		assertEquals("<p>Fish &amp; chips\u00a0<br />now</p>\na < b\n", out);
	}

	@Test
	public void withoutAnExcerptMacroOrWithAnUnreadableBodyThePagesOwnExcerptIsUsed() throws Exception {
		// Without an excerpt macro, the page's own excerpt is its text with tags stripped and
		// blocks joined by a space; the body with an unclosed <b> still yields its text.
		String out = run("edit 12 body=\"<h1>Plain</h1><p>text, no excerpt macro</p>\"",
				"page 15 DOC \"Broken\" parent=11 body=\"<p>excerpt <b>open</p>\"",
				"render page=12 $bravelixCore.getExcerpt($page)", "render page=15 $bravelixCore.getExcerpt($page)");
		assertEquals("Plain text, no excerpt macro\nexcerpt open\n", out);
		// hasMacro finds no excerpt here, and firstMacro with a null page gives null.
		assertFalse(MacroParser.hasMacro(page(12), "excerpt"));
		assertNull(MacroParser.firstMacro(null, "excerpt"));
		try {
			// firstMacro refuses the unclosed tag, and its message names the page.
			MacroParser.firstMacro(page(15), "excerpt");
			fail("an unreadable body must be refused");
		} catch (XhtmlException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("page 15"));
		}
	}

	// Images

	@Test
	public void imageLookupTriesPngThenGifThenJpgOnPagesAndBlogPosts() throws Exception {
		// Page 12 gets a jpg and a gif; blog post 30 gets a jpg.
		run("attach 12 logo.jpg " + image("logo.jpg", "jpg", 8, 4), "attach 12 logo.gif " + image("logo.gif", "gif", 6, 3),
				"attach 30 chart.jpg " + image("chart.jpg", "jpg", 12, 9));
		String lookup = "render #set ($a = $bravelixCore.getImageAttachment('%s', '%s'))#if ($a)$a.fileName#{else}none#end";
		// The extension asked for is ignored: logo.jpg finds the gif because png is tried first,
		// then gif, then jpg. A non-numeric content id or an absent name gives nothing.
		String out = run(String.format(lookup, "12", "logo.jpg"), String.format(lookup, "30", "chart"),
				String.format(lookup, "abc", "logo"), String.format(lookup, "12", "photo"));
		assertEquals("logo.gif\nchart.jpg\nnone\nnone\n", out);
		// Once a png is added it wins, even when the gif is named.
		run("attach 12 logo.png " + image("logo.png", "png", 5, 2));
		assertEquals("logo.png", Confluence.getImageAttachment(page(12), "logo.gif").getFileName());
		// Measured through the blog post.
		assertEquals("12x9", size(new BravelixActionSupport().getPageImageSize(page(30), "chart.jpg")));
	}

	@Test
	public void missingOrUnreadableImagesMeasureZeroByZero() throws Exception {
		// A PNG name with text content, so decoding fails.
		File notAnImage = home.newFile("broken.png");
		Files.write(notAnImage.toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
		run("attach 12 broken.png " + notAnImage.getPath());
		// An undecodable image reads as null and measures 0x0.
		assertNull(Confluence.readImageAttachment(page(12), "broken.png"));
		assertEquals("0x0", size(Confluence.getImageAttachmentSize(Confluence.getImageAttachment(page(12), "broken"))));
		// A null attachment, a missing attachment and a null page all measure 0x0 without
		// throwing.
		assertEquals("0x0", size(Confluence.getImageAttachmentSize(null)));
		BravelixActionSupport action = new BravelixActionSupport();
		assertEquals("0x0", size(action.getPageImageSize(page(12), "missing.png")));
		assertEquals("0x0", size(action.getPageImageSize(null, "broken.png")));
	}

	// Users

	@Test
	public void anonymousUsersHaveNoUserTheSiteTimeZoneAndTheDefaultPicture() {
		// After logout there is no user, the user is anonymous, and the JVM's default zone and the
		// default picture apply.
		String out = run("logout", "render #if ($bravelixCore.getConfluenceUser())user#{else}none#end "
				+ "$bravelixCore.isAnonymousUser() $bravelixCore.getUserTimeZone().getID() "
				+ "$bravelixCore.getProfilePictureInfo().downloadPath");
		assertEquals("none true " + java.util.TimeZone.getDefault().getID() + " " + DEFAULT_PICTURE + "\n", out);
		// No user means no profile details.
		assertTrue(Confluence.getUserProfileDetails(null).isEmpty());
	}

	@Test
	public void usersAreFoundByNameOrKeyAndTheirDetailsKeepPersonalKeysFirst() {
		ConfluenceUser bob = Confluence.getConfluenceUser("bob");
		// Per the assertions, this user's key finds the same user as its name.
		assertEquals("Bob Reader", Confluence.getConfluenceUserByUserKey("bob").getFullName());
		assertEquals(bob, Confluence.getConfluenceUser(Confluence.getUserKey(bob)));
		// An unknown name gives null.
		assertNull(Confluence.getConfluenceUser("nobody"));
		UserDetailsManager details = (UserDetailsManager) ContainerManager.getComponent("userDetailsManager");
		// Personal keys come first in the map. A business value under the same key replaces the
		// personal one in place, and the blank im is dropped.
		details.setStringProperty(bob, "business", "department", "Docs");
		details.setStringProperty(bob, "personal", "phone", "555-0101");
		details.setStringProperty(bob, "personal", "im", " ");
		details.setStringProperty(bob, "business", "phone", "555-0199");
		assertEquals("{phone=555-0199, department=Docs}", Confluence.getUserProfileDetails(bob).toString());
	}

	// Text

	@Test
	public void textFallsBackToTheKeyAndFormatsInTheUsersLocale() {
		((LocaleManager) ContainerManager.getComponent("localeManager")).setLocale(Confluence.getConfluenceUser("alice"),
				Locale.GERMANY);
		// 1234 is formatted in the user's locale: German grouping gives 1.234 while the message
		// stays English, and after logout the default locale gives 1,234. An unknown key renders
		// as the key.
		String text = "$bravelixCore.text('date.friendly.minutes.ago', [1234])";
		String out = run("render " + text + " | $bravelixCore.text('no.such.key')", "logout", "render " + text);
		assertEquals("1.234 minutes ago | no.such.key\n1,234 minutes ago\n", out);
		// With a null argument list, {0} is left unformatted.
		assertEquals("The label \"{0}\" could not be created.", Confluence.getText("label.creation.failed", (java.util.List) null));
	}

	@Test
	public void developerModePropertiesOverrideTextUntilDeveloperModeIsOff() throws Exception {
		// The messages file is written in the parent of the configured location; the theme folder
		// itself is never created.
		File folder = home.newFolder("developer");
		File properties = new File(folder, "messages.properties");
		Files.write(properties.toPath(), ("com.bravelix.greeting=Hello {0}\ncom.bravelix.braces=Use {name}\n"
				+ "label.invalid.name=Bad label {0}\n").getBytes(StandardCharsets.UTF_8));
		// The location is set before the mode, so the first lookups already read the file.
		ExternalDevelopmentModeSettings.setExternalFileLocation(new File(folder, "theme").getPath());
		ExternalDevelopmentModeSettings.setDeveloperMode(true);
		String out;
		try {
			// Plugin keys in the file get {0} filled and keep braces literal, and a missing plugin
			// key reads empty. A host key in the file is overridden, while one absent from it
			// comes from the host.
			out = run("render $bravelixCore.text('com.bravelix.greeting', ['Ann']) | $bravelixCore.text('com.bravelix.braces') | "
					+ "[$bravelixCore.text('com.bravelix.missing')] | $bravelixCore.text('label.invalid.name', ['x']) | "
					+ "$bravelixCore.text('label.creation.failed', ['y'])");
			// The rewrite gets a timestamp one second later, so the reload check sees a change.
			long loaded = properties.lastModified();
			Files.write(properties.toPath(), "com.bravelix.greeting=Hi {0}\n".getBytes(StandardCharsets.UTF_8));
			assertTrue(properties.setLastModified(loaded + 1000));
			// After the reload the greeting has changed, and braces, now absent from the file,
			// reads empty.
			out += run("render $bravelixCore.text('com.bravelix.greeting', ['Ann']) [$bravelixCore.text('com.bravelix.braces')]");
		} finally {
			// Restored in finally, so a failure doesn't leave developer mode on for later tests.
			ExternalDevelopmentModeSettings.setDeveloperMode(false);
			ExternalDevelopmentModeSettings.setExternalFileLocation(null);
		}
		// With developer mode off the plugin key is found nowhere, so it renders as the key.
		out += run("render $bravelixCore.text('com.bravelix.greeting', ['Ann'])");
		assertEquals("Hello Ann | Use {name} | [] | Bad label x | The label \"y\" could not be created.\n"
				+ "Hi Ann []\ncom.bravelix.greeting\n", out);
	}

	// E-mail

	@Test
	public void emailNeedsSomeRecipientAndASenderWhenOneIsRequired() throws Exception {
		// Snapshot of the sent count, used to show that the refused mails never went out.
		int before = smtp().getSentMail().size();
		try {
			// With no TO, CC or BCC, send refuses with the TO message.
			mail(null, "Nobody", "No recipient.").send();
			fail("a mail without TO, CC or BCC must be refused");
		} catch (IllegalArgumentException expected) {
			assertEquals("TO: is missing", expected.getMessage());
		}
		Email required = mail(null, "Hidden", "Blind copy only.");
		required.setBcc("bob@example.com");
		// With FROM required and the user logged out, fromCurrentUser sets no sender, so send
		// refuses.
		required.setFromRequired(true);
		run("logout");
		required.fromCurrentUser();
		try {
			required.send();
			fail("a required FROM must be set");
		} catch (IllegalArgumentException expected) {
			assertEquals("FROM: is missing", expected.getMessage());
		}
		// Neither refusal sent anything.
		assertEquals(before, smtp().getSentMail().size());
		run("login bob");
		// Called again after login to take the logged-in user's address as the sender.
		required.fromCurrentUser();
		required.setHtml(true);
		required.send();
		com.atlassian.mail.Email sent = lastMail();
		// A BCC-only mail goes out with TO null, and HTML sets the MIME type to text/html.
		assertEquals("null bob@example.com bob@example.com text/html Blind copy only.",
				sent.getTo() + " " + sent.getBcc() + " " + sent.getFrom() + " " + sent.getMimeType() + " " + sent.getBody());
	}
}

package com.bravelix.core.confluence;

import com.atlassian.mail.MailException;
import com.atlassian.mail.MailFactory;
import com.atlassian.mail.server.SMTPMailServer;
import com.bravelix.core.util.BravelixString;
import com.opensymphony.util.TextUtils;

public class Email extends com.atlassian.mail.Email {

	protected boolean isFromRequired = false;

	protected String extraData;

	/**
	 * Returns <code> {@link SMTPMailServer}</code>
	 */
	protected static SMTPMailServer getSmtpMailServer() throws MailException {
		return MailFactory.getServerManager()
				.getDefaultSMTPMailServer();
	}

	/**
	 * Passes a placeholder recipient to the superclass, then clears it.
	 *
	 */
	public Email() {
		// The superclass constructor takes a recipient; a placeholder satisfies it and the next
		// line clears it, so a new Email has no TO until one is set.
		super("hack");
		this.setTo(null);
	}

	public void fromCurrentUser() {
		// Anonymous users leave FROM and its name untouched.
		if (!Confluence.isAnonymousUser()) {
			this.setFrom(Confluence.getConfluenceUser().getEmail());
			this.setFromName(Confluence.getConfluenceUser().getFullName());
		}
	}

	public String getExtraData() {
		return extraData;
	}

	public boolean isFromRequired() {
		return isFromRequired;
	}

	public boolean isHtml() {
		return getMimeType().equalsIgnoreCase("text/html");
	}

	/**
	 * throws {@link IllegalArgumentException}<br/>
	 * throws {@link MailException}
	 */
	public void send() throws Exception {

		// At least one of TO, CC or BCC must be set; BCC alone is enough.
		if (!TextUtils.stringSet(getTo())
				&& !TextUtils.stringSet(this.getCc())
				&& !TextUtils.stringSet(this.getBcc()))
			throw new IllegalArgumentException("TO: is missing"); //$NON-NLS-1$
		// FROM is checked only when setFromRequired(true) was called.
		if (this.isFromRequired() && !TextUtils.stringSet(getFrom()))
			throw new IllegalArgumentException("FROM: is missing"); //$NON-NLS-1$

		String storedBody = this.getBody();
		try {
			// The extra data is appended to the body for this message only; the stored body is
			// put back afterwards, so each call to send adds the block once.
			String body = storedBody;
			if (BravelixString.isSet(this.getExtraData()))
				body += ("\n\n-----------------------\nAdditional Information:\n\n" + this
						.getExtraData());
			this.setBody(body);
			getSmtpMailServer().send(this);
		} catch (Exception ex) {
			// The failure is printed and then rethrown unchanged to the caller.
			System.out.println("Error sending email:");
			ex.printStackTrace();
			throw ex;
		} finally {
			this.setBody(storedBody);
		}
	}

	public void setExtraData(String aExtraData) {
		this.extraData = aExtraData;
	}

	public void setFromRequired(boolean aFromRequired) {
		this.isFromRequired = aFromRequired;
	}

	public void setHtml(boolean isHtml) {
		setMimeType(isHtml ? "text/html" : "text/plain");
	}
}

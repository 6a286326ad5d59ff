// Stand-in for Atlassian Mail: an SMTP server that records and prints what it is asked to send.
package com.atlassian.mail.server;

import com.atlassian.mail.Email;
import com.atlassian.mail.MailException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SMTPMailServer {

	private final List<Email> sentMail = Collections.synchronizedList(new ArrayList<Email>());

	/** Keeps a copy of the mail as sent, and prints it; a mail needs a TO, CC or BCC recipient. */
	public void send(Email email) throws MailException {
		if (isBlank(email.getTo()) && isBlank(email.getCc()) && isBlank(email.getBcc())) {
			throw new MailException("The mail has no recipient");
		}
		Email sent = new Email(email.getTo());
		sent.setCc(email.getCc());
		sent.setBcc(email.getBcc());
		sent.setFrom(email.getFrom());
		sent.setFromName(email.getFromName());
		sent.setSubject(email.getSubject());
		sent.setBody(email.getBody());
		sent.setMimeType(email.getMimeType());
		sentMail.add(sent);
		System.out.println("mail: to=" + sent.getTo() + " cc=" + sent.getCc() + " bcc=" + sent.getBcc()
				+ " from=" + sent.getFrom() + " subject=" + sent.getSubject() + "\n" + sent.getBody());
	}

	/** The mails sent so far, oldest first. */
	public List<Email> getSentMail() {
		synchronized (sentMail) {
			return new ArrayList<Email>(sentMail);
		}
	}

	private static boolean isBlank(String address) {
		return address == null || address.trim().isEmpty();
	}
}

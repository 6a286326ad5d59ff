// Stand-in for Atlassian Mail: a mail that cannot be sent.
package com.atlassian.mail;

public class MailException extends Exception {

	public MailException(String message) {
		super(message);
	}
}

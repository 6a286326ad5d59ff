// Stand-in for Atlassian Mail: the host's mail servers.
package com.atlassian.mail;

import com.atlassian.mail.server.SMTPMailServer;

public class MailFactory {

	private static final ServerManager SERVER_MANAGER = new ServerManager();

	public static ServerManager getServerManager() {
		return SERVER_MANAGER;
	}

	/** The host's mail servers: one SMTP server, which records what it sends. */
	public static class ServerManager {

		private final SMTPMailServer defaultSMTPMailServer = new SMTPMailServer();

		public SMTPMailServer getDefaultSMTPMailServer() {
			return defaultSMTPMailServer;
		}
	}
}

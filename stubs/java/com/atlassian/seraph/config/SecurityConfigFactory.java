// Stand-in for Seraph: the host's security configuration and its authenticator.
package com.atlassian.seraph.config;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.seraph.auth.AuthenticatorException;
import com.atlassian.spring.container.ContainerManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecurityConfigFactory {

	private static final SecurityConfig INSTANCE = new SecurityConfig();

	public static SecurityConfig getInstance() {
		return INSTANCE;
	}

	public static class SecurityConfig {

		private final Authenticator authenticator = new Authenticator();

		public Authenticator getAuthenticator() {
			return authenticator;
		}
	}

	/** Logs users in against the site's users; the logged-in user is the current user from then on. */
	public static class Authenticator {

		/** False, and the current user unchanged, when the name and password do not match. */
		public boolean login(HttpServletRequest request, HttpServletResponse response, String username,
				String password, boolean cookie) throws AuthenticatorException {
			UserAccessor users = (UserAccessor) ContainerManager.getComponent("userAccessor");
			if (username == null || !users.authenticate(username, password)) {
				return false;
			}
			AuthenticatedUserThreadLocal.set(users.getUserByName(username));
			return true;
		}
	}
}

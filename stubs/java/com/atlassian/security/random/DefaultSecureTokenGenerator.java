// Stand-in for Atlassian Security: makes random tokens.
package com.atlassian.security.random;

import java.security.SecureRandom;

/**
 * One shared instance, and its tokens use lowercase hex.
 */
public class DefaultSecureTokenGenerator {

	private static final DefaultSecureTokenGenerator INSTANCE = new DefaultSecureTokenGenerator();

	private final SecureRandom random = new SecureRandom();

	public static DefaultSecureTokenGenerator getInstance() {
		return INSTANCE;
	}

	/** 160 random bits, as 40 hex digits. */
	public String generateToken() {
		byte[] bytes = new byte[20];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b & 0xff));
		}
		return token.toString();
	}
}

package com.bravelix.core.util;

import com.bravelix.core.confluence.Confluence;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

public class BravelixMobile {
	public static boolean isPhone() {
		return isPhoneReal() || isPhoneFaker();
	}

	/**
	 * Creating the file always-mobile.txt in the Bravelix home folder forces phone mode, for example
	 * for testing on a desktop.
	 */
	public static boolean isPhoneFaker() {
		File alwaysMobileFile = BravelixFile.getBravelixFile("always-mobile.txt");
		return alwaysMobileFile.exists();
	}

	public static boolean isPhoneReal() {
		HttpServletRequest request = Confluence.getServletRequest();
		// Outside a request, or with no User-Agent header, the check yields false.
		String userAgentHeader = (request == null) ? null : request.getHeader(
				"user-agent");
		String userAgent = (userAgentHeader == null) ? "" : userAgentHeader
				.toLowerCase();
		return userAgent.contains("iphone") || userAgent.contains("ipod")
				|| userAgent.contains("android")
				|| userAgent.contains("windows phone");
	}
}

package com.bravelix.core.util;

/**
 * Boolean values kept as text, such as content properties and template strings.
 * valueFromBoolean writes "true" or "false", and booleanValue reads them back.
 */
public class BravelixBoolean {
	/**
	 * True for "true", "yes", "on" and "1", ignoring case and surrounding white space. Anything
	 * else, including null and the empty string, is false.
	 */
	public static boolean booleanValue(String aString) {
		if (aString == null)
			return false;
		String value = aString.trim();
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")
				|| value.equalsIgnoreCase("on") || value.equals("1");
	}

	/** The text form of the boolean, "true" or "false", which booleanValue reads back. */
	public static String valueFromBoolean(boolean aBoolean) {
		return String.valueOf(aBoolean);
	}
}

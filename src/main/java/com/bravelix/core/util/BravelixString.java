package com.bravelix.core.util;

import com.atlassian.confluence.util.GeneralUtil;
import com.bravelix.core.confluence.Confluence;
import com.opensymphony.util.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.WordUtils;

public class BravelixString {
	/** Camelize strings. */
	public static String camelCase(String aString) {
		// Keeps the original first character's case, so "fooBar baz" becomes "fooBarBaz".
		if (!isSet(aString))
			return "";
		String firstChar = aString.substring(0, 1);
		String camelized = removeWhiteSpace(titleize(aString));
		return firstChar + camelized.substring(1);
	}

	/** Breaks a string into lines of at most n characters. */
	public static String chunk(String aString, int n) {
		StringBuilder builder = new StringBuilder();
		// n must be at least 1. With 0 this loop never ends.
		while (aString.length() > n) {
			builder.append(aString.substring(0, n));
			builder.append("\n");
			aString = aString.substring(n);
		}
		builder.append(aString);
		return builder.toString();
	}

	/**
	 * Remove white space from either end of the string, collapse any run of
	 * white space into a single space and escape single and double quotes
	 * with a backslash.
	 */
	public static String cleanWhitespace(String aString) {
		// Quotes are escaped after white space is collapsed. For example, ` a  "b" ` becomes `a
		// \"b\"`.
		aString = aString.trim().replaceAll("\\s+", " ");
		StringBuffer buffer = new StringBuffer(aString.length());
		CharacterIterator it = new StringCharacterIterator(aString);
		for (char c = it.first(); c != CharacterIterator.DONE; c = it.next()) {
			// Escape quote characters
			boolean forbiddenChar = c == '"' | c == '\'';
			if (forbiddenChar)
				buffer.append('\\');
			buffer.append(c);
		}
		return buffer.toString();
	}

	public static String decodeSpecialCharacters(String aString) {
		return aString.replaceAll("&amp;", "&");
	}

	public static String decodeURL(String aString) {
		return GeneralUtil.shouldUrlDecode(aString) ? GeneralUtil
				.urlDecode(aString) : aString;
	}

	public static String ensureOuterParagraph(String aString,
			boolean wantsParagraph) {
		// Strips one outer <p>…</p> pair. Because "." does not match newlines, a multi-line
		// paragraph is left unwrapped. The greedy match spans from the first <p> to the last </p>
		// on a line.
		aString = aString.trim().replaceAll("<[pP]>(.*)</[pP]>", "$1");
		return wantsParagraph ? "<p>" + aString + "</p>" : aString;
	}

	/** Ensure the string start with the specified String prefix. */
	public static String ensureStartsWith(String aString, String prefix) {
		return aString.startsWith(prefix) ? aString : prefix + aString;
	}

	/** Null-safe string comparison. */
	public static boolean equal(String string1, String string2) {
		return (string1 == null) ? (string2 == null) : string1.equals(string2);
	}

	public static String formatProperties(Properties aProperties) {
		StringBuilder builder = new StringBuilder();
		for (Object key : aProperties.keySet()) {
			builder.append(key);
			builder.append("=");
			builder.append(aProperties.get(key));
			builder.append("\n");
		}
		return builder.toString();
	}

	/**
	 * Despite the name, this encodes the bytes to Base64 text. toBytes is its inverse.
	 */
	public static String fromBytes(byte[] bytes) {
		return new String(Base64.encodeBase64(bytes));
	}

	/**
	 * Each line is split at its first "=", and key and value are trimmed; lines without "=" are
	 * skipped. split trims and entity-unescapes each line before this.
	 */
	public static Properties getProperties(String propertiesString) {
		Properties properties = new Properties();
		List<String> list = split(propertiesString, "\n");
		for (String line : list) {
			int spot = line.indexOf("=");
			if (spot != -1)
				properties.put(line.substring(0, spot).trim(),
						line.substring(spot + 1).trim());
		}
		return properties;
	}

	/**
	 * Return an input stream, so that the string can be used with methods
	 * expecting a stream as a parameter.
	 */
	public static InputStream inputStream(String string) {
		return new ByteArrayInputStream(string.getBytes(Charset
				.forName("UTF-8")));
	}

	public static boolean isSet(String aString) {
		return (aString != null) && TextUtils.stringSet(aString.trim());
	}

	/**
	 * BravelixList.join skips null and blank parts. For example, join(null, "x") gives "x".
	 */
	public static String join(String a, String b) {
		BravelixList<String> list = new BravelixList<String>();
		list.add(a);
		list.add(b);
		return list.join();
	}

	/**
	 * Result is true if the string matches any of the patterns provided. If the
	 * pattern ends in "*", then the pattern is a wildcard.
	 */
	public static boolean matchesAnyPattern(Object aString,
			List<String> patterns) {
		// Non-strings, including null, never match. A pattern "*" matches every string.
		if (!(aString instanceof String))
			return false;
		for (String pattern : patterns) {
			if (pattern.endsWith("*")) {
				pattern = pattern.substring(0, pattern.length() - 1);
				if (((String) aString).startsWith(pattern))
					return true;
			} else {
				if (aString.equals(pattern))
					return true;
			}
		}
		return false;
	}

	public static String lineSeparator() {
		return System.getProperty("line.separator");
	}

	public static String removeOuterParagraph(String aString) {
		aString = aString.trim();
		return aString.replaceAll("<[pP]>(.*)</[pP]>", "$1");
	}

	public static String removeTags(String aString) {
		// Removes opening, closing and self-closing tags.
		return aString.replaceAll("</?[A-Za-z]+[^>]*>", "");
	}

	public static String removeWhiteSpace(String aString) {
		return (aString == null) ? "" : aString.replaceAll("\\s", "");
	}

	public static List<String> sortSplit(String string, String separator) {
		List<String> items = split(string, separator);
		Collections.sort(items, String.CASE_INSENSITIVE_ORDER);
		return items;
	}

	/**
	 * Split the string by whitespace, ignoring leading and trailing whitespace,
	 * and collapsing all whitespace sequence into single white space sequences.
	 */
	public static BravelixList<String> split(String string) {
		return split(string, "\\s+");
	}

	/**
	 * A null or empty string gives an empty list. Blank pieces are dropped, and each piece is
	 * trimmed and has HTML entities unescaped. separator is a regex.
	 */
	public static BravelixList<String> split(String string, String separator) {
		BravelixList<String> list = new BravelixList<String>();
		if (!TextUtils.stringSet(string))
			return list;
		for (String element : string.trim().split(separator)) {
			if (BravelixString.isSet(element))
				list.add(unescape(element.trim()));
		}
		return list;
	}

	/**
	 * Split the string on just the first instance of the separator, providing a
	 * list of what occurs before the first instance and everything after it.
	 */
	public static BravelixList<String> splitOnFirst(String string,
			String separator) {
		BravelixList<String> list = new BravelixList<String>();
		// separator here is a literal string, not a regex, unlike split.
		if (!BravelixString.isSet(string))
			return list;
		int spot = string.indexOf(separator);
		if (spot == -1) {
			list.add(unescape(string.trim()));
		} else {
			list.add(unescape(string.substring(0, spot).trim()));
			list.add(unescape(string.substring(spot + separator.length())
					.trim()));
		}
		return list;
	}

	/** Split on comma, surrounded by any amount of white space. */
	public static BravelixList<String> splitCommaSeparated(String string) {
		return split(string, "\\s*,\\s*");
	}

	/** Split on any run of commas and white space. */
	public static BravelixList<String> splitCommaOrSpaceSeparated(String string) {
		return split(string, "[\\s,]+");
	}

	/** Titleize strings. */
	public static String titleize(String string) {
		if (string == null)
			return (string);
		// Inserts a space at each lower-to-upper boundary, but not after a space or hyphen, before
		// capitalising words split on spaces and hyphens. For example, "fooBar-baz" becomes
		// "Foo Bar-Baz".
		Pattern pattern = Pattern.compile("([^A-Z\\s-])([A-Z])");
		Matcher matcher = pattern.matcher(string);
		StringBuffer buffer = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(buffer, "$1 $2");
		}
		matcher.appendTail(buffer);
		char[] delimiters = { ' ', '-' };
		return WordUtils.capitalizeFully(buffer.toString(), delimiters);
	}

	public static byte[] toBytes(String string) {
		// Decodes Base64 text. The string bytes use the platform default charset.
		return Base64.decodeBase64(string.getBytes());
	}

	/**
	 * Returns the string with white space trimmed from both ends, or null if
	 * the string is null or blank.
	 */
	public static String trimToNull(String string) {
		return isSet(string) ? string.trim() : null;
	}

	/**
	 * Returns the string with white space trimmed from both ends, or an empty
	 * string if the string is null or blank.
	 */
	public static String trimToString(String string) {
		return isSet(string) ? string.trim() : "";
	}

	public static String unescape(String aString) {
		return GeneralUtil.unescapeEntities(aString);
	}

	/** Returns the i18n text for the key with any tags removed. */
	public static String i18nSafe(String key) {
		return removeTags(Confluence.getText(key));
	}
}

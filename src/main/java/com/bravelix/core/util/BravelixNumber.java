package com.bravelix.core.util;

import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BravelixNumber {

	public static boolean coinToss() {
		return coinToss(2);
	}

	/**
	 * Returns true with probability 1/sidesOnCoin. sidesOnCoin must be at least 1.
	 */
	public static boolean coinToss(int sidesOnCoin) {
		int target = randomNumber(1, sidesOnCoin);
		return target == 1;
	}

	/**
	 * Returns 0 for null or unparseable input, so 0 cannot be told apart from a failure.
	 */
	public static int integerValue(String aString) {
		try {
			return Integer.parseInt(aString);
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	public static long longValue(String aString) {
		try {
			return Long.parseLong(aString);
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	/**
	 * Parses the first float that appears in a string, allowing for other
	 * characters in the string, such as units. If no float is found, 0 is
	 * returned as a default.
	 */
	public static float parseFloat(String floatString) {
		if (!BravelixString.isSet(floatString))
			return 0;
		// Matches at the start only, so "12.5px" gives 12.5 and "px12" gives 0. Input such as
		// "1.2.3" or "." matches but makes Float.parseFloat throw.
		Matcher matcher = Pattern.compile("^(-{0,1}[0-9\\.]+)").matcher(
				floatString.trim());
		return matcher.find() ? Float.parseFloat(matcher.group(1)) : 0;
	}

	/**
	 * Parses the first integer that appears in a string, allowing for other
	 * characters in the string, such as units. If no integer is found, 0 is
	 * returned as a default.
	 */
	public static int parseInteger(String intString) {
		if (!BravelixString.isSet(intString))
			return 0;
		// An overflowing digit run makes Integer.parseInt throw NumberFormatException.
		Matcher matcher = Pattern.compile("^(-{0,1}[0-9]+)").matcher(
				intString.trim());
		return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
	}

	/**
	 * An empty list gives nextInt(0), which throws IllegalArgumentException.
	 */
	public static int randomIndex(List aList) {
		return randomNumber(0, aList.size() - 1);
	}

	/**
	 * Return a random number inclusive between start and end.
	 * 
	 * @param start
	 *            The lowest number that the number can be.
	 * @param stop
	 *            The highest number that the number can be.
	 */
	public static int randomNumber(int start, int stop) {
		// stop must be at least start. A new Random is created on each call.
		return start + new Random().nextInt(stop - start + 1);
	}
}

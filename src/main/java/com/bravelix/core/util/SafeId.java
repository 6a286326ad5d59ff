/*
 * Builds string ids from the current millisecond time, reduced modulo a fixed constant and
 * appended to a caller-given prefix. The synchronized methods and the shared static last value
 * keep two back-to-back calls from returning the same number.
 */
package com.bravelix.core.util;

import java.util.Date;

public class SafeId {

	protected static long lastSafeId = 0;

	protected static long getLastSafeId() {
		return SafeId.lastSafeId;
	}

	public static synchronized String safeId() {
		return safeId("");
	}

	public static synchronized String safeId(String root) {
		long safeId = new Date().getTime() % 1471228928L;

		// Guarantee each id is unique by waiting a millisecond if necessary
		while (safeId == getLastSafeId()) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				// ignore interruption
			}
			safeId = new Date().getTime() % 1471228928L;
		}
		setLastSafeId(safeId);

		// For example, root "pg" and a reduced time of 1234 give "pg1234".
		return root + String.valueOf(safeId);
	}

	protected static void setLastSafeId(long lastSafeId) {
		SafeId.lastSafeId = lastSafeId;
	}
}

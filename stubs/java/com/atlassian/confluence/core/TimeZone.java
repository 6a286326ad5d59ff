// Stand-in for Confluence: a time zone the host offers, wrapping a java.util.TimeZone.
package com.atlassian.confluence.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Two instances are equal when they wrap the same zone id. */
public class TimeZone {

	private static final Comparator<TimeZone> BY_OFFSET_THEN_ID = new Comparator<TimeZone>() {
		public int compare(TimeZone a, TimeZone b) {
			int byOffset = Integer.compare(a.wrapped.getRawOffset(), b.wrapped.getRawOffset());
			return byOffset != 0 ? byOffset : a.getID().compareTo(b.getID());
		}
	};

	private static final Set<String> KNOWN_IDS = new HashSet<String>(Arrays.asList(java.util.TimeZone.getAvailableIDs()));

	private final java.util.TimeZone wrapped;

	private TimeZone(java.util.TimeZone wrapped) {
		this.wrapped = wrapped;
	}

	/** The zone of that id, or null when the JDK knows no zone of that id. */
	public static TimeZone getInstance(String id) {
		if (id == null || !KNOWN_IDS.contains(id)) {
			return null;
		}
		return new TimeZone(java.util.TimeZone.getTimeZone(id));
	}

	/** Every zone the JDK knows, by standard offset from UTC, then by id. */
	public static List<TimeZone> getSortedTimeZones() {
		List<TimeZone> zones = new ArrayList<TimeZone>();
		for (String id : java.util.TimeZone.getAvailableIDs()) {
			zones.add(new TimeZone(java.util.TimeZone.getTimeZone(id)));
		}
		Collections.sort(zones, BY_OFFSET_THEN_ID);
		return zones;
	}

	public String getID() {
		return wrapped.getID();
	}

	/** A copy, so callers cannot change the zone. */
	public java.util.TimeZone getWrappedTimeZone() {
		return (java.util.TimeZone) wrapped.clone();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof TimeZone && getID().equals(((TimeZone) other).getID());
	}

	@Override
	public int hashCode() {
		return getID().hashCode();
	}

	@Override
	public String toString() {
		return getID();
	}
}

// Stand-in for Confluence: the time the current request started, per thread.
package com.atlassian.confluence.core.datetime;

import java.util.Date;

public class RequestTimeThreadLocal {

	private static final ThreadLocal<Date> time = new ThreadLocal<Date>();

	/** The request's time, or now when no request time is recorded on this thread. */
	public static Date getTimeOrNow() {
		Date requestTime = time.get();
		return requestTime != null ? new Date(requestTime.getTime()) : new Date();
	}

	/** Set by the host when a request starts; null when it ends. */
	public static void setTime(Date requestTime) {
		if (requestTime == null) {
			time.remove();
		} else {
			time.set(new Date(requestTime.getTime()));
		}
	}
}

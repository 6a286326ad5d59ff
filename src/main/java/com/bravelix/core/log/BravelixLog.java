package com.bravelix.core.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static logging facade for the core classes. Every message goes to one slf4j logger, so the
 * core library can be tuned or silenced in one place.
 */
public class BravelixLog {
	private static final Logger log = LoggerFactory.getLogger(BravelixLog.class);

	/** Logs the message at info level. */
	public static void log(String message) {
		log.info(message);
	}

	public static void logDebug(String message) {
		log.debug(message);
	}

	public static void logError(String message) {
		log.error(message);
	}

	/** Logs the message at error level together with the throwable's stack trace. */
	public static void logError(String message, Throwable throwable) {
		log.error(message, throwable);
	}

	public static void logWarning(String message) {
		log.warn(message);
	}
}

package com.dalvalio.trustpool.utils;

import org.apache.log4j.Logger;

/**
 * the one log4j logger of the trust pool library
 */
public class TPLogger {

	/**
	 * The logger name is fixed, so one log4j setting for it covers the whole library.
	 */
	private static final Logger logger = Logger.getLogger("com.dalvalio.trustpool");

	public static Logger getLogger() {
		return logger;
	}

	// log the exception with its stack trace at error level
	public static void logStackTrace(Throwable e) {
		logger.error(e.getMessage(), e);
	}
}

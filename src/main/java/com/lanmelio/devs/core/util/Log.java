/*
 * A lazily created singleton that sends Status records to the Eclipse platform log when the
 * platform is running. Otherwise ERROR and WARNING messages, with any stack trace, go to standard
 * error, and other severities are dropped. All the static helpers funnel into log(int, String,
 * Throwable).
 */
package com.lanmelio.devs.core.util;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * This class uses the devs.core Bundle to log any information
 */
public class Log {
	protected final ILog logger;

	protected static Log instance;

	protected static String id = "com.lanmelio.devs.core";

	private Log() {
		// Outside a running platform, logger stays null; log() checks for this to choose the
		// standard error fallback.
		if (Platform.isRunning()) {
			Bundle coreBundle = new FakeDevsCoreBundle();
			logger = Platform.getLog(coreBundle);
		} else
			logger = null;
	}

	public static void log(int severity, String message, Throwable t) {
		// The Status is built before the logger check, so it is also created on the fallback path,
		// where it goes unused.
		Status status = new Status(severity, getId(), message, t);

		if (getLogger() != null) {
			getLogger().log(status);
		} else if (severity == IStatus.ERROR || severity == IStatus.WARNING) {
			System.err.println(message);
			if (t != null) {
				t.printStackTrace(System.err);
			}
		}
	}

	public static void log(int severity, String message) {
		log(severity, message, null);
	}

	public static void debug(String message) {
		log(IStatus.INFO, message);
	}

	public static void warn(String message) {
		log(IStatus.WARNING, message);
	}

	public static void error(String message) {
		log(IStatus.ERROR, message);
	}

	public static void debug(String message, Throwable t) {
		log(IStatus.INFO, message, t);
	}

	public static void warn(String message, Throwable t) {
		log(IStatus.WARNING, message, t);
	}

	public static void error(String message, Throwable t) {
		log(IStatus.ERROR, message, t);
	}

	public static ILog getLogger() {
		return getInstance().logger;
	}

	/**
	 * The instance is created on first use, so the platform check in the constructor happens only
	 * once; later changes in platform state are not seen.
	 */
	public static Log getInstance() {
		if (instance == null) {
			instance = new Log();
		}

		return instance;
	}

	public static String getId() {
		return id;
	}

}

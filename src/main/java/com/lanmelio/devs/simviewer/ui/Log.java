package com.lanmelio.devs.simviewer.ui;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * This is a wrapper class for PDE Logging. When the platform is not running, errors and warnings are written to
 * stderr instead.
 * <p>
 * A few helper methods have been added to the {@linkplain ILog PDE Logging API} to reduce the amount of work that gets
 * done.
 * 
 * @see ILog
 */
public class Log {
	/** The underlying logging object */
	protected final ILog logger;

	/** The single instance of this class */
	protected static Log instance;

	/** The plugin ID used for the logged statuses */
	protected static String id = "com.lanmelio.devs.simviewer.ui";

	/**
	 * The plugin log is used only when the OSGi platform is running. Otherwise logger stays null
	 * and log() falls back to stderr.
	 */
	private Log() {
		if (Platform.isRunning()) {
			logger = Activator.getDefault().getLog();
		} else {
			// If not running in the OSGi Runtime how to log? Catch it below.
			logger = null;
		}
	}

	/**
	 * This will log to the internal log file (if it can) or to stderr (if it can't).
	 * 
	 * @param severity
	 *            This is the severity level of the logging statement (see {@link IStatus#ERROR}, {@link IStatus#WARNING}
	 *            , and {@link IStatus#INFO})
	 * @param message
	 *            This message is illustrative of why the log statement was written
	 * @param throwable
	 *            This throwable is the cause for the log statement (IE - The attached exception if this is an exception
	 *            log)
	 */
	public static void log(int severity, String message, Throwable throwable) {
		// The status is built in both cases, but only the plugin-log path uses it.
		final Status status = new Status(severity, getId(), message, throwable);
		if (getLogger() != null)
			getLogger().log(status);
		else {
			// Without the platform, INFO messages are dropped. Only errors and warnings reach
			// stderr, followed by the stack trace when a throwable is given.
			if (severity == IStatus.ERROR || severity == IStatus.WARNING) {
				System.err.println(message);
				if (throwable != null) {
					throwable.printStackTrace(System.err);
				}
			}
		}
	}

	/**
	 * This is a helper method for logging without a throwable.
	 * 
	 * @see #log(int, String, Throwable)
	 */
	public static void log(int severity, String message) {
		log(severity, message, null);
	}

	/** This is a helper to get logs put at the debug level */
	public static void debug(String message) {
		// Debug messages use INFO severity, so outside the platform they are silent.
		log(IStatus.INFO, message);
	}

	/** This is a helper to get logs put as warnings */
	public static void warn(String message) {
		log(IStatus.WARNING, message);
	}

	/** This is a helper to get logs put at the error level */
	public static void error(String message) {
		log(IStatus.ERROR, message);
	}

	/**
	 * This is a convenience method for handling exception logging. This one is used for debugging
	 * 
	 * @see #debug(String)
	 */
	public static void debug(String message, Throwable throwable) {
		log(IStatus.INFO, message, throwable);
	}

	/**
	 * This is a convenience method for handling exception logging. This one is used for warnings
	 * 
	 * @see #warn(String)
	 */
	public static void warn(String message, Throwable throwable) {
		log(IStatus.WARNING, message, throwable);
	}

	/**
	 * This is a convenience method for handling exception logging. This one is used for errors
	 * 
	 * @see #error(String)
	 */
	public static void error(String message, Throwable throwable) {
		log(IStatus.ERROR, message, throwable);
	}

	/**
	 * Gets the actual logger, or <code>null</code> when the platform is not running.
	 * 
	 * @return the plugin logger
	 * @see #debug(String)
	 * @see #warn(String)
	 * @see #error(String)
	 * @see #debug(String, Throwable)
	 * @see #warn(String, Throwable)
	 * @see #error(String, Throwable)
	 */
	public static ILog getLogger() {
		// The logger is fixed when the single instance is first created. A platform that starts
		// later is not picked up.
		return getInstance().logger;
	}

	/**
	 * Gets the single instance of this class.
	 * 
	 * @return The single instance of this class
	 */
	public static Log getInstance() {
		// The instance is created lazily on first use, which happens on the first log call.
		if (instance == null) {
			instance = new Log();
		}
		return instance;
	}

	/**
	 * The ID of the plugin whose log is returned
	 * 
	 * @return The ID of the plugin whose log is returned
	 */
	public static String getId() {
		return id;
	}
}

package com.lanmelio.devs.log;

/**
 * Formats the log lines of models as "[time] model: text". With the time suppressed, for
 * consoles that stamp lines themselves, the "[time] " prefix is left out.
 */
public class SimulationLogFormatter {

	private static volatile boolean suppressTime = false;

	public static void setSuppressTime(boolean suppress) {
		suppressTime = suppress;
	}

	public static String format(double time, String modelName, String text) {
		return (suppressTime ? "" : "[" + time + "] ") + modelName + ": " + text;
	}
}

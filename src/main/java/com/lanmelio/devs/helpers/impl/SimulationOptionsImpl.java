/*
 * Holds three on/off simulation switches, either set through setters or parsed from command-line
 * arguments with Apache Commons CLI. The argument constructor registers SUPPORTED_OPTIONS, parses
 * with PosixParser, may print help, then copies whether -P, -V and -L are present into the flags.
 * Every flag starts false, so a failed parse leaves plotting, viewer and logging all enabled.
 */
package com.lanmelio.devs.helpers.impl;

import com.lanmelio.devs.helpers.SimulationOptions;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class SimulationOptionsImpl implements SimulationOptions {

	private static final long serialVersionUID = 1l;

	/**
	 * The short names here are the letters the constructor tests with hasOption, so renaming one
	 * needs the matching check changed too.
	 */
	public static Option[] SUPPORTED_OPTIONS = {
		new Option("P", "disable-plotting", false, "do not display plots for model data"),
		new Option("V", "disable-viewer", false, "do not display the simulation viewer"),
		new Option("L", "disable-logging", false, "do not log model data during simulation"),
		new Option("h", "help", false, "display this help")};

	protected boolean disablePlotting = false;

	protected boolean disableViewer = false;

	protected boolean disableLogging = false;

	protected PosixParser parser;

	protected Options options;

	protected HelpFormatter formatter;

	protected CommandLine line;

	/**
	 * Leaves parser, options, formatter and line null; only the setters change the flags.
	 */
	public SimulationOptionsImpl() {
		super();
	}

	public SimulationOptionsImpl(String[] commandLineArguments) {
		this(commandLineArguments, false);
	}

	public SimulationOptionsImpl(String[] commandLineArguments, boolean exitOnError) {
		super();

		parser = new PosixParser();
		options = new Options();

		formatter = new HelpFormatter();

		for(Option opt: SUPPORTED_OPTIONS) {
			options.addOption(opt);
		}

		// On a parse error the stack trace is printed and, with exitOnError, the JVM exits with
		// status 1; otherwise line stays null.
		try {
			line = parser.parse(options, commandLineArguments);
		} catch (ParseException e) {
			e.printStackTrace();
			if (exitOnError) {
				System.exit(1);
			}
		}

		// Unparseable arguments: keep the default settings
		if (line == null) {
			return;
		}

		// Help exits with status 0 only when exitOnError is set; otherwise parsing goes on and the
		// flags are still read.
		if(line.hasOption('h')) {
			formatter.printHelp("java -jar SIMULATION_JAR_FILE", options, true);
			if (exitOnError) {
				System.exit(0);
			}
		}

		// Each flag is true only when its option is present, for example arguments -P -L disable
		// plotting and logging but keep the viewer.
		if (line.hasOption('P')) {
			disablePlotting = true;
		} else {
			disablePlotting = false;
		}

		if (line.hasOption('V')) {
			disableViewer = true;
		} else {
			disableViewer = false;
		}
		
		if (line.hasOption('L')) {
			disableLogging = true;
		} else {
			disableLogging = false;
		}
	}

	@Override
	public boolean isDisablePlotting() {
		return disablePlotting;
	}

	public void setDisablePlotting(boolean disablePlotting) {
		this.disablePlotting = disablePlotting;
	}

	@Override
	public boolean isDisableViewer() {
		return disableViewer;
	}

	public void setDisableViewer(boolean disableViewer) {
		this.disableViewer = disableViewer;
	}

	@Override
	public boolean isDisableLogging() {
		return disableLogging;
	}

	public void setDisableLogging(boolean disableLogging) {
		this.disableLogging = disableLogging;
	}
}

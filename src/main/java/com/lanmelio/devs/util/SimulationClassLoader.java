package com.lanmelio.devs.util;

import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads model classes and holds the streams their simulation log lines are printed to.
 */
public class SimulationClassLoader extends URLClassLoader {

	private PrintStream out = System.out;
	private PrintStream err = System.err;

	public SimulationClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	public PrintStream getOut() {
		return out;
	}

	public void setOut(PrintStream out) {
		this.out = out;
	}

	public void setErr(PrintStream err) {
		this.err = err;
	}
}

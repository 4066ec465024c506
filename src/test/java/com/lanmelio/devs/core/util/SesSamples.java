/*
 * Holds a sample SES, a complete pruning of it, and a helper that writes either one to a file and
 * returns the path that the readers and comparers under test take.
 */
package com.lanmelio.devs.core.util;

import java.io.File;

/** SES and PES documents shared by the SES/PES tests. */
class SesSamples {

	/** entities, two aspects (one with a coupling), a specialization, a multi-aspect, variables */
	static final String CAR = "<ses><entity name=\"Car\">"
			+ "<aspect name=\"CarDec\" coupling=\"&#10;{source=Engine, outport=outTorque, destination=Wheels, inport=inTorque}\">"
			+ "<entity name=\"Engine\"><var name=\"power\" rangeSpec=\"int\"/>"
			+ "<specialization name=\"EngineSpec\"><entity name=\"Diesel\"/>"
			+ "<entity name=\"Electric\"><var name=\"battery\" rangeSpec=\"double\"/></entity></specialization></entity>"
			+ "<entity name=\"Wheels\"><multiAspect name=\"Wheels-multMultiAsp\">"
			+ "<numberComponentsVar name=\"numWheels\" min=\"3\" max=\"4\"/>"
			+ "<entity name=\"Wheel\"><var name=\"size\" rangeSpec=\"int\"/></entity></multiAspect></entity></aspect>"
			+ "<aspect name=\"CarFunctions\"><entity name=\"Driving\"/><entity name=\"Parking\"/></aspect>"
			+ "<var name=\"color\" rangeSpec=\"string\"/></entity></ses>";

	/** a complete pruning of CAR */
	static final String PRUNED = "<Car color=\"red\"><aspectsOfCar><CarDec>"
			+ "<Engine power=\"100\"><EngineSpec><Electric battery=\"50\"/></EngineSpec></Engine>"
			+ "<Wheels><aspectsOfWheels><Wheels-multMultiAsp numWheels=\"2\"><Wheel size=\"16\"/><Wheel size=\"16\"/>"
			+ "</Wheels-multMultiAsp></aspectsOfWheels></Wheels></CarDec></aspectsOfCar></Car>";

	/**
	 * Writes the text to the named file in the folder through fileHandler and returns the path as
	 * a string, ready to pass to a reader or comparer.
	 */
	static String write(File folder, String name, String text) {
		File f = new File(folder, name);
		fileHandler.writeToFile(f.getPath(), text);
		return f.getPath();
	}
}

/*
 * Drives GenrFMU through a host's call order: define, setupExperiment, initialisation, doStep,
 * terminate. After the steps it checks the values of the registered real variables. One test
 * checks the four values before and after steps. The other queues a stop input on one instance and
 * checks that it is consumed there while a second instance runs on unaffected.
 */
package fenvarix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import java.util.List;

import Models.java.Generate_parameters;
import Models.java.StopGen;

import no.ntnu.ais.fmu4j.export.fmi2.RealVariable;

import org.junit.Test;

public class GenrFMUTest {

	/**
	 * Reads every registered variable through its getter, in registration order, whatever its
	 * causality.
	 */
	private static double[] outputs(GenrFMU slave) {
		List<RealVariable> variables = slave.getRealVariables();
		double[] values = new double[variables.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = variables.get(i).read();
		}
		return values;
	}

	@Test
	public void eachStepReportsTheGeneratedParameters() {
		GenrFMU slave = new GenrFMU(new HashMap<>());
		slave.define();
		slave.setupExperiment(0.0, 10.0, -1);
		slave.enterInitialisationMode();
		slave.exitInitialisationMode();
		// timeRemaining, alpha, beta, lambda: the model holds 0.0 with empty parameters at t=0
		assertArrayEquals(new double[] {0.0, 0.0, 0.0, 0.0}, outputs(slave), 1e-9);

		slave.doStep(0.0, 1.0);
		assertArrayEquals(new double[] {100.0, 1.0, 0.6, 1.0}, outputs(slave), 1e-9);
		// A second step leaves all four values unchanged from the first.
		slave.doStep(1.0, 1.0);
		assertArrayEquals(new double[] {100.0, 1.0, 0.6, 1.0}, outputs(slave), 1e-9);
		slave.terminate();
	}

	@Test
	public void aStopInputIsInjectedOnceIntoItsOwnInstance() {
		GenrFMU stopped = new GenrFMU(new HashMap<>());
		GenrFMU other = new GenrFMU(new HashMap<>());
		for (GenrFMU slave : new GenrFMU[] {stopped, other}) {
			slave.define();
			slave.setupExperiment(0.0, 10.0, -1);
			slave.doStep(0.0, 1.0);
		}
		stopped.Input.add(((Generate_parameters) stopped.model).inStop, new StopGen() {
			@Override
			public String toString() {
				return "off";
			}
		});
		// One step consumes the queued input. timeRemaining becomes positive infinity, and both
		// hasInput and the Input bag are cleared.
		stopped.doStep(1.0, 1.0);
		assertEquals(Double.POSITIVE_INFINITY, stopped.getRealVariables().get(0).read(), 0);
		assertFalse(stopped.hasInput);
		assertEquals(0, stopped.Input.size());

		// The other instance still advances its simulation time to 100.0, so the stop stayed with
		// its own instance.
		other.doStep(1.0, 1.0);
		assertEquals(100.0, other.Sim.getCurrentSimulationTime(), 0);
	}
}

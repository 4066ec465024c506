/*
 * Drives a simulation of Generate_parameters step by step and checks its output times and values,
 * then injects a StopGen and checks that the model goes passive and the run finishes.
 */
package Models.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.message.impl.MessageBagImpl;
import com.lanmelio.devs.core.simulation.Simulation;
import com.lanmelio.devs.core.simulation.impl.SimulationImpl;
import com.lanmelio.devs.helpers.impl.SimulationOptionsImpl;

import org.junit.Test;

public class GenerateParametersTest {

	@Test
	public void runsHeadlessUntilAStopArrives() {
		Generate_parameters model = new Generate_parameters();
		Simulation sim = new SimulationImpl("Generate_parameters Simulation", model,
				new SimulationOptionsImpl(new String[] { "-V", "-L" }, true));
		sim.startSimulation(0.0);

		// The first iteration happens at time 0 with alpha 0.
		sim.simulateIterations(1);
		assertEquals(0.0, sim.getLastEventTime(), 0);
		assertEquals(0.0, model.outparameters.getData(sim.getLastOutput()).get(0).getAlpha(), 0);

		// Two more iterations reach the event at 200; the next is scheduled for 300.
		sim.simulateIterations(2);
		parameters emitted = model.outparameters.getData(sim.getLastOutput()).get(0);
		assertEquals(200.0, sim.getLastEventTime(), 0);
		assertEquals(1.0, emitted.getAlpha(), 0);
		assertEquals(0.6, emitted.getBeta(), 0);
		assertEquals(300.0, sim.getNextEventTime(), 0);

		MessageBag stop = new MessageBagImpl();
		stop.add(model.inStop, new StopGen(1));
		// Time 250 lies between the last event, 200, and the next, 300.
		sim.injectInput(250.0, stop);
		sim.simulateIterations(1);
		assertEquals("passive", model.getPhase());
		assertTrue(sim.isFinished());
	}
}

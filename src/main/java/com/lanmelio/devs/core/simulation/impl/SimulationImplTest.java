/*
 * JUnit 4 tests that drive a simulation built around SimpleAtomicModel, a model whose time advance
 * is always 1.0 and whose transitions change nothing. The startSimulation helper builds a
 * SimulationImpl named after the model and starts it at time 0.0. Each test then checks the
 * counters and event times that follow. Because every step lasts exactly one time unit, the
 * expected times after n iterations are plain integers: the last event falls at n and the next at
 * n + 1.
 */
package com.lanmelio.devs.core.simulation.impl;

import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.core.model.impl.AtomicModelImpl;
import com.lanmelio.devs.core.simulation.Simulation;

import org.junit.Assert;
import org.junit.Test;

public class SimulationImplTest {
	
	/**
	 * A non-static inner class, so every instance keeps a reference to the test object that
	 * creates it; it can only be built inside test methods, as startSimulation's callers do.
	 */
	class SimpleAtomicModel extends AtomicModelImpl {

		private static final long serialVersionUID = 1L;

		public SimpleAtomicModel() {
			super("SimpleAtomicModel");
		}

		/**
		 * A constant advance of 1.0 fixes the event schedule at 1, 2, 3 and so on after a start at
		 * 0, which the assertions in testSimulateIterations rely on.
		 */
		@Override
		public Double getTimeAdvance() {
			return 1.0;
		}

		/**
		 * Left empty so that the state never changes and only the time advance shapes the run.
		 */
		@Override
		public void internalTransition() {
			
		}

		@Override
		public void externalTransition(double timeElapsed, MessageBag input) {
			
		}
		
	}

	@Test
	public final void testSimulationImpl() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSimulationImplString() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSimulationImplStringAtomicModel() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testStartSimulation() {
		// Starting at 0.0 is what makes every current and initial time below expected to be
		// exactly 0.
		Simulation sim = startSimulation(new SimpleAtomicModel());
		
		// Exact == comparisons on the time values are reliable here because nothing has advanced
		// yet, so no floating-point arithmetic has taken place.
		Assert.assertTrue(sim.getCurrentElapsedTime() == 0);
		Assert.assertTrue(sim.getCurrentSimulationTime() == 0);
		Assert.assertTrue(sim.getCurrentIterationCount() == 0);
		Assert.assertTrue(sim.getInitialSimulationTime() == 0);
		
		// The test expects startSimulation to leave the run active and unfinished, and to
		// initialize the root simulator.
		Assert.assertTrue(sim.isRunning());
		Assert.assertFalse(sim.isFinished());
		
		Assert.assertTrue(sim.getRootSimulator().isInitialized());
		
	}

	@Test
	public final void testStopSimulation() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testRestartSimulation() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSimulateIterations() {
		Simulation sim = startSimulation(new SimpleAtomicModel());
		
		// Trace with a constant advance of 1.0 from 0: three iterations put events at 1, 2 and 3,
		// so the last event time is 3 and the next is 3 + 1 = 4.
		long iterCount = 3;
		sim.simulateIterations(iterCount);
		
		Assert.assertTrue(sim.getCurrentIterationCount() == iterCount);
		// Double.compare checks for exact equality; the long expression iterCount + 1 is widened
		// to 4.0 before the comparison.
		Assert.assertTrue(Double.compare(sim.getNextEventTime(), iterCount + 1) == 0);
		Assert.assertTrue(Double.compare(sim.getLastEventTime(), iterCount) == 0);
		
		// One more iteration should give a count of 4, a last event at 4.0 and the next at 5.0.
		iterCount++;
		sim.simulateIterations(1);
		
		Assert.assertTrue(sim.getCurrentIterationCount() == iterCount);
		Assert.assertTrue(Double.compare(sim.getNextEventTime(), iterCount + 1) == 0);
		Assert.assertTrue(Double.compare(sim.getLastEventTime(), iterCount) == 0);
		
		// Asking for zero iterations is expected to change nothing, so the same three values are
		// checked again.
		sim.simulateIterations(0);
		
		Assert.assertTrue(sim.getCurrentIterationCount() == iterCount);
		Assert.assertTrue(Double.compare(sim.getNextEventTime(), iterCount + 1) == 0);
		Assert.assertTrue(Double.compare(sim.getLastEventTime(), iterCount) == 0);
		
	}

	/**
	 * Uses the model's name as the simulation name. Every test that calls this helper starts from
	 * the same state at time 0.0.
	 */
	private Simulation startSimulation(AtomicModel model) {
		Simulation sim = new SimulationImpl(model.getName(), model);
		sim.startSimulation(0.0);
		return sim;
	}

	@Test
	public final void testShouldTerminate() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetNextOutput() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetLastOutput() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetLastOutput() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testInjectInput() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetNextEventTime() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetLastEventTime() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetRootModel() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetRootModel() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetName() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetName() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetCurrentSimulationTime() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetMaxSimulationTime() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetMaxSimulationTime() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetMaxElapsedTime() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetMaxElapsedTime() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetMaxIterationCount() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetMaxIterationCount() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetCurrentIterationCount() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetCurrentElapsedTime() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testIsRunning() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testIsFinished() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetCurrentSimulationTime() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetCurrentIterationCount() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetCurrentElapsedTime() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetRunning() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetFinished() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetStartTime() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetFinishTime() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetStartTime() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetFinishTime() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetRootSimulator() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetRootSimulator() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetInitialSimulationTime() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetInitialSimulationTime() {
		Assert.fail("Not yet implemented");
	}

}

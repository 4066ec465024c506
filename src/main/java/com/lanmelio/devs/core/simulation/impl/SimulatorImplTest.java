/*
 * JUnit 4 test class for the simulator implementation that wraps one atomic model. The runner
 * calls each @Test method on a fresh instance of the class. Nothing is shared between tests
 * through fields or setup, so each must build its own simulator, model and parent coordinator.
 * Order between tests is not fixed.
 */
package com.lanmelio.devs.core.simulation.impl;

import org.junit.Assert;
import org.junit.Test;

/**
 * Has no fields or fixture methods. The test names track the constructors, the event steps and the
 * time, parent and initialization accessors of the simulator.
 */
public class SimulatorImplTest {

	@Test
	public final void testSimulatorImpl() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSimulatorImplAtomicModel() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSimulatorImplCoordinator() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSimulatorImplAtomicModelCoordinator() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testInitialize() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testExecuteNextEvent() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testComputeOutput() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testProcessInput() {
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
	public final void testGetAtomicModel() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetAtomicModel() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetParent() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetParent() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testIsInitialized() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetInitialized() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetLastEventTime() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetNextEventTime() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetModelTimeAdvance() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetModelTimeAdvance() {
		Assert.fail("Not yet implemented");
	}
}

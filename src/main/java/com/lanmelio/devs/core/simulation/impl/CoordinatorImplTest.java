/*
 * JUnit 4 test class for the coordinator implementation. The runner finds each @Test method and
 * runs it on a fresh instance of the class. The methods take no arguments and share no fields, so
 * nothing passes between them and they may run in any order. Each test covers one constructor,
 * accessor or routing operation, going by its name.
 */
package com.lanmelio.devs.core.simulation.impl;

import org.junit.Assert;
import org.junit.Test;

public class CoordinatorImplTest {

	/**
	 * JUnit 4 accepts final test methods because it only needs them to be public, void and without
	 * arguments; final only stops a subclass from overriding them.
	 */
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
	public final void testSetAtomicModel() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testCoordinatorImpl() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testCoordinatorImplCoupledModel() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testCoordinatorImplCoordinator() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testCoordinatorImplCoupledModelCoordinator() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetCoupledModel() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetCoupledModel() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetChildren() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testRouteMessages() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testCouple() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetChildModels() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testIsChildModel() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetChildren() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetChildModels() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetSimulatorQueue() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetSimulatorQueue() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetCouplings() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetCouplings() {
		Assert.fail("Not yet implemented");
	}

}

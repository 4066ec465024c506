/*
 * JUnit 4 tests for AtomicModelImpl's constructors, simulation methods and accessors, in which
 * each @Test method only calls Assert.fail with the same message. Assert.fail throws
 * AssertionError, so JUnit reports every one of these methods as failed with that message. The
 * class has no fields and no setup, so the tests share no state and need no call order.
 */
package com.lanmelio.devs.core.model.impl;

import org.junit.Assert;
import org.junit.Test;

/**
 * Unit tests associated with AtomicModelImpl class.
 */
public class AtomicModelImplTest {

	// Constructors

	@Test
	public final void testAtomicModelImpl() {
		// Assert.fail throws at once, so any statement placed after it in this method would never
		// run.
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testAtomicModelImplString() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testAtomicModelImplStringSimulator() {
		Assert.fail("Not yet implemented");
	}

	// Simulation Methods

	@Test
	public final void testGetTimeAdvance() {
		// None of these methods creates an AtomicModelImpl, so the result does not depend on the
		// model's behaviour.
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testInternalTransition() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testExternalTransition() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testConfluentTransition() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetOutput() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testInitialize() {
		Assert.fail("Not yet implemented");
	}

	// Utility Methods

	@Test
	public final void testSetSimulator() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testIsInitialized() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetInputPorts() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetInputPorts() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetSimulator() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetOutputPorts() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetOutputPorts() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetName() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetName() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetInitialized() {
		// JUnit 4 does not guarantee that tests run in source order, but no test here reads shared
		// state.
		Assert.fail("Not yet implemented");
	}

}
